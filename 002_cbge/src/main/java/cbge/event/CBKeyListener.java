/*
 * Serializable key callbacks; each press and release comes as a plain int code or as an AWT
 * KeyEvent.
 */
package cbge.event;

import java.awt.event.KeyEvent;
import java.io.Serializable;

public interface CBKeyListener extends Serializable {
	public void keyPressed(int k);
	public void keyReleased(int k);
	
	public void keyPressed(KeyEvent e);
	public void keyReleased(KeyEvent e);
}
