package seldafen

import java.awt.event.{InputEvent, KeyEvent, MouseEvent, MouseWheelEvent}
import java.io.{ByteArrayOutputStream, OutputStream, PrintStream}

import cbge.CBScreen

/** Startet ein Spiel wie ein Nutzer und bedient es mit Tasten und Maus im Fenster. */
object Spiel {
	/** Was main bisher ausgegeben hat */
	private val ausgabe = new ByteArrayOutputStream
	def text = ausgabe.synchronized(ausgabe.toString("UTF-8"))

	/** Führt main auf einem eigenen Thread aus und wartet auf die Kartenwahl. */
	def starte(main: => Unit): Unit = {
		val alt = System.out
		System.setOut(new PrintStream(new OutputStream {
			def write(b: Int) = { ausgabe.synchronized(ausgabe.write(b)); alt.write(b) }
		}, true))
		new Thread(() => main).start()
		assert(warte(30)(CBScreen.getObserver != null && CBScreen.getObserver.isShowing), "kein Fenster")
		Thread.sleep(500)
	}

	/** Startet ein Spiel mit zwei Skripten und nimmt die erste Karte an. */
	def annehmen(skript1: String, skript2: String): Unit = {
		starte(Meister.main(Array(skript1, skript2)))
		taste(KeyEvent.VK_ENTER)
		assert(warte(30)(Meister.run), "Spiel läuft nicht")
	}

	def taste(k: Int): Unit = {
		val f = CBScreen.getObserver
		f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_PRESSED, System.currentTimeMillis, 0, k, KeyEvent.CHAR_UNDEFINED))
		f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_RELEASED, System.currentTimeMillis, 0, k, KeyEvent.CHAR_UNDEFINED))
	}

	/** Maustaste b (1 links, 3 rechts) drücken oder loslassen, Rad drehen, Maus bewegen, am Kartenpunkt (x, y) */
	def maus(id: Int, x: Float, y: Float, b: Int = 1): Unit = {
		val (px, py) = Karte.koor(x, y)
		val f = CBScreen.getObserver
		val t = System.currentTimeMillis
		f.dispatchEvent(id match {
			case MouseEvent.MOUSE_WHEEL => new MouseWheelEvent(f, id, t, 0, px, py, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, b)
			case _ => new MouseEvent(f, id, t, 0, px, py, 1, false, b)
		})
	}

	/** Tippt einen Befehl in die Konsole und führt ihn aus. */
	def konsole(befehl: String): Unit = {
		taste(130)
		befehl.toUpperCase.foreach(c => taste(c.toInt))
		taste(KeyEvent.VK_ENTER)
	}

	/** Wartet höchstens s Sekunden, bis die Bedingung gilt. */
	def warte(s: Double)(bedingung: => Boolean): Boolean = cbge.Testhilfe.warte(s)(bedingung)

	/** Alle Wesen einer Seite */
	def wesen(positiv: Boolean) = Meister.areal(Karte.kX / 2, Karte.kY / 2, Karte.kX + Karte.kY).filter(_.positiv == positiv)
}

/** Legt Felder und Wesen für einen Test an. */
object Platz {
	import seldafen.skript.Skript
	/** Setzt die Felder i0..i1 × j0..j1 auf den Code. */
	def felder(i0: Int, i1: Int, j0: Int, j1: Int, code: Byte): Unit = for (i <- i0 to i1; j <- j0 to j1) Meister.karte(i)(j) = code
	def gras(i0: Int, i1: Int, j0: Int, j1: Int): Unit = felder(i0, i1, j0, j1, Karte.code(0, 0))
	/** Setzt ein Wesen auf die Mitte des Feldes (i, j); es folgt dem Befehl. */
	def setze[W <: Wesen](w: W, i: Int, j: Int)(befehl: Skript => Unit = Skript.standard): W = {
		Skript.befehle(w) = befehl
		w.x = i + 0.5f
		w.y = j + 0.5f
		w
	}
	def lebt(w: Wesen) = Meister.areal(w.x, w.y, 0.1f).contains(w)
}
