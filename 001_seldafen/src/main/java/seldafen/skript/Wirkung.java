/*
 * Snapshot of an effect such as a ritual or projectile, shifted by the tower offset.
 */
package seldafen.skript;

import seldafen.Effekt;

/**
 * Rituale, Projektile, ...
 */
public class Wirkung extends Objekt{
	public final boolean trifftFlieger;
	public Wirkung(Effekt e, float tx, float ty) {
		super(e.x() - tx, e.y() - ty, e.dx(), e.dy(), e.typ());
		this.trifftFlieger = e.trifftFlieger();
	}
	
}
