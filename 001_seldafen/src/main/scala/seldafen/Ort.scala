package seldafen

/**Ein statisches Spiel-Objekt. Zeichnet nichts; kann nichts; belegt nichts; kann aber als Orientierungspunkt dienen.*/
class Ort(var x: Float, var y: Float) extends Spielobjekt {}

object Ort{
  /**
   * Lets the distance overloads write Ort(x,y) without new.
   */
  def apply(x:Float,y:Float) = new Ort(x,y)
}
