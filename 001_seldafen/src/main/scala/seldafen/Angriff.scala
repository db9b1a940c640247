package seldafen

import cbge.data.CBConf._
import cbge.physics.CBVector
import Meister._

// laufendes Geschoss

abstract class Angriff(val xInit: Float, val yInit: Float, val ziel: Spielobjekt, g: Element) extends Effekt(xInit, yInit, g.asInstanceOf[Wesen].typ) {
	val trifftFlieger = g.isInstanceOf[TrifftFlieger]
	lazy val geschwindigkeit = getCons("AngriffGeschw" + g.asInstanceOf[Wesen].sorte)
	lazy val radius          =
		if (g.isInstanceOf[Einzelschaden]) 0.0f
		else getCons("AngriffRadius" + g.asInstanceOf[Wesen].sorte)

	// dieser Angriff soll sein Ziel nicht verfehlen

	override def antreiben(z: Float): Float = {
		// A projectile over a wall field vanishes without doing any damage.
		if (land(x, y).isInstanceOf[Mauer]) {
			vergiss(this)
			return 0
		}
		// The direction is recomputed every tick toward the target's current position, so a moving
		// target is followed.
		val bewRel = new CBVector(ziel.x - x, ziel.y - y).norm
		// Normierung auf Einheitsvektor
		dx = bewRel get 0 toFloat;
		dy = bewRel get 1 toFloat
		// The step is speed times elapsed time, e.g. speed 4 with z 0.25 moves one unit, but never
		// beyond the target.
		val bewAbs = bewRel scale Math.min(geschwindigkeit * z, abstand(ziel))
		// Multiplikation mit Skalar
		x += (bewAbs get 0 toFloat);
		y += (bewAbs get 1 toFloat);
		// Im Ziel?
		if (abstand(ziel) < 0.1) {
			val schaden =
				// The Gebirgsgigant bonus grows with the target's distance from the launch point.
				if (g.isInstanceOf[Gebirgsgigant]) g.kraft + getCons("SchadenBonusGebirgsgigant") * ziel.abstand(xInit, yInit)
				else g.kraft

			// Schaden anrichten
			g.synchronized {
				// The level gain is total damage divided by 100 times the level, e.g. 50 damage at
				// level 2 adds 0.25.
				g.level += (
					ziel match {
						case l: Leben => l.schaden(schaden, g.level)
						case _: Ort   =>
							// Flying creatures in the area are hit only when the attacker has
							// TrifftFlieger.
							areal(x, y, radius) filter (w => g.isInstanceOf[TrifftFlieger] || !w.isInstanceOf[IstFlieger]) map (_.schaden(schaden, g.level)) sum
					}
				) / (100.0f * g.level)
			}
			// LERNEN
			vergiss(this)
			effekt
		}
		// This is also reached after a hit, so zeit still advances in that tick.
		super.antreiben(z)
	}

	def effekt: Unit
}
