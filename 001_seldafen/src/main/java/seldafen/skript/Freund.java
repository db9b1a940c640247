package seldafen.skript;

import seldafen.Wesen;

/**
 * Klasse für verbündete Wesen.
 */
public class Freund extends Golem{
	/**
	 * Cleared by Ich.sage after the first message, so each Freund object accepts only one.
	 */
	boolean nachricht = true;//gegen Nachrichten-Spam
	public final int id;

	public Freund(Wesen ich, float tx, float ty) {
		super(ich, tx, ty);
		this.id = ich.id();
	}
	
}
