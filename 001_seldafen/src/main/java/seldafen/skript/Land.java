/*
 * Answers map queries in tower-relative coordinates: each query adds the stored offset, fetches
 * the raw byte code from the map array, then reads it either as a special case or as bewuchs and
 * niveau. The Objekt overloads only pass an object's x and y through.
 */
package seldafen.skript;

import seldafen.Karte;

/**
 * Zugriff auf die Karte. Alle Parameter (x und y) sind relativ zum Turm.
 * 
 * Codes 124 (Mauer), 125 (Meer) und 126 (Nebel) sind Sonderfälle; alle anderen Codes
 * enthalten Bewuchs (0 Gras ... 13 Grube) und Niveau.
 */

public class Land {
	
	//Physikdaten der Karte
	private final byte[][] karte;
	
	/**
	 * Added to every tower-relative x, y before the lookup, so (0, 0) addresses the tower's own
	 * map position.
	 */
	private final float tx;//Verschiebung von turmrelativen zu Kartenkoordinaten
	private final float ty;
    
    public Land(byte[][] karte, float tx, float ty){
    	this.karte = karte;
    	
    	this.tx = tx;
    	this.ty = ty;
	}
    
    /**
	 * Liefert den rohen Kartencode an der angegebenen Stelle.
     */
    public byte karte(float x, float y) {
    	return Karte.land(x + this.tx, y + this.ty, karte).code();
    }

    public boolean nebel(float x, float y){
    	if(karte(x, y) == 126) return true;
		return false;
	}
	public boolean meer(float x, float y){
    	if(karte(x, y) == 125) return true;
		return false;
	}
	public boolean mauer(float x, float y){
    	if(karte(x, y) == 124) return true;
		return false;
	}

	public int bewuchs(float x, float y){
    	byte code = karte(x,y);
    	// Codes 124 to 126 are special fields without growth or level; returning -1 also makes
    	// every growth test below return false for them.
    	if(code >= 124) return -1;
    	// Adding 128 maps the signed byte to 0..255; e.g. code -100 gives 28, so bewuchs 28 % 14 =
    	// 0 (grass) and niveau 28 / 14 = 2.
    	return (code + 128) % 14;
	}
	public int niveau(float x, float y){
    	byte code = karte(x,y);
    	if(code >= 124) return -1;
    	return (code + 128) / 14;
	}
	public boolean gras(float x, float y){
		if(bewuchs(x,y) == 0) return true;
		return false;
	}
	/**
	 * Values 1 to 9 all count as tree, unlike the single values used for river, spring, whirl and
	 * pit.
	 */
	public boolean baum(float x, float y){
		int bewuchs = bewuchs(x,y);
		if(bewuchs > 0 && bewuchs < 10) return true;
		return false;
	}
	public boolean fluss(float x, float y){
		if(bewuchs(x,y) == 10) return true;
		return false;
	}
	public boolean quelle(float x, float y){
		if(bewuchs(x,y) == 11) return true;
		return false;
	}
	public boolean wirbel(float x, float y){
		if(bewuchs(x,y) == 12) return true;
		return false;
	}
	public boolean grube(float x, float y){
		if(bewuchs(x,y) == 13) return true;
		return false;
	}

	//Kurzform mit Objekt
		
	public boolean nebel(Objekt o){
		return this.nebel(o.x, o.y);
	}
	public boolean meer(Objekt o){
		return this.meer(o.x, o.y);
	}
	public boolean mauer(Objekt o){
		return this.mauer(o.x, o.y);
	}
	
	public int bewuchs(Objekt o){
		return this.bewuchs(o.x, o.y);
	}
	public int niveau(Objekt o){
		return this.niveau(o.x, o.y);
	}
	public boolean gras(Objekt o){
		return this.gras(o.x, o.y);
	}
	public boolean baum(Objekt o){
		return this.baum(o.x, o.y);
	}
	public boolean fluss(Objekt o){
		return this.fluss(o.x, o.y);
	}
	public boolean quelle(Objekt o){
		return this.quelle(o.x, o.y);
	}
	public boolean wirbel(Objekt o){
		return this.wirbel(o.x, o.y);
	}
	public boolean grube(Objekt o){
		return this.grube(o.x, o.y);
	}

}
