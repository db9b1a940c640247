/*
 * Gives a Wesen its wood actions: ritual and helfen only create Ritual and Helfen objects, and
 * effekt creates a Zauber that heals every living object within radius on each tick while zeit is
 * at most dauer, then removes itself.
 */
package seldafen

import cbge.data.CBConf._
import Meister._

import java.awt.{Color, Graphics2D}

trait Holz extends Element {
	// Heilung & Wachstum
	self: Wesen with Leben =>

	def ritual(x: Float, y: Float, helfer: List[Wesen], magisch: Boolean): Unit = new Ritual(this, x, y, helfer, magisch) {
	}

	def helfen(magisch: Boolean): Unit = new Helfen(this, magisch) {
	}

	def effekt(x: Float, y: Float, helfer: Int, magisch: Boolean): Unit =
		new Zauber(this, x, y) {
			lazy val dauer   = getCons("WirkungDauerHain")
			//in s
			lazy val radius  = getCons("WirkungRadiusHain")
			//in Feldern
			lazy val kraft   = (getCons("WirkungKraftHain") * Math.log(helfer)).toFloat
			//in Lebenspunkten pro Sekunde
			override def antreiben(z: Float) = synchronized {
				if (zeit <= dauer)
					areal(x, y, radius) foreach {
						o =>
							o synchronized {
								if (o.lebend) {
									// Healing per tick is z*kraft*e^(leben/100), capped at 100;
									// e.g. at leben 50 it is about 1.65 times as fast as at leben
									// 0.
									o.leben = Math.min(100.0, o.leben + z *
											kraft * Math.exp(o.leben / 100.0f)
									).toFloat
								}
							}
					}
				else
					vergiss(this)
				super.antreiben(z)
			}
			override def paint(g: Graphics2D, fps: Float, primitiv: Boolean) = {
				g.setColor(Color.yellow)
				val (a, b) = Karte koor(x, y)
				val rad = (radius * Karte.kG) toInt;
				g.drawOval(a - rad, b - rad, 2 * rad, 2 * rad)
				g.drawOval(a - rad + 1, b - rad + 1, 2 * rad - 2, 2 * rad - 2)
			}
		}
}
