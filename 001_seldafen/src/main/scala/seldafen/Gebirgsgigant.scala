/*
 * An earth creature with area damage whose attack reach grows on higher ground.
 */
package seldafen

import java.awt.Color
import java.awt.Graphics2D

import cbge.data.CBConf

/** Flächenangreifender Erdkämpfer mit größerer Reichweite im Gebirge. */
class Gebirgsgigant(positiv: Boolean) extends Wesen(positiv) with Erde with Arealschaden
{	def typ: Byte = 0x2C
	
	/**
	 * The attack starts, returning true, only if the target point is within reach; otherwise
	 * nothing happens and the result is false. The bonus is the config constant times Wesen.niveau
	 * of the golem's own tile, divided by 17. With a constant of 34 on a level-17 tile, niveau
	 * gives 1, so the range grows by 2.
	 */
	override def angreifen(x: Float, y: Float) =
	{	if(Ort(x, y).abstand(this) <= reichweite + CBConf.getCons("ReichweiteBonusGebirgsgigant")
				* Wesen.niveau(Meister.land(this.x, this.y).niveau)/17)
		{	aktion(x, y)
			true
		}
		else false
	}
	
	def aktion(x: Float, y: Float) = new Arealangriff(this, x, y, this){}
	def effekt(x: Float, y: Float) = new Angriff(this.x, this.y, Ort(x, y), this)
	{	override def paint(g: Graphics2D, fps: Float, primitiv: Boolean) =
		{	val (a, b) = Karte.koor(x, y)
			g.setColor(Color.orange)
			g.fillOval(a - Karte.kG/2, b - Karte.kG/2, Karte.kG, Karte.kG)
		}
		override def effekt {}
	}
	
	override def paint(g: Graphics2D, fps: Float, primitiv: Boolean) =
	{	super.paint(g, fps, primitiv)
		val (a, b) = Karte.koor(x, y)
		g.setColor(Color.orange)
		val k = Karte.kG
		g.fillPolygon(Array(a, a-k/3, a-k, a-k/3, a, a+k/3, a+k, a+k/3), Array(b, b-k, b-(3*k)/2, b-2*k, b-3*k, b-2*k, b-(3*k)/2, b-k), 8)
	}
}
