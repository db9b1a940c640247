package seldafen.skript;

import cbge.physics.CBVector;

/**
 * Abstrakte Basisklasse für alle Objekte, mit Position.
 */
public abstract class Objekt {

	/** Koordinaten, relativ zum Turm.*/
	public final float x;
	/** Koordinaten, relativ zum Turm.*/
	public final float y;

	/** Bewegung, oder 0, wenn das Objekt steht*/
	public final float dx;
	/** Bewegung, oder 0, wenn das Objekt steht*/
	public final float dy;

	/** genauer Einheitentyp, gemäß den Konstanten in Denker*/
	public final int typ;
	/** Groberes Element, durch Interpretation von typ*/
	public final int element;
	/** Genaue Subart, durch Interpretation von typ*/
	public final int sorte;

	Objekt(float x, float y, float dx, float dy, int typ, boolean steht){
		this.x = x;
		this.y = y;
		// A standing object reports motion 0 whatever dx and dy say.
		this.dx = steht ? 0 : dx;
		this.dy = steht ? 0 : dy;

		this.typ = typ;
		// Typ -1 marks objects without a unit type; the check is needed because -1 / 10 and -1 %
		// 10 would give 0 and -1 in Java.
		this.element = typ == -1 ? -1 : typ / 10;
		this.sorte = typ == -1 ? -1 : typ % 10;

	}
	
	Objekt(float x, float y, float dx, float dy, int typ){
		// Without the flag the object is treated as moving.
		this(x, y, dx, dy, typ, false);
	}

	/**
	 * Abstand zum Turm.
	 */
	public float abstand() {
		return this.abstand(0, 0);
	}
	
	public float abstand(float x, float y) {
		// Euclidean distance between this position and the given tower-relative point.
		return (float) new CBVector(new double[]{this.x - x, this.y - y}).abs();
	}
	
	/**
	 * Abstand zu einem anderen Objekt.
	 * @param m das andere Objekt.
	 */
	public float abstand(Objekt m) {
		return abstand(m.x, m.y);
	}
}
