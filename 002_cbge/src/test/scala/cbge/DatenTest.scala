/*
 * Checks the cbge data classes on files in a fresh temporary directory: CBConf parsing, CBStream
 * caching of loaded folders, CBMemory save states, CBWrapper packing, CBVector arithmetic and
 * CBError logging. schreibe and lies write and read UTF-8 text under that directory; the tests
 * first point CBStream or CBMemory at it with setRoot, since their later calls resolve names
 * against that root.
 */
package cbge

import java.io.{File, PrintWriter}
import java.nio.file.Files

import org.junit.Assert._
import org.junit.Test

import cbge.data._
import cbge.physics.CBVector
import Testhilfe.fehlerlog

/** E4-E7, E12, E13: Konfiguration, Dateien, Speicherstände, Packen, Vektoren, Fehler. */
class DatenTest {
	private val ordner = Files.createTempDirectory("cbge").toFile
	private def schreibe(pfad: String, text: String): File = {
		val f = new File(ordner, pfad); f.getParentFile.mkdirs()
		val w = new PrintWriter(f, "UTF-8"); w.write(text); w.close(); f
	}
	private def lies(f: File) = new String(Files.readAllBytes(f.toPath), "UTF-8")

	@Test def konfigurationMitBloeckenUndFehlendemNamen(): Unit = {
		// Lines without # are ignored; >Name opens a block whose name is appended to later keys,
		// nested blocks append again, and < closes the innermost one, as the keys BKnecht,
		// CKnechtRot, DKnecht and E show.
		schreibe("c.txt", "Kommentar ohne Raute\nA#1.5\n>Knecht\nB#2\n>Rot\nC#3\n<\nD#4\n<\nE#5\n")
		CBStream.setRoot(ordner.getPath)
		CBConf.load("c.txt")
		assertEquals(1.5f, CBConf.getCons("A"), 0f)
		assertEquals(2, CBConf.getConsInt("BKnecht"))
		assertEquals(3f, CBConf.getCons("CKnechtRot"), 0f)
		assertEquals(4f, CBConf.getCons("DKnecht"), 0f)
		assertEquals(5f, CBConf.getCons("E"), 0f)
		// An unknown name throws NullPointerException and also writes a message to the error log.
		assertThrows(classOf[NullPointerException], () => CBConf.getCons("Fehlt"))
		assertTrue(fehlerlog.contains("Parameter \"Fehlt\" existiert nicht"))
	}

	@Test def geladeneOrdnerAusDemSpeicher(): Unit = {
		val f = schreibe("sub/a.txt", "alt")
		schreibe("sub/b.dat", "x")
		CBStream.setRoot(ordner.getPath)
		CBStream.load("sub", false)
		assertTrue(CBStream.loaded("sub", false))
		schreibe("sub/a.txt", "neu")
		// A loaded folder is served from memory, so the old content remains after the file
		// changes; abandon drops it and the next get reads the new file.
		assertEquals("alt", new String(CBStream.get("sub", "a.txt").readAllBytes(), "UTF-8"))
		CBStream.abandon("sub", true)
		assertFalse(CBStream.loaded("sub", false))
		assertEquals("neu", new String(CBStream.get("sub", "a.txt").readAllBytes(), "UTF-8"))
		// fileList returns the names without their extension.
		assertArrayEquals(Array[AnyRef]("a"), CBStream.fileList(f.getParent, ".txt").asInstanceOf[Array[AnyRef]])
		val ziel = new File(ordner, "kopie"); ziel.mkdir()
		CBStream.copyFile(f.getPath, ziel.getPath)
		assertEquals("neu", lies(new File(ziel, "a.txt")))
	}

	@Test def speicherstandMitAktualisierer(): Unit = {
		CBMemory.setRoot(ordner.getPath)
		var aktualisiert: String = null
		CBMemory.registry[String]("k", "wert", (s: String) => aktualisiert = s)
		CBMemory.save("stand")
		// The saved file must not hold the stored value as plain text.
		assertTrue(lies(new File(ordner, "stand.cbs")).indexOf("wert") < 0)
		CBMemory.registry("k", "anders")
		CBMemory.load("stand")
		assertEquals("wert", CBMemory.get[String]("k"))
		// Loading restores the saved value and passes it to the registered updater.
		assertEquals("wert", aktualisiert)
		CBMemory.remove("k")
		assertArrayEquals(Array[AnyRef]("stand"), CBMemory.saveList().asInstanceOf[Array[AnyRef]])
		assertTrue(CBMemory.delete("stand"))
		// delete reports false once the state no longer exists.
		assertFalse(CBMemory.delete("stand"))
	}

	@Test def speicherstandBringtGeladeneOrdnerZurueck(): Unit = {
		for (o <- Seq("a", "b", "sub")) schreibe(o + "/x.txt", o)
		CBMemory.setRoot(ordner.getPath)
		CBStream.setRoot(ordner.getPath)
		// nur ein Unterordner geladen: der Wurzelordner steht auf 0, der Unterordner kommt trotzdem zurück
		CBStream.load("sub", false)
		CBMemory.save("stand")
		CBStream.abandon("sub", true)
		CBMemory.load("stand")
		assertTrue(CBStream.loaded("sub", false))
		// nach einem Laden speichert der nächste Stand die lebenden Ordner, nicht die gelesene Kopie
		CBStream.load("", false)
		CBStream.load("a", false)
		CBMemory.save("eins")
		CBMemory.load("eins")
		CBStream.load("b", false)
		CBMemory.save("zwei")
		CBStream.abandon("", true)
		CBMemory.load("zwei")
		assertTrue(Seq("", "a", "b").forall(CBStream.loaded(_, false)))
	}

	@Test def packenUndEntpackenVerschachtelt(): Unit = {
		schreibe("paket/a.txt", "Inhalt A")
		schreibe("paket/innen/b.txt", "Inhalt B")
		CBWrapper.setKey("geheim")
		CBWrapper.wrapp(ordner.getPath, "paket", true)
		assertFalse(new File(ordner, "paket").exists)
		// Packing removes the folder and the archive must not show the content as plain text;
		// unpacking restores the nested files and removes the archive.
		assertTrue(lies(new File(ordner, "paket.cbp")).indexOf("Inhalt") < 0)
		CBWrapper.dewrapp(ordner.getPath, "paket", true)
		assertEquals("Inhalt A", lies(new File(ordner, "paket/a.txt")))
		assertEquals("Inhalt B", lies(new File(ordner, "paket/innen/b.txt")))
		assertFalse(new File(ordner, "paket.cbp").exists)
	}

	@Test def einNameAusserhalbDesOrdnersWirdAbgelehnt(): Unit = {
		// ein Archiv mit dem Eintrag "../boese.txt", nach dem Format von CBWrapper geschrieben
		def m(n: String, t: Class[_]*) = { val x = classOf[CBWrapper].getDeclaredMethod(n, t: _*); x.setAccessible(true); x }
		CBWrapper.setKey("geheim")
		val tab = m("convert", classOf[Boolean]).invoke(null, java.lang.Boolean.TRUE)
		val zeichen = m("convert", classOf[Int], classOf[Array[Int]], classOf[Int])
		def c(z: Int, k: Int) = zeichen.invoke(null, Int.box(z), tab, Int.box(k)).asInstanceOf[Int]
		val aus = new java.io.FileOutputStream(new File(ordner, "boese.cbp"))
		("../boese.txt\u00de1\u00a7").foreach(z => aus.write(c(z, 1)))
		aus.write(c(0xfe, 2)); aus.write(c('x', 1)); aus.close()
		CBWrapper.dewrapp(ordner.getPath, "boese", false)
		// Unpacking must not create a file one level above the target folder.
		assertFalse(new File(ordner, "boese.txt").exists)
	}

	@Test def vektorenUndFehlerlog(): Unit = {
		val v = new CBVector(3, 4)
		assertEquals(5.0, v.abs, 1e-9)
		assertTrue(v.add(new CBVector(1, 1)).equalsTo(4, 5))
		assertTrue(v.sub(new CBVector(1, 1)).equalsTo(2, 3))
		assertTrue(v.scale(2).equalsTo(6, 8))
		assertEquals(1.0, v.norm.abs, 1e-9)
		assertEquals(25.0, v.scalar(v), 1e-9)
		// Rotating 3,4 by pi gives -3,-4.
		assertEquals(-3.0, v.rot(Math.PI).get(0), 1e-9)
		assertEquals(-4.0, v.rot(Math.PI).get(1), 1e-9)
		assertEquals(Math.PI / 2, new CBVector(1, 0).ang(new CBVector(0, 1)), 1e-9)
		CBError.error("Testfehler 4711")
		assertTrue(fehlerlog.contains("Testfehler 4711"))
	}
}
