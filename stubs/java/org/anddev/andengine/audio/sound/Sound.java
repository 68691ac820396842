// Stand-in for the game engine's Sound: one SoundPool sample, remembering the last stream it played.
package org.anddev.andengine.audio.sound;

public class Sound {

	private final SoundManager manager;
	private final int soundId;
	private int lastStreamId = 0;

	public Sound(SoundManager pManager, int pSoundId) {
		manager = pManager;
		soundId = pSoundId;
	}

	/** The SoundPool sound id. */
	public int getSoundID() {
		return soundId;
	}

	/** Plays the sound once; returns the stream id (0 on failure). */
	public int play(float pLeftVolume, float pRightVolume, int pPriority) {
		lastStreamId = manager.getSoundPool().play(soundId, pLeftVolume, pRightVolume, pPriority, 0, 1f);
		return lastStreamId;
	}

	/** Stops the last stream started by play(l, r, priority). */
	public void stop() {
		manager.getSoundPool().stop(lastStreamId);
	}

	/** Unloads the sample from the SoundPool. */
	public void release() {
		manager.getSoundPool().unload(soundId);
	}
}
