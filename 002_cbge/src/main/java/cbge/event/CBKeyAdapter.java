/*
 * Empty implementations of every CBKeyListener method, so a subclass overrides only the key
 * callbacks it needs.
 */
package cbge.event;

import java.awt.event.KeyEvent;

public class CBKeyAdapter implements CBKeyListener {
	private static final long serialVersionUID = 1L;

	public void keyPressed(int k) {
		
	}
	
	public void keyReleased(int k) {
		
	}
	
	public void keyPressed(KeyEvent e) {
		
	}
	
	public void keyReleased(KeyEvent e) {
		
	}
}
