/*
 * A wood creature with single-target attacks that also hits fliers; its attack effect is drawn as
 * a 4-pixel green dot.
 */
package seldafen

import java.awt.Color
import java.awt.Graphics2D

/** Holzwesen mit Einzelschaden, das auch Flieger trifft. */
class Pionier(positiv: Boolean) extends Wesen(positiv) with Holz with Einzelschaden with TrifftFlieger
{	def typ: Byte = 0x0C
	
	def aktion(ziel: Leben) = new Einzelangriff(this, ziel, this){}
	def effekt(ziel: Leben) = new Angriff(x, y, ziel, this)
	{	override def paint(g: Graphics2D, fps: Float, primitiv: Boolean) =
		{	val (a, b) = Karte.koor(x, y)
			g.setColor(Color.green)
			g.fillOval(a-2, b-2, 4, 4)
		}
		override def effekt {}
	}
	
	override def paint(g: Graphics2D, fps: Float, primitiv: Boolean) =
	{	super.paint(g, fps, primitiv)
		val (a, b) = Karte.koor(x, y)
		g.setColor(Color.green)
		val k = Karte.kG
		// The green triangle stands on the life bar, k wide and 1.5k tall. Because of integer
		// division, for kG 7 the corners are (a-3,b), (a,b-10) and (a+3,b).
		g.fillPolygon(Array(a-k/2, a, a+k/2), Array(b, b-(3*k)/2, b), 3)
	}
}
