package cbge.net

import java.io.File
import java.net.Socket
import java.nio.file.Files

import org.junit.Assert._
import org.junit.Test

import RelaisTest._

/**
 * E16: CBServer.main auf den Platzhaltern aus stubs/ (README): Webhost auf Port 80, pyftpdlib auf Port 21;
 * stubs/hosts (jdk.net.hosts.file, in der pom gesetzt) führt die Namen auf diesen Rechner.
 */
class VeroeffentlichtTest {
	private def starte(befehl: String*) = new ProcessBuilder(befehl: _*).directory(new File("..")).inheritIO.start()
	/**
	 * Retries a TCP connect for up to 10 s until the helper accepts it.
	 */
	private def erreichbar(port: Int) = warte(try { new Socket("127.0.0.1", port).close(); true } catch { case _: Exception => false })

	@Test(timeout = 60000) def adresseHochladenUndUeberDenWebhostFinden(): Unit = {
		val ip = new File("../stubs/server/ip.html")
		Files.write(ip.toPath, "0.0.0.0\n".getBytes)
		val web = starte("java", "stubs/Webhost.java", "stubs")
		val ftp = starte("/usr/bin/python3", "-m", "pyftpdlib", "-i", "127.0.0.1", "-p", "21", "-w", "-d", "stubs", "-u", "USERNAME", "-P", "PASSWORD")
		try {
			assertTrue(erreichbar(80) && erreichbar(21))
			val aus = System.out
			// Only `println(String)` is overridden; each such line is added to the log and still
			// printed.
			System.setOut(new java.io.PrintStream(aus) { override def println(s: String) = { log.add(s); aus.println(s) } })
			CBServer.main(Array())
			assertTrue(geloggt("global IP addresse: 0.0.0.0"))
			assertTrue(geloggt("new IP addresse: 127.0.0.1"))
			assertEquals("127.0.0.1", new String(Files.readAllBytes(ip.toPath)))
			val anna = new CBSocket
			assertEquals(1, anna.connect("anna"))
			anna.send(CBProtocol.at("anna", "hallo"))
			pruefe(empfange(anna), CBProtocol.FROM, Seq("anna", "anna"), Seq("hallo"))
			CBServer.end()
		} finally { web.destroy(); ftp.destroy() }
	}
}
