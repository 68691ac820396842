/*
 * Runs a three-track drum pad board with 15 LoopPad objects per track. It turns presses on the
 * host's on-screen pads into actions on the selected track's pads, and it reports each play,
 * cancel and stop to the listener through recordEvent with state codes 1, 2 and 3. Building the
 * object registers it with LoopPad, creates every pad and then calls loadSounds. loadSounds plays
 * an intro and loads the kit chosen in SettingsStore for each track, one pad at a time.
 * currentTrack is the shared state that picks which pad list the input methods use and which pad
 * list the UI shows.
 */
package br.com.dalvelio.hiphopbeatz;

import android.content.Context;
import android.media.SoundPool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.audio.sound.SoundFactory;
import org.anddev.andengine.audio.sound.SoundManager;

/**
 * setPadTile, setPadActive and setPadInactive change the on-screen buttons only when their track
 * argument equals currentTrack, because the host shows one track at a time.
 */
public class DrumPadController {

	/**
	 * Provides the three track buttons, the kit button and the list of on-screen pads, indexed by
	 * the same pad id as the LoopPad lists.
	 */
	private ControlPanel host;	
	private Context context;
	private PadController listener;
	/**
	 * Holds 1, 2 or 3. For any other value, the switch statements in triggerPad, cancelPad and
	 * togglePad select no pad.
	 */
	private int currentTrack;
	/**
	 * Set only by stopIntro. loadSounds reads it, so a reload after the intro was stopped skips
	 * the intro.
	 */
	private boolean introStopped = false;
	/**
	 * Each track list holds 15 pads at indices 0 to 14, and that pad id is the index for both the
	 * list and the host's pad buttons.
	 */
	private List<LoopPad> trackOnePads;
	private List<LoopPad> trackTwoPads;
	private List<LoopPad> trackThreePads;	
	/**
	 * Null after release. While it is null, loadPad does nothing.
	 */
	private SoundManager soundPool;
	/**
	 * Holds the intro sound so stopIntro can stop it later.
	 */
	private Sound currentSound;

	/**
	 * These three histories are created here and are only handed out through their getters in this
	 * class.
	 */
	private ValueHistory stateOne = new ValueHistory();
	private ValueHistory stateTwo = new ValueHistory();
	private ValueHistory stateThree = new ValueHistory();
	/**
	 * Constructor. Creates all the LoopPad objects, loads sounds and sets the pads into a usable
	 * state. 
	 */
	public DrumPadController(ControlPanel host, Context context, PadController listener) {
		super();

		this.host = host;
		this.context = context;
		this.listener = listener;

		LoopPad.setSoundManager(this);

		currentTrack = 1;
		// Track 1 starts selected with tile 1. Tracks 2 and 3 show their unselected tiles 2 and 4,
		// which are the same tile pairs selectTrack uses (0/1, 2/3, 4/5).
		host.getTrack1Button().setCurrentTileIndex(1);
		host.getTrack2Button().setCurrentTileIndex(2);
		host.getTrack3Button().setCurrentTileIndex(4);

		trackOnePads = new ArrayList<LoopPad>();
		trackTwoPads = new ArrayList<LoopPad>();
		trackThreePads = new ArrayList<LoopPad>();

		for(int i = 0; i < 15; i++) {
			trackOnePads.add(new LoopPad(1,i));
			trackTwoPads.add(new LoopPad(2,i));
			trackThreePads.add(new LoopPad(3,i));
		}

		// This must come after the lists are filled, because loadPad reads and configures pads by
		// index.
		loadSounds();
	}

	private void loadSounds() {

		// Each call builds a new manager, including calls made through reload, and every pad is
		// then loaded into it.
		soundPool = new SoundManager(12);
		// The semaphore starts at zero, so tryAcquire blocks until onPlayed releases it or the
		// timeout passes.
		final Semaphore sem = new Semaphore(0);
		SoundQueuePlayer player = new SoundQueuePlayer(soundPool.getSoundPool()) {
			@Override
			public void onPlayed(SoundPool pool, int sampleId, int streamId) {
				sem.release();
			}
		};
		

		if(soundPool != null && !introStopped){
			currentSound = null;
			try {
				currentSound = SoundFactory.createSoundFromAsset(soundPool, context, "intro.ogg");
			} catch (IOException e) {
			}
			player.enqueue(currentSound.getSoundID());

			try {
				// Waits up to 2000 ms for the intro's played callback before loading the kits. The
				// result of tryAcquire is ignored, so a timeout simply moves on to loading.
				sem.tryAcquire(2000, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}	
		}		 
		// Group A, B and C settings map to tracks 1, 2 and 3. Each kit number selects which asset
		// files loadPad uses.
		loadTrackOne(SettingsStore.getGroupAKit());
		loadTrackTwo(SettingsStore.getGroupBKit());
		loadTrackThree(SettingsStore.getGroupCKit());
	}

	public void reload(){
		loadSounds();
	}

	/**
	 * After this call, loadPad skips all work until reload builds a new manager.
	 */
	public void release(){
		this.soundPool.releaseAll();
		this.soundPool = null;	
		
		System.gc();
	}

	/**
	 * vol is used directly as the tile index of the on-screen pad.
	 */
	public void setPadTile(int track, int id, int vol) {
		if (track == currentTrack) {
			host.getPads().get(id).getButton().setCurrentTileIndex(vol);			
		}
	}

	/**
	 * The listener checks run in a fixed order: voice mode first, then the three selection groups.
	 * A press that a check claims returns without playing or recording anything.
	 */
	public void triggerPad(int id){
		LoopPad pad = null;
		switch(currentTrack) {
		case 1:
			pad = trackOnePads.get(id);
			break;
		case 2:
			pad = trackTwoPads.get(id);
			break;
		case 3:
			pad = trackThreePads.get(id);
			break;
		}

		// guided sequence: the listener takes the press while a step expects this pad group
		if(listener.isVoiceMode()) {
			if(id == 4||id==9||id==14){
				listener.openRecordVoice(id);
				return;
			} else {
				listener.stopVoiceMode();
			}
		}
		// Group 0 claims the first column (0, 5, 10), group 1 the middle nine pads and group 2 the
		// last column (4, 9, 14). A press outside the selected group clears the selection and then
		// plays as normal.
		if(listener.getSelectedGroup() == 0) {
			if(id==0||id==5||id==10){
				listener.assignSample(id);
				return;
			} else {
				listener.clearPadSelection();
			}
		}
		if(listener.getSelectedGroup() == 1) {
			if(id==1||id==2||id==3||id==6||id==7||id==8||id==11||id==12||id==13){
				listener.assignSample(id);
				return;
			} else {
				listener.clearPadSelection();
			}
		}
		if(listener.getSelectedGroup() == 2){
			if(id==4||id==9||id==14){
				listener.assignSample(id);
				return;
			} else {
				listener.clearPadSelection();
			}
		}

		// pad is null only when currentTrack is outside 1 to 3. The press event with state 1 is
		// still recorded in that case.
		if(pad != null){
			pad.play(false);
		}
		listener.recordEvent(currentTrack, id, 1);
	}

	/**
	 * Cancelling is recorded as state 2. Nothing is recorded when currentTrack is outside 1 to 3.
	 */
	public void cancelPad(int id){
		switch(currentTrack) {
		case 1:
			trackOnePads.get(id).togglePlayback(false);
			listener.recordEvent(1, id, 2);
			break;
		case 2:
			trackTwoPads.get(id).togglePlayback(false);
			listener.recordEvent(2, id, 2);
			break;
		case 3:
			trackThreePads.get(id).togglePlayback(false);
			listener.recordEvent(3, id, 2);
			break;
		}
	}

	public int playPadSound(int trackNum, int padNum, int mode, Sound sd, boolean exclusive) {
		if (exclusive) {			
			// track 1
			for(int i = 0; i < 15; i++) {
				LoopPad pad = trackOnePads.get(i);
				// In exclusive mode, pads with the same mode are toggled on the other two tracks
				// and on this track except padNum. Example: trackNum 2, padNum 6, mode 1 toggles
				// every mode-1 pad on tracks 1 and 3, and every mode-1 pad on track 2 except pad
				// 6.
				if((i != padNum && trackNum == 1)||  trackNum == 2 || trackNum == 3) {
					if (pad.getMode() == mode) {
						pad.togglePlayback(true);
					}
				}
			}

			// track 2
			for(int i = 0; i < 15; i++) {
				LoopPad pad = trackTwoPads.get(i);
				if((i != padNum && trackNum == 2)||  trackNum == 1 || trackNum == 3) {
					if (pad.getMode() == mode) {
						pad.togglePlayback(true);
					}
				}
			}

			// track 3
			for(int i = 0; i < 15; i++) {
				LoopPad pad = trackThreePads.get(i);
				if((i != padNum && trackNum == 3)||  trackNum == 1 || trackNum == 2) {
					if (pad.getMode() == mode) {
						pad.togglePlayback(true);
					}
				}
			}
		}

		// Returns the result of sd.play whether or not exclusive is set.
		return sd.play(1, 1, 1);
	}

	/**
	 * All three track buttons are first reset to their unselected tiles, and then only the chosen
	 * one is switched to its selected tile.
	 */
	public void selectTrack(int n) {
		currentTrack = n;

		host.getTrack1Button().setCurrentTileIndex(0);
		host.getTrack2Button().setCurrentTileIndex(2);
		host.getTrack3Button().setCurrentTileIndex(4);

		List<LoopPad> trackPads = null;
		switch (n) {
		case 1:
			host.getTrack1Button().setCurrentTileIndex(1);
			trackPads = trackOnePads;
			listener.showBackground(SettingsStore.getGroupAFundo());
			// Kits are numbered from 1 while the kit button tiles start at 0, so kit 3 shows tile
			// 2.
			host.getKitButton().setCurrentTileIndex(SettingsStore.getGroupAKit()-1);
			break;
		case 2:
			host.getTrack2Button().setCurrentTileIndex(3);
			trackPads = trackTwoPads;
			listener.showBackground(SettingsStore.getGroupBFundo());
			host.getKitButton().setCurrentTileIndex(SettingsStore.getGroupBKit()-1);
			break;
		case 3:
			host.getTrack3Button().setCurrentTileIndex(5);
			trackPads = trackThreePads;
			listener.showBackground(SettingsStore.getGroupCFundo());
			host.getKitButton().setCurrentTileIndex(SettingsStore.getGroupCKit()-1);
			break;
		}

		// currentTrack already equals n here, so setPadActive and setPadInactive pass their track
		// check. If n is outside 1 to 3, trackPads stays null and no pad is refreshed.
		for (int i = 0; i < 15; i++) {
			if (trackPads != null) {
				trackPads.get(i).updateTile(false);
				if (trackPads.get(i).isPlaying()) {
					setPadActive(currentTrack, i);
				} else {
					setPadInactive(currentTrack, i);
				}
			}
		}		
	}

	/**
	 * A playing pad is stopped and recorded as state 3. Otherwise the press goes through
	 * triggerPad, where the listener may still claim it.
	 */
	public void togglePad(int id) {
		LoopPad pad = null;
		switch(currentTrack) {
		case 1:
			pad = trackOnePads.get(id);
			break;
		case 2:
			pad = trackTwoPads.get(id);
			break;
		case 3:
			pad = trackThreePads.get(id);
			break;
		}

		if(pad != null){
			if (pad.isPlaying()) {
				pad.stop();
				listener.recordEvent(currentTrack, id, 3);
			} else {
				triggerPad(id);
			}
		}

	}

	public void setPadActive(int trackNum, int padNum) {

		if (trackNum == currentTrack) {
			host.getPads().get(padNum).getOverlay().setVisible(true);
		}
	}

	public void setPadInactive(int trackNum, int padNum) {

		// Only pads with an overlay (the first column) have one to hide.
		if (trackNum == currentTrack && host.getPads().get(padNum).hasOverlay() == true) {
			host.getPads().get(padNum).getOverlay().setVisible(false);
		}
	}

	/**
	 * The background index wraps within 0 to 11. Example: 11 plus 1 gives 12, which is above 11,
	 * so the index stores 0.
	 */
	public void cycleBackground() {
		switch(currentTrack) {
		case 1:
			int pad = SettingsStore.getGroupAFundo()+1;
			SettingsStore.setGroupAFundo(pad>11?0:pad);	
			listener.showBackground(SettingsStore.getGroupAFundo());
			break;
		case 2:
			int pad2 = SettingsStore.getGroupBFundo()+1;
			SettingsStore.setGroupBFundo(pad2>11?0:pad2);
			listener.showBackground(SettingsStore.getGroupBFundo());
			break;
		case 3:
			int pad3 = SettingsStore.getGroupCFundo()+1;
			SettingsStore.setGroupCFundo(pad3>11?0:pad3);
			listener.showBackground(SettingsStore.getGroupCFundo());
			break;
		}	
	}

	/**
	 * For each pad on every track, a pressed pad is cancelled (state 2) before a playing pad is
	 * stopped (state 3), and each action is recorded with its own track number.
	 */
	public void stopAllPads() {
		for(int i = 0; i < 15; i++) {
			LoopPad padOne = trackOnePads.get(i);

			if (padOne.isPressed()) {
				padOne.togglePlayback(false);
				listener.recordEvent(1, i, 2);
			}

			if (padOne.isPlaying()) {
				padOne.stop();
				listener.recordEvent(1, i, 3);
			}

			LoopPad padTwo = trackTwoPads.get(i);

			if (padTwo.isPressed()) {
				padTwo.togglePlayback(false);
				listener.recordEvent(2, i, 2);
			}

			if (padTwo.isPlaying()) {
				padTwo.stop();
				listener.recordEvent(2, i, 3);
			}

			LoopPad padThree = trackThreePads.get(i);

			if (padThree.isPressed()) {
				padThree.togglePlayback(false);
				listener.recordEvent(3, i, 2);
			}

			if (padThree.isPlaying()) {
				padThree.stop();
				listener.recordEvent(3, i, 3);
			}
		}		
	}

	/**
	 * The event is recorded before it is applied. States 1, 2 and 3 map to play,
	 * togglePlayback(false) and stop, and any other state is recorded with no pad action.
	 */
	public void setPadState(int trackNum, int padNum, int state) {
		listener.recordEvent(trackNum, padNum, state);
		
		LoopPad pad = null;
		switch (trackNum) {
		case 1:
			pad = trackOnePads.get(padNum);
			break;
		case 2:
			pad = trackTwoPads.get(padNum);
			break;
		case 3:
			pad = trackThreePads.get(padNum);
			break;
		}

		if (pad != null){
			switch (state) {
			case 1:
				pad.play(false);
				break;
			case 2:
				pad.togglePlayback(false);
				break;
			case 3:
				pad.stop();
				break;				
			}
		}		
	}
	
	/**
	 * Any exception, including from a null intro sound, leaves introStopped false, so the next
	 * reload plays the intro again.
	 */
	public void stopIntro(){
		try {
			this.currentSound.stop();
			this.introStopped = true;
		} catch (Exception e) {

		}
	}

	/**
	 * The column layout is the same in every track: pads 0, 5 and 10 use mode 0 with a picked
	 * loop delay, pads 4, 9 and 14 use mode 2 with a file path from the preferences, and the rest use
	 * mode 1.
	 */
	public void loadTrackOne(int i) {

		// i is the kit number and is passed to loadPad as its track argument. Column pads 0, 5 and
		// 10 get their delay from pickLoopDelay, and the other pads pass 0.
		loadPad(trackOnePads, 0, 0, i, pickLoopDelay(i, 0), "");
		loadPad(trackOnePads, 1, 1, i, 0, "");
		loadPad(trackOnePads, 2, 1, i, 0, "");		
		loadPad(trackOnePads, 3, 1, i, 0, "");
		loadPad(trackOnePads, 4, 2, i, 0, SettingsStore.getPadFile(i, 4));

		loadPad(trackOnePads, 5, 0, i, pickLoopDelay(i, 5), "");
		loadPad(trackOnePads, 6, 1, i, 0, "");
		loadPad(trackOnePads, 7, 1, i, 0, "");
		loadPad(trackOnePads, 8, 1, i, 0, "");
		loadPad(trackOnePads, 9, 2, i, 0, SettingsStore.getPadFile(i, 9));

		loadPad(trackOnePads, 10,0, i, pickLoopDelay(i, 10), "");
		loadPad(trackOnePads, 11,1, i, 0, "");
		loadPad(trackOnePads, 12,1, i, 0, "");
		loadPad(trackOnePads, 13,1, i, 0, "");
		loadPad(trackOnePads, 14,2, i, 0, SettingsStore.getPadFile(i, 14));
	}

	/**
	 * Applies the same column layout as loadTrackOne to trackTwoPads.
	 */
	public void loadTrackTwo(int i) {

		loadPad(trackTwoPads, 0, 0, i, pickLoopDelay(i, 0), "");
		loadPad(trackTwoPads, 1, 1, i, 0, "");
		loadPad(trackTwoPads, 2, 1, i, 0, "");		
		loadPad(trackTwoPads, 3, 1, i, 0, "");
		loadPad(trackTwoPads, 4, 2, i, 0, SettingsStore.getPadFile(i, 4));

		loadPad(trackTwoPads, 5, 0, i, pickLoopDelay(i, 5), "");
		loadPad(trackTwoPads, 6, 1, i, 0, "");
		loadPad(trackTwoPads, 7, 1, i, 0, "");
		loadPad(trackTwoPads, 8, 1, i, 0, "");
		loadPad(trackTwoPads, 9, 2, i, 0, SettingsStore.getPadFile(i, 9));

		loadPad(trackTwoPads, 10,0, i, pickLoopDelay(i, 10), "");
		loadPad(trackTwoPads, 11,1, i, 0, "");
		loadPad(trackTwoPads, 12,1, i, 0, "");
		loadPad(trackTwoPads, 13,1, i, 0, "");
		loadPad(trackTwoPads, 14,2, i, 0, SettingsStore.getPadFile(i, 14));
	}

	/**
	 * Applies the same column layout as loadTrackOne to trackThreePads.
	 */
	public void loadTrackThree(int i) {

		loadPad(trackThreePads, 0, 0, i, pickLoopDelay(i, 0), "");
		loadPad(trackThreePads, 1, 1, i, 0, "");
		loadPad(trackThreePads, 2, 1, i, 0, "");		
		loadPad(trackThreePads, 3, 1, i, 0, "");
		loadPad(trackThreePads, 4, 2, i, 0, SettingsStore.getPadFile(i, 4));

		loadPad(trackThreePads, 5, 0, i, pickLoopDelay(i, 5), "");
		loadPad(trackThreePads, 6, 1, i, 0, "");
		loadPad(trackThreePads, 7, 1, i, 0, "");
		loadPad(trackThreePads, 8, 1, i, 0, "");
		loadPad(trackThreePads, 9, 2, i, 0, SettingsStore.getPadFile(i, 9));

		loadPad(trackThreePads, 10,0, i, pickLoopDelay(i, 10), "");
		loadPad(trackThreePads, 11,1, i, 0, "");
		loadPad(trackThreePads, 12,1, i, 0, "");
		loadPad(trackThreePads, 13,1, i, 0, "");
		loadPad(trackThreePads, 14,2, i, 0, SettingsStore.getPadFile(i, 14));
	}

	private void loadPad(List<LoopPad> pads, int pad, int mode, int track, int vel, String filePath) {

		if (soundPool != null) {

			Sound sound = null;
			String padFile = "";
			// The parameter named track holds the kit. Kit 7 takes its file name from the user
			// settings; other kits build it, so kit 3 pad 12 gives "K312.ogg".
			if (track == 7) {
				padFile = SettingsStore.getUserPadFile(pad);
			} else {
				padFile = "K" + track + pad + ".ogg";
			}

			try {
				// The pad's old sample is released before it is replaced. Exceptions are ignored,
				// so a pad that has no sample yet still loads.
				Sound previousSound = pads.get(pad).getSoundData();
				if (previousSound != null) {
					previousSound.release();
				}
			} catch (Exception e) {

			}		

			final Semaphore sem = new Semaphore(0);
			SoundQueuePlayer player = new SoundQueuePlayer(soundPool.getSoundPool()) {
				@Override
				public void onPlayed(SoundPool pool, int sampleId, int streamId) {
					sem.release();
				}
			};
			try {
				// A non-empty filePath, used by pads 4, 9 and 14, loads from that path instead of
				// from the app's assets.
				if (filePath.equals("")) {
					sound = SoundFactory.createSoundFromAsset(soundPool, context, padFile);									
				} else {
					sound = SoundFactory.createSoundFromPath(soundPool, filePath);
				}

				// Queues the new sample for playback and then waits up to 2 seconds for the played
				// callback, so each pad is ready before the next load starts. A timeout or an
				// IOException does not stop the loop; after an IOException, sound may still be
				// null when it is passed to setSource.
				player.enqueue(sound.getSoundID());

				try {
					sem.tryAcquire(2000, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}					
			} catch (IOException e) {

			}
			
			// The order matters: the sample is set before the mode, and the pad is made exclusive; it
			// is marked timed exactly when vel is above zero.
			pads.get(pad).setSource(soundPool, sound, vel);

			pads.get(pad).setMode(mode);
			pads.get(pad).setExclusive(true);

			// Only pads 0, 5 and 10 can receive a nonzero vel from pickLoopDelay, so only they can
			// become timed.
			pads.get(pad).setLooping(vel>0?true:false);
		}
	}

	/**
	 * Returns a nonzero delay only for pads 0, 5 and 10 on kits 1 to 6, so loadPad marks only
	 * those pads as looping.
	 */
	private int pickLoopDelay(int kit, int pad) {

		int loopDelay = 0;
		int localKit = kit;
		int localPad = pad;

		if (kit == 7) {
			String padFile = SettingsStore.getUserPadFile(pad);
			// User pad files are read as "K" + kit + pad + ".ogg": character 1 is the kit
			// digit and the pad number starts at character 2. A length of 7 means a one-digit pad,
			// e.g. "K45.ogg" gives kit 4, pad 5; otherwise two digits, e.g. "K410.ogg" gives pad
			// 10.
			localKit = Integer.parseInt(String.valueOf(padFile.charAt(1)));

			if (padFile.length() == 7 ) {
				localPad = Integer.parseInt(String.valueOf(padFile.charAt(2)));
			} else {
				String padNum = "";
				padNum = padNum + String.valueOf(padFile.charAt(2)) + String.valueOf(padFile.charAt(3));
				localPad = Integer.parseInt(padNum);
			}
		}

		// Kits 1, 2, 3 and 6 give 5333 to each of the three column pads. Kit 4 gives pad 0 the
		// value 10666 (twice 5333) and gives pads 5 and 10 the value 2666. Kit 5 swaps this,
		// giving pad 0 the value 2666 and pads 5 and 10 the value 5333.
		switch (localKit) {
		case 1:
			switch (localPad) {
			case 0:
			case 5:
			case 10:
				loopDelay = 5333;
				break;			
			}
			break;
		case 2:
			switch (localPad) {
			case 0:
			case 5:
			case 10:
				loopDelay = 5333;
				break;			
			}
			break;
		case 3:
			switch (localPad) {
			case 0:
			case 5:
			case 10:
				loopDelay = 5333;
				break;			
			}
			break;
		case 4:
			switch (localPad) {
			case 0:
				loopDelay = 10666;
				break;
			case 5:
			case 10:
				loopDelay = 2666;
				break;			
			}
			break;
		case 5:
			switch (localPad) {
			case 0:
				loopDelay = 2666;
				break;
			case 5:
			case 10:
				loopDelay = 5333;
				break;			
			}
			break;
		case 6:
			switch (localPad) {
			case 0:
			case 5:
			case 10:
				loopDelay = 5333;
				break;			
			}
			break;
		// Any other kit value, including a kit digit parsed from a user file that is outside 1 to
		// 6, gives 0, and the pad is then not looped.
		default:
			loopDelay = 0;
			break;
		}		

		return loopDelay;

	}

	/**
	 * Returns 1, 2 or 3 as last set by the constructor or by selectTrack.
	 */
	public int getCurrentTrack() {
		return currentTrack;
	}

	public ValueHistory getStateOne() {
		return stateOne;
	}

	public ValueHistory getStateTwo() {
		return stateTwo;
	}

	public ValueHistory getStateThree() {
		return stateThree;
	}

}
