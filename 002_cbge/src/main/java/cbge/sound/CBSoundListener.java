/*
 * Callback run after a playing sound's line drains.
 */
package cbge.sound;

public interface CBSoundListener {
	/**
	 * interrupted is true if stop() ended playback early.
	 */
	void trackEnded(boolean interrupted);
}
