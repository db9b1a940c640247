/*
 * An earth creature with area damage that also hits fliers; its attack effect shows as a 6-pixel
 * orange dot.
 */
package seldafen

import java.awt.Color
import java.awt.Graphics2D

/** Erdwesen mit Flächenschaden, das auch Flieger trifft. */
class Feuergolem(positiv: Boolean) extends Wesen(positiv) with Erde with Arealschaden with TrifftFlieger
{	def typ: Byte = 0x2A
	
	def aktion(x: Float, y: Float) = new Arealangriff(this, x, y, this){}
	/**
	 * The golem's own position is passed as this.x and this.y, because the parameters x and y are
	 * the target point.
	 */
	def effekt(x: Float, y: Float) = new Angriff(this.x, this.y, Ort(x, y), this)
	{	override def paint(g: Graphics2D, fps: Float, primitiv: Boolean) =
		{	val (a, b) = Karte.koor(x, y)
			g.setColor(Color.orange)
			g.fillOval(a-3, b-3, 6, 6)
		}
		override def effekt {}
	}
	
	override def paint(g: Graphics2D, fps: Float, primitiv: Boolean) =
	{	super.paint(g, fps, primitiv)
		val (a, b) = Karte.koor(x, y)
		g.setColor(Color.orange)
		val k = Karte.kG
		g.fillPolygon(Array(a-k/2, a, a+k/2), Array(b, b-(3*k)/2, b), 3)
	}
}
