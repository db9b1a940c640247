package seldafen.skript;

/**
 * Eine Nachricht, die ein Freund im letzten Denkzyklus gesendet hat.
 */
public class Nachricht {
	/** Inhalt der Nachricht */
	public final int nachricht;
	/** ID des Absenders, vgl. Denker.freund(Nachricht) */
	public final int id;

	public Nachricht(int nachricht, int id) {
		this.nachricht = nachricht;
		this.id = id;
	}
}
