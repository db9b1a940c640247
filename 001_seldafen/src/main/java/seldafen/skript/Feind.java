package seldafen.skript;

import seldafen.Wesen;

/**
 * Klasse für Feinde, vgl. Freund
 */
public class Feind extends Golem{

	/**
	 * tx and ty are the tower's map coordinates; the position is stored relative to the tower.
	 */
	public Feind(Wesen ich, float tx, float ty) {
		super(ich, tx, ty);
	}
	
}
