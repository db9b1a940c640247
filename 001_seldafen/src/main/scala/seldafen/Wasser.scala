/*
 * Gives a Wesen its water actions. The three-argument ritual returns false for a non-magisch cast
 * unless this stands on Fluss or is a Flussgigant; in every other case it passes the call on to
 * super.ritual. The four-argument ritual and helfen only create Ritual and Helfen objects. The
 * magisch Zauber of effekt sets gefroren to kraft on every object within radius on each tick until
 * dauer. The other one travels away from g and damages objects inside an ellipse around it, ending
 * at a Mauer or once kraft is at most 1.
 */
package seldafen

import cbge.data.CBConf._
import cbge.physics.CBVector
import Meister._

import java.awt.{Color, Graphics2D}

trait Wasser extends Element {
	self: Wesen with Leben =>

	override def ritual(x: Float, y: Float, magisch: Boolean) = {
		if (!magisch && (!land(this.x, this.y).isInstanceOf[Fluss]) && !this.isInstanceOf[Flussgigant])
			false
		else
			super.ritual(x, y, magisch)
	}

	def ritual(x: Float, y: Float, helfer: List[Wesen], magisch: Boolean): Unit = {
		if (magisch)
			new Ritual(this, x, y, helfer, magisch) {
			} // Blizzard
		else
			new Ritual(this, x, y, helfer, magisch) {
			} // Tsunami
	}

	def helfen(magisch: Boolean): Unit = {
		if (magisch)
			new Helfen(this, magisch) {
			}
		else
			new Helfen(this, magisch) {
			}
	}

	def effekt(x: Float, y: Float, helfer: Int, magisch: Boolean): Unit = {
		if (magisch)
			new Zauber(this, x, y) {
				lazy val dauer  = getCons("WirkungDauerBlizzard") // Blizzard
				//in s
				lazy val radius = getCons("WirkungRadiusBlizzard")
				//in Feldern
				lazy val kraft  = (getCons("WirkungKraftBlizzard") * Math.log(helfer)).toFloat
				//in gefroren/s

				override def antreiben(z: Float) = synchronized {
					if (zeit < dauer)
						areal(x, y, radius) foreach {
							o =>
								o synchronized {
									o.gefroren = kraft
								}
						}
					else
						vergiss(this)
					super.antreiben(z)
				}

				override def paint(g: Graphics2D, fps: Float, primitiv: Boolean) = {
					g.setColor(Color.white)
					val (a, b) = Karte koor(x, y)
					val rad = (radius * Karte.kG) toInt;
					g.drawOval(a - rad, b - rad, 2 * rad, 2 * rad)
					g.drawOval(a - rad + 1, b - rad + 1, 2 * rad - 2, 2 * rad - 2)
				}
			}
		else
			new Zauber(this, x, y) {
				// Tsunami
				lazy val rad    = getCons("WirkungReichweiteTsunami") //in Feldern
				lazy val anteil = (getCons("WirkungKreisanteilTsunami") * 2 * Math.PI) toFloat
				//als Faktor zwischen 0 und 2*Pi
				lazy val geschwindigkeit = getCons("WirkungGeschwTsunami")
				private val r            = new CBVector(x - g.x, y - g.y).norm
				dx = r get 0 toFloat;
				dy = r get 1 toFloat
				private val dicke        = 0.5f
				//in Feldern

				private def breite = { //abhaengig vom aktuellen Ort, da dieser ja kreisfoermig ist
					(anteil * (new CBVector(x - g.x + dx / anteil, y - g.y + dy / anteil)).abs) toFloat
				}

				// Falls off in the same way as in the Sturm once the distance from g passes rad;
				// e.g. at 3*rad kraft is a ninth.
				private def kraft = (getCons("WirkungKraftTsunami") * (Math.log(helfer)) / Math.max(1, Math.pow((new CBVector(x - g.x, y - g.y)).abs / rad, 2)) //rad als Bezugswert
						/ dicke * geschwindigkeit).toFloat
				// in m/s
				override def antreiben(z: Float) = synchronized {
					// The position first advances by geschwindigkeit*z along the unit direction,
					// and only then is the field checked for a Mauer.
					x += dx * geschwindigkeit * z
					y += dy * geschwindigkeit * z
					if (land(x, y).isInstanceOf[Mauer])
						vergiss(this)
					else {
						if (kraft > 1)
							for {
								o <-
								areal(x, y, Math.max(dicke, breite))
								r = (o.x - x, o.y - y)
								(a, b) = r
								if Math.pow((a * dx + b * dy) / dicke * 2, 2) + Math.pow((-a * dy + b * dx) / breite * 2, 2) <= 1
							} o synchronized {
								// Damage per tick also grows with zeit, the time since creation:
								// at zeit 2 it is twice as high as at zeit 1 for the same z.
								o.schaden(zeit * kraft * z, g.level)
							}
						else
							vergiss(this)
					}
					super.antreiben(z)
				}

				override def paint(g: Graphics2D, fps: Float, primitiv: Boolean) = {
					g.setColor(Color.cyan)
					val List((x1, y1), (x2, y2), (x3, y3), (x4, y4)) =
					 List((dicke / 2, 0.0f), (0.0f, breite / 2), (-dicke / 2, 0.0f), (0.0f, -breite / 2)) map {
						 case (xs, ys) => Karte koor(x + xs * dx - ys * dy, y + xs * dy + ys * dx)
					 }
					g.fillPolygon(Array(x1, x2, x3, x4), Array(y1, y2, y3, y4), 4)
				}
			}
	}
}
