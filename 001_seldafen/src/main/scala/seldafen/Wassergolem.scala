/*
 * A flying melee water creature with single-target attacks that also hits fliers, drawn as a cyan
 * diamond.
 */
package seldafen

import java.awt.Color
import java.awt.Graphics2D

/** Fliegendes Wasserwesen mit Einzelschaden im Nahkampf, das auch Flieger trifft. */
class Wassergolem(positiv: Boolean) extends Wesen(positiv) with Wasser with Einzelschaden with IstFlieger with TrifftFlieger with Nahkampf
{	def typ: Byte = 0x17
	
	def aktion(ziel: Leben) = new Einzelangriff(this, ziel, this){}
	def effekt(ziel: Leben) = new Angriff(x, y, ziel, this)
	{	override def effekt {}
	}
	
	override def paint(g: Graphics2D, fps: Float, primitiv: Boolean) =
	{	super.paint(g, fps, primitiv)
		val (a, b) = Karte.koor(x, y)
		g.setColor(Color.cyan)
		val k = Karte.kG
		// The diamond is k wide and 1.5k tall, and its lower corner touches the life bar at b.
		g.fillPolygon(Array(a, a-k/2, a, a+k/2), Array(b, b-(3*k)/4, b-(3*k)/2, b-(3*k)/4), 4)
	}
}
