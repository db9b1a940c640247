package seldafen

import scala.math._

import java.awt.Color
import java.awt.Graphics2D

import cbge.data.CBConf

/** Der Knecht als Standardgolem. */
class Knecht(positiv: Boolean) extends Wesen(positiv)
{	def typ: Byte = 0x00
	
	/**
	 * Unloaded speed; geschwindigkeit lowers it once the load exceeds grundlast.
	 */
	lazy val geschwindigkeit_ : Float = CBConf.getCons("GeschwKnecht")
	/** Breite des Geschwindigkeitsknicks bei Überladung */
	lazy val geschwVerlustBreite: Float = CBConf.getCons("TraglastGeschwVerlustBreiteKnecht")
	/** Kapazität, die der Knecht ohne Geschwindigkeitsverlust tragen kann */
	lazy val grundlast = CBConf.getCons("GrundlastKnecht")
	
	def geschwindigkeit =
	{	val last: Float = holz + wasser + luft + erde
		// Gaussian drop-off above grundlast. A load of grundlast + geschwVerlustBreite gives e^-1
		// ≈ 0.37 of the speed, and twice the width gives e^-4 ≈ 0.018.
		geschwindigkeit_ * (if(last <= grundlast) 1 else exp(-pow((last-grundlast)/geschwVerlustBreite, 2))).toFloat
	}
	
	// Transportierte Ressourcenelemente
	var holz: Short = 0
	var wasser: Short = 0
	var luft: Short = 0
	var erde: Short = 0
	
	/** Wenn der Knecht stirbt, läßt er alle seine Ressourcenelemente als neue Ressource auf dem Boden liegen. */
	override def sterben(ursache: String) =
	{	if((holz, wasser, luft, erde) != (0, 0, 0, 0))
			Meister.ressource(new Ressource(holz, wasser, luft, erde, x, y))
		super.sterben(ursache)
	}
	
	/** Der Knecht nimmt Ressourcenelemente von einer Ressource auf. */
	def nehmen(h: Short, w: Short, l: Short, e: Short, res: Ressource) =
	{	if(abstand(res) <= 1)
		{	val (hn, wn, ln, en) = res.nehmen(h, w, l, e)
			holz = (holz + hn).toShort
			wasser = (wasser + wn).toShort
			luft = (luft + ln).toShort
			erde = (erde + en).toShort
			true
		}
		else false
	}
	
	/** Der Knecht nimmt alle Ressourcenelemente von einer Ressource auf. */
	def nehmenAlles(res: Ressource) =
	{	if(abstand(res) <= 1)
		{	val (hn, wn, ln, en) = res.nehmen
			holz = (holz + hn).toShort
			wasser = (wasser + wn).toShort
			luft = (luft + ln).toShort
			erde = (erde + en).toShort
			true
		}
		else false
	}
	
	/** Der Knecht läßt Ressourcenelemente auf den Boden fallen. */
	def ablegen(h: Short, w: Short, l: Short, e: Short) =
	{	val hn = min(holz, h)
		val wn = min(wasser, w)
		val ln = min(luft, l)
		val en = min(erde, e)
		
		holz = (holz - hn).toShort
		wasser = (wasser - wn).toShort
		luft = (luft - ln).toShort
		erde = (erde - en).toShort
		
		// No empty Ressource is created when nothing was dropped.
		if((hn, wn, ln, en) != (0, 0, 0, 0))
			Meister.ressource(new Ressource(hn.toShort, wn.toShort, ln.toShort, en.toShort, x, y))
	}
	
	/** Baut ein Vorkommen ab, wenn sich gerade eines am Standort des Knechts befindet. */
	def abbauen =
	{	if(aktion == null)
		{	Meister.synchronized
			{	val (i, j) = Meister.koor(x, y)
				val land = Meister.land(i, j)
				land match
				{	case v: Vorkommen =>
					{	new Abbauen(this, v)
						// Each harvest lowers the tree's tile code by one.
						if(land.isInstanceOf[Baum]) Meister.karte(i)(j) =
							(Meister.karte(i)(j) - 1).toByte
						true
					}
					case _ => false
				}
			}
		}
		else false
	}
	
	class Abbauen(g: Knecht, res: Vorkommen) extends Aktion(g)
	{	val typ: Byte = 0
	
		/**
		 * For element deposits, Knechte within 1.5 beyond AnzKnechteElement double the duration
		 * once per HalbwertsbreiteElement. Example: 2 extra Knechte with a width of 2 give twice
		 * the base duration.
		 */
		lazy val dauer = res match
		{	case b: Baum => CBConf.getCons("AbbauDauerBaum")
			case _ =>
			{	val anz = Meister.areal(g.x, g.y, 1.5f).count(_.isInstanceOf[Knecht]) -
					CBConf.getCons("AnzKnechteElement")
				CBConf.getCons("AbbauDauerElement") *
				(if(anz <= 0) 1 else pow(2, anz / CBConf.getCons("HalbwertsbreiteElement")).toFloat)
			}
		}
			
		/**
		 * Runs under the Knecht's lock, as do the other changes to its load.
		 */
		def ende = g.synchronized
		{	res match
			{	// Holzertrag pro Baum
				case _: Baum => holz = (holz + CBConf.getConsInt("ErtragHolz")).toShort
				// ein Elementarelement pro Vorkommen
				case _: Quelle => wasser = (wasser + 1).toShort
				case _: Wirbel => luft = (luft + 1).toShort
				case _: Grube => erde = (erde + 1).toShort
			}
		}
	}

	override def paint(g: Graphics2D, fps: Float, primitiv: Boolean) =
	{	super.paint(g, fps, primitiv)
		val (a, b) = Karte.koor(x, y)
		// Tasche
		g.setColor(Color.lightGray)
		val k = Karte.kG
		// The bag is drawn above the health bar.
		g.fillOval(a - k/2, b - (3*k)/2, k, (3*k)/2)
	}
}
