/*
 * Snapshot of an engine Wesen shared by Ich, Freund and Feind: position is shifted by the tower
 * offset, and the flier flags come from marker-type checks.
 */
package seldafen.skript;

import seldafen.IstFlieger;
import seldafen.TrifftFlieger;
import seldafen.Wesen;

/**
 * Abstrakt für jedwede Einheit. Kapselt wichtige Informationen.
 */
public abstract class Golem extends Objekt{

	final Wesen ich;//nur für Methoden-Zugriff
	public final boolean istFlieger;
	public final boolean trifftFlieger;

	Golem(Wesen ich, float tx, float ty) {
		super(ich.x() - tx, ich.y() - ty, ich.dx(), ich.dy(), ich.typ(), ich.stehe());
		this.ich = ich;
		this.istFlieger = ich instanceof IstFlieger;
		this.trifftFlieger = ich instanceof TrifftFlieger;
	}
	
}
