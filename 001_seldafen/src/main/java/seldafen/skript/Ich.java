package seldafen.skript;

import seldafen.Arealschaden;
import seldafen.Einzelschaden;
import seldafen.Element;
import seldafen.Erde;
import seldafen.Holz;
import seldafen.Knecht;
import seldafen.Luft;
import seldafen.Nahkampf;
import seldafen.Wasser;
import seldafen.Wesen;

/**
 * Klasse für Golem, auf den sich unser Denker bezieht.
 */
public class Ich extends Golem{
	public final float leben;
	public final float level;
	public final int zeit;
	public final int id;
	
	public final boolean flexiblerAngreifer;//instanceof Nahkampf
	public final float reichweite;//nur bei Elementwesen, sonst 0
	
	public final int aktion;//-1, wenn keine Aktion läuft
	//Nachstehendes ist nur bei Typ == 0 (Knecht) gesetzt, ansonsten sind es 0

	public final int holz;
	public final int wasser;
	public final int luft;
	public final int erde;
	
	public Ich(Wesen ich, float tx, float ty) {
		super(ich, tx, ty);
		this.leben = ich.leben();
		this.level = ich.level();
		this.zeit = ich.eigenzeit();
		
		this.id = ich.id();
		
		this.flexiblerAngreifer = ich instanceof Nahkampf;
		// Creatures that are not Element get range 0.
		this.reichweite = ich instanceof Element ? ((Element)ich).reichweite() : 0f;
		//Ressourcen, die der Knecht gerade trägt
		if(typ == Denker.KNECHT){
			this.holz = ((Knecht) ich).holz();
			this.wasser = ((Knecht) ich).wasser();
			this.luft = ((Knecht) ich).luft();
			this.erde = ((Knecht) ich).erde();
		} else {
			this.holz = this.wasser = this.luft = this.erde = 0;
		}
		// The action is read once when this object is built, so attacks check this snapshot, not
		// the live state.
		if(ich.aktion() == null) this.aktion = -1;
		else this.aktion = ich.aktion().typ();
	}

	/**
	 * Bewegen. Eigenschaft von Knecht und Golem.
	 */
	public void gehe(float x, float y) {
		ich.laufen(x, y);
	}
	/**
	 * Bewegen. Eigenschaft von Knecht und Golem.
	 */
	public void geheZu(float x, float y) {
		// gehe takes a displacement, not a target; standing at (3, 4) and going to (5, 4) passes
		// (2, 0).
		gehe(x - this.x, y - this.y);
	}
	/**
	 * Bewegen. Eigenschaft von Knecht und Golem.
	 */
	public void geheZu(Objekt o) {
		geheZu(o.x, o.y);
	}
	/**
	 * Bewegen. Eigenschaft von Knecht und Golem.
	 */
	public void geheZuTurm() {
		// The tower is the origin of all tower-relative coordinates.
		geheZu(0,0);
	}
	/**
	 * Bewegen. Eigenschaft von Knecht und Golem.
	 */
	public void stehe() {
		ich.stehen();
	}
	
	/**
	 * Sendet eine Nachricht an die angegebenen Freunde. Liefert false, wenn ein Freund
	 * schon eine Nachricht erhalten hat und daher nicht erreicht wurde.
	 */
	public boolean sage(int nachricht, Freund... ihr){
		boolean erfolg = true;
		// A friend already messaged is skipped while the others still receive theirs; the result
		// is false if any was skipped, and true for an empty list.
		for(Freund du : ihr){
			if(du.nachricht){//nur eine Nachricht pro Freund
				du.ich.nachricht(nachricht, ich.id());
				du.nachricht = false;
			} else erfolg = false;
		}
		return erfolg;
	}
	
	public boolean antworte(int antwort, Freund du) {
		// Null, for example from freund(Nachricht) with an unknown sender, is answered with false
		// and sends nothing.
		if(du == null) return false;
		return sage(antwort, du);
	}
	
	public void status(String status){
		if(status != null)//null wird ignoriert
			ich.status(status);
	}
	
	//Angriffe sind nur möglich, solange keine Aktion läuft
	
	public boolean attackiere(Turm rivale) {
		// Only a hostile tower can be attacked, and only by an Einzelschaden creature with no
		// running action.
		if(this.aktion == -1
				&& rivale != null
				&& !(rivale.freundlich)
				&& ich instanceof Einzelschaden)
			return ((Einzelschaden)ich).angreifen(rivale.ich);
		return false;
	}
	
	public boolean attackiere(Feind du) {
		if(this.aktion == -1 &&
				ich instanceof Einzelschaden)
			return ((Einzelschaden)ich).angreifen(du.ich);
		return false;
	}
	
	public boolean attackiere(float x, float y) {
		if(this.aktion == -1 && ich instanceof Arealschaden)
			return ((Arealschaden)ich).angreifen(x + this.ich.tx(), y + this.ich.ty());
		return false;
	}

	public boolean lege(int h, int w, int l, int e){
		if(!(this.ich instanceof Knecht)) return false;
		((Knecht)ich).ablegen((short)Math.max(0, (short)h),(short)Math.max(0, (short)w),(short)Math.max(0, (short)l),(short)Math.max(0, (short)e));
		return true;
	}
	public boolean lege(){
		if(!(this.ich instanceof Knecht)) return false;
		((Knecht)ich).ablegen((short)holz, (short)wasser, (short)luft, (short)erde);
		return true;
	}

	public boolean nehme(int h, int w, int l, int e, Rohstoff r){
		if(!(this.ich instanceof Knecht)) return false;
		return ((Knecht)ich).nehmen((short)Math.max(0, (short)h),(short)Math.max(0, (short)w),(short)Math.max(0, (short)l),(short)Math.max(0, (short)e),r.ich);
	}
	public boolean nehme(Rohstoff r){
		if(!(this.ich instanceof Knecht)) return false;
		return ((Knecht)ich).nehmenAlles(r.ich);
	}

	public boolean arbeite(){
		if(!(this.ich instanceof Knecht)) return false;
		return ((Knecht)ich).abbauen();
	}

	public boolean hain(float x, float y){
		if(!(this.ich instanceof Holz)) return false;
		// The flag chooses between the two rituals of an element: true for hain, blizzard,
		// kettenblitz and meteor, false for tsunami, sturm and wall.
		return ((Element)ich).ritual(x + this.ich.tx(), y + this.ich.ty(), true);
	}
	public boolean tsunami(float x, float y){
		if(!(this.ich instanceof Wasser)) return false;
		return ((Element)ich).ritual(x + this.ich.tx(), y + this.ich.ty(), false);
	}
	public boolean blizzard(float x, float y){
		if(!(this.ich instanceof Wasser)) return false;
		return ((Element)ich).ritual(x + this.ich.tx(), y + this.ich.ty(), true);
	}
	public boolean sturm(float x, float y){
		if(!(this.ich instanceof Luft)) return false;
		return ((Element)ich).ritual(x + this.ich.tx(), y + this.ich.ty(), false);
	}
	public boolean kettenblitz(float x, float y){
		if(!(this.ich instanceof Luft)) return false;
		return ((Element)ich).ritual(x + this.ich.tx(), y + this.ich.ty(), true);
	}
	public boolean wall(float x, float y){
		if(!(this.ich instanceof Erde)) return false;
		return ((Element)ich).ritual(x + this.ich.tx(), y + this.ich.ty(), false);
	}
	public boolean meteor(float x, float y){
		if(!(this.ich instanceof Erde)) return false;
		return ((Element)ich).ritual(x + this.ich.tx(), y + this.ich.ty(), true);
	}

}
