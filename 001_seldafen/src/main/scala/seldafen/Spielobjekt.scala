package seldafen

import cbge.physics.CBVector
import java.awt.Graphics2D

trait Spielobjekt{
   var x: Float
   var y: Float
   
 /** Lässt sich das Spiel-Objekt einen Schritt ausführen? Gang, Kampf, etc. Der Rückgabewert gibt an, wieviel Zeit für die Aktion gebraucht wurde. */
  def antreiben(z:Float):Float = 0f
 
 /** Zeichnet das Spiel-Objekt.
  * @param g Grafikkontext
  * @param fps Wie viele Millisekunden sind seit dem letzten Schritt vergangen?
  * @param primitiv Statt Sprites werden farbige Formen gezeichnet?
  */
  def paint(g: Graphics2D, fps: Float, primitiv: Boolean) {}
 
 /** Berechnet den Abstand zum Spielobjekt */
  def abstand(that:Spielobjekt):Float = (new CBVector(this.x - that.x, this.y - that.y)).abs.toFloat
  /**
   * Both overloads wrap the coordinates in a fresh Ort so all distances go through the same vector
   * computation.
   */
  def abstand(thatX:Float, thatY:Float):Float = abstand(Ort(thatX,thatY))
  /**
   * Tuple order is (x, y).
   */
  def abstand(that:Tuple2[Float,Float]):Float = abstand(Ort(that._1,that._2))
}
