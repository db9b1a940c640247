package cbge.physics;

import static cbge.CBError.error;
import static java.lang.Math.PI;
import static java.lang.Math.acos;
import static java.lang.Math.cos;
import static java.lang.Math.pow;
import static java.lang.Math.sin;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Mutable vector of doubles. set() changes this instance in place, while scale, add, sub, rot and
 * norm return new vectors and leave this one unchanged.
 */
public class CBVector implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Stored as a byte, so the dimension can be at most 127.
	 */
	private byte dim;
	private double[] values;

	/**
	 * Mit nur einem Wert wird dieser als Dimension eines Nullvektors verwendet
	 */
	public CBVector(final double... values) {
		if (values.length == 0) {
			error("cbge.physics.CBVector.new(double ...): Länge = 0");
		} else if (values.length == 1) {// Vektor mit vorgegebener Dimension
			// The double is truncated toward zero, so new CBVector(2.9) gives a zero vector of
			// dimension 2.
			dim = (byte) values[0];
			if (dim < 2) {
				error("cbge.physics.CBVector.new(double ...): Länge < 2");
			} else {
				this.values = new double[dim];
			}
		} else {
			// The passed array is kept as it is, so later writes by the caller to that array
			// change this vector.
			this.values = values;
			dim = (byte) values.length;
		}
	}

	/**
	 * Setzt einen bestimmten Vektor-Eintrag neu fest
	 * 
	 * @param koordinate - Index des Eintrags
	 * @param value - neuer Wert
	 * @return this
	 */
	public CBVector set(final int koordinate, final double value) {
		if (koordinate < 0 || koordinate >= dim) {
			error("cbge.physics.CBVector.set(int, double): Dimensionsfehler (" + koordinate + ")");
		}
		values[koordinate] = value;
		return this;
	}

	public double get(final int koordinate) {
		if (koordinate < 0 || koordinate >= dim) {
			error("cbge.physics.CBVector.get(int): Dimensionsfehler (" + koordinate + ")");
		}
		return values[koordinate];
	}

	/**
	 * Gibt den gerundeten Wert zurück
	 */
	public int getInt(final int koordinate) {
		if (koordinate < 0 || koordinate >= dim) {
			error("cbge.physics.CBVector.get(int): Dimensionsfehler (" + koordinate + ")");
		}
		// Math.round rounds halves up: 2.5 gives 3 and -2.5 gives -2.
		return (int) Math.round(values[koordinate]);
	}

	/**
	 * Multiplizieren des Vektors
	 * 
	 * @param scale - Der Skalierungsfaktor
	 * @return neuer, skalierter Vektor
	 */
	public CBVector scale(final double scale) {
		final double[] newValues = new double[dim];
		for (int i = 0; i < dim; i++) {
			newValues[i] = values[i] * scale;
		}
		return new CBVector(newValues);
	}

	public CBVector add(final double... shift) {
		if (shift.length != dim) {
			error("cbge.physics.CBVector.add(double...): Dimensionsfehler (" + shift.length + ")");
		}
		final double[] newValues = new double[dim];
		for (int i = 0; i < dim; i++) {
			newValues[i] = values[i] + shift[i];
		}
		return new CBVector(newValues);
	}

	/**
	 * Addiert zwei Vektoren
	 */
	public CBVector add(final CBVector v) {
		if (v.dim != dim) {
			error("cbge.physics.CBVector.add(CBVector): Dimensionsfehler (" + v.dim + ")");
		}
		return add(v.values);
	}

	/**
	 * Subtrahiert zwei Vektoren
	 */
	public CBVector sub(final CBVector v) {
		if (v.dim != dim) {
			error("cbge.physics.CBVector.add(CBVector): Dimensionsfehler (" + v.dim + ")");
		}
		// Adds a negated copy of v, so v itself stays unchanged.
		return add(v.scale(-1).values);
	}

	/**
	 * Berechnet das Skalarprodukt des Vektors und des übergebenen Vektors
	 */
	public double scalar(final CBVector v) {
		if (dim != v.dim) {
			error("cbge.physics.CBVector.scalar(CBVector): Dimensionsfehler (" + v.dim + ")");
		}
		double produkt = 0;
		for (int i = 0; i < dim; i++) {
			produkt += values[i] * v.values[i];// Jeweils das Produkt der einzelnen Einheiten der Vektoren
		}
		return produkt;
	}

	public double abs() {
		return this.abs(2);
	}

	/**
	 * Berechnet die p-Norm des Vektors
	 * p must be greater than 0
	 * 
	 * @param p - meistens 2
	 * @return die p-Norm
	 */
	public double abs(final double p) {
		if (p <= 0) {
			error("cbge.physics.CBVector.abs(double): Es muss p > 0 sein");
		}
		double n = 0;
		for (int i = 0; i < dim; i++) {
			n += pow(Math.abs(values[i]), p);// Man nimmt den Betrag von jedem Element, um diesen wiederum zu potenzieren
		}
		// For (3, 4), p = 2 gives 25^(1/2) = 5 and p = 1 gives 7.
		return pow(n, 1 / p);// Potenziert die Summe mit 1/p
	}

	public CBVector norm() {
		// A zero vector cannot be normalised. It is returned as this same instance, not as a copy.
		if (abs() != 0) {
			return scale(1 / abs());// Setzt die Länge des Vektors auf 1
		} else {
			return this;
		}
	}

	/**
	 * Berechnet den Winkel zwischen den beiden Vektoren
	 * 
	 * @see #angAbs
	 */
	public double ang(final CBVector v) {
		if (dim != v.dim) {
			error("cbge.physics.CBVector.ang(CBVector): Dimensionsfehler (" + v.dim + ")");
		}
		final double thisabs = abs();
		final double vabs = v.abs();
		if (thisabs == 0 || vabs == 0) {
			error("cbge.physics.CBVector.ang(CBVector): Vektor der Länge Null");
		}
		// acos returns values from 0 to PI, so the direction of the turn is lost here. angAbs
		// restores it.
		return acos(scalar(v) / (thisabs * vabs));
	}

	/**
	 * Absoluter Winkel zwischen 0 und 2Pi
	 * 
	 * @see #ang
	 */
	public double angAbs(final CBVector v) {
		if (dim != 2) {
			error("cbge.physics.CBVector.angAbs(double): Dimensionsfehler (" + dim + ")");
		}
		double a = ang(v);
		// If this vector lies closer to v turned by -PI/2, the angle is reflected, which gives the
		// counterclockwise turn from v to this. For this = (1, 0) and v = (0, 1) the result is
		// 3PI/2; with the two swapped it is PI/2.
		if (ang(v.rot(PI / 2)) > ang(v.rot(-PI / 2))) {
			a = 2 * PI - a;
		}
		return a;
	}

	/**
	 * Dreht den zweidimensionalen Vektor
	 * 
	 * @param ang - Drehwinkel im Bogenmaß
	 * @return neuer, gedrehter Vektor
	 */
	public CBVector rot(final double ang) {
		if (dim != 2) {
			error("cbge.physics.CBVector.rot(double): Dimensionsfehler (" + dim + ")");
		}
		return new CBVector(
				cos(ang) * values[0] - sin(ang) * values[1],
				sin(ang) * values[0] + cos(ang) * values[1]);
	}

	/**
	 * @param d - Wie in einem Vektor formatiert
	 * @return ob die Einträge übereinstimmen
	 */
	public boolean equalsTo(final double... d) {
		// Passes the array itself, so equals takes its double[] branch.
		return this.equals(d);
	}

	/**
	 * Unterscheidet zwischen Objekt (CBVector) und Objekt (double[])
	 */
	@Override
	public boolean equals(final Object v) {
		if (v instanceof CBVector) {
			if (dim == ((CBVector) v).dim && Arrays.equals(values, ((CBVector) v).values)) {
				return true;
			}
			return false;
		} else if (v instanceof double[]) {
			if (dim == ((double[]) v).length && Arrays.equals(values, (double[]) v)) {
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(values);
	}

	@Override
	public String toString() {
		String string = "(" + values[0];
		for (int i = 1; i < dim; i++) {
			string += ", " + values[i];
		}
		string += ")";
		return string;
	}
}
