package seldafen

import java.awt.event.KeyEvent

import org.junit.Assert._
import org.junit.Test

import demo.Zauberformel
import Platz._

/** D1: die Knechte des Demoskripts fällen Bäume, bringen das Holz heim und bestellen neue Knechte. */
class ZauberformelTest {
	/** Ein neues Wesen denkt zuerst am Turm: nach zwei Zyklen am Platz wird es angehalten und zurückgestellt. */
	def hinstellen[W <: Wesen](w: W, i: Int, j: Int): W = {
		val z = setze(w, i, j)().eigenzeit
		assertTrue(Spiel.warte(5)(w.eigenzeit >= z + 2))
		w.stehen
		setze(w, i, j)()
	}

	@Test def knechteBringenHolzHeim(): Unit = {
		Spiel.starte(Zauberformel.main(Array()))
		Spiel.taste(KeyEvent.VK_ENTER)
		assertTrue(Spiel.warte(30)(Meister.run))
		assertEquals("Zauberformel(+)", Meister.magierPos.name)
		val baeume = Meister.karte.map(_.clone)
		// Startholz reicht für zwei Knechte; ein vierter braucht heimgebrachtes Holz.
		assertTrue(Spiel.warte(150)(Wesen.positiv >= 4 || Wesen.negativ >= 4))
		assertTrue((0 until Karte.kX).exists(i => (0 until Karte.kY).exists(j => Meister.karte(i)(j) < baeume(i)(j))))
		assertFalse(Spiel.text.contains("Warnung"))
		// vor dem Turm, auf ebenem Gras: Wächter und Knecht bewegen sich, wie es die Lage verlangt
		val turm = Meister.magierPos
		val (ti, tj) = (turm.x.toInt, turm.y.toInt)
		gras(ti + 2, ti + 9, tj - 2, tj + 2)
		val streife = setze(new Waechter(true), ti + 7, tj)()
		assertTrue(Spiel.warte(10)(streife.abstand(ti + 7.5f, tj + 0.5f) > 0.5f))
		streife.stirb
		// der Wächter greift den nächsten Feind an
		val (nah, fern) = (setze(new Pionier(false), ti + 8, tj)(), setze(new Pionier(false), ti + 6, tj + 1)())
		val waechter = hinstellen(new Waechter(true), ti + 7, tj)
		assertTrue(Spiel.warte(15)(nah.leben < 100 || fern.leben < 100))
		assertEquals(100f, fern.leben, 0f)
		waechter.stirb; fern.stirb
		// ein Knecht, der einen Feind sieht, flieht heim
		val knecht = hinstellen(new Knecht(true), ti + 7, tj)
		assertTrue(Spiel.warte(10)(knecht.abstand(turm) < 5.5f))
		nah.stirb
		Spiel.taste(KeyEvent.VK_ESCAPE)
		assertTrue(Spiel.warte(20)(Spiel.text.contains("Spiel abgebrochen")))
	}
}
