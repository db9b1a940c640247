/*
 * Gives a Wesen its air actions: ritual and helfen only create Ritual and Helfen objects, and
 * effekt builds one of two Zauber. The magisch one strikes every half second at the object with
 * the most leben within radius. It then moves onto that object and multiplies its kraft by abfall,
 * and it ends when nothing is in range or kraft drops under 10. The other one travels away from
 * the position g.x, g.y and pushes objects inside an ellipse along its direction. It ends at a
 * Mauer, or once kraft, which falls with the distance from g, is at most 1.
 */
package seldafen

import cbge.data.CBConf._
import cbge.physics.CBVector
import Meister._

import java.awt.{Color, Graphics2D}

trait Luft extends Element {
	self: Wesen with Leben =>

	def ritual(x: Float, y: Float, helfer: List[Wesen], magisch: Boolean): Unit =
		if (magisch)
			new Ritual(this, x, y, helfer, magisch) {
			} // Kettenblitz
		else
			new Ritual(this, x, y, helfer, magisch) {
			} // Sturm

	def helfen(magisch: Boolean): Unit = new Helfen(this, magisch) {
	}

	def effekt(x: Float, y: Float, helfer: Int, magisch: Boolean): Unit =
		if (magisch)
			new Zauber(this, x, y) {
				// Scaled by e^((level-1)*levelFaktor), so at level 1 it is just the base constant
				// times log(helfer).
				private final var kraft =
					(getCons("WirkungKraftKettenblitz") * Math.log(helfer) *
							Math.exp((g.level - 1) * levelFaktor)).toFloat // skaliert
				//in Leben/Blitz
				lazy val radius = getCons("WirkungRadiusKettenblitz")
				//in Feldern
				lazy val abfall = getCons("WirkungAbfallKettenblitz")

				//als Faktor

				override def antreiben(z: Float) = synchronized {
					if (zeit >= 0.5) {
						val stark = areal(x, y, radius)
						if (stark.length == 0)
							vergiss(this)
						else {
							val ziel = stark.maxBy {
								_.leben
							}
							ziel synchronized {
								ziel.leben -= kraft
							}
							x = ziel.x
							y = ziel.y
							// E.g. kraft 80 with abfall 0.5 strikes for 80, 40, 20 and 10; after
							// that kraft is 5, which is under 10, and the chain ends.
							kraft *= abfall
							zeit = 0
						}
					}
					if (kraft < 10)
						vergiss(this)
					super.antreiben(z)
				}

				override def paint(g: Graphics2D, fps: Float, primitiv: Boolean) = {
					g.setColor(Color.cyan)
					val (aI, bI) = Karte koor(x, y)
					val (a, b) = (aI + Math.random * 0.2 - 0.1, bI + Math.random() * 0.2 - 0.1)
					val rad = (0.3 * Karte.kG) toInt;
					g.fillOval(a.toInt - rad, b.toInt - rad, 2 * rad, 2 * rad)
				}
			}
		else
			new Zauber(this, x, y) {
				// Sturm
				lazy val rad    = getCons("WirkungReichweiteSturm") //in Feldern
				lazy val anteil = (getCons("WirkungKreisanteilSturm") * 2 * Math.PI) toFloat
				//als Faktor zwischen 0 und 2*Pi
				lazy val geschwindigkeit = getCons("WirkungGeschwSturm")
				private val r            = new CBVector(x - g.x, y - g.y).norm
				dx = r get 0 toFloat;
				dy = r get 1 toFloat
				private val dicke        = 0.5f
				//in Feldern

				private def breite = { //abhaengig vom aktuellen Ort, da dieser ja kreisfoermig ist
					(anteil * (new CBVector(x - g.x + dx / anteil, y - g.y + dy / anteil)).abs) toFloat
				}

				// Once the distance from g passes rad, this falls with the square of that
				// distance; e.g. at 2*rad it is a quarter of the value near g.
				private def kraft = (getCons("WirkungKraftSturm") * (Math.log(helfer)) / Math.max(1, Math.pow((new CBVector(x - g.x, y - g.y)).abs / rad, 2)) //rad als Bezugswert
						/ dicke * geschwindigkeit).toFloat
				// in Feldern/s
				override def antreiben(z: Float) = synchronized {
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
								// Keeps objects within dicke/2 along the direction of travel and
								// within breite/2 across it.
								if Math.pow((a * dx + b * dy) / dicke * 2, 2) + Math.pow((-a * dy + b * dx) / breite * 2, 2) <= 1
							} o synchronized {
								o.x += dx * kraft * z
								o.y += dy * kraft * z
							}
						else
							vergiss(this)
					}
					super.antreiben(z)
				}

				override def paint(g: Graphics2D, fps: Float, primitiv: Boolean) = {
					g.setColor(Color.lightGray)
					val List((x1, y1), (x2, y2), (x3, y3), (x4, y4)) =
					 List((dicke / 2, 0.0f), (0.0f, breite / 2), (-dicke / 2, 0.0f), (0.0f, -breite / 2)) map {
						 case (xs, ys) => Karte koor(x + xs * dx - ys * dy, y + xs * dy + ys * dx)
					 }
					g.fillPolygon(Array(x1, x2, x3, x4), Array(y1, y2, y3, y4), 4)
				}
			}
}
