/*
 * Wraps a Magier tower at a tower-relative position; Denker uses the freundlich flag to split the
 * towers into meister and rivale, and each order method casts a Denker type constant to byte and
 * passes it to mache.
 */
package seldafen.skript;

import seldafen.Magier;

/**
 * Klasse für den Turm
 */
public class Turm extends Objekt{
	final Magier ich;//nur für Methoden-Zugriff bei freundlichen Wesen
	final boolean freundlich;
	public final int bestellungen;
	
	public Turm(Magier ich, boolean freundlich, float tx, float ty) {
		// typ is 1 for the own tower and 0 for the rival, which gives element 0 and sorte 1 or 0
		// in Objekt.
		super(ich.x() - tx, ich.y() - ty, 0, 0, freundlich ? 1 : 0);
		this.ich = ich;
		this.freundlich = freundlich;
		this.bestellungen = ich.anzBestellungen();
	}
	
	public boolean mache(byte typ){
		// Only the own tower places orders; on the rival this returns false without calling the
		// engine.
		if(this.freundlich) return ich.bestellen(typ);
		return false;
	}

	public boolean macheKnecht(){
		return mache((byte)Denker.KNECHT);
	}
	
	public boolean macheWaechter(){
		return mache((byte)Denker.WAECHTER);
	}
	public boolean machePionier(){
		return mache((byte)Denker.PIONIER);
	}
	public boolean macheKundschafter(){
		return mache((byte)Denker.KUNDSCHAFTER);
	}
	
	public boolean macheEisgolem(){
		return mache((byte)Denker.EISGOLEM);
	}
	public boolean macheWassergolem(){
		return mache((byte)Denker.WASSERGOLEM);
	}
	
	public boolean macheBlitzgolem(){
		return mache((byte)Denker.BLITZGOLEM);
	}
	public boolean macheLuftgolem(){
		return mache((byte)Denker.LUFTGOLEM);
	}
	
	public boolean macheErdgolem(){
		return mache((byte)Denker.ERDGOLEM);
	}
	public boolean macheFeuergolem(){
		return mache((byte)Denker.FEUERGOLEM);
	}
	
	public boolean macheFlussgigant(){
		return mache((byte)Denker.FLUSSGIGANT);
	}
	public boolean macheHimmelsgigant(){
		return mache((byte)Denker.HIMMELSGIGANT);
	}
	public boolean macheGebirgsgigant(){
		return mache((byte)Denker.GEBIRGSGIGANT);
	}
	
}
