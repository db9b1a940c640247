/*
 * A melee water creature with area damage, drawn as a cyan rectangle above its life bar.
 */
package seldafen

import java.awt.Color
import java.awt.Graphics2D

/** Wasserwesen mit Flächenschaden im Nahkampf. */
class Eisgolem(positiv: Boolean) extends Wesen(positiv) with Wasser with Arealschaden with Nahkampf
{	def typ: Byte = 0x15
	
	def aktion(x: Float, y: Float) = new Arealangriff(this, x, y, this){}
	/**
	 * this.x and this.y are the golem's own position, because the parameters x and y name the
	 * target point.
	 */
	def effekt(x: Float, y: Float) = new Angriff(this.x, this.y, Ort(x, y), this)
	{	override def effekt {}
	}
	
	override def paint(g: Graphics2D, fps: Float, primitiv: Boolean) =
	{	super.paint(g, fps, primitiv)
		val (a, b) = Karte.koor(x, y)
		g.setColor(Color.cyan)
		val k = Karte.kG
		g.fillRect(a - k/2, b - (3*k)/2, k, (3*k)/2)
	}
}
