package seldafen

import java.awt.event.KeyEvent

import org.junit.Assert._
import org.junit.Test

import demo.Zauberformel

/** D1: die Knechte des Demoskripts fällen Bäume, bringen das Holz heim und bestellen neue Knechte. */
class ZauberformelTest {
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
		Spiel.taste(KeyEvent.VK_ESCAPE)
		assertTrue(Spiel.warte(20)(Spiel.text.contains("Spiel abgebrochen")))
	}
}
