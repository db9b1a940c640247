/*
 * A melee air creature with single-target attacks that also hits fliers, drawn as a white
 * four-pointed star above its life bar.
 */
package seldafen

import java.awt.Color
import java.awt.Graphics2D

/** Luftwesen mit Einzelschaden im Nahkampf, das auch Flieger trifft. */
class Himmelsgigant(positiv: Boolean) extends Wesen(positiv) with Luft with Einzelschaden with TrifftFlieger with Nahkampf
{	def typ: Byte = 0x22
	
	def aktion(ziel: Leben) = new Einzelangriff(this, ziel, this){}
	def effekt(ziel: Leben) = new Angriff(x, y, ziel, this)
	{	override def effekt {}
	}
	
	override def paint(g: Graphics2D, fps: Float, primitiv: Boolean) =
	{	super.paint(g, fps, primitiv)
		val (a, b) = Karte.koor(x, y)
		g.setColor(Color.white)
		val k = Karte.kG
		// This is the same star as the other giants use: 2k wide and 3k tall, with its lower tip
		// on the life bar at b.
		g.fillPolygon(Array(a, a-k/3, a-k, a-k/3, a, a+k/3, a+k, a+k/3), Array(b, b-k, b-(3*k)/2, b-2*k, b-3*k, b-2*k, b-(3*k)/2, b-k), 8)
	}
}
