/*
 * Serializable mouse callbacks: presses and releases come as x, y coordinates or as an AWT
 * MouseEvent, and wheel turns as a click count or a MouseWheelEvent.
 */
package cbge.event;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.Serializable;

public interface CBMouseListener extends Serializable {
	public void mousePressed(int x, int y);
	public void mouseReleased(int x, int y);
	
	public void mousePressed(MouseEvent e);
	public void mouseReleased(MouseEvent e);
	
	public void mouseWheel(int clicks);
	public void mouseWheel(MouseWheelEvent e);
}
