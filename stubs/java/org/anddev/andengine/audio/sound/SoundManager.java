// Stand-in for the game engine's SoundManager: owns one android.media.SoundPool.
package org.anddev.andengine.audio.sound;

import android.media.SoundPool;

public class SoundManager {

	private final SoundPool soundPool;

	public SoundManager(int pMaxStreams) {
		soundPool = new SoundPool.Builder().setMaxStreams(pMaxStreams).build();
	}

	/** The underlying SoundPool. */
	public SoundPool getSoundPool() {
		return soundPool;
	}

	/** Releases the SoundPool. */
	public void releaseAll() {
		soundPool.release();
	}
}
