/*
 * These JUnit tests drive the engine's window, input, game loop, sprites, animations and text
 * through their public calls, and check each result on real pixels, counters or flags. Each
 * instance gets its own temporary folder. `blatt()` writes a 20×20 sprite sheet and its index into
 * that folder and points the memory, stream and sprite roots there, so it must run before any
 * `CBSprite("blatt")` is created. The colour grid `farben` is used both to paint the sheet and to
 * check the pixels drawn from it. Tests that build `CBScreen` also destroy it.
 */
package cbge

import java.awt.Color
import java.awt.event.{KeyEvent, MouseEvent, MouseWheelEvent}
import java.awt.image.BufferedImage
import java.io.{File, PrintWriter}
import java.nio.file.Files
import javax.imageio.ImageIO

import org.junit.Assert._
import org.junit.Test

import cbge.data.{CBMemory, CBStream}
import cbge.event.{CBKeyAdapter, CBMouseAdapter}
import cbge.graphics.{CBAnimation, CBSprite, CBText}
import cbge.physics.CBVector

/** E1-E3, E8-E10: Fenster, Eingabe, Schleife, Sprites, Animationen, Text. */
class GrafikTest {
	/**
	 * JUnit 4 makes a new instance for each test method, so each test writes its sheet,
	 * screenshot, config and save state into a fresh directory.
	 */
	private val ordner = Files.createTempDirectory("cbge").toFile
	/**
	 * Indexed as `farben(row)(step)`: row 0 is red, green and row 1 is blue, white, matching the
	 * cell layout that `blatt` paints.
	 */
	private val farben = Array(Array(Color.red, Color.green), Array(Color.blue, Color.white))

	/** Ein Blatt mit 2 Reihen (passel) und 2 Schritten von 10×10; Zelle (1, 1) ist weiß mit schwarzer Mitte. */
	private def blatt(): Unit = {
		val b = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB)
		val g = b.createGraphics
		// Cell (p, s) is filled at x = s·10, y = p·10; for example p = 1, s = 0 puts blue at x
		// 0..9, y 10..19.
		for (p <- 0 to 1; s <- 0 to 1) { g.setColor(farben(p)(s)); g.fillRect(s * 10, p * 10, 10, 10) }
		// The 2×2 black square at 14..15 sits in the middle of the white cell (1, 1), at offset
		// 4..5 within it.
		g.setColor(Color.black); g.fillRect(14, 14, 2, 2)
		ImageIO.write(b, "png", new File(ordner, "blatt.png"))
		// The tab-separated line names the sheet and gives two counts, matching the 2×2 grid.
		val w = new PrintWriter(new File(ordner, "info.txt")); w.write("blatt\t2\t2\n"); w.close()
		CBMemory.setRoot(ordner.getPath)
		CBStream.setRoot(ordner.getPath)
		CBSprite.setRoot("")
		CBSprite.setDim("blatt", 10, 10)
		CBSprite.load("", "blatt")
	}
	/**
	 * A new `TYPE_INT_RGB` image starts all black, so any non-black pixel read back was put there
	 * by a paint call.
	 */
	private def leinwand = { val b = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB); (b, b.createGraphics) }

	@Test def fensterZeichnenFotoUndEingabe(): Unit = {
		CBScreen.build(200, 150)
		assertTrue(CBScreen.isBuilt)
		CBScreen.getGraphics.setColor(Color.red)
		CBScreen.getGraphics.fillRect(0, 0, 200, 150)
		CBScreen.draw()
		CBScreen.focus(); CBScreen.defocus(); CBScreen.focus(); CBScreen.surpressCursor()
		val foto = new File(ordner, "foto")
		CBScreen.screenShot(foto.getPath)
		// (100, 75) is the centre of the 200×150 window that was filled red; `screenShot` was
		// given a path without an extension and the test reads the `.png` file.
		assertEquals(Color.red.getRGB, ImageIO.read(new File(ordner, "foto.png")).getRGB(100, 75))
		assertTrue(CBText.width("abc") > CBText.width("a") && CBText.height > 0)
		// Tasten und Maus erreichen die Listener einmal je Druck
		var (tasten, maus, rad) = (0, 0, 0)
		CBScreen.addKeyListener(new CBKeyAdapter { override def keyPressed(k: Int) = if (k == KeyEvent.VK_A) tasten += 1 })
		CBScreen.addMouseListener(new CBMouseAdapter {
			override def mousePressed(e: MouseEvent) = maus += 1
			override def mouseWheel(klicks: Int) = rad += klicks
		})
		val f = CBScreen.getObserver
		def taste(id: Int) = f.dispatchEvent(new KeyEvent(f, id, 0, 0, KeyEvent.VK_A, 'a'))
		// Two presses arrive before the release, yet `tasten` must end at 1, so a repeated press
		// of a held key reaches the listener only once.
		taste(KeyEvent.KEY_PRESSED); taste(KeyEvent.KEY_PRESSED)
		assertTrue(CBScreen.isPressed(KeyEvent.VK_A))
		taste(KeyEvent.KEY_RELEASED)
		assertFalse(CBScreen.isPressed(KeyEvent.VK_A))
		assertEquals(1, tasten)
		// Each mouse event is placed at (30, 40) with one click; the button argument is 1.
		def klick(id: Int) = f.dispatchEvent(new MouseEvent(f, id, 0, 0, 30, 40, 1, false, 1))
		klick(MouseEvent.MOUSE_MOVED); klick(MouseEvent.MOUSE_PRESSED); klick(MouseEvent.MOUSE_PRESSED)
		assertTrue(CBScreen.isMousePressed(1) && CBScreen.isMousePressed)
		assertEquals((30, 40), (CBScreen.getMouseX, CBScreen.getMouseY))
		klick(MouseEvent.MOUSE_RELEASED)
		// The last argument, wheel rotation 2, is what `mouseWheel` adds to `rad`; the scroll
		// amount is 1.
		f.dispatchEvent(new MouseWheelEvent(f, MouseEvent.MOUSE_WHEEL, 0, 0, 30, 40, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 2))
		assertEquals((1, 2), (maus, rad))
		CBScreen.destroy()
		assertFalse(CBScreen.isBuilt)
		// CBInitializer öffnet das Standardfenster mit den angegebenen Ordnern
		new PrintWriter(new File(ordner, "c.txt")) { write("X#7\n"); close() }
		CBInitializer.data = ordner.getPath; CBInitializer.config = "c.txt"
		CBInitializer.init()
		assertEquals((800, 600), (CBScreen.getWidth, CBScreen.getHeight))
		assertEquals(7f, cbge.data.CBConf.getCons("X"), 0f)
		CBScreen.destroy()
	}

	@Test def schleifeStartPauseTempoUndAbbruch(): Unit = {
		// These vars are written by the loop's thread and read by the test thread, which is why
		// they are volatile.
		@volatile var (arbeit, ende, fpsZuletzt) = (0, false, 0.0)
		val t = new CBThread { def work(fps: Double) = { arbeit += 1; fpsZuletzt = fps }; override def end() = ende = true }
		assertNotNull(t.start())
		Thread.sleep(300)
		assertTrue(t.run() && arbeit > 3)
		t.speed(2)
		Thread.sleep(300)
		// After `speed(2)` the reported fps must fall below two thirds of `MAX_FPS`.
		assertTrue(fpsZuletzt < CBThread.MAX_FPS / 1.5)
		// eine Pause über mehrere Durchläufe hält an, bis enterLoop sie beendet
		t.quitLoop(); Thread.sleep(100); assertTrue(t.paused()); t.enterLoop()
		Thread.sleep(100)
		assertFalse(t.paused())
		t.stop()
		Thread.sleep(300)
		assertTrue(ende && !t.run())
		val stand = arbeit
		Thread.sleep(200)
		// Once stopped, `work` is no longer called, so the counter stays the same across another
		// 200 ms.
		assertEquals(stand, arbeit)
		// ein abgebrochener Start ruft end und gibt keinen Thread
		ende = false
		// `init` throws the interruption exception, so `start` must return null and still call
		// `end`.
		val abbruch = new CBThread { def work(fps: Double) = {}; override def init() = throw new CBThread.InitializationInterruptedException; override def end() = ende = true }
		assertNull(abbruch.start())
		assertTrue(ende)
		// syncronize: zwei Threads im Ring arbeiten im Gleichschritt
		var (a, b) = (0, 0)
		val t1 = new CBThread { def work(fps: Double) = a += 1 }
		val t2 = new CBThread { def work(fps: Double) = b += 1 }
		t1.syncronize(t2); t1.start(); t2.start()
		Thread.sleep(500)
		// Linked by `syncronize`, the two loops may drift apart by at most 2 iterations.
		assertTrue(a > 5 && Math.abs(a - b) <= 2)
		// hält einer an, arbeitet der andere weiter
		t1.stop()
		Thread.sleep(300)
		val weiter = b
		Thread.sleep(300)
		t2.stop()
		// After `t1` stops, `t2` must still run more than 5 further iterations.
		assertTrue(b > weiter + 5)
	}

	@Test def spritesZerlegenZeichnenBeruehren(): Unit = {
		CBScreen.build(200, 150)
		blatt()
		val s = new CBSprite("blatt")
		assertEquals((10, 10), (s.width, s.height))
		val (bild, g) = leinwand
		for (p <- 0 to 1; x <- 0 to 1) {
			s.passel(p); s.setX(x)
			s.paint(g, 50, 50)
			if ((p, x) != (1, 1)) assertEquals(farben(p)(x).getRGB, bild.getRGB(50, 50))
		}
		// ohne Alphakanal wird Weiß durchsichtig: der grüne Grund bleibt, die schwarze Mitte nicht
		g.setColor(Color.green); g.fillRect(0, 0, 100, 100)
		s.paint(g, 50, 50)
		assertEquals(Color.green.getRGB, bild.getRGB(47, 47))
		// The assertions place a cell painted at (50, 50) on pixels 45..54, so the white border at
		// (47, 47) lets the green show while the black centre lands on 49..50.
		assertEquals(Color.black.getRGB, bild.getRGB(49, 49))
		val t = new CBSprite("blatt")
		t.paint(g, 55, 55)
		assertTrue(s.touch(t) != -1)
		// `touch` returns one encoded point or -1; `CBSprite.getX` and `getY` unpack it. Sprites
		// at (50, 50) and (55, 55) overlap at 50..54.
		assertTrue(CBSprite.getX(s.touch(t)) >= 50 && CBSprite.getY(s.touch(t)) >= 50)
		t.paint(g, 90, 90)
		// Repainted at (90, 90), `t` covers 85..94 and no longer overlaps `s`.
		assertEquals(-1, s.touch(t))
		assertTrue(s.onScreen && !s.onScreen(new CBVector(500, 500)))
		s.paintTrans(g, 0, Math.PI / 2, 2, 50, 50)
		// nach dem Laden eines Speicherstands sind die Blätter wieder da
		CBMemory.save("stand")
		CBSprite.abandon("blatt")
		CBMemory.load("stand")
		val neu = new CBSprite("blatt")
		neu.paint(g, 20, 20)
		// Cell (0, 0) is red, so this passes only if loading the save state brought back the
		// abandoned sheet.
		assertEquals(Color.red.getRGB, bild.getRGB(20, 20))
		CBScreen.destroy()
	}

	@Test def animationEndetNachWiederholungenAuchVerschachtelt(): Unit = {
		blatt()
		val (_, g) = leinwand
		// Calls `paint` until it returns true and gives the number of calls needed, starting at 1.
		def dauer(a: CBAnimation) = Iterator.from(1).find(_ => a.paint(g, 1, 50, 50)).get
		val einmal = dauer(new CBAnimation().add(new CBSprite("blatt", 1), 0, new CBVector(0, 0)))
		val dreimal = dauer(new CBAnimation().add(new CBSprite("blatt", 1), Array(0, 1), Array(1, 2), new CBVector(0, 0), new CBVector(1, 0)))
		assertTrue(einmal >= 1 && dreimal > einmal)
		val innen = new CBAnimation().add(new CBSprite("blatt", 1), Array(0, 1), Array(1, 2), new CBVector(0, 0))
		val aussen = new CBAnimation().add(new CBSprite("blatt", 1), 0, new CBVector(0, 0)).add(innen, new CBVector(5, 5), new CBVector(1, 1))
		// An outer animation that wraps the three-step animation after one frame must take as many
		// calls as the three-step one alone.
		assertEquals(dreimal, dauer(aussen))
		assertTrue(new CBAnimation().paint(g, 1, 0, 0))
		// mit Wiederholungen und Winkel gedreht: eine Achtelwendung reicht über das ungedrehte Feld (45..54) hinaus
		val (gedreht, g2) = leinwand
		new CBAnimation().add(new CBSprite("blatt", 1), Array(0), Array(2), new CBVector(0, 0), Math.PI / 4).paint(g2, 1, 50, 50)
		// (56, 50) lies outside the unrotated field 45..54, so a non-black pixel there shows that
		// the rotated drawing reached past it.
		assertNotEquals(Color.black.getRGB, gedreht.getRGB(56, 50))
	}
}
