package seldafen

import java.awt.Color
import java.awt.Graphics2D
import cbge.CBError
import cbge.graphics._

/** Raum, der Ressourcen enthalten kann, auch negative... */
class Ressource(var holz:Short, var wasser:Short, var luft:Short, var erde:Short, var x:Float, var y:Float) extends Spielobjekt {
 /** Fügt alle Ressourcen aus "that" in "this" ein. */
  def stapeln(that:Ressource) = synchronized{
    // Each sum is truncated to Short and wraps on overflow, e.g. 32767 + 1 becomes -32768.
    holz   = (holz   + that.holz) .toShort;  
    wasser = (wasser + that.wasser).toShort;  
    luft   = (luft   + that.luft).toShort;  
    erde   = (erde   + that.erde).toShort
  }
  
  /** Gibt die Menge der Ressource im angefragten Typ.
   *  @param art 1: Holz, 2: Wasser, 3: Luft, 4: Erde  */ 
  def get(art:Byte) = synchronized {art match{
    // Any art outside 1 to 4 raises a MatchError.
    case 1 => holz;  
    case 2 => wasser;  
    case 3 => luft;  
    case 4 => erde;
  }}
  /** Minimiert den Bestand der gespeicherten Ressource, und entfernt die Box bei Bedarf.
   *  @param art 1: Holz, 2: Wasser, 3: Luft, 4: Erde  
   *  @param a Die Menge, die abgezogen wird (nicht negativ)  */ 
  def nehmen(art:Byte, a:Short) = synchronized {art match {
    // nicht kleiner null
    case 1 => this.holz   = Math.max(0,(this.holz - a)).toShort;  
    case 2 => this.wasser = Math.max(0,(this.wasser - a)).toShort;  
    case 3 => this.luft   = Math.max(0,(this.luft - a)).toShort;  
    case 4 => this.erde   = Math.max(0,(this.erde - a)).toShort;
  }
  (this match {
    // The Speicher stays registered even when empty. Any other box is dropped from Meister once
    // all four amounts are zero.
    case sp:Speicher => 
    case other =>    // Speicher nicht entfernen
      if (holz==0 && wasser==0 && luft==0 && erde==0) Meister.vergiss(this)
  })
  }
  
  /** Minimiert den Bestand der gespeicherten Ressource, und entfernt die Box bei Bedarf.
   *  @param h Die Menge, die von dem Holz abgezogen wird (nicht negativ)  
   *  @return Das, was tatsächlich genommen werden konnte (maximal die gewünschte Menge) */ 
  def nehmen (h:Short,w:Short,l:Short,e:Short):Tuple4[Short,Short,Short,Short]= synchronized {
    // Each amount is capped by the stock. With h=5 and holz=3, 3 is taken, holz becomes 0 and the
    // tuple reports 3.
    val hn=Math.min(h,holz); val wn=Math.min(w,wasser); val ln=Math.min(l,luft); val en=Math.min(e,erde)
    this.holz   = (this.holz - hn).toShort; 
    this.wasser = (this.wasser - wn).toShort; 
    this.luft   = (this.luft - ln).toShort; 
    this.erde   = (this.erde - en).toShort;
    (this match {
      case sp:Speicher => 
      case other =>    // Speicher nicht entfernen
        if (holz==0 && wasser==0 && luft==0 && erde==0) Meister.vergiss(this)
    })
    (hn.toShort,wn.toShort,ln.toShort,en.toShort)
  }  
  
  /** Nimmt alles. Der Raum bleibt leer zurück, und wird - wenn nicht der Speicher betroffen ist - aus der globalen Liste entfernt. */
  def nehmen ():Tuple4[Short,Short,Short,Short]= synchronized {
    // The amounts are read first so they can be returned. Non-Speicher boxes keep their fields but
    // are forgotten.
    val h = this.holz; val w = this.wasser; val l = this.luft; val e = this.erde
    (this match {
      case sp:Speicher => 
        this.holz = 0; this.wasser = 0; this.luft   = 0; this.erde   = 0
      case other => Meister.vergiss(this)
    })
    (h,w,l,e) 
  }
  
  /** Zeichnet die Box */
  override def paint(g: Graphics2D, fps:Float, primitiv:Boolean) {
    // The Speicher is never drawn as a box.
    if (!this.isInstanceOf[Speicher]){
      if (!primitiv){ val k= Karte.koor(x,y); Ressource.sprite.paint(g,k._1,k._2)
      }else synchronized{
          // Negative amounts are reported only in primitive mode.
          if (holz<0||wasser<0||luft<0||erde<0 ) CBError.error("negative Ressource: " + holz + " | "+ wasser + " | "
                                                              + luft + " | "+ erde )
        // Each channel is a product capped at 255, e.g. holz=2 and erde=3 give red 12. An empty
        // box would be (1,1,1).
        g.setColor(new Color( Math.min(255,(holz+1)  * (erde+1)),
                              Math.min(255,(holz+1)  * (luft+1)),
                              Math.min(255,(holz+1)  * (wasser+1)) ))                      
        val k= Karte.koor(x,y)
        g.fillOval(k._1-6,k._2-3,12,6)
      }
    }
  }
}

object Ressource{
  /** Statische Repräsentation der Boxen */
  lazy val sprite:CBSprite = new CBSprite("Box")
  /** Erzeugt ein Ressourcen-Paket mit ausschließlich der angegebenen Ressource. */
  def holz  (anz:Short,x:Float,y:Float) = new Ressource(anz, 0, 0, 0, x,y)
  def wasser(anz:Short,x:Float,y:Float) = new Ressource(0, anz, 0, 0, x,y)
  def luft  (anz:Short,x:Float,y:Float) = new Ressource(0, 0, anz, 0, x,y)
  def erde  (anz:Short,x:Float,y:Float) = new Ressource(0, 0, 0, anz, x,y)
}
