package seldafen

import cbge.data.CBConf._

import seldafen.skript.Denker

/** Elementwesen (Holz, Wasser, Luft, Erde): kämpft und führt Rituale aus. */
trait Element extends Leben {
	self: Wesen =>

	/** Schaden eines Angriffs */
	lazy val kraft: Float = getCons("Kraft" + sorte)
	/** Reichweite der Angriffe */
	lazy val reichweite: Float = getCons("Reichweite" + sorte)
	lazy val geschwindigkeit: Float = getCons("Geschw" + sorte)
	/** 1: Holz, 2: Wasser, 3: Luft, 4: Erde; die Zehnerstelle des Typs */
	lazy val art: Byte = (typ / 10).toByte

	def ritual(x: Float, y: Float, helfer: List[Wesen], magisch: Boolean): Unit

	def helfen(magisch: Boolean): Unit

	def effekt(x: Float, y: Float, helfer: Int, magisch: Boolean): Unit

	/** Beginnt ein Ritual mit den freien Elementwesen gleicher Art in der Nähe; ein magisches
	 *  verbraucht eine Einheit des eigenen Elements aus einer Ressource in der Nähe.
	 *  @return ob das Ritual begonnen hat */
	def ritual(x: Float, y: Float, magisch: Boolean): Boolean = {
		if (aktion != null) return false
		val (helfer, ressourcen) = Meister.ritual(this.x, this.y, positiv, art)
		if (magisch) ressourcen.headOption match {
			case Some(r) => r.nehmen(art, 1.toShort)
			case None => return false
		}
		ritual(x, y, helfer, magisch)
		for (h <- helfer if !gleich(h)) h.asInstanceOf[Element].helfen(magisch)
		true
	}

	/** Aktion des Ritualleiters; wirkt am Ende den Zauber mit allen Teilnehmern. */
	abstract class Ritual(g: Element, x: Float, y: Float, helfer: List[Wesen], magisch: Boolean) extends Aktion(g.asInstanceOf[Wesen]) {
		val typ: Byte = (if (magisch) Denker.MAGISCH_RITUAL else Denker.NORMAL_RITUAL).toByte
		lazy val dauer = getCons("DauerRitual")

		def ende = g.effekt(x, y, helfer.length, magisch)
	}

	/** Aktion der Helfer, solange das Ritual dauert */
	abstract class Helfen(g: Element, magisch: Boolean) extends Aktion(g.asInstanceOf[Wesen]) {
		val typ: Byte = Denker.HELFER_RITUAL.toByte
		lazy val dauer = getCons("DauerRitual")

		def ende = {}
	}

	/** Wirkung eines Rituals an der Stelle (x, y) */
	abstract class Zauber(val g: Element, x: Float, y: Float) extends Effekt(x, y, g.asInstanceOf[Wesen].typ) {
		val trifftFlieger = g.isInstanceOf[TrifftFlieger]
	}
}
