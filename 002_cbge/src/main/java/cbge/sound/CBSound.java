package cbge.sound;

import static cbge.CBError.error;
import static java.lang.Math.log10;
import static java.lang.Math.pow;

import cbge.CBThread;
import cbge.data.CBStream;

import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * CBSound speichert einen gerade abspielenden Sound und bietet dessen Funktionen an.
 * 
 * Sounds werden über die statischen Methoden sound(...) erzeugt, Musik über music(...). Für Musik ist genau eine
 * Variable reserviert; beim Laden neuer Musik wird die laufende ausgeblendet.
 * 
 * Jeder Sound läuft in einem eigenen Thread, welcher auch die Variable 'control' mit dem 'FloatControl' belegt.
 */
public class CBSound {
	/**
	 * Wie die Lautstärke verändert wird. Der Exponent ist 1/shiftSpeed: 1 = linear, 0.5 = quadratisch, 2 = Quadratwurzel
	 */
	public static double shiftSpeed = 0.5;
	public static double musicShiftDuration = 3;// Dauer des Ausblendens beim Musikwechsel in Sekunden
	/**
	 * Appended to every file name given to sound(...) and music(...).
	 */
	private static final String format = ".ogg";
	/**
	 * Der Pfad wird standardmäßig am Anfang jeder Dateiöffnung ergänzt
	 */
	private static transient String root = "";
	private static boolean enabled = true;// Kann über setter umgestellt werden
	private static CBSound music;// Die reservierte Variable für Musik. Hier wird ein neuer Sound hinein geladen.

	/**
	 * setzt den Root für alle Sounds.
	 * 
	 * @param path - übergebener root
	 */
	public static void setRoot(final String path) {
		if (path == null) {
			// null is stored as "", so combine returns the folder alone.
			root = "";
		} else {
			root = path;
		}
	}

	/**
	 * Changes a static flag for all sounds, and stops the current music at once. play() reads the
	 * flag only when a sound starts, so sounds already playing keep running.
	 */
	public void setEnabled(final boolean set) {
		enabled = set;
		music();
	}

	/**
	 * @see #sound(String, String, double, CBSoundListener)
	 */
	public static CBSound sound(final String path, final String name) {
		return sound(path, name, 0.5, null);
	}

	/**
	 * @see #sound(String, String, double, CBSoundListener)
	 */
	public static CBSound sound(final String path, final String name, final double volumen) {
		return sound(path, name, volumen, null);
	}

	/**
	 * @see #sound(String, String, double, CBSoundListener)
	 */
	public static CBSound sound(final String path, final String name, final CBSoundListener sl) {
		return sound(path, name, 0.5, sl);
	}

	/**
	 * Erstellt einen Sound und spielt ihn ab
	 * 
	 * @param path   - Ordner relativ zum Root
	 * @param name   - Dateiname ohne Endung
	 * @param volumen - Lautstärke zwischen 0 und 1
	 * @return der abspielende Sound
	 */
	public static CBSound sound(final String path, final String name, final double volumen, final CBSoundListener sl) {
		return sound(CBStream.get(combine(root, path), name + format), volumen, sl);
	}

	/**
	 * Erzeugt einen tatsächlichen Sound mit dem InputStream.
	 * 
	 * @param is
	 * @param volumen
	 * @param sl
	 * @return der abspielende Sound
	 */
	public static CBSound sound(final InputStream is, final double volumen, final CBSoundListener sl) {
		// The sound is returned before its line exists. control stays null until getLine runs on
		// the new thread, and every volume change waits for it. A sound that opened no line
		// (disabled, or its file failed) counts as ended, so those waits and music(...) go on.
		final CBSound sound = new CBSound(sl);
		new Thread(() -> {
			try {
				sound.play(is, volumen);// Sound wird laufen gelassen
			} finally {
				sound.interrupted |= sound.control == null;
			}
		}).start();// Starten
		return sound;
	}

	/**
	 * Schaltet die aktuelle und reservierte Musik aus
	 * 
	 * @return ob Musik lief
	 */
	public static boolean music() {
		return music(0);
	}

	public static boolean music(final double duration) {
		if (music != null) {
			music.stop(duration);// Macht die Lautstärke 0
			// The reference is cleared at once while the fade goes on in the background.
			music = null;
			return true;
		}
		return false;
	}

	public static void music(final double volumen, final double duration) {
		if (music != null) {
			music.volumen(volumen, duration);
		}
	}

	/**
	 * @see #music(String, String, double, CBSoundListener)
	 */
	public static void music(final String path, final String name) {
		music(path, name, 0.5, null);
	}

	/**
	 * @see #music(String, String, double, CBSoundListener)
	 */
	public static void music(final String path, final String name, final double volumen) {
		music(path, name, volumen, null);
	}

	/**
	 * @see #music(String, String, double, CBSoundListener)
	 */
	public static void music(final String path, final String name, final CBSoundListener sl) {
		music(path, name, 0.5, sl);
	}

	/**
	 * Lädt Musik in die Variable music. Laufende Musik wird vorher ausgeblendet.
	 * 
	 * @param path   - Ordner relativ zum Root
	 * @param name   - Dateiname ohne Endung
	 * @param volumen
	 * @param sl
	 */
	public static void music(final String path, final String name, final double volumen, final CBSoundListener sl) {
		final CBSound alt = music;// the listener may clear music meanwhile
		if (alt != null) {
			alt.stop(musicShiftDuration);// Stoppe den laufenden Sound
			// Blocks the caller until the old music has faded out. stop() sets interrupted only
			// after the fade ends, which takes about musicShiftDuration seconds.
			while (!alt.interrupted) {
				Thread.yield();
			}
		}
		music = sound(path, name, volumen, interrupted -> {
			// When the track was interrupted, music may already hold the next track, and clearing
			// it here would lose that track.
			if (!interrupted) {// Wenn Sound nicht durch Methode music() unterbrochen wurde
				music = null;// setze variable zurück ( => Erlaubnis zum Laden eines neuen Sounds )
			}
			// auch danach müssen die übergebenen CBSoundListener aufgerufen werden!
			if (sl != null) {
				sl.trackEnded(interrupted);
			}
		});
	}

	/**
	 * @return a string that joins given paths with "/", skipping empty ones
	 */
	private static String combine(final String a, final String b) {
		// combine("snd", "fx") gives "snd/fx", and combine("", "fx") gives "fx".
		if ("".equals(a)) {
			return b;
		} else if ("".equals(b)) {
			return a;
		}
		return a + "/" + b;
	}

	private volatile boolean interrupted = false;
	private volatile boolean adjusted = false;
	private CBSoundListener sl;
	private SourceDataLine line;

	/**
	 * Der Konstruktor des Objektes, welches für das Laden des Sounds verantwortlich ist
	 * 
	 * @param sl
	 */
	private CBSound(final CBSoundListener sl) {
		this.sl = sl;
	}

	private void volumen(final FloatControl control, final double volumen) {
		// Maps volumen linearly between the amplitude bounds, then converts the result to dB. For
		// a gain range of -80 to 6 dB and volumen 0.5, (1.995 - 0.0001) * 0.5 + 0.0001 is about
		// 0.998, which is about -0.02 dB. volumen 0 gives exactly the minimum gain.
		final float value = (float) (log10((max - min) * volumen + min) * 20);
		// FloatControl.setValue rejects values outside its range, and float rounding can step just
		// past a bound.
		control.setValue(Math.min(control.getMaximum(), Math.max(control.getMinimum(), value)));
		// Publishing control releases the threads waiting in volumen(double, double). The initial
		// gain is set before that happens.
		this.control = control;
	}

	/**
	 * Regler für die Lautstärke der Line; min und max sind die daraus berechneten linearen Grenzen, zwischen denen
	 * mit einem Prozentsatz von 0 bis 1 interpoliert wird.
	 */
	private volatile FloatControl control;
	private double min;
	private double max;

	public void volumen(final double volumen) {
		this.volumen(volumen, 0);
	}

	/**
	 * Jede Methode, welche die Lautstärke des Sounds verändert, geht diesen Weg.
	 */
	public void volumen(final double volumen, final double duration) {
		if (volumen < 0 || volumen > 1) {
			error("cbge.sound.CBSound.volumen(double, double): Volumen " + volumen + " ist ungültig (0-1)");// Die Lautstärke ist nicht im Bereich
		}
		if (duration < 0) {
			error("cbge.sound.CBSound.volumen(double, double): Dauer " + duration + " ist ung\ufffdltig (>0)");
		}
		// Reset before the thread starts, so a waiting stop() waits for this adjustment and not an
		// earlier one.
		adjusted = false;
		new Thread(() -> {
			while (control == null) {// Warten, bis die Line geöffnet ist
				if (interrupted) {// Der Sound spielte nie und hat nichts zu regeln
					return;
				}
				Thread.yield();
			}
			float value = (float) (log10((max - min) * volumen + min) * 20);
			value = Math.min(control.getMaximum(), Math.max(control.getMinimum(), value));
			// adjusted is set in shift's end() once the fade finishes.
			if (duration > 0) {
				shift(control.getValue(), value, duration);
			} else {
				control.setValue(value);
				adjusted = true;
			}
		}).start();
	}

	/**
	 * Blendet die Lautstärke in einem CBThread über duration Sekunden von from nach to
	 */
	private void shift(final double from, final double to, final double duration) {
		new CBThread() {
			private double progress = 0;

			@Override
			public void work(final double fps) {
				// Interpolates in dB. With shiftSpeed 0.5 the exponent is 2, so halfway through
				// the duration the gain has moved a quarter of the way from `from` to `to`.
				final float value = (float) (duration == 0 ? to : (to - from) * pow(progress / duration, 1 / shiftSpeed) + from);
				control.setValue(Math.min(control.getMaximum(),
						Math.max(control.getMinimum(), value)));
				// progress advances by one frame time, 1/fps seconds, per call, up to duration, whose
				// call sets `to` before the fade stops.
				if (progress >= duration) {
					stop();
				}
				progress = Math.min(progress + 1 / fps, duration);
			}

			@Override
			public void end() {
				adjusted = true;
			}
		}.start();
	}

	/**
	 * Stoppt den Sound sofort
	 */
	public void stop() {
		stop(0);
	}

	/**
	 * Blendet den Sound über duration Sekunden aus und unterbricht danach die Wiedergabe
	 */
	public void stop(final double duration) {
		// Fades to volumen 0, which is the control's minimum gain, before the playback is
		// interrupted.
		volumen(0, duration);
		new Thread(() -> {
			// Will wait until this sound has finished adjusting its volume, then tell rawplay() to stop.
			// A sound that never played ends at once.
			while (!adjusted && !interrupted) {
				Thread.yield();
			}
			interrupted = true;
		}).start();
	}

	// plays the Audio at the inputstream
	private void play(final InputStream is, final double volumen) {
		// When disabled, no line is opened and the listener is never called.
		if (!enabled) {
			return;
		}
		try {
			final AudioInputStream in = AudioSystem.getAudioInputStream(is);
			final AudioFormat baseFormat = in.getFormat();
			// Decodes to 16-bit signed little-endian PCM: 2 bytes per channel per frame, with the
			// frame rate equal to the sample rate. AudioSystem throws
			// UnsupportedAudioFileException when no installed provider can read the stream.
			final AudioFormat decodedFormat = new AudioFormat(
					AudioFormat.Encoding.PCM_SIGNED,
					baseFormat.getSampleRate(),
					16,
					baseFormat.getChannels(),
					baseFormat.getChannels() * 2,
					baseFormat.getSampleRate(),
					false);
			final AudioInputStream din = AudioSystem.getAudioInputStream(decodedFormat, in);
			rawplay(decodedFormat, din, volumen);
			in.close();
		} catch (IOException | LineUnavailableException | UnsupportedAudioFileException e) {
			error("cbge.sound.CBSound.play(InputStream, double): Exception", e);
		}
	}

	private void rawplay(final AudioFormat targetFormat, final AudioInputStream din, final double volumen) throws IOException, LineUnavailableException {
		final byte[] data = new byte[4096];

		if (line == null) {
			line = getLine(targetFormat, volumen);
		}

		if (line != null) {
			// Start
			line.start();

			int nBytesRead = 0;
			// interrupted is checked between 4096-byte chunks, so a stop takes effect after the
			// current write.
			while (!interrupted && nBytesRead != -1) {
				nBytesRead = din.read(data, 0, data.length);
				if (nBytesRead != -1) {
					line.write(data, 0, nBytesRead);
				}
			}

			// Plays out what is still buffered before the listener is told the track ended.
			line.drain();
			if (sl != null) {
				sl.trackEnded(interrupted);
			}

			// Stop
			line.stop();
			line.close();
			din.close();
		}
	}

	private SourceDataLine getLine(final AudioFormat audioFormat, final double volumen) throws LineUnavailableException {
		final DataLine.Info info = new DataLine.Info(SourceDataLine.class, audioFormat);
		final SourceDataLine line = (SourceDataLine) AudioSystem.getLine(info);
		line.open(audioFormat);

		// For controlling volumen
		final FloatControl control = (FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN);
		// Converts the dB bounds to linear amplitude: -80 dB becomes 10^-4.
		min = pow(10.0, control.getMinimum() / 20);
		max = pow(10.0, control.getMaximum() / 20);
		// Sets the start volume before rawplay calls line.start().
		volumen(control, volumen);
		return line;
	}
}
