/*
 * Lets a Wesen attack one Leben: angreifen refuses targets beyond reichweite, and flyers unless
 * this also mixes in TrifftFlieger, then calls aktion; Einzelangriff checks the range again in
 * ende before calling effekt.
 */
package seldafen

import cbge.data.CBConf._

// Einzelzielangriff

trait Einzelschaden extends Element {
	self: Wesen with Leben =>

	def effekt(ziel: Leben)

	def aktion(ziel: Leben)

	abstract class Einzelangriff(w: Wesen, ziel: Leben, g: Einzelschaden) extends Angreifen(w) {
		val typ = g.asInstanceOf[Wesen].typ
		lazy val dauer = getCons("AngriffDauer" + g.asInstanceOf[Wesen].sorte)
		//in s

		def ende = if (ziel.abstand(g) <= reichweite) g.effekt(ziel)
	}

	def angreifen(ziel: Leben) =
		if (ziel.abstand(this) <= reichweite && (!ziel.isInstanceOf[IstFlieger] || this.isInstanceOf[TrifftFlieger])) {
			aktion(ziel)
			true
		} else
			false
}
