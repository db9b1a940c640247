/*
 * These tests run the relay server on local ports and connect real `CBSocket` clients by name.
 * They check registration, messages to one user, room messages, room and client lists, leaving and
 * shutdown. The companion object holds a shared log queue, which the server's log callback and
 * other tests fill, and helpers that wait up to 10 s. A second test checks the protocol's text
 * encoding of numbers and its parsing.
 */
package cbge.net

import java.util.concurrent.ConcurrentLinkedQueue

import scala.jdk.CollectionConverters._

import org.junit.Assert._
import org.junit.Test

import cbge.Testhilfe

/** E14, E15: der Relaisserver auf diesem Rechner, Anmeldungen mit echten Sockets über loopback. */
object RelaisTest {
	/**
	 * Concurrent because server threads add lines while the test thread polls;
	 * `VeroeffentlichtTest` also feeds it.
	 */
	val log = new ConcurrentLinkedQueue[String]
	def geloggt(text: String) = warte(log.asScala.exists(_.contains(text)))
	def warte(bedingung: => Boolean) = Testhilfe.warte(10)(bedingung)
	/**
	 * Fails the test if nothing arrives within 10 s, and only then calls `receive`.
	 */
	def empfange(s: CBSocket) = { assertTrue(warte(s.available > 0)); s.receive }
	def pruefe(p: CBProtocol, typ: String, args: Seq[String], inhalt: Seq[String]): Unit = {
		assertEquals(typ, p.`type`)
		assertEquals(args, p.args.toSeq)
		assertEquals(inhalt, p.contents.toSeq)
	}
}

class RelaisTest {
	import RelaisTest._

	@Test(timeout = 60000) def relaisZwischenZweiNutzern(): Unit = {
		// ein belegter Port startet keinen Server
		val belegt = new java.net.ServerSocket(4712)
		CBServer.init(4712, s => log.add(s))
		// Port 4712 is held by a plain `ServerSocket`, so `init` must leave `run` false.
		assertFalse(CBServer.run)
		belegt.close()
		CBServer.init(4712, s => log.add(s))
		def verbinde(name: String) = { val s = new CBSocket; (s, s.connect("localhost", 4712, name)) }
		val (anna, a) = verbinde("anna")
		val (bert, b) = verbinde("bert")
		// A new name connects with 1; a name already taken or an empty name gets 0. A wrong port
		// or an unresolvable host gets -1.
		assertEquals((1, 1), (a, b))
		assertEquals(0, verbinde("anna")._2)
		assertEquals(0, verbinde("")._2)
		assertEquals(-1, new CBSocket().connect("localhost", 4713, "carl"))
		assertEquals(-1, new CBSocket().connect("no-such-host.invalid", 4712, "carl"))
		assertTrue(geloggt("request has been refused"))

		anna.send(CBProtocol.at("bert", "hallo", "du"))
		pruefe(empfange(bert), CBProtocol.FROM, Seq("anna", "bert"), Seq("hallo", "du"))
		// The sender also gets its own message back as `FROM` with args (sender, receiver).
		pruefe(empfange(anna), CBProtocol.FROM, Seq("anna", "bert"), Seq("hallo", "du"))
		anna.send(CBProtocol.at("carl", "x"))
		// An unknown receiver comes back as `OFFLINE` naming it, with one empty content string.
		pruefe(empfange(anna), CBProtocol.OFFLINE, Seq("carl"), Seq(""))

		bert.send(CBProtocol.enter("rot"))
		bert.send(CBProtocol.room("rot", "nur rot"))
		pruefe(empfange(bert), CBProtocol.FROM, Seq("bert", "rot"), Seq("nur rot"))
		anna.send(CBProtocol.room("rot", "x"))
		// `anna` never entered "rot", so her room message is answered with `BLOCKED`.
		pruefe(empfange(anna), CBProtocol.BLOCKED, Seq("rot"), Seq(""))
		// The empty room name reaches every client, including the sender.
		anna.send(CBProtocol.room("", "alle"))
		pruefe(empfange(anna), CBProtocol.FROM, Seq("anna", ""), Seq("alle"))
		pruefe(empfange(bert), CBProtocol.FROM, Seq("anna", ""), Seq("alle"))

		bert.send(CBProtocol.rooms())
		pruefe(empfange(bert), CBProtocol.ROOMS, Seq(""), Seq("rot"))
		bert.send(CBProtocol.leave("rot"))
		bert.send(CBProtocol.rooms())
		// After leaving, the room list is a single empty string, not an empty sequence.
		pruefe(empfange(bert), CBProtocol.ROOMS, Seq(""), Seq(""))
		anna.send(CBProtocol.clients())
		assertEquals(Set("anna", "bert"), empfange(anna).contents.toSet)

		bert.close()
		assertFalse(bert.connected)
		// A closed socket reports -1 available.
		assertEquals(-1, bert.available)
		assertTrue(geloggt("\"bert\" has left the server"))
		anna.send(CBProtocol.clients())
		pruefe(empfange(anna), CBProtocol.CLIENTS, Seq(""), Seq("anna"))

		CBServer.end()
		assertTrue(geloggt("server has been shut down"))
		assertTrue(warte(!anna.connected))
	}

	@Test def protokollUndZahlenAlsText(): Unit = {
		val ints = Array(0, 1, -1, 4711, Int.MaxValue, Int.MinValue)
		val text = CBProtocol.intsToStr(ints: _*)
		// Six ints give 36 characters, which is 6 per int, all within 0x40..0x7F.
		assertEquals(36, text.length)
		assertFalse(text.exists(c => c < 0x40 || c > 0x7F))
		assertArrayEquals(ints, CBProtocol.strToInts(text))
		val floats = Array(0f, -0f, 1.5f, -3.25e-7f, Float.MaxValue, Float.NegativeInfinity)
		assertArrayEquals(floats, CBProtocol.strToFloats(CBProtocol.floatsToStr(floats: _*)), 0f)

		val p = new CBProtocol(CBProtocol.room("rot", "a", "b").toString)
		pruefe(p, "#", Seq("rot"), Seq("a", "b"))
		assertThrows(classOf[IllegalArgumentException], () => new CBProtocol("kein Protokoll"))
		// Neither call throws; both errors are only written to ErrorLog.txt, which is read next.
		CBProtocol.at("bert", "a" + CBProtocol.SEP1 + "b")
		CBProtocol.strToInts("abc")
		val fehler = Testhilfe.fehlerlog
		assertTrue(fehler.contains("Separation characters are not allowed"))
		assertTrue(fehler.contains("strToInts(String): Illegal format"))
	}
}
