/*
 * A flying melee air creature with area damage that also hits fliers; aktion attacks a point, and
 * paint draws a white diamond.
 */
package seldafen

import java.awt.Color
import java.awt.Graphics2D

/** Fliegendes Luftwesen mit Flächenschaden im Nahkampf, das auch Flieger trifft. */
class Luftgolem(positiv: Boolean) extends Wesen(positiv) with Luft with Arealschaden with IstFlieger with TrifftFlieger with Nahkampf
{	def typ: Byte = 0x21
	
	def aktion(x: Float, y: Float) = new Arealangriff(this, x, y, this){}
	/**
	 * this.x and this.y give the golem's position, because the parameters x and y are the target
	 * point.
	 */
	def effekt(x: Float, y: Float) = new Angriff(this.x, this.y, Ort(x, y), this)
	{	override def effekt {}
	}
	
	override def paint(g: Graphics2D, fps: Float, primitiv: Boolean) =
	{	super.paint(g, fps, primitiv)
		val (a, b) = Karte.koor(x, y)
		g.setColor(Color.white)
		val k = Karte.kG
		g.fillPolygon(Array(a, a-k/2, a, a+k/2), Array(b, b-(3*k)/4, b-(3*k)/2, b-(3*k)/4), 4)
	}
}
