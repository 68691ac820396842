package br.com.dalvelio.hiphopbeatz;

import java.util.Timer;
import java.util.TimerTask;

import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.audio.sound.SoundManager;

/**
 * One loopable sound on a pad slot; while looping it restarts itself every loopDelay ms on a timer
 * thread.
 */
public class LoopPad {
	
	private static DrumPadController soundManager;
	
	private int soundId;
	private int slotId;
	private int streamId;
	private int mode;
	private int volumeSlot;
	private boolean active;
	
	private SoundManager channel;
	private Sound soundData;
	
	public LoopPad(int soundId, int slotId) {
		this.soundId = soundId;
		this.slotId = slotId;
		
		mode  = 0;
		muted = false;
		updateVolume(false);
		streamId = 0;
		
		active = false;
	}
	
	public static void setSoundManager(DrumPadController soundManager) {
		LoopPad.soundManager = soundManager;
	}
	
	public void setSource(SoundManager channel, Sound soundData, int loopDelay) {
		this.channel = channel;
		this.soundData = soundData;
		this.loopDelay = loopDelay;
		
		updateVolume(false);
	}

	public void setMode(int mode) {
		this.mode = mode;	
		
		updateVolume(false);
	}
	
	public int getMode() {
		return mode;
	}
	
	private boolean muted;
	public void setMuted(boolean muted) {
		this.muted = muted;
	}
	
	private boolean loopEnabled;
	public void setLooping(boolean loop) {
		loopEnabled = loop;
	}
	
	private boolean playing = false;
		
	public void play(boolean looping) {
				
		startStream(looping);
		
		if(loopEnabled) {
			
			// A fresh press drops the pending restart so two timers never run at once; a timer
			// restart already fired its own.
			if(!looping) {
				cancelTimer();
			}
			
			playing = true;
			scheduleLoop();
		}
		
		if (!looping) {		
			updateVolume(true);
		}
	}

	private void startStream(boolean looping) {
		
		// A fresh press pauses this pad's previous stream; timer restarts skip this and rely on
		// the stream swap below.
		if (!looping) {
			channel.getSoundPool().pause(streamId);
		}		
		
		streamId = soundManager.mixPads(soundId, slotId, mode, soundData, muted);
	
		int streamOut = 0;
		// Each mode keeps one current stream; swapping in the new id returns the stream it
		// replaces, which is stopped, and 0 means none.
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
	
	public void togglePlayback(boolean pressed) {		
		if (pressed) {			
			stop2();			
		} else {
			updateVolume(false);
		}		
	}
	
	private void stopStream(int streamOut) {
		if(streamOut != 0) {
			channel.getSoundPool().stop(streamOut);
		}
	}
	
	private void pauseStream() {
		channel.getSoundPool().pause(streamId);		
	}
	
	public void updateVolume(boolean pressed) {
		
		active = pressed;
		
		// each mode has a pair of volume slots; the second one is used while pressed
		switch(mode) {
			
			case 0:
				volumeSlot = 0;
			break;
			
			case 1:
				volumeSlot = 2;
			break;			
			
			case 2:
				volumeSlot = 4;
			break;				
		}
		
		// Mode 1 with the pad pressed uses slot 3; an unknown mode keeps the previous slot.
		int slot = (pressed) ? volumeSlot + 1 : volumeSlot;
		soundManager.setPadVolume(soundId, slotId, slot);
	}		
	
	Timer loopTimer;
	private int loopDelay;
	private void scheduleLoop() {
		
		soundManager.setPadActive(soundId, slotId);
		
		// Restarts reuse the running timer; a new one is made only once cancelTimer has dropped
		// the old one.
		if (loopTimer == null) {
			loopTimer = new Timer();
		}

		TimerTask loopTask = new TimerTask() {
		    public void run() {
		    	// The playing flag stops a restart that fires after stop2 has run.
		    	if(playing) {
		    		play(true); 
		    	}
		    }
		};

		loopTimer.schedule(loopTask, loopDelay);
	}
	
	public boolean isPlaying() {
		return loopEnabled && playing;
	}
	
	public void stop2() {
		pauseStream();
		playing = false;
		cancelTimer();
		soundManager.setPadInactive(soundId, slotId);
	}
	
	public boolean isActive() {
		return active;
	}
	
	private void cancelTimer() {
		// Exceptions while cancelling are ignored so stopping never throws.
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
