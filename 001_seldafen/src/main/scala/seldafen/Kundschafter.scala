/*
 * A flying melee wood creature with single-target attacks that also hits fliers, drawn as a green
 * diamond.
 */
package seldafen

import java.awt.Color
import java.awt.Graphics2D

/** Fliegendes Holzwesen mit Einzelschaden im Nahkampf, das auch Flieger trifft. */
class Kundschafter(positiv: Boolean) extends Wesen(positiv) with Holz with Einzelschaden with IstFlieger with TrifftFlieger with Nahkampf
{	def typ: Byte = 0x0D
	
	def aktion(ziel: Leben) = new Einzelangriff(this, ziel, this){}
	def effekt(ziel: Leben) = new Angriff(x, y, ziel, this)
	{	override def effekt {}
	}
	
	override def paint(g: Graphics2D, fps: Float, primitiv: Boolean) =
	{	super.paint(g, fps, primitiv)
		val (a, b) = Karte.koor(x, y)
		g.setColor(Color.green)
		val k = Karte.kG
		// The diamond is k wide and 1.5k tall and stands on the life bar; for kG 8 its corners are
		// (a,b), (a-4,b-6), (a,b-12) and (a+4,b-6).
		g.fillPolygon(Array(a, a-k/2, a, a+k/2), Array(b, b-(3*k)/4, b-(3*k)/2, b-(3*k)/4), 4)
	}
}
