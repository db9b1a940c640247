package cbge.graphics;

import cbge.CBScreen;

import javax.swing.SwingUtilities;

/**
 * Measures single-line text with the current font of the screen.
 */
public class CBText {
	/**
	 * Returns the height of a single line.
	 * @return the height of a single line
	 */
	public static int height() {
		// Both methods measure with the screen's current font, so results follow any change of
		// that font.
		return CBScreen.getGraphics().getFontMetrics().getHeight();
	}
	
	/**
	 * Returns the width of a String.
	 * @param s the String
	 * @return the width of the String
	 */
	public static int width(String s) {
		return SwingUtilities.computeStringWidth(CBScreen.getGraphics().getFontMetrics(), s);
	}
}
