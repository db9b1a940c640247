/*
 * A melee water creature with single-target attacks, drawn as a cyan star.
 */
package seldafen

import java.awt.Color
import java.awt.Graphics2D

/** Wasserwesen mit Einzelschaden im Nahkampf. */
class Flussgigant(positiv: Boolean) extends Wesen(positiv) with Wasser with Einzelschaden with Nahkampf
{	def typ: Byte = 0x18
	
	def aktion(ziel: Leben) = new Einzelangriff(this, ziel, this){}
	def effekt(ziel: Leben) = new Angriff(x, y, ziel, this)
	{	override def effekt {}
	}
	
	override def paint(g: Graphics2D, fps: Float, primitiv: Boolean) =
	{	super.paint(g, fps, primitiv)
		val (a, b) = Karte.koor(x, y)
		g.setColor(Color.cyan)
		val k = Karte.kG
		// The four-pointed star is 2k wide and 3k tall, with its lower tip on the life bar; for kG
		// 6 the tips are (a,b), (a-6,b-9), (a,b-18) and (a+6,b-9).
		g.fillPolygon(Array(a, a-k/3, a-k, a-k/3, a, a+k/3, a+k, a+k/3), Array(b, b-k, b-(3*k)/2, b-2*k, b-3*k, b-2*k, b-(3*k)/2, b-k), 8)
	}
}
