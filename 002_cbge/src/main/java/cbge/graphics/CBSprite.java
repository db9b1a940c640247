package cbge.graphics;

import cbge.CBError;
import cbge.CBScreen;
import cbge.data.CBMemory;
import cbge.data.CBStream;
import cbge.physics.CBVector;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.HashMap;

import javax.imageio.ImageIO;

/**
 * Sprite class, supports animated sprite sheets.
 */
public class CBSprite implements Serializable {
	/**
	 * If the alpha of a CBSprite on creation is <code>true</code> the file must
	 * have a true alpha channel.
	 */
	public static boolean alpha = false;
	
	private static final long serialVersionUID = 1L;
	
	private static final String format = ".png";
	
	/**
	 * Loaded sheets by nickname. Only setRoot creates this map and dimensions, so setDim and load
	 * need setRoot first.
	 */
	private static HashMap<String, SpriteSheet> sprites;
	/**
	 * These are the sheets present when a restored map arrived. update reuses matching ones.
	 */
	private static HashMap<String, SpriteSheet> before;
	/**
	 * Frame size per nickname, needed by load and when update rebuilds a restored sheet.
	 */
	private static transient HashMap<String, int[]> dimensions;
	
	private static transient String root;
	
	/**
	 * Set by update(false). The merge runs only once this is set and a restored map is waiting, in
	 * either order.
	 */
	private static boolean updated = false;
	
	/**
	 * Sets the root directory of all sprite sheets and resets the loaded sheets and dimensions.
	 * @param path the root directory, <code>null</code> for none
	 */
	public static void setRoot(final String path) {
		// An empty root makes combine return the path alone.
		if(path == null) {
			root = "";
		} else {
			root = path;
		}
		
		dimensions = new HashMap<>();
		sprites = new HashMap<>();
		
		// The callback keeps the current map in before, swaps in the loaded one and runs the merge
		// as an internal call.
		CBMemory.registry("cbge.graphics.CBSprite.sprites", sprites, (loaded) -> {
			before = sprites;
			sprites = loaded;
			
			update(true);
		});
	}
	
	/**
	 * Lets all preferences set take effect.
	 * @param intern internal call after the sprites were restored
	 */
	public static void update(final boolean intern) {
		if(sprites != null) {
			if(!intern) {
				updated = true;
			}
			
			if(updated) {
				//Verschrottet alle Sprites, wenn notwendig
				if(before != null) {
					before.keySet().removeIf(key -> !sprites.containsKey(key));
					
					for(String key : sprites.keySet()) {
						if(before.containsKey(key)) {
							// The already loaded sheet is reused because a restored sheet has no
							// images (pics is transient). replace on an existing key is not a
							// structural change, so the keySet loop stays valid.
							sprites.replace(key, before.get(key));
							before.remove(key);
						} else {
							// A sheet only in the restored map must rebuild its images, which
							// needs its frame size from setDim.
							final int[] dim = dimensions.get(key);
							
							if(dim == null) {
								CBError.error("cbge.grphics.CBSprite.update(Boolean): Bildgröße von " + key + " noch nicht angegeben");
							}
							
							sprites.get(key).update(dim[0], dim[1]);
						}
					}
					
					updated = false;
					before = null;
				}
			}
		}
	}
	
	/**
	 * Sets the size of a single frame.
	 * @param nickName the nick name to that the size should be set
	 * @param width the width of a single frame
	 * @param height the height of a single frame
	 */
	public static void setDim(final String nickName, final int width, final int height) {
		// Keyed by nickname, not file name; this must come before load under that nickname.
		dimensions.put(nickName, new int[] {width, height});
	}
	
	/**
	 * Loads the specified sprite sheet.
	 * E.g. Is the path to the sheet "sprites/test/sheet.png" below the root
	 * the method should be called with <code>load("sprites/test", "sheet")</code>.
	 * The info.txt in the directory has to specify the passels and steps of the sheet,
	 * the frame size has to be set with setDim before.
	 * @param path the directory of the sprite sheet below the root
	 * @param fileName the file name of the sprite sheet (only the name)
	 */
	public static void load(final String path, final String fileName) {
		load(path, fileName, fileName);
	}
	
	/**
	 * Loads the specified sprite sheet.
	 * E.g. Is the path to the sheet "sprites/test/sheet.png" below the root
	 * the method should be called with <code>load("sprites/test", "sheet", "nickName")</code>.
	 * The info.txt in the directory has to specify the passels and steps of the sheet,
	 * the frame size has to be set with setDim before.
	 * @param path the directory of the sprite sheet below the root
	 * @param fileName the file name of the sprite sheet (only the name)
	 * @param nickName the name that should represent the sheet
	 */
	public static void load(final String path, final String fileName, final String nickName) {
		try {
			BufferedReader info = new BufferedReader(new InputStreamReader(CBStream.get(combine(root, path), "info.txt")));
			String line;
			
			// Lines are tab-separated "fileName, passels, steps". The first line with exactly
			// three fields and this file name wins. If none matches, nothing is loaded and no
			// error is raised.
			while((line = info.readLine()) != null) {
				// Lines containing a backslash followed by a tab are skipped.
				if(line.contains("\\\t")) {
					continue;
				}
				
				String[] data = line.split("\\\t");
				
				if(data.length != 3 || !data[0].equals(fileName)) {
					continue;
				}
				
				int[] dim = dimensions.get(nickName);
				
				if(dim == null) {
					CBError.error("cbge.grphics.CBSprite.load(String, String, String): Bildgröße von " + nickName + " noch nicht angegeben");
				}
				
				// Byte.parseByte rejects counts outside -128..127, and that failure lands in the
				// catch below.
				sprites.put(nickName, new SpriteSheet(path, fileName, Byte.parseByte(data[1]), Byte.parseByte(data[2]), dim[0], dim[1]));
				break;
			}
			
			info.close();
		} catch(Exception e) {
			CBError.error("cbge.grphics.CBSprite.load(String, String, String): Ordner " + combine(root, path) + " oder Datei 'info.txt' nicht vorhanden oder fehlerhaft", e);
			
			return;
		}
	}
	
	/**
	 * Deletes an already loaded sprite sheet from the memory.
	 * @param name the name of an already loaded sprite sheet
	 */
	public static void abandon(final String name) {
		// The name must already be loaded.
		sprites.get(name).flush();
		sprites.remove(name);
	}
	
	private String name;
	/**
	 * passel is the sheet row and step the column, both indexes into link().pics.
	 */
	private byte passel = 0, step = 0; //intern
	/**
	 * Centre of the last paint in screen coordinates, used by the collision and on-screen tests.
	 */
	private int x, y; //intern
	/**
	 * state is progress towards the next step, and speed is in full step cycles per second.
	 */
	private double state = 0, speed; //intern
	private transient SpriteSheet link; //intern
	private transient BufferedImage rot; //intern
	
	/**
	 * Creates a sprite of a loaded sprite sheet.
	 * @param name the name of the sprite sheet
	 */
	public CBSprite(final String name) {
		this(name, 0);
	}
	
	/**
	 * Creates a sprite of a loaded sprite sheet.
	 * @param name the name of the sprite sheet
	 * @param speed the speed of animation
	 */
	public CBSprite(final String name, final double speed) {
		this.name = name;
		this.speed = speed;
	}
	
	private SpriteSheet link() {
		// The sheet is looked up once and cached. Only a deserialized sprite, whose link is
		// transient, looks it up again.
		if(link == null) {
			link = sprites.get(name);
		}
		
		if(link == null) {
			CBError.error("cbge.graphics.CBSprite.link(): SpriteSheet " + name + " ist nicht geladen");
		}
		
		return link;
	}
	
	/**
	 * Moves the sprite to a new passel.
	 * @param passel the new passel position
	 */
	public void passel(final int passel) {
		// Wraps around the passel count, e.g. 6 with 4 passels gives 2. % keeps the sign, so
		// negative input stays negative.
		this.passel = (byte) (passel % link().passel);
	}
	
	/**
	 * Tells the current passel's position of the sprite.
	 * @return the current passel's position
	 */
	public byte passel() {
		return passel;
	}
	
	/**
	 * Moves the sprite to a new step.
	 * @param x the new step position
	 */
	public void setX(final int x) {
		step = (byte) (x % link().steps);
	}
	
	/**
	 * Mainly moves the sprite to a new passel.
	 * @param y the new passel position
	 */
	public void setY(final int y) {
		passel(y);
	}
	
	/**
	 * Rotates and scales the sprite and paint it at a given position.
	 * @param g the Graphics2D to paint on
	 * @param fps the frames per second of the CBExtended
	 * @param ang the angle of rotation in rad
	 * @param scale the value of scaling (0.5 -> 50%)
	 * @param v the position of the sprite
	 * @return <code>true</code> if the last step of the current passel was reached at the last paint otherwise <code>false</code>
	 */
	public boolean paintTrans(final Graphics2D g, final double fps, final double ang, final double scale, final CBVector v) {
		return paintTrans(g, fps, ang, scale, v.getInt(0), v.getInt(1));
	}
	
	/**
	 * Rotates and scales the sprite and paint it at a given position.
	 * @param g the Graphics2D to paint on
	 * @param fps the frames per second of the CBExtended
	 * @param ang the angle of rotation in rad
	 * @param scale the value of scaling (0.5 -> 50%)
	 * @param x the position of the sprite
	 * @param y the position of the sprite
	 * @return <code>true</code> if the last step of the current passel was reached at the last paint otherwise <code>false</code>
	 */
	public boolean paintTrans(final Graphics2D g, final double fps, final double ang, final double scale, final int x, final int y) {
		final double width = link().width;
		final double height = link().height;
		final double sc = Math.abs(scale);
		
		// Bounding box of the rotated frame from the corner vectors (width, height) and (width,
		// -height), e.g. ang pi/2 turns 40x20 into 20x40.
		int w1 = (int) Math.ceil(Math.abs(Math.cos(ang) * width - Math.sin(ang) * height) * sc);
		int h1 = (int) Math.ceil(Math.abs(Math.sin(ang) * width + Math.cos(ang) * height) * sc);
		int w2 = (int) Math.ceil(Math.abs(Math.cos(ang) * width + Math.sin(ang) * height) * sc);
		int h2 = (int) Math.ceil(Math.abs(-Math.sin(ang) * width + Math.cos(ang) * height) * sc);
		
		//w und h immer gerade
		int w = Math.max(w1, w2), h = Math.max(h1, h2);
		
		// Rounding up to even makes w/2 and h/2 exact, so the image centre lands on (x, y), e.g.
		// 21 becomes 22.
		w += w % 2;
		h += h % 2;
		
		w2 = w / 2;
		h2 = h / 2;
		
		final BufferedImage rot = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		final Graphics2D g2 = rot.createGraphics();
		
		g2.setColor(new Color(0, 0, 0, 0));
		g2.fillRect(0, 0, w, h);
		
		AffineTransform at = new AffineTransform();
		
		at.translate(w2, h2);
		
		if(ang != 0) {
			at.rotate(ang);
		}
		
		if(scale != 1.0) {
			// x is scaled by the signed factor and y by its magnitude, so a negative scale mirrors
			// horizontally only.
			at.scale(scale, sc);
		}
		
		at.translate(-w2, -h2);
		
		g2.setTransform(at);
		
		// Passing x, y keeps the stored position in screen coordinates, while cx, cy centre the
		// frame in rot at ((w - width) / 2, (h - height) / 2).
		boolean ret = paint(g2, fps, x, y, x - (int) ((w - width) / 2), y - (int) ((h - height) / 2), true);
		
		g2.dispose();
		
		g.drawImage(rot, null, x - w2, y - h2);
		
		if(this.rot != null) {
			this.rot.flush();
		}
		
		// Kept for touch and the bounds until a plain paint, which passes rot false, discards it.
		this.rot = rot;
		
		return ret;
	}
	
	/**
	 * Paint the sprite at a given position.
	 * @param g the Graphics2D to paint on
	 * @param v the position of the sprite
	 */
	public void paint(final Graphics2D g, final CBVector v) {
		paint(g, 0, v);
	}
	
	/**
	 * Paint the sprite at a given position.
	 * @param g the Graphics2D to paint on
	 * @param fps the frames per second of the CBExtended
	 * @param v the position of the sprite
	 * @return <code>true</code> if the last step of the current passel was reached at the last paint otherwise <code>false</code>
	 */
	public boolean paint(final Graphics2D g, final double fps, final CBVector v) {
		return paint(g, fps, v.getInt(0), v.getInt(1));
	}
	
	/**
	 * Paint the sprite at a given position.
	 * @param g the Graphics2D to paint on
	 * @param x the position of the sprite
	 * @param y the position of the sprite
	 */
	public void paint(final Graphics2D g, final int x, final int y) {
		paint(g, 0, x, y);
	}
	
	/**
	 * Paint the sprite at a given position.
	 * @param g the Graphics2D to paint on
	 * @param fps the frames per second of the CBExtended
	 * @param x the position of the sprite
	 * @param y the position of the sprite
	 * @return <code>true</code> if the last step of the current passel was reached at the last paint otherwise <code>false</code>
	 */
	public boolean paint(final Graphics2D g, final double fps, final int x, final int y) {
		return paint(g, fps, x, y, link().width / 2, link().height / 2, false);
	}
	
	private boolean paint(final Graphics2D g, final double fps, final int x, final int y, final int cx, final int cy, final boolean rot) {
		boolean ret = false;
		
		// NaN fps jumps back to the first step, and fps 0 draws without advancing.
		if(Double.isNaN(fps)) {
			step = 0;
		} else if(fps != 0) {
			// With speed 0.5, 8 steps and 60 fps, state gains about 0.067 per frame: a step
			// roughly every 15 frames, one cycle in about 2 s.
			state += speed / Math.abs(fps) * link().steps;
		}
		
		// The test is strictly greater than 1, and a large gain moves several steps in one frame.
		while(state > 1) {
			state -= 1;
			
			//negative fps play the animation backwards
			if(fps > 0) {
				step++;
			} else {
				step--;
			}
			
			boolean cycle = true;
			
			// A wrap in either direction marks a finished cycle, which the return value reports.
			if(step >= link().steps) {
				step = 0;
			} else if(step < 0) {
				step = (byte) (link().steps - 1);
			} else {
				cycle = false;
			}
			
			if(cycle) {
				ret = true;
			}
		}
		
		g.drawImage(link().pics[passel][step], null, x - cx, y - cy);
		
		this.x = x;
		this.y = y;
		
		if(this.rot != null && !rot) {
			this.rot.flush();
			this.rot = null;
		}
		
		return ret;
	}
	
	private int xmin() {
		// All frames share one size, so frame [0][0] stands for the current one. Bounds are
		// clipped to the screen.
		BufferedImage ref = rot == null ? link().pics[0][0] : rot;
		
		return Math.max(x - ref.getWidth() / 2, 0);
	}
	
	private int xmax() {
		BufferedImage ref = rot == null ? link().pics[0][0] : rot;
		
		return Math.min(x + ref.getWidth() / 2, CBScreen.getWidth());
	}
	
	private int ymin() {
		BufferedImage ref = rot == null ? link().pics[0][0] : rot;
		
		return Math.max(y - ref.getHeight() / 2, 0);
	}
	
	private int ymax() {
		BufferedImage ref = rot == null ? link().pics[0][0] : rot;
		
		return Math.min(y + ref.getHeight() / 2, CBScreen.getHeight());
	}
	
	private int touch(final int i, final int j) {
		BufferedImage ref = rot == null ? link().pics[passel][step] : rot;
		
		// Converts the screen point to image coordinates, with the image centred on the last paint
		// position.
		return ref.getRGB(i - x + ref.getWidth() / 2, j - y + ref.getHeight() / 2);
	}
	
	/**
	 * Gives the first on-screen position where both sprites have a non-zero pixel,
	 * based on the positions of their last paint.
	 * @param s the other sprite
	 * @return the encoded position of the collision or <code>-1</code> if there is no collision
	 * @see cbge.graphics.CBSprite#getX(int)
	 * @see cbge.graphics.CBSprite#getY(int)
	 */
	public int touch(final CBSprite s) {
		if(s == null) {
			return -1;
		}
		
		// Scans the intersection of both clipped boxes column by column. The first pixel where
		// both ARGB values are non-zero wins.
		final int xmin = Math.max(xmin(), s.xmin());
		final int xmax = Math.min(xmax(), s.xmax());
		final int ymin = Math.max(ymin(), s.ymin());
		final int ymax = Math.min(ymax(), s.ymax());
		
		for(int i = xmin; i < xmax; i++) {
			for(int j = ymin; j < ymax; j++) {
				if(touch(i, j) != 0 && s.touch(i, j) != 0) {
					// x sits above bit 13 and y below, e.g. (100, 50) gives 819250. y must stay
					// under 8192.
					return (i << 13) + j;
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * Extracts the x coordinate from a value of {@link #touch(CBSprite)}.
	 * @param touch a value got from {@link #touch(CBSprite)}
	 * @return the x coordinate of the collision
	 */
	public static int getX(final int touch) {
		return touch >> 13;
	}
	
	/**
	 * Extracts the y coordinate from a value of {@link #touch(CBSprite)}.
	 * @param touch a value got from {@link #touch(CBSprite)}
	 * @return the y coordinate of the collision
	 */
	public static int getY(final int touch) {
		return touch % 8192;
	}
	
	/**
	 * Estimates the width of a single frame of this sprite.
	 * @return the width of a single frame
	 */
	public int width() {
		return link().width;
	}
	
	/**
	 * Estimates the height of a single frame of this sprite.
	 * @return the height of a single frame
	 */
	public int height() {
		return link().height;
	}
	
	/**
	 * Checks if this sprite is on the screen.
	 * @return <code>true</code> if this sprite is on the screen
	 */
	public boolean onScreen() {
		return (xmin() < CBScreen.getWidth() && xmax() >= 0 && ymin() < CBScreen.getHeight() && ymax() >= 0);
	}
	
	/**
	 * Projects this sprite to a given position and checks if it is on the screen.
	 * @param v the position of the sprite
	 * @return <code>true</code> if this sprite is on the screen
	 */
	public boolean onScreen(final CBVector v) {
		// The stored position is moved only for the test and then restored.
		int tX = x, tY = y;
		
		x = v.getInt(0);
		y = v.getInt(1);
		
		boolean on = onScreen();
		
		x = tX;
		y = tY;
		
		return on;
	}
	
	private static String combine(final String a, final String b) {
		// Empty parts are left out so no leading or doubled slash appears.
		if("".equals(a)) {
			return b;
		} else if("".equals(b)) {
			return a;
		} else {
			return a + "/" + b;
		}
	}
	
	/**
	 * Only the layout is serialized. pics is transient, so a deserialized sheet has no images
	 * until update rebuilds them.
	 */
	private final static class SpriteSheet implements Serializable {
		private static final long serialVersionUID = 1L;
		
		private String path;
		private String name;
		private byte passel, steps;
		private int width, height;
		private transient BufferedImage pics[][];
		
		private SpriteSheet(final String path, final String name, final byte passel, final byte steps, final int width, final int height) {
			this.path = path;
			this.name = name;
			this.passel = passel;
			this.steps = steps;
			
			update(width, height);
		}
		
		private void update(final int width, final int height) {
			this.width = width;
			this.height = height;
			
			Image im = null;
			
			try {
				InputStream stream = CBStream.get(combine(root, path), name + format);
				im = ImageIO.read(stream);
				stream.close();
			} catch(IOException e) {
				CBError.error("cbge.graphics.CBSprite.SpriteSheet.new(String, String, int, int): " + combine(root, path) + "/" + name + " ist kein " + format + "-Bild", e);
				
				return;
			}
			
			// The sheet is scaled to steps x passels cells of exactly one frame each, whatever the
			// file's size, e.g. 4 steps, 2 passels and 32x32 frames give 128x64.
			final BufferedImage bi = new BufferedImage(width * steps, height * passel, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
			
			Graphics2D g = bi.createGraphics();

			g.drawImage(im.getScaledInstance(width * steps, height * passel, Image.SCALE_FAST), 0, 0, CBScreen.getObserver());
			
			g.dispose();
			
			pics = new BufferedImage[passel][steps];
			
			for(int i = 0; i < passel; i++) {
				for(int j = 0; j < steps; j++) {
					pics[i][j] = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
					
					g = pics[i][j].createGraphics();
					// Rows are passels and columns are steps.
					g.drawImage(bi.getSubimage(j * width, i * height, width, height), 0, 0, CBScreen.getObserver());
					g.dispose();
					
					//without alpha channel white pixels become transparent
					if(!alpha) {
						for(int k = 0; k < width; k++) {
							for(int l = 0; l < height; l++) {
								// getRGB returns opaque pixels as negative ints and % keeps the
								// sign, so only opaque white matches. It is replaced by white with
								// alpha 0.
								if((pics[i][j].getRGB(k, l)) % 0x1000000 == Color.white.getRGB()) {
									pics[i][j].setRGB(k, l, 0xffffff);
								}
							}
						}
					}
				}
			}
			
			bi.flush();
		}
		
		private void flush() {
			for(int i = 0; i < passel; i++) {
				for(int j = 0; j < steps; j++) {
					pics[i][j].flush();
				}
			}
		}
	}
}
