/*
 * Waits for SoundPool samples to become playable and reports each one through onPlayed. enqueue
 * adds a sample id. When the queue was empty, it starts a Timer that runs playPending every 100
 * ms. playPending tries each id silently, removes those that produce a stream, and cancels the
 * timer once the queue is empty.
 */
package br.com.dalvelio.hiphopbeatz;

import android.media.SoundPool;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

abstract class SoundQueuePlayer {
	final int maxSounds = 100;
	private SoundPool soundPool;
	private ArrayList<Integer> pendingSounds = new ArrayList<Integer>();
	private Timer timer;

	public SoundQueuePlayer(SoundPool soundpool) {
		this.soundPool = soundpool;
	}

	public void enqueue(int soundId) {

		boolean firstSound = false;
		
		synchronized (this) {
			pendingSounds.add(soundId);
			// Only the id that makes the queue non-empty starts a timer; later ids wait for the
			// timer already running.
			if (pendingSounds.size() == 1) {
				firstSound = true;
			}
		}
		
		if (firstSound) {
			timer = new Timer();

			TimerTask playSoundsTask = new TimerTask() {
				public void run() {
					playPending();
				}
			};

			timer.scheduleAtFixedRate(playSoundsTask, 0, 100);
		}
	}

	private synchronized void playPending() {

			ArrayList<Integer> workingSounds = new ArrayList<Integer>();

			// a sample counts as loaded once it can be played; the silent stream is stopped right away
			for (Integer soundId : pendingSounds) {
				// Plays at volume 0 with priority 0, no loop and rate 1.0. SoundPool returns 0
				// when it cannot play the sample.
				int streamId = soundPool.play(soundId.intValue(), 0, 0, 0, 0,
						1.0f);
				if (streamId > 0) {
					soundPool.stop(streamId);
					// Always reports status 0.
					onPlayed(soundPool, soundId.intValue(), 0);
					workingSounds.add(soundId);
				}
			}
			// Ids that failed stay in the queue and are tried again on the next tick.
			pendingSounds.removeAll(workingSounds);

			if (pendingSounds.size() == 0) {
				timer.cancel();
				timer.purge();
			}
	}

	public abstract void onPlayed(SoundPool soundPool, int sampleId,
			int status);
}
