package cbge

import java.util.concurrent.{LinkedBlockingQueue, TimeUnit}
import javax.sound.sampled.FloatControl

import org.junit.Assert._
import org.junit.{Before, Test}

import cbge.data.CBStream
import cbge.sound.{CBSound, CBSoundListener}

/** E11: ton.ogg (3 s) auf PulseAudios Null-Senke, die in Echtzeit abspielt (siehe README). */
class KlangTest {
	private val gehoert = new LinkedBlockingQueue[(String, Boolean)]
	private def hoere(name: String): CBSoundListener = unterbrochen => gehoert.put((name, unterbrochen))
	private def naechstes = gehoert.poll(10, TimeUnit.SECONDS)
	private def regler(s: CBSound) = {
		val f = classOf[CBSound].getDeclaredField("control"); f.setAccessible(true)
		Iterator.continually(f.get(s).asInstanceOf[FloatControl]).find(_ != null).get
	}

	@Before def ordner(): Unit = {
		CBStream.setRoot("../002_cbge/src/test/daten")
		CBSound.setRoot("")
	}

	@Test(timeout = 30000) def spieltBisZumEnde(): Unit = {
		val start = System.currentTimeMillis
		CBSound.sound("", "ton", 0.5, hoere("ton"))
		assertEquals(("ton", false), naechstes)
		assertTrue(System.currentTimeMillis - start >= 2500)
	}

	@Test(timeout = 30000) def musikWechselBlendetDieLaufendeAus(): Unit = {
		CBSound.musicShiftDuration = 0.5
		CBSound.music("", "ton", hoere("eins"))
		Thread.sleep(500)
		val start = System.currentTimeMillis
		CBSound.music("", "ton", hoere("zwei"))
		assertTrue(System.currentTimeMillis - start >= 500)
		assertEquals(("eins", true), naechstes)
		assertEquals(("zwei", false), naechstes)
		assertFalse(CBSound.music())
		// das alte Stück endet von selbst, während der Wechsel noch ausblendet
		CBSound.musicShiftDuration = 4
		CBSound.music("", "ton", hoere("drei"))
		Thread.sleep(2000)
		CBSound.music("", "ton", hoere("vier"))
		assertEquals(("drei", false), naechstes)
		assertTrue(CBSound.music())
		assertEquals(("vier", true), naechstes)
	}

	@Test(timeout = 30000) def stopUndVolumenBlendenUeberDieDauer(): Unit = {
		val s = CBSound.sound("", "ton", 1.0, hoere("ton"))
		val control = regler(s)
		assertEquals(control.getMaximum, control.getValue, 0.01f)
		// Vor der Blende: die Änderung ohne Dauer läuft in einem eigenen Thread und setzt adjusted,
		// was ein direkt folgendes stop(d) sonst zu früh freigeben kann.
		s.volumen(2)
		assertTrue(Testhilfe.fehlerlog.contains("Volumen 2.0 ist ungültig"))
		s.volumen(0.1, 0.5)
		val (max, min) = (math.pow(10, control.getMaximum / 20), math.pow(10, control.getMinimum / 20))
		val ziel = 20 * math.log10((max - min) * 0.1 + min)
		assertTrue(Testhilfe.warte(5)(math.abs(ziel - control.getValue) < 0.1))
		Thread.sleep(300)// end() der Blende setzt adjusted etwas später
		val start = System.currentTimeMillis
		s.stop(0.5)
		// die Blende beginnt bei der eingestellten Lautstärke
		assertFalse(Testhilfe.warte(0.4)(control.getValue > ziel + 0.1))
		assertEquals(("ton", true), naechstes)
		assertTrue(System.currentTimeMillis - start >= 500)
		assertEquals(control.getMinimum, control.getValue, 0.01f)
	}

	@Test(timeout = 30000) def abgeschaltetSpieltNichtsUndEndetDieMusik(): Unit = {
		CBSound.music("", "ton", hoere("musik"))
		val s = CBSound.sound("", "ton", hoere("ton"))
		regler(s)
		try {
			s.setEnabled(false)
			assertEquals(("musik", true), naechstes)
			CBSound.sound("", "ton", hoere("still"))
			assertEquals(("ton", false), naechstes)
			assertNull(gehoert.poll(1, TimeUnit.SECONDS))
		} finally s.setEnabled(true)
	}

	@Test(timeout = 30000) def musikNachEinemStueckDasNieSpielte(): Unit = {
		CBSound.musicShiftDuration = 0.5
		// eine fehlende Datei öffnet keine Line: der nächste Wechsel kehrt zurück und spielt sein Stück
		CBSound.music("", "fehlt")
		CBSound.music("", "ton", hoere("danach"))
		assertTrue(CBSound.music())
		assertEquals(("danach", true), naechstes)
		// abgeschaltet spielt keine Musik, ihr Listener hört nichts, und der zweite Wechsel kehrt zurück
		val s = CBSound.sound("", "fehlt")
		try {
			s.setEnabled(false)
			CBSound.music("", "ton", hoere("still"))
			CBSound.music("", "ton", hoere("still"))
			assertNull(gehoert.poll(1, TimeUnit.SECONDS))
		} finally s.setEnabled(true)
	}
}
