/*
 * Plays one sample for a given track and pad index, and can repeat it on a timer. play starts a
 * stream through the static DrumPadController and pushes that stream onto the queue for the
 * current mode; any non-zero stream the push returns is stopped. When looping is enabled, play
 * then sets up a one-shot Timer task that calls play(true) after loopDelay ms. stop pauses the
 * stream, clears playing, cancels the timer and marks the pad inactive. setSoundManager must run
 * before any instance is built, because the constructor already calls updateTile, which uses the
 * shared controller.
 */
package br.com.dalvelio.hiphopbeatz;

import java.util.Timer;
import java.util.TimerTask;

import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.audio.sound.SoundManager;

public class LoopPad {
	
	/**
	 * Shared by all instances and set only through setSoundManager.
	 */
	private static DrumPadController soundManager;
	
	private int track;
	private int padIndex;
	/**
	 * Stays 0 until the first play.
	 */
	private int streamId;
	private int mode;
	private int baseTile;
	private boolean pressed;
	
	private SoundManager soundPool;
	private Sound soundData;
	
	public LoopPad(int track, int padIndex) {
		this.track = track;
		this.padIndex = padIndex;
		
		mode  = 0;
		exclusive = false;
		updateTile(false);
		streamId = 0;
		
		pressed = false;
	}
	
	public static void setSoundManager(DrumPadController soundManager) {
		LoopPad.soundManager = soundManager;
	}
	
	public void setSource(SoundManager soundPool, Sound soundData, int loopDelay) {
		this.soundPool = soundPool;
		this.soundData = soundData;
		this.loopDelay = loopDelay;
		
		updateTile(false);
	}

	public void setMode(int mode) {
		this.mode = mode;	
		
		updateTile(false);
	}
	
	public int getMode() {
		return mode;
	}
	
	private boolean exclusive;
	public void setExclusive(boolean exclusive) {
		this.exclusive = exclusive;
	}
	
	private boolean loopEnabled;
	public void setLooping(boolean loop) {
		loopEnabled = loop;
	}
	
	private boolean playing = false;
		
	/**
	 * looping is true for the timer's restarts and false for a user press. Only a press pauses the
	 * previous stream, cancels any pending restart and shows the pressed tile.
	 */
	public void play(boolean looping) {
				
		startStream(looping);
		
		if(loopEnabled) {
			
			if(!looping) {
				// Cancelling first means a new press starts a fresh timer chain instead of adding
				// a second one to the running chain.
				cancelTimer();
			}
			
			playing = true;
			scheduleLoop();
		}
		
		if (!looping) {		
			updateTile(true);
		}
	}

	private void startStream(boolean looping) {
		
		if (!looping) {
			soundPool.getSoundPool().pause(streamId);
		}		
		
		streamId = soundManager.playPadSound(track, padIndex, mode, soundData, exclusive);
	
		int streamOut = 0;
		// A mode outside 0 to 2 leaves streamOut at 0, so nothing is stopped.
		switch (mode) {
		case 0:
			streamOut = soundManager.getStateOne().push(streamId);
			break;
		case 1:
			streamOut = soundManager.getStateTwo().push(streamId);
			break;
		case 2:
			streamOut = soundManager.getStateThree().push(streamId);
			break;
		}
		stopStream(streamOut);
	}
	
	/**
	 * true stops playback. false only redraws the released tile and does not start anything.
	 */
	public void togglePlayback(boolean pressed) {		
		if (pressed) {			
			stop();			
		} else {
			updateTile(false);
		}		
	}
	
	private void stopStream(int streamOut) {
		if(streamOut != 0) {
			soundPool.getSoundPool().stop(streamOut);
		}
	}
	
	private void pauseStream() {
		soundPool.getSoundPool().pause(streamId);		
	}
	
	public void updateTile(boolean pressed) {
		
		this.pressed = pressed;
		
		// each mode has a pair of tiles; the second one is used while pressed
		switch(mode) {
			
			case 0:
				baseTile = 0;
			break;
			
			case 1:
				baseTile = 2;
			break;			
			
			case 2:
				baseTile = 4;
			break;				
		}
		
		// Mode 1 with the pad pressed uses tile 3; an unknown mode keeps the previous tile.
		int tile = (pressed) ? baseTile + 1 : baseTile;
		soundManager.setPadTile(track, padIndex, tile);
	}		
	
	/**
	 * Null between cancelTimer and the next scheduleLoop.
	 */
	Timer loopTimer;
	private int loopDelay;
	private void scheduleLoop() {
		
		soundManager.setPadActive(track, padIndex);
		
		// Restarts reuse the running timer; a new one is made only once cancelTimer has dropped
		// the old one.
		if (loopTimer == null) {
			loopTimer = new Timer();
		}

		TimerTask loopTask = new TimerTask() {
		    public void run() {
		    	// The playing flag stops a restart that fires after stop has run.
		    	if(playing) {
		    		play(true); 
		    	}
		    }
		};

		// Each task runs once. The chain keeps going because the task calls play(true), which
		// calls scheduleLoop again. The restart runs on the Timer's thread.
		loopTimer.schedule(loopTask, loopDelay);
	}
	
	public boolean isPlaying() {
		// Returns false whenever looping is off, even if a sound is still sounding.
		return loopEnabled && playing;
	}
	
	public void stop() {
		pauseStream();
		playing = false;
		cancelTimer();
		soundManager.setPadInactive(track, padIndex);
	}
	
	public boolean isPressed() {
		return pressed;
	}
	
	/**
	 * Any exception is ignored. Setting the field to null makes the next scheduleLoop create a new
	 * Timer, since a cancelled Timer cannot take new tasks.
	 */
	private void cancelTimer() {
		try {
			if(loopTimer != null) {
				loopTimer.cancel();
				loopTimer.purge();
				loopTimer = null;
			}
		} catch(Exception e) { }
	}

	public Sound getSoundData() {
		return soundData;
	}
}
