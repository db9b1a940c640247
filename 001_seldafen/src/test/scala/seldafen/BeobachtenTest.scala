/*
 * Checks mouse selection, pause, screenshots and the cheat console in one running game, started
 * once for the whole class with the test script on both sides. Each test lays grass with
 * Platz.gras, places creatures with setze and then sends AWT events through Spiel, waiting or
 * sleeping while the game loop reacts.
 */
package seldafen

import java.awt.event.{KeyEvent, MouseEvent}
import java.io.File

import org.junit.Assert._
import org.junit.{BeforeClass, Test}

import seldafen.skript.Skript
import Platz._
import MouseEvent._

/** G11 und G12: Auswahl mit der Maus, Pause, Bildschirmfoto und Konsole in einem laufenden Spiel. */
object BeobachtenTest {
	/**
	 * Runs once before the first test, so every test of the class shares this game and its map.
	 */
	@BeforeClass def starte(): Unit = Spiel.annehmen("seldafen.skript.Skript", "seldafen.skript.Skript")
}

class BeobachtenTest {
	@Test def klickRadZiehenUndRechtsklick(): Unit = {
		gras(18, 30, 18, 24)
		// a and b stand on the same field 20,20, so a click at its centre may pick either; c lies
		// outside the click but inside the later drag rectangle from 19,19 to 27,23.
		val a = setze(new Knecht(true), 20, 20)()
		val b = setze(new Waechter(false), 20, 20)()
		val c = setze(new Knecht(true), 26, 22)()
		Spiel.maus(MOUSE_MOVED, 20.5f, 20.5f)
		Spiel.maus(MOUSE_PRESSED, 20.5f, 20.5f)
		Spiel.maus(MOUSE_RELEASED, 20.5f, 20.5f)
		val erster = Meister.fokus
		assertTrue(erster == a || erster == b)
		assertTrue(erster.markiert)
		// With two creatures under the cursor, one wheel step moves the focus to the other one.
		Spiel.maus(MOUSE_WHEEL, 20.5f, 20.5f)
		assertTrue(Meister.fokus != erster && (Meister.fokus == a || Meister.fokus == b))
		Thread.sleep(300)
		// Button 3 is the right button in Spiel.maus; a right click, even far from the creatures,
		// must clear the focus.
		Spiel.maus(MOUSE_PRESSED, 0, 0, 3)
		Thread.sleep(300)
		Spiel.maus(MOUSE_RELEASED, 0, 0, 3)
		assertNull(Meister.fokus)
		// ein Rahmen markiert alle Wesen darin
		Spiel.maus(MOUSE_MOVED, 19, 19)
		Spiel.maus(MOUSE_PRESSED, 19, 19)
		Spiel.maus(MOUSE_DRAGGED, 27, 23)
		Spiel.maus(MOUSE_RELEASED, 27, 23)
		assertTrue(a.markiert && b.markiert && c.markiert)
	}

	@Test def pauseUndBildschirmfoto(): Unit = {
		// Counts the PNG files in the Screenshots directory; every space press is expected to add
		// exactly one.
		def fotos = new File("Screenshots").list.count(_.endsWith(".png"))
		// Fotos, während ein Wesen gewählt ist und das Spiel zeichnet: jedes wird geschrieben, das Spiel läuft weiter
		gras(40, 44, 10, 14)
		setze(new Knecht(true), 42, 12)()
		Spiel.maus(MOUSE_MOVED, 42.5f, 12.5f)
		Spiel.maus(MOUSE_PRESSED, 42.5f, 12.5f)
		Spiel.maus(MOUSE_RELEASED, 42.5f, 12.5f)
		assertNotNull(Meister.fokus)
		val vorher = fotos
		// Ten presses 30 ms apart must give ten new files within 5 seconds, and Meister.takt must
		// still advance afterwards, so the loop keeps running while pictures are taken.
		for (_ <- 1 to 10) { Spiel.taste(KeyEvent.VK_SPACE); Thread.sleep(30) }
		assertTrue(Spiel.warte(5)(fotos == vorher + 10))
		val takt = Meister.takt
		assertTrue(Spiel.warte(3)(Meister.takt != takt))
		// ein Foto während der Pause lässt das Spiel pausiert
		Spiel.taste(KeyEvent.VK_P)
		assertEquals(1, Meister.pause.toInt)
		Spiel.taste(KeyEvent.VK_SPACE)
		// Asserted at once, without warte: during the pause the picture is expected to be written
		// before the check runs.
		assertEquals(vorher + 11, fotos)
		assertEquals(1, Meister.pause.toInt)
		Spiel.taste(KeyEvent.VK_P)
		assertEquals(0, Meister.pause.toInt)
	}

	@Test def konsole(): Unit = {
		gras(30, 36, 30, 34)
		Spiel.maus(MOUSE_MOVED, 33, 32)
		val vorher = Wesen.positiv
		// New creatures appear at the position of the last MOUSE_MOVED, which is why areal(33, 32,
		// 0.5f) is expected to find exactly the two new ones.
		Spiel.konsole("belebe 2 blau knecht")
		assertEquals(vorher + 2, Wesen.positiv.toInt)
		val neue = Meister.areal(33, 32, 0.5f)
		assertEquals(2, neue.size)
		// Marks only the two new creatures; the following commands are expected to apply to the
		// marked ones.
		for (w <- Meister.areal(Karte.kX / 2, Karte.kY / 2, Karte.kX + Karte.kY)) w.markiert = neue.contains(w)
		val (w1, w2) = (neue(0), neue(1))
		w1.leben = 30
		Spiel.konsole("heile")
		assertEquals(100f, w1.leben, 0f)
		Spiel.konsole("erleuchte")
		assertTrue(w1.karte.indices.forall(i => w1.karte(i) sameElements Meister.karte(i)))
		Spiel.konsole("verdumme")
		// 126 is the Nebel code, so after verdumme every field of the creature's own map is
		// unknown.
		assertTrue(w1.karte.forall(_.forall(_ == 126.toByte)))
		Spiel.konsole("amnesie")
		assertTrue(w1.amnesie || w1.eigenzeit == 0)
		Spiel.maus(MOUSE_MOVED, 31, 31)
		Spiel.konsole("teleportiere")
		assertEquals(31f, w2.x, 0.1f)
		Spiel.konsole("platziere 5 holz")
		// The second element of Meister.ritual holds the resources near 31,31; their wood must add
		// up to the 5 just placed.
		assertEquals(5, Meister.ritual(31, 31, true, 1)._2.map(_.holz.toInt).sum)
		Spiel.konsole("exekutiere")
		assertTrue(Spiel.warte(5)(!lebt(w1) && !lebt(w2)))
		// ein fehlerhafter Befehl wird ausgegeben, das Spiel geht weiter
		Spiel.konsole("belebe viele blau knecht")
		Spiel.konsole("zaubere")
		Thread.sleep(500)
		assertTrue(Meister.run)
		assertNull(Meister.cheat)
	}
}
