package cbge;

import cbge.data.CBConf;
import cbge.data.CBMemory;
import cbge.data.CBStream;
import cbge.graphics.CBSprite;
import cbge.sound.CBSound;

public class CBInitializer {

	// Namen der übergeordneten Verzeichnisse
	public static String saves = null;
	public static String data = null;
	public static String config = null;
	public static String sprites = null;
	public static String sound = null;

	/**
	 * Initialisiert alle Systeme, mit denen Daten von der Festplatte gelesen
	 * werden mit dem angegebenen Programmverzeichnis
	 * {@link CBInitializer#saves}
	 * {@link CBInitializer#data}
	 * {@link CBInitializer#config}
	 * {@link CBInitializer#sprites}
	 * {@link CBInitializer#sound}
	 */
	public static void init() {
		// Each root is set only if its field is non-null. Config, sprites and sound are ignored
		// unless data is set too.
		if (saves != null)
			CBMemory.setRoot(saves);
		if (data != null) {
			CBStream.setRoot(data);
			if (config != null)
				CBConf.load(config);
			if (sprites != null)
				CBSprite.setRoot(sprites);
			if (sound != null)
				CBSound.setRoot(sound);
		}
		// Always opens the default 800x600 window, so a screen built earlier is reported as an
		// error.
		CBScreen.build();
	}

}
