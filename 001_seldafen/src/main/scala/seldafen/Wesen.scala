package seldafen

import scala.math._
import scala.collection.mutable.Stack

import java.awt.Color
import java.awt.Graphics2D

import cbge.data.CBConf

import seldafen.skript._

/**
 * Global ID and death counters per Zeitgeist; changes are made only while holding the Wesen object
 * lock.
 */
object Wesen
{
	/**
	 * Short counters wrap to negative values after 32767 creations on one side.
	 */
	var positiv: Short = 0
	var negativ: Short = 0
	
	var positivTot: Short = 0
	var negativTot: Short = 0
	
	/** Gibt eine ID für ein Wesen zurück
	 *  @param pos Zeitgeist des Wesens
	 *  @return eindeutige ID */
	private def newID(pos: Boolean) = synchronized
	{	if(pos)
		{	positiv = (positiv + 1).toShort
			// The counter is raised before it is returned, so the first ID of each side is 1.
			positiv
		}
		else
		{	negativ = (negativ + 1).toShort
			negativ
		}
	}
	
	/** Länge eines Denkzyklus */
	lazy val denkzyklusZeit: Float = CBConf.getCons("ZeitDenkzyklus")
	/** Für die Skalierung der Geländehöhe verwendeter Exponent */
	lazy val gebirgsskalapotenz: Float = CBConf.getCons("PotenzGebirgsskala")
	/** Normierungskonstante für die Skalierung der Geländehöhe */
	lazy val gebirgsnorm = pow(17.0 / 18, gebirgsskalapotenz)
	
	/** Für die Skalierung auf die Geschwindigkeitsdifferenz beim Gebirgsklettern verwendeter Exponent */
	lazy val differenzskalapotenz: Float = CBConf.getCons("PotenzDifferenzskala")
	
	/** Skalierte Höhe eines Geländeniveaus */
	def niveau(niveau: Byte): Double = pow(niveau.toFloat / 18.0, gebirgsskalapotenz) / gebirgsnorm
	
	/**
	 * Maps typ to sorte, whose value is the suffix of the per-kind config keys. A typ without an
	 * entry here throws as soon as sorte is read.
	 */
	val codes = Map[Byte, String](
		0x00.toByte -> "Knecht",
		0x0B.toByte -> "Waechter",
		0x0C.toByte -> "Pionier",
		0x0D.toByte -> "Kundschafter",
		0x15.toByte -> "Eisgolem",
		0x17.toByte -> "Wassergolem",
		0x18.toByte -> "Flussgigant",
		0x20.toByte -> "Blitzgolem",
		0x21.toByte -> "Luftgolem",
		0x22.toByte -> "Himmelsgigant",
		0x29.toByte -> "Erdgolem",
		0x2A.toByte -> "Feuergolem",
		0x2C.toByte -> "Gebirgsgigant")
	
	private val konsonanten = Array[String]("b", "ch", "d", "f", "g", "h", "j", "k", "l", "m", "n", "p", "qu", "r", "s", "t", "v", "w", "x", "z")
	/**
	 * Weights by index for konsonanten, so both arrays must keep the same length and order. The
	 * sum is 579, so n is drawn with probability 98/579.
	 */
	private val konsAnzahl = Array[Int](19, 15, 51, 17, 30, 23, 3, 12, 34, 25, 98, 8, 1, 70, 73, 62, 7, 19, 1, 11)
	private lazy val konsNorm = konsAnzahl.sum
	private val vokale = Array[String]("a", "e", "i", "o", "u", "y", "ä", "ö", "ü")
	/**
	 * Weights by index for vokale. The sum is 380, so e is drawn with probability 165/380.
	 */
	private val vokAnzahl = Array[Int](60, 165, 76, 23, 41, 1, 10, 2, 2)
	private lazy val vokNorm = vokAnzahl.sum
	
	/** Generiert einen zufälligen Namen für ein Wesen.
	 *  @return zufälliger Name */
	def name: String =
	{	var wKons = 0.7
		// After a consonant, the chance of another consonant drops by 0.51. After a vowel it rises
		// by 0.51, clamped to [0, 1]. Example: starting at 0.7, a consonant leaves 0.19 for the
		// next letter, and a following vowel brings it back to 0.7.
		def choose(kons: Boolean) =
		{	wKons += (if(kons) -0.51 else 0.51)
			wKons = max(0, min(1, wKons))
			// Weighted draw: p lies in [0, sum) and weights are subtracted until p is used up.
			// Entry i-1 is then picked with probability weight/sum.
			var p = random * (if(kons) konsNorm else vokNorm)
			var i = 0
			while(p > 0)
			{	p -= (if(kons) konsAnzahl else vokAnzahl)(i)
				i += 1
			}
			(if(kons) konsonanten else vokale)(i-1)
		}
		var n = choose(random < wKons)
		// At least 3 characters, then each step continues with chance 0.75 while below 10. Because
		// of "ch" and "qu", a name can reach 11 characters.
		while(n.length < 3 || n.length < 10 && random < 0.75)
			n += choose(random < wKons)
		// The second part is generated recursively, so it may itself be short enough to get a
		// further part.
		if(n.length < 6 && random < 0.3)	// Doppelname
			n += (" " + name)
		n.capitalize
	}
}

/** Selbstverantwortlich handelnde Spielobjekte; haben einen eigenen Willen.
 *  @param positiv der Zeitgeist des zu erschaffenden Wesens */
abstract class Wesen(val positiv: Boolean) extends Thread with Leben
{	import Wesen.{codes, denkzyklusZeit, differenzskalapotenz, niveau}
	
	/** Index für die Wesentabelle */
	def typ: Byte
	/** Typenkennzeichner als String */
	lazy val sorte = codes(typ)
	/**
	 * Base speed per time unit. laufe scales it by terrain and slope.
	 */
	protected def geschwindigkeit: Float
	/** Geschwindigkeitsfaktor im Wasser */
	lazy val wasserGeschw: Float = CBConf.getCons("WasserGeschw" + sorte)
	/** Geschwindigkeitsfaktor im Wald */
	lazy val baumGeschw: Float = CBConf.getCons("BaumGeschw" + sorte)
	/** Geschwindigkeitsverlust im Hochgebirge */
	lazy val gebirgsGeschwVerlust: Float = CBConf.getCons("GebirgsGeschwVerlust" + sorte)
	/** Widerstand gegen Magie */
	override lazy val widerstand: Float = CBConf.getCons("Widerstand" + sorte)
	
	/**
	 * IDs are unique only within one Zeitgeist, which is why gleich also compares positiv.
	 */
	val id = Wesen.newID(positiv)
	val name = Wesen.name
	/** spezifischer Name */
	val signatur = name + "(" + (if(positiv) '+' else '-') + id + ")"
	Meister.print(this, "Meister", "Erschaffung")
	
	/** Anzahl der bisher durchlaufenen Denkzyklen */
	var eigenzeit = 0
	/** derzeitig verfügbare Zeit für Bewegungsaktionen etc. */
	protected var zeit: Float = 0
	
	/** Warnungen, die das Wesen schon erhalten hat; nach drei Warnungen stirbt es */
	protected var warnungen: Byte = 0
	
	/** Karte des Wesens (Karte.kX*Karte.kY), anfangs voller Nebel */
	val karte = Array.fill(Karte.kX, Karte.kY){(new Nebel).code}
	/** Gedächtnis des Wesens mit 5 Einträgen; wird bei Amnesie gelöscht */
	val erinnerung = new Array[Int](5)
	
	/** Nachrichten an das Wesen; werden zu Beginn jedes Denkzyklus abgeholt */
	val nachrichten = Stack[(Int, Short)]()
	
	/** Legt eine Nachricht für das Wesen ab. */
	def nachricht(nachr: Int, id: Short): Unit = synchronized
	{	nachrichten.push((nachr, id))
	}
	
	/** Frost-Debuff; klingt beim Laufen ab */
	protected[seldafen] var gefroren: Float = 0
	/** Statusinformation */
	var status: String = ""
	
	def status(s: String): Unit = synchronized
	{	status = s
	}
	
	/** Referenz auf den aktiven Denker des Wesens */
	var denker: Denker = null
	/** aktive Aktion des Wesens */
	var aktion: Aktion = null
	/** Liste der im aktuellen Denkzyklus sichtbaren Spielobjekte */
	var objekte: List[Spielobjekt] = null
	/** Markierung; das markierte Wesen erhält einen grünen Lebensbalken */
	var markiert: Boolean = false
	
	/** Vergesslichkeit: wird im nächsten Denkzyklus alle gespeicherten Informationen vergessen. */
	var amnesie: Boolean = false
	
	/** Koordinaten des Startgebiets */
	val (tx, ty) = if(positiv) (Karte.t1x, Karte.t1y) else (Karte.t2x, Karte.t2y)
	/** aktuelle Koordinaten */
	override var (x, y) = (tx.toFloat, ty.toFloat)
	/** Komponenten des Bewegungsvektors */
	var (dx, dy): (Float, Float) = (0f, 0f)
	
	// Registered with Meister before the thread starts, so the first Meister.sicht call already
	// includes this Wesen.
	Meister.merke(this)
	
	// Threadscheiß
	protected val thread: Wesen = this
	
	thread.setName(signatur)
	// ThreadDeath comes from thread.stop in warnung, which already calls sterben itself. Skipping
	// it avoids counting the death twice.
	thread.setUncaughtExceptionHandler(
		new Thread.UncaughtExceptionHandler
		{	def uncaughtException(th: Thread, ex: Throwable) =
			{	if(!ex.isInstanceOf[ThreadDeath])
				{	sterben("wegen eines Hirnfehlers")
					ex.printStackTrace
				}
			}
		})
	// Must stay last in this constructor so that every field of Wesen is assigned before run
	// starts on the new thread.
	thread.start		// Achtung, startet Nebenläufigkeit
	
	override def antreiben(z: Float) = synchronized
	{	zeit += z
		if(aktion != null) aktion.antreiben(z)
		zeit
	}
	
	/** Hauptschlaufe des Wesens: Nachrichten abholen, denken, handeln */
	override def run
	{	while(lebend)
		{	// Amnesie abarbeiten
			// Amnesia wipes the memory and resets the cycle count to 0.
			if(amnesie)
			{	amnesie = false
				for(i <- 0 until erinnerung.length) erinnerung(i) = 0
				eigenzeit = 0
			}
			
			// Aktionen
			val nachr = synchronized
			{	val n = nachrichten.clone
				nachrichten.clear
				n.toArray
			}
			denke(Meister.sicht(this), nachr) // Sichtung von externen Objekten
			handle	// Ausführen
			eigenzeit += 1		// Alterung
		}
		// Reached only once lebend is false. This counts the death and removes the Wesen from
		// Meister.
		sterben("im Kampf")
	}
	
	/** Startet einen Denkzyklus des Wesens. */
	def denke(objekte: Array[Spielobjekt], nachrichten: Array[(Int, Short)]): Unit =
	{	val denker = synchronized
		{	this.objekte = objekte.toList
			val (golems, rest) = objekte.partition(_.isInstanceOf[Wesen])
			// While this Wesen is frozen (gefroren at or above 0.01), every visible Wesen,
			// including its own side, is passed as Feind.
			val (freunde, feinde) = golems.partition((g) => g.asInstanceOf[Wesen].positiv == positiv && gefroren < 0.01)
			val (ressourcen, rest2) = rest.partition(_.isInstanceOf[Ressource])
			// Whatever is neither Wesen, Ressource nor Effekt is cast to Magier, so any other
			// Spielobjekt kind would throw here.
			val (effekte, turm) = rest2.partition(_.isInstanceOf[Effekt])
			Meister.denker(positiv).newInstance(new Ich(this, tx, ty), erinnerung, new Land(karte, tx, ty),
				nachrichten.map{case (n, s) => new Nachricht(n, s)},
				freunde.map((g) => new Freund(g.asInstanceOf[Wesen], tx, ty)),
				feinde.map((g) => new Feind(g.asInstanceOf[Wesen], tx, ty)),
				ressourcen.map((r) => new Rohstoff(r.asInstanceOf[Ressource], tx, ty)),
				turm.map((t) => new Turm(t.asInstanceOf[Magier], 
					t.asInstanceOf[Magier].positiv == positiv, tx, ty)),
				effekte.map((e) => new Wirkung(e.asInstanceOf[Effekt], tx, ty)))
		}
		// Set only while the thinker runs, so that warnung can forward warnings to it. It is
		// cleared afterwards so later warnings are not forwarded.
		this.denker = denker
		Meister.print(this, "Denkzyklus", "Beginn")
		val stempel = java.lang.System.nanoTime
		this.denker.denke
		// nanoTime difference divided by 1000 gives microseconds.
		Meister.print(this, "Denkzyklus", "Ende nach " + (java.lang.System.nanoTime - stempel)/1000 + " µs")
		this.denker = null
	}
	
	/** Rechnet ausstehende Aktionen abzüglich der aktuell ausstehenden Bewegung ab. */
	private def handle
	{	zeit = 0
		var z: Float = 0
		while(z < denkzyklusZeit && lebend)
		{	if(zeit > 0)
			{	val zz = synchronized
				{	val zz = zeit
					// Frost stretches the cycle. With gefroren 1, zeit 0.2 adds only 0.1 to z,
					// while laufe still receives the full 0.2.
					z += zz / (gefroren + 1)
					zeit -= zz
					zz
				}
				val land = Meister.land(x, y)
				// Only a Wesen without an action, or a Nahkampf Wesen that is attacking, moves
				// here.
				if(aktion == null || (aktion.isInstanceOf[Angreifen]
					&& this.isInstanceOf[Nahkampf])) laufe(zz, land)
				// stirb only sets leben to 0; the Wesen dies at the next damage cycle.
				land match
				{	case Nichts() | Meer() => stirb
					case Fluss(_) => if(!this.isInstanceOf[Wasser] && !this.isInstanceOf[IstFlieger]) stirb
					case _ =>
				}
			}
			// Polls every 50 ms for time handed in by antreiben; an interrupt merely ends the
			// sleep early.
			try {Thread.sleep(50)} catch {case ex: Throwable => }
		}
	}
	
	/** Ausführen der Bewegung
	 *  @param z verfügbare Bewegungszeit */
	private def laufe(z: Float, land: Karte) =
	{	if(!stehe)
		{	// Reduktion von Geschwindigkeit im Gebirge
			// Each axis component is divided by 1 + (uphill difference)^differenzskalapotenz *
			// gebirgsGeschwVerlust. Downhill counts as 0 because of the max with the own level. On
			// flat ground the factor reduces to |dx| + |dy|. Erde ignores slope.
			val niveauFaktor =
			if(this.isInstanceOf[Erde]) 1f
			else
			{	val niveauSelbst = niveau(land.niveau)
				val niveauZielX = max(niveau(Meister.land(x + signum(dx), y).niveau), niveauSelbst)
				val niveauZielY = max(niveau(Meister.land(x, y + signum(dy)).niveau), niveauSelbst)
				((abs(dx) / (1 + pow(niveauZielX - niveauSelbst, differenzskalapotenz) * gebirgsGeschwVerlust))
					+ (abs(dy) / (1 + pow(niveauZielY - niveauSelbst, differenzskalapotenz) * gebirgsGeschwVerlust)))
				.toFloat
			}
			
			val offset = geschwindigkeit * z *
			(land match
			{	case Nichts() | Meer() | Mauer() => 0f
				// A water factor above 1 also ignores slope.
				case Fluss(_) => if(wasserGeschw > 1) wasserGeschw else wasserGeschw*niveauFaktor
				case Baum(_) => baumGeschw*niveauFaktor
				case _ => niveauFaktor
			})
			x += dx * offset
			y += dy * offset
			// Frost decays by a factor of 0.3 per time unit walked: z = 1 leaves 30 %.
			gefroren *= pow(0.3, z).toFloat
		}
	}

	/**
	 * Normalises to a unit vector; a zero vector stops the Wesen instead of dividing by 0.
	 */
	def laufen(x: Float, y: Float) =
	{	val r = sqrt(x*x + y*y).toFloat
		if(r == 0)
		{	dx = 0
			dy = 0
		}
		else
		{	dx = x / r
			dy = y / r
		}
	}

	def stehen =
	{	dx = 0
		dy = 0
	}
	
	def stehe = dx == 0 && dy == 0 ||
		(aktion != null && !(aktion.isInstanceOf[Angreifen]
			&& this.isInstanceOf[Nahkampf]))
	
	/** Erteilt dem Wesen eine Warnung; nach drei Warnungen stirbt es. */
	def warnung = synchronized
	{	warnungen = (warnungen + 1).toByte
		// Forwarded on its own thread so the thinker's handler does not run inside this lock.
		// denker is read once because it may be cleared meanwhile.
		val d = denker
		if(d != null)	// Warnung direkt an Denker weitergeben
		{	new Thread	// Achtung, startet Nebenläufigkeit
			{	override def run
				{	d.warnung
				}
			}.start
		}
		// Pending movement time is dropped as part of the penalty.
		zeit = 0
		Meister.print(this, "Meister", "Warnung(" + warnungen + ")")
		if(warnungen >= 3)
		{	stirb
			// If run has not ended one second after the third warning, the thread is stopped. The
			// handler ignores ThreadDeath, so sterben is called here.
			new Thread	// Achtung, startet Nebenläufigkeit
			{	override def run
				{	try {Thread.sleep(1000)} catch {case ex: Exception =>}
					// Notbremse, falls der Thread des Wesens noch läuft
					if(thread.isAlive)
					{	thread.stop
						sterben("wegen Unschlüssigkeit")
					}
				}
			}.start
		}
	}
	
	/** Das Wesen wird beim nächsten Schadenszyklus sterben. */
	def stirb =	leben = 0
	
	/** Das Wesen stirbt sofort, ohne daß noch etwas dagegen unternommen werden kann. */
	def sterben(ursache: String) =
	{	Meister.print(this, "Meister", "Tod nach " + eigenzeit + " Denkzyklen " + ursache)
		Meister.vergiss(this)
		Wesen.synchronized
		{	if(positiv) Wesen.positivTot = (Wesen.positivTot + 1).toShort
			else Wesen.negativTot = (Wesen.negativTot + 1).toShort
		}
	}
	
	/**
	 * Both fields are needed because each side numbers its IDs from 1.
	 */
	def gleich(that: Any) = that match
	{	case that: Wesen => (that.id == this.id) && (that.positiv == this.positiv)
		case _ => false
	}
	
	/** Zeichnet den Lebensbalken des Wesens auf dem Bildschirm. */
	override def paint(g: Graphics2D, fps: Float, primitiv: Boolean) = synchronized
	{	val (a, b) = Karte.koor(x, y)
		g.setColor(Color.darkGray)
		g.fillRoundRect(a - 10, b, 20, 5, 2, 2)
		g.setColor(if(markiert) Color.green else (if(positiv) Color.blue else Color.red))
		// The bar is 20 px wide, so it is full at leben 100; leben 50 gives 10 px.
		g.fillRoundRect(a - 10, b, (leben / 5).toInt, 5, 2, 2)
		g.setColor(Color.black)
		g.drawRoundRect(a - 10, b, 20, 5, 2, 2)
	}
}
