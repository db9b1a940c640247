package seldafen

import org.junit.Assert._
import org.junit.Test

import seldafen.skript.Skript

/** G1 und G9: ein Spiel beginnt mit Karte, Türmen und Knechten und endet, wenn ein Turm fällt. */
class SpielTest {
	@Test def turmFaelltUndDieAndereSeiteSiegt(): Unit = {
		Spiel.annehmen("seldafen.skript.Skript", "demo.Zauberformel")
		assertEquals(Set("Skript", "Zauberformel"), Set(Meister.magierPos.name, Meister.magierNeg.name).map(_.dropRight(3)))
		assertTrue(Meister.magierPos.name.endsWith("(+)"))
		assertTrue(Spiel.warte(10)(Spiel.wesen(true).exists(_.isInstanceOf[Knecht]) && Spiel.wesen(false).exists(_.isInstanceOf[Knecht])))
		// Waechter der Seite mit dem Testskript greifen den anderen Turm an
		val angreifer = Meister.magierPos.name.startsWith("Skript")
		val (ziel, eigener) = if (angreifer) (Meister.magierNeg, Meister.magierPos) else (Meister.magierPos, Meister.magierNeg)
		for (_ <- 0 until 8) {
			val w = new Waechter(angreifer)
			w.x = ziel.x + (if (ziel.x > eigener.x) -1 else 1)
			w.y = ziel.y
			Skript.befehle(w) = s => s.ich.attackiere(s.rivale)
		}
		assertTrue(Spiel.warte(60)(Spiel.text.contains("Sieg von " + eigener.name)))
		assertTrue(ziel.leben <= 0)
	}
}
