/*
 * A flying air creature with single-target attacks. As an IstFlieger it survives river tiles,
 * where Wesen.handle kills other creatures that are not water creatures. Its attack effect is
 * drawn as a 4-pixel white dot.
 */
package seldafen

import java.awt.Color
import java.awt.Graphics2D

/** Fliegendes Luftwesen mit Einzelschaden. */
class Blitzgolem(positiv: Boolean) extends Wesen(positiv) with Luft with Einzelschaden with IstFlieger
{	def typ: Byte = 0x20
	
	def aktion(ziel: Leben) = new Einzelangriff(this, ziel, this){}
	def effekt(ziel: Leben) = new Angriff(x, y, ziel, this)
	{	override def paint(g: Graphics2D, fps: Float, primitiv: Boolean) =
		{	val (a, b) = Karte.koor(x, y)
			g.setColor(Color.white)
			g.fillOval(a-2, b-2, 4, 4)
		}
		override def effekt {}
	}
	
	override def paint(g: Graphics2D, fps: Float, primitiv: Boolean) =
	{	super.paint(g, fps, primitiv)
		val (a, b) = Karte.koor(x, y)
		g.setColor(Color.white)
		val k = Karte.kG
		// The triangle stands on the life bar's top edge; for kG 10 its corners are (a-5,b),
		// (a,b-15) and (a+5,b).
		g.fillPolygon(Array(a-k/2, a, a+k/2), Array(b, b-(3*k)/2, b), 3)
	}
}
