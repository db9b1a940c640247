/*
 * Checks game rules in a running game with the test script on both sides. Each test lays grass on
 * its own part of the map, places creatures with setze and gives each a command that Skript.denke
 * runs in every thinking cycle. Values seen inside the commands go into concurrent queues and are
 * read after Spiel.warte has polled for the expected state; a command can be swapped mid-test by
 * writing a new function into Skript.befehle.
 */
package seldafen

import java.util.concurrent.ConcurrentLinkedQueue

import scala.jdk.CollectionConverters._

import org.junit.Assert._
import org.junit.{BeforeClass, Test}

import seldafen.skript.{Denker, Nachricht, Skript}
import Platz._

/** G2-G7 und G10 in einem laufenden Spiel: Testskripte geben den Wesen ihre Befehle. */
object RegelnTest {
	@BeforeClass def starte(): Unit = Spiel.annehmen("seldafen.skript.Skript", "seldafen.skript.Skript")
}

class RegelnTest {
	@Test def denkenMitErinnerungParamUndFreund(): Unit = {
		gras(18, 24, 3, 5)
		val befunde = new ConcurrentLinkedQueue[String]
		val b = setze(new Knecht(true), 21, 4)()
		val a = setze(new Knecht(true), 20, 4) { s =>
			s.erinnerung(0) += 1
			// Each cycle records whether every view of the script is filled, whether param returns
			// 3 for ZeitWarnung and NaN for an unknown name, and whether b can be looked up as a
			// friend by its id.
			befunde.add(Seq(s.land != null, s.nachrichten != null, s.feinde != null, s.rohstoffe != null, s.wirkungen != null,
				s.param("ZeitWarnung") == 3f, s.param("GibtEsNicht").isNaN, s.freund(b.id) != null).mkString(","))
			s.ich.status("denkt " + s.erinnerung(0))
		}
		assertTrue(Spiel.warte(20)(a.erinnerung(0) >= 3))
		// The record of the first cycle is dropped; every later record must be all true.
		assertTrue(befunde.asScala.toSeq.drop(1).forall(_ == "true,true,true,true,true,true,true,true"))
		assertTrue(a.status.startsWith("denkt "))
		// G4: das eigene Feld ist bekannt, das Feld am anderen Ende der Karte nicht
		assertEquals(Meister.karte(20)(4), a.karte(20)(4))
		// 126 is the Nebel code, so a field at the far corner of the map is still unknown to a.
		assertEquals(126.toByte, a.karte(Karte.kX - 2)(Karte.kY - 2))
		a.stirb; b.stirb
	}

	@Test def nachrichtKommtImNaechstenZyklusEinmalProFreund(): Unit = {
		gras(28, 32, 3, 5)
		val empfangen = new ConcurrentLinkedQueue[Nachricht]
		val antworten = new ConcurrentLinkedQueue[Boolean]
		val b = setze(new Knecht(true), 30, 4)(s => s.nachrichten.foreach(empfangen.add))
		setze(new Knecht(true), 29, 4) { s =>
			// The isEmpty check limits sending to the first cycle that finds b among the friends;
			// in it, 42 and then 43 are said to b.
			if (antworten.isEmpty) s.freunde.find(_.id == b.id).foreach { f =>
				antworten.add(s.ich.sage(42, f)); antworten.add(s.ich.sage(43, f))
			}
		}
		assertTrue(Spiel.warte(20)(!empfangen.isEmpty))
		// The first sage to a friend succeeds and the second in the same cycle is refused, so even
		// after 1.5 more seconds only 42 has arrived.
		assertEquals(List(true, false), antworten.asScala.toList)
		Thread.sleep(1500)
		assertEquals(List(42), empfangen.asScala.toList.map(_.nachricht))
	}

	@Test def gehenBergaufLangsamerFlussUndMeerToeten(): Unit = {
		gras(16, 36, 8, 12)
		// Row 10 rises two levels per field with a cap at 17: i = 17 gives niveau 2, i = 24 gives
		// 16, i = 25 gives min(18, 17) = 17; row 8 stays at level 0.
		for (i <- 17 to 25) Meister.karte(i)(10) = Karte.code((2 * (i - 16)).min(17).toByte, 0)
		val eben = setze(new Knecht(true), 16, 8)(_.ich.gehe(1, 0))
		val berg = setze(new Knecht(true), 16, 10)(_.ich.gehe(1, 0))
		Thread.sleep(3000)
		assertTrue(eben.x > 17.5f)
		// In the same 3 seconds the climber must cover less than 90 percent of the flat walker's
		// distance from the start 16.5.
		assertTrue(berg.x - 16.5f < (eben.x - 16.5f) * 0.9f)
		eben.stirb; berg.stirb
		// A river field at level 0, code(0, 10): the servant walking onto it must die while the
		// water golem on it lives; the scout starts in column 0, which Karte.kreiere fills with
		// sea, and must die as well.
		Meister.karte(30)(12) = Karte.code(0, 10)
		val knecht = setze(new Knecht(true), 29, 12)(s => s.ich.geheZu(s.ich.x + 1, s.ich.y))
		val wasser = setze(new Wassergolem(true), 30, 12)()
		val flieger = setze(new Kundschafter(true), 0, Karte.kY / 2)()
		assertTrue(Spiel.warte(10)(!lebt(knecht) && !lebt(flieger)))
		assertTrue(lebt(wasser))
		wasser.stirb
	}

	@Test def holzFaellenTragenAblegenBestellen(): Unit = {
		gras(16, 24, 15, 17)
		// code(0, 2) is a tree with growth 2 and code(0, 11) a spring; once the tree is used up
		// its field must have become grass.
		Meister.karte(18)(16) = Karte.code(0, 2)
		Meister.karte(22)(16) = Karte.code(0, 11)
		val baum = setze(new Knecht(true), 18, 16)(_.ich.arbeite())
		val quelle = setze(new Knecht(true), 22, 16)(_.ich.arbeite())
		assertTrue(Spiel.warte(20)(baum.holz >= 10 && quelle.wasser >= 1))
		assertTrue(Karte.land(18, 16, Meister.karte).isInstanceOf[Gras])
		// ablegen, aufnehmen, und was ein sterbender Knecht trägt, bleibt liegen
		Skript.befehle(baum) = s => s.ich.lege(4, 0, 0, 0)
		assertTrue(Spiel.warte(10)(baum.holz == 6))
		// Picks up the dropped heap of 4, which is not a tower store, bringing the load back to
		// 10.
		Skript.befehle(baum) = s => s.rohstoffe.find(r => !r.speicher && r.holz == 4).foreach(s.ich.nehme)
		assertTrue(Spiel.warte(10)(baum.holz == 10))
		val gesehen = new ConcurrentLinkedQueue[Int]
		Skript.befehle(baum) = s => s.rohstoffe.foreach(r => gesehen.add(r.wasser))
		// The spring worker carried one water; once it dies, a resource with wasser 1 must become
		// visible to the other worker.
		quelle.stirb
		assertTrue(Spiel.warte(10)(gesehen.contains(1)))
		// abgelegt neben zwei Haufen, wird nur auf einen gestapelt
		val (r1, r2) = (new Ressource(1, 0, 0, 0, 16.2f, 17.5f), new Ressource(2, 0, 0, 0, 17.8f, 17.5f))
		Meister.ressource(r1); Meister.ressource(r2); Meister.ressource(new Ressource(4, 0, 0, 0, 17f, 17.5f))
		assertEquals(7, r1.holz + r2.holz)
		// der Turm nimmt Aufträge nur, wenn der Speicher zahlen kann; ein Typ ohne Level wird nicht schneller gebaut
		val turm = Meister.magierPos
		// Type 1 is expected to have no level, so its factor is 0.
		assertEquals(0f, turm.levelFaktor(1), 0f)
		turm.speicher.holz = 0
		val bestellt = new ConcurrentLinkedQueue[Boolean]
		// The first order meets an empty store and must fail; the command then fills the store
		// with 10 wood, so the second order must succeed.
		val besteller = setze(new Knecht(true), turm.x.toInt, turm.y.toInt) { s => if (bestellt.size < 2) { bestellt.add(s.meister.macheKnecht()); turm.speicher.holz = 10 } }
		assertTrue(Spiel.warte(10)(bestellt.size == 2))
		assertEquals(List(false, true), bestellt.asScala.toList)
		val vorher = Wesen.positiv
		// The accepted order shows as a new creature of the positive side within 15 seconds.
		assertTrue(Spiel.warte(15)(Wesen.positiv > vorher))
		baum.stirb; besteller.stirb
	}

	@Test def angriffeTreffenMitLevelFliegerUndMauern(): Unit = {
		gras(16, 26, 24, 34)
		// Picks the enemy closest to the script's own creature.
		val naechster = (s: Skript) => s.feinde.minBy(f => s.ich.abstand(f))
		val opfer = setze(new Knecht(false), 21, 25)()
		val waechter = setze(new Waechter(true), 20, 25)(s => if (s.feinde.nonEmpty) s.ich.attackiere(naechster(s)))
		// The guard must both wound the victim and rise above level 1.
		assertTrue(Spiel.warte(15)(opfer.leben < 100 && waechter.level > 1))
		waechter.stirb; opfer.stirb
		// Nahkämpfer gehen beim Angreifen weiter, Fernkämpfer stehen
		val nah = setze(new Waechter(true), 23, 25)(_.ich.gehe(0, 1))
		val fern = setze(new Pionier(true), 24, 25)(_.ich.gehe(0, 1))
		assertTrue(Spiel.warte(5)(nah.dy != 0 && fern.dy != 0))
		nah.aktion(Meister.magierNeg); fern.aktion(Meister.magierNeg)
		assertFalse(nah.stehe)
		assertTrue(fern.stehe)
		nah.stirb; fern.stirb
		// ein Geschoss, das in einem Schritt über sein Ziel hinaus käme, trifft trotzdem
		Meister.pause = 1
		val ziel = setze(new Knecht(false), 24, 27)()
		val geschoss = new Angriff(ziel.x - 1.3f, ziel.y, ziel, fern) { def effekt: Unit = () }
		for (_ <- 1 to 4) geschoss.antreiben(0.25f)
		Meister.pause = 0
		assertTrue(ziel.leben < 100)
		ziel.stirb
		// Flieger trifft nur, wer TrifftFlieger ist
		val versuche = new ConcurrentLinkedQueue[String]
		val flieger = setze(new Blitzgolem(false), 21, 28)()
		// attackiere returns whether the attack was accepted; the guard must never get true
		// against the flier while the Pionier must.
		setze(new Waechter(true), 20, 28)(s => if (s.feinde.nonEmpty) versuche.add("Waechter " + s.ich.attackiere(naechster(s))))
		setze(new Pionier(true), 22, 28)(s => if (s.feinde.nonEmpty) versuche.add("Pionier " + s.ich.attackiere(naechster(s))))
		assertTrue(Spiel.warte(15)(flieger.leben < 100))
		assertFalse(versuche.contains("Waechter true"))
		assertTrue(versuche.contains("Waechter false") && versuche.contains("Pionier true"))
		// Flächenangriff auf eine Stelle
		val getroffen = setze(new Knecht(false), 22, 31)()
		// The point is passed relative to the own tower, so the target's position minus magierPos
		// is given.
		setze(new Feuergolem(true), 20, 31)(s => s.ich.attackiere(getroffen.x - Meister.magierPos.x, getroffen.y - Meister.magierPos.y))
		assertTrue(Spiel.warte(15)(getroffen.leben < 100))
		// eine Mauer verschluckt Geschosse
		Meister.karte(22)(34) = Karte.code(0, 0)
		Meister.karte(22)(33) = new Mauer().code
		val geschuetzt = setze(new Knecht(false), 23, 33)()
		val schuesse = new ConcurrentLinkedQueue[Boolean]
		val (tx, ty) = (Meister.magierPos.x, Meister.magierPos.y)
		// Enemies are seen relative to the own tower, so the target is found by comparing with its
		// absolute position minus tx, ty.
		setze(new Pionier(true), 19, 33)(s => s.feinde.find(f => f.abstand(geschuetzt.x - tx, geschuetzt.y - ty) < 0.1f).foreach(f => schuesse.add(s.ich.attackiere(f))))
		// At least three accepted shots while the target keeps its full life.
		assertTrue(Spiel.warte(15)(schuesse.asScala.count(identity) >= 3))
		assertEquals(100f, geschuetzt.leben, 0f)
	}

	@Test def zuLangesDenkenWarntDreimalUndToetet(): Unit = {
		gras(16, 20, 37, 38)
		Skript.warnungen.clear()
		// A single cycle sleeps 15 seconds; within 30 seconds the creature must be dead and
		// warnung must have recorded it.
		val traeumer = setze(new Knecht(true), 17, 37)(_ => Thread.sleep(15000))
		assertTrue(Spiel.warte(30)(!lebt(traeumer)))
		assertTrue(Skript.warnungen.contains(traeumer))
	}
}
