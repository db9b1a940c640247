/*
 * Passes itself to Meister merke on creation and adds each tick's z to zeit in antreiben, which
 * returns 0.
 */
package seldafen

// Phantasieelement

abstract class Effekt(var x: Float, var y: Float, val typ: Byte) extends Spielobjekt {
	Meister merke this
	var dx, dy: Float = 0
	// Komponenten des Richtungsvektors
	var zeit: Float = 0

	def trifftFlieger: Boolean

	override def antreiben(z: Float): Float = {
		zeit += z
		0
	}
}
