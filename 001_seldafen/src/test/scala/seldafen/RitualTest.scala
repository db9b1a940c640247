/*
 * Checks ritual spells in a running game with the test script on both sides. The helper ritual
 * lays grass, places a helper and a leader of the same kind on neighbouring fields and lets the
 * leader call the spell twice, queueing both answers. vorrat lays grass under a resource and
 * registers it next to the leader, so that a magic ritual can take its unit from it.
 */
package seldafen

import java.util.concurrent.ConcurrentLinkedQueue

import scala.jdk.CollectionConverters._

import org.junit.Assert._
import org.junit.{BeforeClass, Test}

import seldafen.skript.{Denker, Ich, Skript}
import Platz._

/** G8: ein Elementwesen ruft ein Ritual, ein Helfer seiner Art hilft, dann wirkt der Zauber. */
object RitualTest {
	@BeforeClass def starte(): Unit = Spiel.annehmen("seldafen.skript.Skript", "seldafen.skript.Skript")
}

class RitualTest {
	/** Leiter auf (i, j), Helfer auf (i, j + 1); der Leiter ruft zweimal, das Ziel ist (zi, j). */
	private def ritual(i: Int, j: Int, zi: Int, golem: () => Wesen)(ruf: (Ich, Float, Float) => Boolean) = {
		gras(i - 2, i + 8, j - 2, j + 2)
		val helfer = setze(golem(), i, j + 1)()
		val antworten = new ConcurrentLinkedQueue[Boolean]
		val (tx, ty) = (Meister.magierPos.x, Meister.magierPos.y)
		val leiter = setze(golem(), i, j)(s => if (antworten.size < 2) antworten.add(ruf(s.ich, zi + 0.5f - tx, j + 0.5f - ty)))
		(leiter, helfer, antworten)
	}
	private def vorrat(r: Ressource) = {
		gras(r.x.toInt, r.x.toInt, r.y.toInt, r.y.toInt)
		Meister.ressource(r)
	}

	@Test def hainHeiltUndDerBeschaeftigteLeiterLehntAb(): Unit = {
		// A wood resource one field left of the leader pays for the magic hain.
		vorrat(Ressource.holz(3, 17.5f, 4.5f))
		val kranker = setze(new Knecht(true), 22, 4)()
		kranker.leben = 50
		val (leiter, helfer, antworten) = ritual(18, 4, 22, () => new Waechter(true))(_.hain(_, _))
		assertTrue(Spiel.warte(10)(antworten.size == 2))
		// The second call comes while the leader is still busy with the first ritual and is
		// refused.
		assertEquals(List(true, false), antworten.asScala.toList)
		assertEquals(Denker.HELFER_RITUAL, helfer.aktion.typ.toInt)
		assertEquals(Denker.MAGISCH_RITUAL, leiter.aktion.typ.toInt)
		assertTrue(Spiel.warte(15)(kranker.leben > 60))
	}

	@Test def blizzardFriert(): Unit = {
		vorrat(Ressource.wasser(3, 29.5f, 4.5f))
		val ziel = setze(new Knecht(false), 34, 4)()
		ritual(30, 4, 34, () => new Eisgolem(true))(_.blizzard(_, _))
		assertTrue(Spiel.warte(15)(ziel.gefroren > 0))
	}

	@Test def tsunamiSchadetAufSeinemWeg(): Unit = {
		val ziel = setze(new Knecht(false), 24, 14)()
		gras(16, 26, 12, 16)
		ritual(18, 14, 22, () => new Flussgigant(true))(_.tsunami(_, _))
		assertTrue(Spiel.warte(15)(ziel.leben < 100))
	}

	@Test def sturmSchiebt(): Unit = {
		val ziel = setze(new Knecht(false), 36, 14)()
		ritual(30, 14, 34, () => new Luftgolem(true))(_.sturm(_, _))
		assertTrue(Spiel.warte(15)(ziel.x > 37))
	}

	@Test def kettenblitzTrifft(): Unit = {
		vorrat(Ressource.luft(3, 17.5f, 24.5f))
		val ziel = setze(new Knecht(false), 24, 24)()
		ritual(18, 24, 24, () => new Blitzgolem(true))(_.kettenblitz(_, _))
		assertTrue(Spiel.warte(15)(ziel.leben < 70))
	}

	@Test def wallHebtMauernUndSenktSie(): Unit = {
		ritual(30, 24, 34, () => new Erdgolem(true))(_.wall(_, _))
		assertTrue(Spiel.warte(15)(Karte.land(34, 24, Meister.karte).isInstanceOf[Mauer]))
		assertTrue(Spiel.warte(20)(Karte.land(34, 24, Meister.karte).isInstanceOf[Gras]))
	}

	@Test def meteorSchlaegtEin(): Unit = {
		vorrat(Ressource.erde(3, 17.5f, 34.5f))
		val ziel = setze(new Knecht(false), 22, 34)()
		ritual(18, 34, 22, () => new Feuergolem(true))(_.meteor(_, _))
		assertTrue(Spiel.warte(30)(ziel.leben < 70))
	}

	@Test def ohneVorratOderFernVomFlussKeinRitual(): Unit = {
		// The earth golem has no earth resource nearby, so the magic meteor fails; the ice golem
		// at 30,37 stands far from a river, so its tsunami fails as well.
		val (_, _, magisch) = ritual(30, 34, 34, () => new Erdgolem(true))(_.meteor(_, _))
		val (_, _, tsunami) = ritual(30, 37, 34, () => new Eisgolem(true))(_.tsunami(_, _))
		assertTrue(Spiel.warte(10)(magisch.size == 2 && tsunami.size == 2))
		assertEquals(List(false, false), magisch.asScala.toList)
		assertEquals(List(false, false), tsunami.asScala.toList)
	}
}
