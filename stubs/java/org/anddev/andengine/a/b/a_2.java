// Stand-in for the game engine's Sound: one SoundPool sample, remembering the last stream it played.
package org.anddev.andengine.a.b;

public class a_2 {

	private final c_2 manager;
	private final int soundId;
	private int lastStreamId = 0;

	public a_2(c_2 pManager, int pSoundId) {
		manager = pManager;
		soundId = pSoundId;
	}

	/** The SoundPool sound id. */
	public int g() {
		return soundId;
	}

	/** Plays the sound once; returns the stream id (0 on failure). */
	public int a(float pLeftVolume, float pRightVolume, int pPriority) {
		lastStreamId = manager.c().play(soundId, pLeftVolume, pRightVolume, pPriority, 0, 1f);
		return lastStreamId;
	}

	/** Stops the last stream started by a(l, r, priority). */
	public void f() {
		manager.c().stop(lastStreamId);
	}

	/** Unloads the sample from the SoundPool. */
	public void d() {
		manager.c().unload(soundId);
	}
}
