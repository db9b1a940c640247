/*
 * Implements the mouse callbacks, in both coordinate or wheel-click form and raw AWT event form,
 * with empty bodies, so events a subclass does not override are ignored.
 */
package cbge.event;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

/**
 * No-op listener; subclasses override only the mouse events they need.
 */
public class CBMouseAdapter implements CBMouseListener {
	private static final long serialVersionUID = 1L;

	public void mousePressed(int x, int y) {
		
	}
	
	public void mouseReleased(int x, int y) {
		
	}
	
	public void mousePressed(MouseEvent e) {
		
	}
	
	public void mouseReleased(MouseEvent e) {
		
	}
	
	public void mouseWheel(int clicks) {
		
	}
	
	public void mouseWheel(MouseWheelEvent e) {
		
	}
}
