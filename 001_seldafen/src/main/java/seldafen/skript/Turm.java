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
		// Typ is 1 for our own tower and 0 for the rival, so the rival shares code 0 with KNECHT.
		super(ich.x() - tx, ich.y() - ty, 0, 0, freundlich ? 1 : 0);
		this.ich = ich;
		this.freundlich = freundlich;
		this.bestellungen = ich.anzBestellungen();
	}
	
	public boolean mache(byte typ){
		// Only our own tower takes orders; the rival always returns false.
		if(this.freundlich) return ich.bestellen(typ);
		return false;
	}

	public boolean macheKnecht(){
		// The byte values match the type constants in Denker.
		return mache((byte)0);
	}
	
	public boolean macheWaechter(){
		return mache((byte)11);
	}
	public boolean machePionier(){
		return mache((byte)12);
	}
	public boolean macheKundschafter(){
		return mache((byte)13);
	}
	
	public boolean macheEisgolem(){
		return mache((byte)21);
	}
	public boolean macheWassergolem(){
		return mache((byte)23);
	}
	
	public boolean macheBlitzgolem(){
		return mache((byte)32);
	}
	public boolean macheLuftgolem(){
		return mache((byte)33);
	}
	
	public boolean macheErdgolem(){
		return mache((byte)41);
	}
	public boolean macheFeuergolem(){
		return mache((byte)42);
	}
	
	public boolean macheFlussgigant(){
		return mache((byte)24);
	}
	public boolean macheHimmelsgigant(){
		return mache((byte)34);
	}
	public boolean macheGebirgsgigant(){
		return mache((byte)44);
	}
	
}
