package cbge

import java.io.File
import java.nio.file.Files

/** Hilfen aller Tests: auf eine Bedingung warten, die Fehlerlog von CBError lesen. */
object Testhilfe {
	/** Wartet höchstens s Sekunden, bis die Bedingung gilt, und gibt sie zurück. */
	def warte(s: Double)(bedingung: => Boolean): Boolean = {
		val ende = System.currentTimeMillis + (s * 1000).toLong
		while (!bedingung && System.currentTimeMillis < ende) Thread.sleep(50)
		bedingung
	}

	/** ErrorLog.txt im Arbeitsordner, leer, solange CBError nichts schrieb */
	def fehlerlog = { val f = new File("ErrorLog.txt"); if (f.exists) new String(Files.readAllBytes(f.toPath), "UTF-8") else "" }
}
