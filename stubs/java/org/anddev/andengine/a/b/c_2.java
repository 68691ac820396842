// Stand-in for the game engine's SoundManager: owns one android.media.SoundPool.
package org.anddev.andengine.a.b;

import android.media.SoundPool;

public class c_2 {

	private final SoundPool soundPool;

	public c_2(int pMaxStreams) {
		soundPool = new SoundPool.Builder().setMaxStreams(pMaxStreams).build();
	}

	/** The underlying SoundPool. */
	public SoundPool c() {
		return soundPool;
	}

	/** Releases the SoundPool. */
	public void b() {
		soundPool.release();
	}
}
