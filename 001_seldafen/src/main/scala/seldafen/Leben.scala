package seldafen

import cbge.data.CBConf

/** Ein Spielobjekt, das Schaden erleiden kann, und einen Level hat. */
trait Leben extends Spielobjekt{
  /**
   * Lazy, so the config is read only on first use.
   */
  lazy val levelFaktor:Float = CBConf.getCons("SteigungLevelFaktor")
  
  /** Lebensenergie */
  var leben: Float = 100f
  /** Ist das Lebewesen noch am Leben (also leben > 0)? */
  def lebend:Boolean = leben > 0
 
  /** Widerstand gegen Schaden */
  def widerstand:Float
 
  /** Das Level beeinflusst den Schaden und die Leben-Menge bei Angriffen.*/
  var level:Float = 1f
  
 /** Erzeugt Schaden, dividiert durch den Widerstand.
   * @param kraft Kraft des Angriffs
   * @param lev Level des Angreifers 
   * @return verursachter Schaden
   * */
  def schaden(kraft: Float, lev: Float): Float = synchronized {
    // Damage is kraft·e^((lev−level)·levelFaktor)/widerstand, capped at leben. With equal levels,
    // kraft 10 and widerstand 2, it is 5; with leben 3, only 3.
    val schaden:Float = Math.min(leben, kraft*Math.exp((lev-level)*levelFaktor)/widerstand).toFloat
    leben = leben - schaden
    schaden
  }
}
