/*
 * A melee wood creature with single-target attacks, drawn as a green rectangle.
 */
package seldafen

import java.awt.Color
import java.awt.Graphics2D

/** Holzwesen mit Einzelschaden im Nahkampf. */
class Waechter(positiv: Boolean) extends Wesen(positiv) with Holz with Einzelschaden with Nahkampf
{	def typ: Byte = 0x0B
	
	def aktion(ziel: Leben) = new Einzelangriff(this, ziel, this){}
	def effekt(ziel: Leben) = new Angriff(x, y, ziel, this)
	{	override def effekt {}
	}
	
	override def paint(g: Graphics2D, fps: Float, primitiv: Boolean) =
	{	super.paint(g, fps, primitiv)
		val (a, b) = Karte.koor(x, y)
		g.setColor(Color.green)
		val k = Karte.kG
		// The k by 1.5k rectangle rests on the life bar at b; for kG 10 it covers a-5 to a+5 and
		// b-15 to b.
		g.fillRect(a - k/2, b - (3*k)/2, k, (3*k)/2)
	}
}
