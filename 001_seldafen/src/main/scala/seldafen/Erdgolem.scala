/*
 * A melee earth creature with single-target attacks, drawn as an orange rectangle.
 */
package seldafen

import java.awt.Color
import java.awt.Graphics2D

/** Erdwesen mit Einzelschaden im Nahkampf. */
class Erdgolem(positiv: Boolean) extends Wesen(positiv) with Erde with Einzelschaden with Nahkampf
{	def typ: Byte = 0x29
	
	def aktion(ziel: Leben) = new Einzelangriff(this, ziel, this){}
	def effekt(ziel: Leben) = new Angriff(x, y, ziel, this)
	{	override def effekt {}
	}
	
	override def paint(g: Graphics2D, fps: Float, primitiv: Boolean) =
	{	super.paint(g, fps, primitiv)
		val (a, b) = Karte.koor(x, y)
		g.setColor(Color.orange)
		val k = Karte.kG
		// The rectangle is k wide and 1.5k high, with its bottom edge on the life bar at b; for kG
		// 10 it spans b-15 to b.
		g.fillRect(a - k/2, b - (3*k)/2, k, (3*k)/2)
	}
}
