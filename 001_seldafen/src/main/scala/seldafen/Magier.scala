package seldafen

import java.awt.Graphics2D
import java.awt.Color
import cbge.graphics._
import cbge.data.CBConf
import scala.collection.mutable.Queue

/** Beschwört die Einheiten und speichert das Holz.
 *  
 *  @param x x-Koordinate
 *  @param y y-Koordinate
 *  @param positiv handelt es sich um einen Hero (guter Magier)?
 *  @param name Name (die eigene Basis muss mit null definiert werden; sie wird deshalb auch nicht korrekt gespeichert)
 *  */
class Magier(var x:Float, var y:Float, val positiv:Boolean, val name:String) extends Leben with Spielobjekt {
  // Turm speichert extra Holz + hat andere Kosten
  /** Sprite */
  lazy val sprite = {val spr= new CBSprite("Turm", 1); spr.setY(if (positiv) 0 else 1); spr}

  /** Widerstand gegen Schaden */
  lazy val widerstand:Float = CBConf.getCons("WiderstandTurm")
  /** Kosten für die Bestellungen (Holz, Wasser, Luft, Erde)
   *  (11-19: Wächter, 21-29: Wasser) */
  val kosten=Map[Byte, Tuple4[Short,Short,Short,Short]](
    (0.toByte    , (CBConf.getCons("HolzKostenKnecht").toShort    , 0.toShort, 0.toShort, 0.toShort) )
    ,( 11.toByte  , (CBConf.getCons("HolzKostenWaechter").toShort  , 0.toShort, 0.toShort, 0.toShort) )
    ,( 12.toByte   , (CBConf.getCons("HolzKostenPionier").toShort   , 0.toShort, 0.toShort, 0.toShort) )
    ,( 13.toByte     , (CBConf.getCons("HolzKostenKundschafter").toShort, 0.toShort, 0.toShort, 0.toShort) )
    ,( 21.toByte  , (CBConf.getCons("HolzKostenEisgolem").toShort , CBConf.getCons("WasserKostenEisgolem").toShort, 0.toShort, 0.toShort) )
    ,( 23.toByte  , (CBConf.getCons("HolzKostenWassergolem").toShort , CBConf.getCons("WasserKostenWassergolem").toShort, 0.toShort, 0.toShort) )
    ,( 24.toByte  , (CBConf.getCons("HolzKostenFlussgigant").toShort , CBConf.getCons("WasserKostenFlussgigant").toShort, 0.toShort, 0.toShort) )
    ,( 32.toByte  , (CBConf.getCons("HolzKostenBlitzgolem").toShort , 0.toShort, CBConf.getCons("LuftKostenBlitzgolem").toShort, 0.toShort) )
    ,( 33.toByte  , (CBConf.getCons("HolzKostenLuftgolem").toShort , 0.toShort, CBConf.getCons("LuftKostenLuftgolem").toShort, 0.toShort) )
    ,( 34.toByte  , (CBConf.getCons("HolzKostenHimmelsgigant").toShort , 0.toShort, CBConf.getCons("LuftKostenHimmelsgigant").toShort, 0.toShort) )
    ,( 41.toByte  , (CBConf.getCons("HolzKostenErdgolem").toShort , 0.toShort, 0.toShort, CBConf.getCons("ErdKostenErdgolem").toShort) )
    ,( 42.toByte  , (CBConf.getCons("HolzKostenFeuergolem").toShort , 0.toShort, 0.toShort, CBConf.getCons("ErdKostenFeuergolem").toShort) )
    ,( 44.toByte  , (CBConf.getCons("HolzKostenGebirgsgigant").toShort , 0.toShort, 0.toShort, CBConf.getCons("ErdKostenGebirgsgigant").toShort) )
   )
   /** Herstellungsdauer  (11-19: Wächter, 21-29: Wasser) */
  val dauer=Wesen.codes.mapValues(n => CBConf.getCons("HerstellungDauer"+n))
  /** Grunddauer für jeden Level-Schritt (verlangsamt die Herstellung) */
  val levelDauer:Float=CBConf.getCons("LevelDauerTurm")
  /** Wächst proportional zum Verhältnis der eigenen Level zu den Levels der Grundeinheiten.
   * @param e Basis-Einheitstyp */
  def levelFaktor(e:Int):Float = if (e==0) 0f else ((1-Math.exp(-Math.pow(levels(0)/levelDauer,2)))*levels(e)/levels(0)).toFloat
  /** Speicher */
  val speicher = {val s = new Speicher(CBConf.getConsInt("Startholz").toShort, x,y); 
                  if (name!=null) Meister.merke(s) // die eigene Basis muss als "null" definiert werden; sie wird deshalb auch nicht gespeichert
                  s}
  /** Bestellungen */
  val bestellungen:Queue[Byte]=Queue()
  /** Anzahl der Waisen pro Level + Gesamtcount */
  val levels:Array[Float]=Array(1,0,0, 0,0)
  /** Verstrichene Zeit, seit letzter Produktion */ 
  var zeit:Float=0.0f
  /** Aktuelle Bestellungen */
  def anzBestellungen:Int = synchronized{bestellungen.length}
  
  // TODO: hinsichtlich der Level anpassen
  override def antreiben(z:Float):Float = synchronized{  
    // This runs on every step while the tower has no life left, so sieg is rewritten each time: a
    // positive tower sets 1, otherwise -1.
    if (leben<=0)
      Meister.sieg = if (positiv) 1 else -1
    
    // Resetting while idle keeps leftover time from one order out of the next one.
    if (bestellungen.isEmpty) // nichts zu tun; zeit==0 garantiert sofortigen Produktionsstart 
      zeit=0f
     else {
      // front%10 gives the last digit of the order code, e.g. 21 gives 1 and 0 stays 0.
      // levelFaktor(0) is 0, so a Knecht always advances at exactly z.
      zeit = zeit + z*(1+levelFaktor(bestellungen.front%10))
      // Any time beyond the duration is thrown away rather than carried into the next order.
      if (zeit >= dauer(bestellungen.front)) {
        zeit=0f
        val typ = bestellungen.dequeue
        // This match has no default case. Every code that has an entry in kosten has a case here,
        // so anything bestellen enqueued can be built; a code added to kosten also needs a case
        // here.
        typ match {
          case 0 => new Knecht(positiv)
          case 11 => new Waechter(positiv)
          case 12 => new Pionier(positiv)
          case 13 => new Kundschafter(positiv)
          case 21 => new Eisgolem(positiv)
          case 23 => new Wassergolem(positiv)
          case 24 => new Flussgigant(positiv)
          case 32 =>new Blitzgolem(positiv)
          case 33 =>new Luftgolem(positiv)
          case 34 =>new Himmelsgigant(positiv)
          case 41 =>new Erdgolem(positiv)
          case 42 =>new Feuergolem(positiv)
          case 44 =>new Gebirgsgigant(positiv)
        }
        // levels(0) starts at 1 and only grows, so the division by levels(0) in levelFaktor never
        // hits zero. The index typ%10 is 1 to 4 for every code here, which fits the five-element
        // array.
        if (typ != 0){ // nicht für Steinpunkte (Waisen)
          levels(0)=levels(0)+1 // steigert das durchschnittliche Level
          val i = typ%10
          levels(i)=levels(i)+1 // steigert das durchschnittliche Level des jeweiligen Typs
        }
      }
    }
    // The tower always reports zero time used, whatever it produced.
    return 0f
  }
  
  /** Gibt ein Produktionsauftrag für eine Kreatur.
   *  @typ Codes: Wesen.codes
   *  @return Wenn die Bezahlung funktioniert hat, ist der Rückgabewert "true". */
  def bestellen(typ:Byte):Boolean = synchronized{
    if (kosten.contains(typ)) {
      // The check and the deduction happen under the speicher lock. Because every amount was
      // checked first, nehmen takes the full cost and nothing partial is left behind.
      val (holz, wasser, luft, erde) = kosten(typ)
      speicher.synchronized{
        if (holz > speicher.holz  ||  wasser > speicher.wasser  ||  luft > speicher.luft  ||  erde > speicher.erde) 
          // If any single resource is short, nothing is deducted and nothing is queued.
          return false
        speicher.nehmen(holz, wasser, luft, erde)
      }
      bestellungen.enqueue(typ)
      true
    }
    else false
  }
  
  override def paint(g: Graphics2D, fps:Float, primitiv:Boolean) {
    if (!primitiv) {
      // The sprite is raised by 2*kG so its foot sits at the tower's map point.
      val k= Karte.koor(x,y); sprite.paint(g,fps,k._1,k._2-Karte.kG*2)
    }else{
      // r1 is 2/3 and r2 is 4/9 tile units. With kG = 30 the ellipse would be 40 px wide and about
      // 26 px deep.
      val r1:Float=0.6666667f; val r2:Float=r1/3*2;  // Breite, Tiefe des Turms
      // k2 is the top ellipse, placed two tile units higher in y than the base.
      val k1= Karte.koor(x-r1,y-r2); val k2= Karte.koor(x-r1,y-r2-2)    
      g.setColor(new Color(77,55,91)); // violett; Turm
      g.fillOval(k1._1, k1._2, (2*r1*Karte.kG).toInt, (2*r2*Karte.kG).toInt)
      g.fillRect(k1._1, k1._2 - 2*Karte.kG + (2*r2*Karte.kG/2).toInt, (2*r1*Karte.kG).toInt, 2*Karte.kG)
      g.setColor(if (positiv) Color.blue else Color.red)   // Teamfarbe
      g.fillOval(k2._1, k2._2, (2*r1*Karte.kG).toInt, (2*r2*Karte.kG).toInt)
      g.fillPolygon(Array(k2._1, k2._1+(r1*Karte.kG).toInt, k2._1+(2*r1*Karte.kG).toInt),
                    Array(k2._2+(r2*Karte.kG).toInt-2, k2._2-12-2, k2._2+(r2*Karte.kG).toInt-2), 3)
    }  
  }
}
