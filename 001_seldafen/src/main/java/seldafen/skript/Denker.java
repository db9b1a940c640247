package seldafen.skript;

import cbge.data.CBConf;

import seldafen.Meister;

/**
 * Unsere Schnittstelle zur Spielwelt. Hier sind alle Objekte definiert, die ein Skript zu seinem Denken braucht.
 * 
 * Das Herz des Skripts ist die Position des Turms. Alle Dinge werden relativ zu diesem angegeben.
 */

public abstract class Denker {
	//Konstanten für Typen.
	public static final int KNECHT = 0;
	
	/**
	 * Type codes hold the element in the tens digit and the kind in the ones digit, so element()
	 * and sorte() split them; FEUERGOLEM 42 gives element 4, sorte 2.
	 */
	public static final int WAECHTER = 11;
	public static final int PIONIER = 12;
	public static final int KUNDSCHAFTER = 13;
	
	public static final int EISGOLEM = 21;
	public static final int WASSERGOLEM = 23;
	
	public static final int BLITZGOLEM = 32;
	public static final int LUFTGOLEM = 33;
	
	public static final int ERDGOLEM = 41;
	public static final int FEUERGOLEM = 42;
	
	public static final int FLUSSGIGANT = 24;
	public static final int HIMMELSGIGANT = 34;
	public static final int GEBIRGSGIGANT = 44;
	
	public static final int HOLZ = 1;
	public static final int WASSER = 2;
	public static final int LUFT = 3;
	public static final int ERDE = 4;
	
	public static final int NAHKAMPF = 1;
	public static final int FERNKAMPF = 2;
	public static final int FLIEGER = 3;
	public static final int GIGANT = 4;
	
	public static final int NORMAL_RITUAL = 5;
	public static final int MAGISCH_RITUAL = 6;
	public static final int HELFER_RITUAL = 7;

	//Dinge, die die Engine für das Skript propagiert
    public Ich ich;
    public int[] erinnerung;
    
    public Land land;
    
    public Nachricht[] nachrichten;
    public Freund[] freunde;
    public Feind[] feinde;
    
    public Rohstoff[] rohstoffe;
    public Turm meister;
    public Turm rivale;
    public Wirkung[] wirkungen;

    /**
     * Konstruktor. Ordnet die Türme nach eigenem Turm (meister) und gegnerischem Turm (rivale).
     */
    public Denker(Ich ich, int[] erinnerung, Land land, Nachricht[] nachrichten, Freund[] freunde,
			Feind[] feinde, Rohstoff[] rohstoffe, Turm[] turm, Wirkung[] wirkungen){

    	this.ich = ich;
    	this.erinnerung = erinnerung;
    	this.land = land;
    	
    	this.nachrichten = nachrichten;
    	this.freunde = freunde;
    	this.feinde = feinde;
    	
    	this.rohstoffe = rohstoffe;
    	// Every friendly tower overwrites meister and every other one overwrites rivale, so the
    	// last one of each wins; a field stays null if no such tower is passed.
    	for(Turm t : turm) {
    		if(t.freundlich) this.meister = t;
    		else this.rivale = t;
    	}
    	this.wirkungen = wirkungen;
    }

    /**
     * Hier werden die Aktionen des Wesens überlegt. Herz der KI.
     */
    abstract public void denke();

    /**
     * Empfangen von Warn-Nachrichten.
     */
    abstract public void warnung();
    
    /**
     * Tool-Funktion zum Debugging. Gibt eine Meldung für dieses Wesen aus.
     */
    public void debug(String msg){
    	// Messages are tagged with the id of our own creature.
    	Meister.print(this.ich.ich, "Debug", msg);
    }
        
    /**
	 * Tool-Funktion zum Einlesen der Spielkonstanten.
	 * Ein nicht existenter Wert führt zur Rückgabe von NaN, und Debug-Ausgabe.
	 */
	public float param(String name) {
		try {
			return CBConf.getCons(name);
		} catch (Exception e) {
			this.debug("Paramter \"" + name + "\" existiert nicht");
			// NaN compares false with every number, so callers must test with Float.isNaN rather
			// than with a comparison.
			return Float.NaN;
		}
	}

    /**
	 * Tool-Funktion zum Zugriff auf Freund-Objekte mit ihrer ID
	 */
    public Freund freund(int id){
    	for(Freund freund: this.freunde)
    		if(freund.id == id) return freund;
    	// Null if no friend has this id, for example when the sender is not in the current list.
    	return null;
    }
	/**
	 * Tool-Funktion zum Zugriff auf den Absender einer Nachricht
	 */
    public Freund freund(Nachricht nachr){
    	return freund(nachr.id);
    }
    
    //Um mit Koordinaten schnell umzugehen
    public static int xyInt(float xy) {
    	// The offset keeps the value positive, so the int cast floors instead of truncating toward
    	// zero; 2.5 gives 3, -0.6 gives -1, -0.4 gives 0; this holds for values above about
    	// -1000000.
    	return ((int)(xy + 1000000.5)) - 1000000;
    }
    public static float xyFloat(int xy) {
    	return xy;
    }
    public static float xyMid(float xy) {
    	return xyFloat(xyInt(xy));
    }
    
    //Hilfsmethode für Abstände auf der Karte
    public static float abstand(float x, float y, float i, float j) {
    	return (float)Math.sqrt(Math.pow(x - i, 2d) + Math.pow(y - j, 2d));
    }
    public static float abstand(float x, float y) {
    	return abstand(x, y, 0f, 0f);
    }
    
    //Auswertung von Kartencodes, vgl. Land

    public static boolean nebel(byte code){
    	// Codes 124, 125 and 126 are special fields and carry no bewuchs or niveau.
    	if(code == 126) return true;
		return false;
	}
	public static boolean meer(byte code){
    	if(code == 125) return true;
		return false;
	}
	public static boolean mauer(byte code){
    	if(code == 124) return true;
		return false;
	}

	public static int bewuchs(byte code){
    	// Other codes run from -128 to 123; adding 128 gives 0 to 251, split into 14 bewuchs
    	// values per niveau; code -100 gives 28, so bewuchs 0 and niveau 2.
    	if(code >= 124) return -1;
    	return (code + 128) % 14;
	}
	public static int niveau(byte code){
    	if(code >= 124) return -1;
    	return (code + 128) / 14;
	}
	public static boolean gras(byte code){
		if(bewuchs(code) == 0) return true;
		return false;
	}
	public static boolean baum(byte code){
		// Bewuchs 1 to 9 all count as a tree, and -1 for special fields makes every bewuchs test
		// false.
		if(bewuchs(code) > 0 && bewuchs(code) < 10) return true;
		return false;
	}
	public static boolean fluss(byte code){
		if(bewuchs(code) == 10) return true;
		return false;
	}
	public static boolean quelle(byte code){
		if(bewuchs(code) == 11) return true;
		return false;
	}
	public static boolean wirbel(byte code){
		if(bewuchs(code) == 12) return true;
		return false;
	}
	public static boolean grube(byte code){
		if(bewuchs(code) == 13) return true;
		return false;
	}
	
	public static int element(int typ){
		return typ / 10;
	}
	public static int sorte(int typ){
		return typ % 10;
	}

	/**
	 * Startet ein Spiel mit zwei Denkerklassen (als Strings übergeben).
	 */
	public static void start(String skript1, String skript2){
		Meister.main(new String[] {skript1, skript2});
	}
}
