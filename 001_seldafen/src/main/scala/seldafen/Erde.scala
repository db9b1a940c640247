/*
 * Gives a Wesen its earth actions: ritual and helfen only create Ritual and Helfen objects with
 * empty bodies, and effekt builds the Zauber itself. The magisch Zauber waits until zeit reaches
 * dauer, then damages every object in a radius that grows with the log of helfer, and removes
 * itself. The other one turns an ellipse of fields at the target point into Mauer on creation and
 * writes the saved codes back once dauer has passed.
 */
package seldafen

import cbge.data.CBConf._
import cbge.physics.CBVector
import Meister._

import java.awt.{Color, Graphics2D}

trait Erde extends Element {
	self: Wesen with Leben =>

	def ritual(x: Float, y: Float, helfer: List[Wesen], magisch: Boolean): Unit =
		if (magisch)
			new Ritual(this, x, y, helfer, magisch) {
			} // Meteor
		else
			new Ritual(this, x, y, helfer, magisch) {
			} // Wall

	def helfen(magisch: Boolean): Unit =
		if (magisch)
			new Helfen(this, magisch) {
			}
		else
			new Helfen(this, magisch) {
			}

	def effekt(x: Float, y: Float, helfer: Int, magisch: Boolean): Unit =
		if (magisch)
			new Zauber(this, x, y) {
				lazy val dauer     = getCons("WirkungDauerMeteor")
				//in s
				lazy val radius    = getCons("WirkungRadiusMeteor")
				//in Feldern
				lazy val maxRadius = getCons("WirkungMaxRadiusMeteor") //in Feldern
				lazy val kraft     = (getCons("WirkungKraftMeteor") * Math.log(helfer)).toFloat
				//in Lebenspunkten

				override def antreiben(z: Float) = synchronized {
					if (zeit >= dauer) {
						// The radius grows with log(helfer) but never passes maxRadius; e.g.
						// radius 2 with helfer 3 gives about 2.2 fields.
						areal(x, y, Math.min(maxRadius, radius * Math.log(helfer)).toFloat) foreach (o => o synchronized {
							o.schaden(
							kraft
							, g.level)
						})
						vergiss(this)
					}
					super.antreiben(z)
				}

				override def paint(g: Graphics2D, fps: Float, primitiv: Boolean) = {
					g.setColor(Color.orange)
					val (a, b) = Karte koor(x, y)
					// The drawn radius shrinks from 1.5 times radius at zeit 0 to radius itself at
					// zeit dauer.
					val rad = (radius * ((dauer - zeit) / dauer * 0.5 + 1) * Karte.kG) toInt;
					// beim Anwenden 50% ausgedehnt
					g.fillOval(a - rad, b - rad, 2 * rad, 2 * rad)
				}
			}
		else
			new Zauber(this, x, y) {
				lazy val breite    = getCons("WirkungBreiteWall") * math.log(helfer)
				//in Feldern
				lazy val dauer     = getCons("WirkungDauerWall") //in s
				private val r      = new CBVector(x - g.x, y - g.y).norm
				private val (rX,rY) = (r get 0, r get 1)
				private val dicke  = 1.5
				//in Feldern
				private val felder = for {
					i <- (x - breite - 1).toInt to (x + breite + 1).toInt by 1
					j <- (y - breite - 1).toInt to (y + breite + 1).toInt by 1
					land = Meister land(i, j)
					if !land.isInstanceOf[Nichts] && !land.isInstanceOf[Mauer]
					o = (i - x, j - y)
					(a, b) = o
					// Keeps fields inside an ellipse with half-axis dicke/2, i.e. 0.75, along the
					// direction r and breite/2 across it; Nichts and Mauer fields are skipped.
					if Math.pow(((a * rX + b * rY) / dicke * 2), 2) + Math.pow(((-a * rY + b * rX) / breite * 2), 2) <= 1
				} yield (i, j, land code)

				// The old codes stay in felder so that antreiben can put them back.
				for ((i, j, c) <- felder)
					Meister.karte(i)(j) = new Mauer() code;
				Meister.synchronized {
					Meister repaint
				}

				override def antreiben(z: Float) = synchronized {
					zeit match {
						case k if k >= dauer =>
							Meister.synchronized {
								for {
									(i, j, c) <- felder
								} Meister.karte(i)(j) = c
							}
							Meister repaint;
							vergiss(this)
						case _ =>
					}
					super.antreiben(z)
				}
			}
}
