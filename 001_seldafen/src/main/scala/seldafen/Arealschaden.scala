/*
 * Lets a Wesen attack a map point: angreifen calls aktion only when Ort(x, y) lies within
 * reichweite and returns whether it did, and Arealangriff calls effekt at that point in ende.
 */
package seldafen

import cbge.data.CBConf._

// Flaechenangriff

trait Arealschaden extends Element {
	self: Wesen with Leben =>

	def effekt(x: Float, y: Float)

	def aktion(x: Float, y: Float)

	abstract class Arealangriff(w: Wesen, x: Float, y: Float, g: Arealschaden) extends Angreifen(w) {
		val typ = g.asInstanceOf[Wesen].typ
		lazy val dauer = getCons("AngriffDauer" + g.asInstanceOf[Wesen].sorte)
		//in s

		def ende = g.effekt(x, y)
	}

	def angreifen(x: Float, y: Float) =
		if (Ort(x, y).abstand(this) <= reichweite) {
			aktion(x, y)
			true
		} else
			false
}
