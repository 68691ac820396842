/*
 * Drives the pad screen through its sprites: pressing and looping the 15 pads, switching track
 * groups, picking kits and backgrounds, filling the user kit's slots, recording voice samples and
 * asking for recording permission. Results are read from several places: SettingsStore, the sound
 * data returned by loopPad(track, index), sprite tile indexes, and Robolectric shadows. Where
 * sounds load in the background, the tests wait with await on a condition instead of a fixed
 * delay.
 */
package br.com.dalvelio.hiphopbeatz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import org.anddev.andengine.audio.sound.SoundManager;

public class PadScreenTest extends AppTestCase {

	/**
	 * Picks a kit by its position in the kit dialog. It then waits until the sound object of track
	 * 1's pad 14 is replaced, so callers see the new kit loaded; position 3 becomes kit 4, as the
	 * kits test shows.
	 */
	private void pickKit(int item) {
		tap(panel().getKitButton());
		ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
		Object last = loopPad(1, 14).getSoundData();
		list.performItemClick(list.getChildAt(item), item, item);
		await(() -> loopPad(1, 14).getSoundData() != last);
	}

	/** Menu, user kit, one of the 15 user-kit slots. */
	private void chooseUserSlot(int slot) {
		tap(panel().getConfigButton());
		activity.findViewById(R.id.btnUser).performClick();
		idle(10);
		UserPresetActivity preset = startNext(activity, UserPresetActivity.class);
		// The slot buttons are the ids pad0 to pad14, looked up by name. A click picks the slot
		// and closes the preset screen.
		preset.findViewById(ReflectionHelpers.getStaticField(R.id.class, "pad" + slot)).performClick();
		assertTrue(preset.isFinishing());
	}

	private static long timerThreads() {
		// java.util.Timer names its threads Timer-N, so this counts the live timers.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	@Test
	public void launch() {
		start();
		// Each of the 15 pads is on the scene and already has a sound loaded for track 3.
		assertEquals(15, panel().getPads().size());
		for (PadButton pad : panel().getPads()) {
			assertTrue(onScene(pad.getButton()));
			assertNotNull(loopPad(3, panel().getPads().indexOf(pad)).getSoundData());
		}
		assertTrue(onScene(panel().getPlayButton()));
		assertEquals(1, pads().getCurrentTrack());
		// The kit button's tile is the kit number minus one, so kit 1 shows tile 0.
		assertEquals(0, tile(panel().getKitButton()));
		// Launch records the run time in the come-back reminder's file and starts a service.
		assertTrue(app().getSharedPreferences(app().getPackageName() + ".checkrecentrun", Context.MODE_PRIVATE).contains("lastRun"));
		assertNotNull(shadowOf(app()).getNextStartedService());
		idle(2500);
		// After 2.5 s the background layout is either dropped or detached from its parent.
		assertTrue(field("fundoLayout") == null || ((android.view.View) field("fundoLayout")).getParent() == null);
	}

	@Test
	public void playPads() {
		start();
		SettingsStore.setVibrate(true);
		PadButton pad = panel().getPads().get(1);
		int plays = padPlays();
		// A press plays once, shows tile 3, and vibrates for 20 ms when vibration is on. Release
		// shows tile 2.
		press(pad.getButton());
		assertEquals(plays + 1, padPlays());
		assertEquals(3, tile(pad.getButton()));
		assertEquals(20, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		release(pad.getButton());
		assertEquals(2, tile(pad.getButton()));
	}

	@Test
	public void loopPadRestartsUntilItsOverlayIsPressed() {
		start();
		PadButton pad = panel().getPads().get(0);
		// A 100 ms loop delay makes the restarts come quickly enough to count.
		ReflectionHelpers.setField(loopPad(1, 0), "loopDelay", 100);
		long timers = timerThreads();
		tap(pad.getButton());
		assertTrue(loopPad(1, 0).isPlaying());
		assertTrue(pad.getOverlay().isVisible());
		int plays = padPlays();
		// Waits for at least three restarts after the first play.
		await(() -> padPlays() > plays + 2);
		// The restarts share one timer thread.
		assertTrue(timerThreads() <= timers + 1);
		// A second tap on the same pad stops the loop and hides its overlay.
		tap(pad.getButton());
		assertFalse(loopPad(1, 0).isPlaying());
		assertFalse(pad.getOverlay().isVisible());
	}

	@Test
	public void newLoopPadStopsTheOtherOfItsMode() {
		start();
		tap(panel().getPads().get(0).getButton());
		// When pad 5 starts its loop, pad 0's loop stops and its overlay hides.
		tap(panel().getPads().get(5).getButton());
		assertFalse(loopPad(1, 0).isPlaying());
		assertTrue(loopPad(1, 5).isPlaying());
		assertFalse(panel().getPads().get(0).getOverlay().isVisible());
	}

	@Test
	public void groups() {
		start();
		tap(panel().getPads().get(0).getButton());
		// Switching to track 2 shows group B's background and kit. Track 1's loop overlay stays
		// hidden until track 1 is chosen again.
		tap(panel().getTrack2Button());
		assertEquals(2, pads().getCurrentTrack());
		assertEquals(0, tile(panel().getTrack1Button()));
		assertEquals(3, tile(panel().getTrack2Button()));
		assertEquals(SettingsStore.getGroupBFundo(), tile(panel().getBackground()));
		assertEquals(SettingsStore.getGroupBKit() - 1, tile(panel().getKitButton()));
		assertFalse(panel().getPads().get(0).getOverlay().isVisible());
		tap(panel().getTrack1Button());
		assertTrue(panel().getPads().get(0).getOverlay().isVisible());
	}

	@Test
	public void kits() {
		start();
		Object before = loopPad(1, 3).getSoundData();
		// List position 3 is kit 4. The choice is saved under the groupakit key, and the kit's
		// sounds replace the old ones.
		pickKit(3);
		assertEquals(4, SettingsStore.getGroupAKit());
		assertEquals(3, tile(panel().getKitButton()));
		assertNotEquals(before, loopPad(1, 3).getSoundData());
		assertEquals(4, app().getSharedPreferences(app().getPackageName(), Context.MODE_PRIVATE).getInt("com.example.hiphopbeatz.groupakit", 0));
	}

	@Test
	public void backgrounds() {
		start();
		int first = SettingsStore.getGroupAFundo();
		// Pressing the background area lights its button with tile 1. Release turns it off again
		// and steps group A's background forward by one.
		press(panel().getBackgroundTouchArea());
		assertEquals(1, tile(panel().getBackgroundButton()));
		release(panel().getBackgroundTouchArea());
		assertEquals(0, tile(panel().getBackgroundButton()));
		assertEquals(first + 1, SettingsStore.getGroupAFundo());
		assertEquals(first + 1, tile(panel().getBackground()));
		// Eleven more taps, twelve in all, bring the background back to where it started, so the
		// value wraps.
		for (int i = 0; i < 11; i++) tap(panel().getBackgroundTouchArea());
		assertEquals(first, SettingsStore.getGroupAFundo());
	}

	@Test
	public void userKitPadsTakeTheLoopLengthOfTheirSample() {
		start();
		pickKit(3);
		// With kit 4 on, user slot 0 takes the file of the pad tapped next.
		chooseUserSlot(0);
		tap(panel().getPads().get(5).getButton());
		assertEquals("K45.ogg", SettingsStore.getUserPadFile(0));
		// List position 6 is kit 7, the user kit. Its pad 0 then loops every 2666 ms, a length
		// taken from the sample in slot 0.
		pickKit(6);
		assertEquals(2666, (int) ReflectionHelpers.<Integer>getField(loopPad(1, 0), "loopDelay"));
		// For kit 7, getPadFile reads the user slots, and slot 4 stays empty until it is set.
		assertEquals("", SettingsStore.getPadFile(7, 4));
		SettingsStore.setUserPadFile(4, "/chosen/file.wav");
		assertEquals("/chosen/file.wav", SettingsStore.getPadFile(7, 4));
	}

	@Test
	public void userKit() {
		start();
		chooseUserSlot(1);
		// While a slot is being chosen, pad 12 blinks, so its tile differs half a second later.
		idle(600);
		int lit = tile(panel().getPads().get(12).getButton());
		idle(500);
		assertNotEquals(lit, tile(panel().getPads().get(12).getButton()));
		// Tapping a pad fills slot 1 and ends the choice: no group is selected, and pad 12 is back
		// at tile 2.
		tap(panel().getPads().get(7).getButton());
		assertEquals("K17.ogg", SettingsStore.getUserPadFile(1));
		assertEquals(-1, activity.getSelectedGroup());
		assertEquals(2, tile(panel().getPads().get(12).getButton()));
		chooseUserSlot(2);
		tap(panel().getPads().get(0).getButton());
		assertEquals(-1, activity.getSelectedGroup());
		assertEquals("K612.ogg", SettingsStore.getUserPadFile(2));
	}

	@Test
	public void voicePads() throws Exception {
		grantStorage();
		shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// The fake microphone fills each read with a byte pattern and sleeps, pacing reads at
		// 88,200 bytes a second; for example, 8,820 bytes take 100 ms. An interrupt ends the read
		// with 0 bytes.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				for (int i = offset; i < offset + size; i++) data[i] = (byte) (i * 7);
				try {
					Thread.sleep(size * 1000L / 88200);
				} catch (InterruptedException e) {
					return 0;
				}
				return size;
			}
		});
		start();
		// The voice area turns voice mode on, and tapping pad 4 then opens the record screen for
		// that pad.
		tap(panel().getVoiceTouchArea());
		assertTrue(activity.isVoiceMode());
		assertEquals(1, tile(panel().getVoiceButton()));
		tap(panel().getPads().get(4).getButton());
		recordVoice(true);
		// The take is saved under the storage root as a WAV file for kit 1 pad 4. That path is
		// stored as the pad's file and played through the sound pool.
		File wav = new File(StoragePaths.getStorageRoot(), "HipHopBeatz/User/K1_4.wav");
		assertEquals(wav.getPath(), SettingsStore.getPadFile(1, 4));
		ShadowSoundPool pool = shadowOf(ReflectionHelpers.<SoundManager>getField(pads(), "soundPool").getSoundPool());
		await(() -> pool.wasPathPlayed(wav.getPath()));
		byte[] head = new byte[4];
		try (FileInputStream in = new FileInputStream(wav)) {
			in.read(head);
		}
		// The file starts with a RIFF header and is longer than a canonical 44-byte WAV header, so
		// it holds samples.
		assertEquals("RIFF", new String(head, "US-ASCII"));
		assertTrue(wav.length() > 44);
		Object recorded = loopPad(1, 4).getSoundData();
		tap(panel().getPads().get(4).getButton());
		// The default button clears the pad's stored file, and the kit's own sound is loaded back.
		recordVoice(false);
		assertEquals("", SettingsStore.getPadFile(1, 4));
		await(() -> loopPad(1, 4).getSoundData() != recorded);
		// A further pad tap leaves voice mode and turns the voice button off.
		tap(panel().getPads().get(1).getButton());
		assertFalse(activity.isVoiceMode());
		assertEquals(0, tile(panel().getVoiceButton()));
	}

	/** On the voice screen: records a take, or gives the kit's own sample back. */
	private void recordVoice(boolean take) throws Exception {
		// Builds the voice screen from the intent the pad activity last started.
		ActivityController<RecordVoiceActivity> voice = Robolectric.buildActivity(RecordVoiceActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup();
		if (take) {
			View record = voice.get().findViewById(R.id.buttonRecord);
			// Sends two downs 300 ms apart: the first starts recording, the second stops and saves
			// it, and the screen then finishes.
			record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			Thread.sleep(300);
			record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		} else {
			voice.get().findViewById(R.id.buttonDefault).performClick();
		}
		assertTrue(voice.get().isFinishing());
		// Takes the voice screen through the rest of its life cycle.
		voice.pause().stop().destroy();
	}

	@Test
	public void permissions() {
		start();
		// Accepts the dialog that is shown at start.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
		// Without storage permission, the record button asks for permissions instead of recording.
		tap(panel().getRecordButton());
		assertFalse(player().isRecording());
		String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		// A denial under request code 1111 keeps recording off. Once storage is granted, a granted
		// result starts recording.
		activity.onRequestPermissionsResult(1111, asked, new int[] { PackageManager.PERMISSION_DENIED });
		assertFalse(player().isRecording());
		grantStorage();
		activity.onRequestPermissionsResult(1111, asked, new int[] { PackageManager.PERMISSION_GRANTED });
		assertTrue(player().isRecording());
	}
}
