/*
 * Snapshot of a resource pile relative to the tower, copying its four amounts and whether it is a
 * store; the wrapped Ressource is kept for Ich's take calls.
 */
package seldafen.skript;

import seldafen.Ressource;
import seldafen.Speicher;

/**
 * Daten eines Rohstoff-Objekts.
 */
public class Rohstoff extends Objekt{
	final Ressource ich;//nur für Methoden-Zugriff
	public final boolean speicher;
	public final int holz;
	public final int wasser;
	public final int luft;
	public final int erde;
	
	public Rohstoff(Ressource r, float tx, float ty) {
		super(r.x() - tx, r.y() - ty, 0, 0, -1);
		this.speicher = r instanceof Speicher;
		this.holz = r.holz();
		this.wasser = r.wasser();
		this.luft = r.luft();
		this.erde = r.erde();
		this.ich = r;

	}
	
}
