/*
 * Opens one AWT frame, windowed or fullscreen, and draws into an offscreen BufferedImage whose
 * Graphics2D callers get from getGraphics; draw() copies that image onto the frame through a
 * double buffer strategy. AWT key and mouse events update static pressed-state arrays and are
 * forwarded to the registered CBKeyListener and CBMouseListener sets. All state is static, and
 * build must run before getGraphics, draw or any listener registration, because the image, buffer
 * strategy and listener sets are created there.
 */
package cbge;

import cbge.event.CBKeyListener;
import cbge.event.CBMouseListener;

import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferStrategy;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;

import javax.imageio.ImageIO;

/**
 * BufferedImage und Scree bleiben auch nach defocus() erhalten
 * 
 */
public class CBScreen {

	private static int width, height;
	private static Frame f;
	private static Graphics2D screen;
	private static BufferStrategy bs;
	private static BufferedImage bi;

	private static HashSet<CBMouseListener> ml;
	private static HashSet<CBKeyListener> kl;
	/**
	 * Indexed by AWT key code; 256 entries, so key codes from 256 up are neither tracked nor
	 * forwarded.
	 */
	private static boolean[] isPressed;

	private static boolean isBuilt = false;
	private static boolean fullscreen;

	/**
	 * Indexed by button number minus one, covering buttons 1 to 3.
	 */
	private static boolean[] mousePressed = new boolean[3];
	private static int mx, my;

	public static Frame getObserver() {
		return f;
	}

	public static void build() {
		build(false, new Dimension(800, 600));
	}

	public static void build(int width, int height) {
		build(false, new Dimension(width, height));
	}

	public static void buildFull() {
		// In fullscreen the display mode is also switched to this size with 32-bit depth.
		build(true, Toolkit.getDefaultToolkit().getScreenSize());
	}

	private static void build(boolean fullscreen, Dimension size) {
		CBScreen.fullscreen = fullscreen;

		// Logs the error and closes the open frame. The build still goes on and replaces every
		// field with a new frame.
		if (isBuilt) {
			CBError.error("cbge.CBScreen.build(int, int): Screen ist schon geöffnet");
			f.dispose();
		}

		CBScreen.width = size.width;
		CBScreen.height = size.height;

		// This image, not the frame, is the real drawing surface; it survives a defocus and is
		// what screenShot saves.
		bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_BGR);
		screen = bi.createGraphics();

		isPressed = new boolean[256];

		GraphicsEnvironment ge = GraphicsEnvironment
				.getLocalGraphicsEnvironment();
		GraphicsDevice gd = ge.getDefaultScreenDevice();
		// update is overridden to paint the image directly, skipping the default background clear.
		f = new Frame(gd.getDefaultConfiguration()) {
			@Override
			public void update(Graphics g) {
				g.drawImage(bi, 0, 0, this);
			}
		};

		// Without an input method, dead keys such as ^ (130) arrive as key presses of their own.
		f.enableInputMethods(false);
		f.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				int k = e.getKeyCode();
				if (k >= isPressed.length)
					return;
				// Held keys repeat keyPressed events; this check forwards only the first press
				// until the matching release, and each listener gets both the event and the bare
				// key code.
				if (!isPressed[k]) {
					isPressed[k] = true;
					for (CBKeyListener l : kl) {
						l.keyPressed(e);
						l.keyPressed(k);
					}
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {
				int k = e.getKeyCode();
				if (k >= isPressed.length)
					return;
				if (isPressed[k]) {
					isPressed[k] = false;
					for (CBKeyListener l : kl) {
						l.keyReleased(e);
						l.keyReleased(k);
					}
				}
			}
		});
		f.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// getButton returns 0 when no button changed, giving -1 here; that case and
				// buttons above 3 skip the duplicate check and are always forwarded.
				int b = e.getButton() - 1;
				if (b >= 0 && b <= 2) {
					if (mousePressed[b])
						return;
					mousePressed[b] = true;
				}
				int x = e.getX();
				int y = e.getY();
				for (CBMouseListener l : ml) {
					l.mousePressed(e);
					l.mousePressed(x, y);
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				int b = e.getButton() - 1;
				if (b >= 0 && b <= 2) {
					if (!mousePressed[b])
						return;
					mousePressed[b] = false;
				}
				int x = e.getX();
				int y = e.getY();
				for (CBMouseListener l : ml) {
					l.mouseReleased(e);
					l.mouseReleased(x, y);
				}
			}
		});
		// Motion is only stored for getMouseX and getMouseY, not forwarded to listeners.
		f.addMouseMotionListener(new MouseMotionListener() {
			@Override
			public void mouseMoved(MouseEvent e) {
				mx = e.getX();
				my = e.getY();
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				mx = e.getX();
				my = e.getY();
			}
		});
		f.addMouseWheelListener(new MouseWheelListener() {
			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				for (CBMouseListener l : ml) {
					l.mouseWheel(e.getWheelRotation());
					l.mouseWheel(e);
				}
			}
		});

		f.setUndecorated(true);
		f.setIgnoreRepaint(true);
		f.setResizable(false);

		if (fullscreen) {
			gd.setFullScreenWindow(f);
			try {
				// A rejected display mode is logged, and the frame stays the fullscreen window at
				// the current mode.
				gd.setDisplayMode(new DisplayMode(width, height, 32, 0));
			} catch (Exception e) {
				CBError.error(
						"cbge.CBScreen.build(): Vollbild kann nicht geöffnet werden",
						e);
			}
		} else {
			f.setSize(width, height);
			f.setLocationRelativeTo(null);
			// addNotify makes the frame displayable, which createBufferStrategy requires; the
			// fullscreen branch gets this from setFullScreenWindow.
			f.addNotify();
		}

		f.createBufferStrategy(2);
		bs = f.getBufferStrategy();

		// New sets on every build, so listeners registered before a rebuild no longer receive
		// events.
		ml = new HashSet<CBMouseListener>();
		kl = new HashSet<CBKeyListener>();

		f.setVisible(true);
		isBuilt = true;
	}

	/**
	 * Only the frame is released; the image, graphics and listener sets stay in place.
	 */
	public static void destroy() {
		if (!isBuilt)
			CBError.error("cbge.CBScreen.destroy(): Screen ist noch nicht geöffnet");
		if (f != null) {
			f.dispose();
		}
		f = null;
		isBuilt = false;
	}

	public static void surpressCursor() {
		if (!isBuilt()) {
			CBError.error("cbge.CBScreen.surpressCursor(): Der Bildschirm muss ge\ufffdffnet sein, bevor der Cursor unterdr\u00fcckt werden kann");
		}
		f.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(
				new BufferedImage(1, 1, BufferedImage.TYPE_4BYTE_ABGR),
				new Point(0, 0), "NOCURSOR"));
	}

	public static Graphics2D getGraphics() {
		return screen;
	}

	public static void draw() {
		// When the buffer contents were lost, the frame is simply not shown and the next draw
		// tries again.
		Graphics g = bs.getDrawGraphics();
		g.drawImage(bi, 0, 0, f);
		if (!bs.contentsLost())
			bs.show();
		g.dispose();
	}

	/**
	 * Release events may never arrive while iconified, so all key and button states are cleared to
	 * keep none stuck as pressed.
	 */
	public static void defocus() {
		f.setExtendedState(Frame.ICONIFIED);
		mousePressed = new boolean[3];
		for (int k = 0; k < isPressed.length; k++)
			isPressed[k] = false;
	}

	public static void focus() {
		f.setVisible(true);
		if (fullscreen)
			f.setExtendedState(Frame.MAXIMIZED_BOTH);
		else
			f.toFront();
		f.setState(Frame.NORMAL);
		f.requestFocus();

		// Same reset as in defocus, for keys released while the window was in the background.
		mousePressed = new boolean[3];
		for (int k = 0; k < isPressed.length; k++)
			isPressed[k] = false;
	}

	public static int getWidth() {
		return width;
	}

	public static int getHeight() {
		return height;
	}

	/**
	 * k must lie between 0 and 255.
	 */
	public static boolean isPressed(int k) {
		return isPressed[k];
	}

	public static void addKeyListener(CBKeyListener l) {
		kl.add(l);
	}

	public static void removeKeyListener(CBKeyListener l) {
		kl.remove(l);
	}

	public static void addMouseListener(CBMouseListener l) {
		ml.add(l);
	}

	public static void removeMouseListener(CBMouseListener l) {
		ml.remove(l);
	}

	public static int getMouseX() {
		return mx;
	}

	public static int getMouseY() {
		return my;
	}

	public static boolean isMousePressed() {
		if (mousePressed[0] || mousePressed[1] || mousePressed[2])
			return true;
		else
			return false;
	}

	public static boolean isMousePressed(int b) {
		// b is the AWT button number, 1 to 3, shifted to the array index.
		return mousePressed[b - 1];
	}

	public static boolean isBuilt() {
		return isBuilt;
	}

	public static void screenShot(String path) {
		// The extension is appended, so "shot" is written to "shot.png".
		try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(path + ".png"))) {
			ImageIO.write(bi, "PNG", out);
		} catch (IOException e) {
			CBError.error("cbge.CBScreen.screenShot(String): IOException", e);
		}
	}

}
