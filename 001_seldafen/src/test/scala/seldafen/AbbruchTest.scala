/*
 * Starts a whole game through Meister.main on a side thread, drives the map selection with key
 * events, and checks the result through screenshots, printed output and Meister.run.
 */
package seldafen

import java.awt.event.KeyEvent
import java.nio.file.Files

import org.junit.Assert._
import org.junit.Test

import cbge.CBScreen

/** G1: Leertaste zeigt eine neue Karte, Escape bricht die Kartenwahl ab. */
class AbbruchTest {
	@Test def neueKarteUndAbbruch(): Unit = {
		Spiel.starte(Meister.main(Array("demo.Zauberformel", "demo.Zauberformel")))
		// screenShot writes to the given name plus ".png", so the bytes are read from that sibling
		// file; unequal byte sequences show that the map was redrawn.
		def bild(name: String) = { val f = Files.createTempFile(name, ""); CBScreen.screenShot(f.toString); Files.readAllBytes(f.resolveSibling(f.getFileName + ".png")).toSeq }
		val erste = bild("karte1")
		Spiel.taste(KeyEvent.VK_SPACE)
		Thread.sleep(1000)
		assertNotEquals(erste, bild("karte2"))
		Spiel.taste(KeyEvent.VK_ESCAPE)
		assertTrue(Spiel.warte(20)(Spiel.text.contains("Spiel abgebrochen")))
		assertFalse(Meister.run)
	}
}
