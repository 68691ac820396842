/*
 * Records a session of pad sounds through native code that is given a temporary .wav path and a
 * final .mp3 path, and then tidies up after it. startRecording loads the native libraries once per
 * process, checks free space, builds the paths and folders, initializes FMOD and the native
 * recorder, fills the 45 sound slots and starts. playSound is then called for each pad hit. The
 * session ends with finishRecording, which deletes the .wav, registers the .mp3 with the media
 * scanner and reports whether it exists, or with cancelRecording. The context, both paths and the
 * recording flag are set by startRecording and read by the later calls.
 */
package br.com.dalvelio.hiphopbeatz;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.widget.Toast;

import java.io.File;

import org.fmod.FMOD;

public class Mp3Generator {

	/**
	 * Kept from startRecording for resources and for the media scan in finishRecording.
	 */
	private Context context;
	/**
	 * Fixed per app name, so each session writes to, and later deletes, the same temporary file.
	 */
	private String wavPath;
	/**
	 * Null until a startRecording call gets past the space check.
	 */
	private String mp3Path;
	/**
	 * True from just before the native calls in startRecording until finish or cancel; it lets
	 * cancelRecording run the native cancel and FMOD.close at most once per session.
	 */
	private boolean recording = false;
	/**
	 * Static so the three libraries are loaded once per process, whichever instance starts first.
	 */
	private static boolean libsLoaded = false;

	public Mp3Generator() {

	}

	private native void mp3GeneratorInit(String wavPath, String mp3Path, String name);

	/**
	 * id is a slot from 0 to 44, filled by loadSounds and played by the same number in playSound;
	 * filename is either an asset URL or a stored value passed as it stands.
	 */
	private native void mp3GeneratorLoadSound(int id, String filename);

	private native void mp3GeneratorSoundPlay(int id);

	/**
	 * The three stop calls split the slots by position in groups of five, and playSound picks
	 * orange, green or blue from the id.
	 */
	private native void mp3GeneratorStopOrange();

	private native void mp3GeneratorStopGreen();

	private native void mp3GeneratorStopBlue();

	private native void mp3GeneratorStart();

	private native void mp3GeneratorFinish();

	private native void mp3GeneratorCancel();

	/**
	 * When space is short it shows a toast and returns false before any path is set or any
	 * recording call reaches native code; otherwise it starts a session and returns true. length
	 * only feeds the space estimate.
	 */
	public boolean startRecording(Context c, String song_name, long length) {

		context = c;

		if (!libsLoaded) {
			// fmod comes before mp3generator, which calls into it.
			System.loadLibrary("fmod");
			System.loadLibrary("mp3generator");
			System.loadLibrary("mp3lame");
			libsLoaded = true;
		}

		StatFs stats = new StatFs(new StoragePaths(context).getRootDir().getPath());
		// This is the space available to the app (block size times available blocks).
		// The cast to long keeps the product from overflowing int on large volumes.
		long bytesAvailable = (long) stats.getBlockSize() * stats.getAvailableBlocks();
		long kbAvailable = bytesAvailable / 1024;
		// Needs the space to be at least 20% of length, taken in the same KB unit as kbAvailable.
		// For example, length 10240 gives 2048 KB, and the toast shows round(2048 / 1024) = 2.
		float kbNeeded = (length * 0.2f);
		// The long is widened to float for the comparison, so exact equality passes: length 5000
		// needs 1000.0 KB, and 1000 KB available is enough.
		if (kbNeeded > kbAvailable) {
			// Posted to the main looper so the toast is shown on the UI thread whatever thread
			// calls this; the message gets the need in MB, rounded.
			new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(c, String.format(c.getResources().getString(R.string.record_insufficient_space), Math.round(kbNeeded / 1024)), Toast.LENGTH_LONG).show());
			return false;
		}

		// With app name "App" and song "Demo", the paths below become <root>/tmp/App.wav and
		// <root>/Music/App/App - Demo.mp3; song_name goes in unchanged.
		String name = context.getResources().getString(R.string.app_name);
		wavPath = new StoragePaths(context).getRootDir().getPath() + File.separator + "tmp" + File.separator + name + ".wav";
		mp3Path = new StoragePaths(context).getRootDir().getPath() + File.separator + "Music" + File.separator + name + File.separator + name + " - " + song_name + ".mp3";

		File tmpDir = new File(new StoragePaths(context).getRootDir().getPath() + File.separator + "tmp" + File.separator);
		File dir = new File(new StoragePaths(context).getRootDir().getPath() + File.separator + "Music" + File.separator + name + File.separator);
		// Both folders must exist before anything is written there; mkdirs also makes missing
		// parents and just returns false when a folder is already there.
		tmpDir.mkdirs();
		dir.mkdirs();

		// Set before the native calls, so a cancel from here on runs the native cancel and
		// FMOD.close.
		recording = true;
		// The order is FMOD setup, then recorder init with the paths, then all 45 slots, then
		// start.
		FMOD.init(context);

		mp3GeneratorInit(wavPath, mp3Path, name);
		loadSounds();
		mp3GeneratorStart();
		return true;
	}

	/**
	 * Fills slots 0–14, 15–29 and 30–44 from groups A, B and C, each slot being the group base
	 * plus a pad number 0–14. A kit other than 7 takes asset sfx/K<kit><pad>.ogg, except pads 4, 9
	 * and 14, where a non-empty SettingsStore.getPadFile(kit, pad) is used instead. Kit 7 takes
	 * the user pad files 0–14 whichever group it is in, so two groups on kit 7 load the same
	 * sounds.
	 */
	private void loadSounds() {
		
		int groupAKit = SettingsStore.getGroupAKit();
		int groupBKit = SettingsStore.getGroupBKit();
		int groupCKit = SettingsStore.getGroupCKit();

		// kit 7 takes every pad's file from the settings
		if (groupAKit != 7) {
			// Example: kit 3 gives K30.ogg here and K310.ogg for pad 10, since the pad number is
			// simply appended.
			mp3GeneratorLoadSound(0, "file:///android_asset/sfx/K" + groupAKit + "0.ogg");
			mp3GeneratorLoadSound(1, "file:///android_asset/sfx/K" + groupAKit + "1.ogg");
			mp3GeneratorLoadSound(2, "file:///android_asset/sfx/K" + groupAKit + "2.ogg");
			mp3GeneratorLoadSound(3, "file:///android_asset/sfx/K" + groupAKit + "3.ogg");
			// Only an empty string means no override; a stored value is passed as it stands, with
			// no asset prefix.
			String file4 = SettingsStore.getPadFile(groupAKit, 4);
			if (file4.equals("")) {
				mp3GeneratorLoadSound(4, "file:///android_asset/sfx/K" + groupAKit + "4.ogg");
			} else {
				mp3GeneratorLoadSound(4, file4);
			}
			mp3GeneratorLoadSound(5, "file:///android_asset/sfx/K" + groupAKit + "5.ogg");
			mp3GeneratorLoadSound(6, "file:///android_asset/sfx/K" + groupAKit + "6.ogg");
			mp3GeneratorLoadSound(7, "file:///android_asset/sfx/K" + groupAKit + "7.ogg");
			mp3GeneratorLoadSound(8, "file:///android_asset/sfx/K" + groupAKit + "8.ogg");
			String file9 = SettingsStore.getPadFile(groupAKit, 9);
			if (file9.equals("")) {
				mp3GeneratorLoadSound(9, "file:///android_asset/sfx/K" + groupAKit + "9.ogg");
			} else {
				mp3GeneratorLoadSound(9, file9);
			}
			mp3GeneratorLoadSound(10, "file:///android_asset/sfx/K" + groupAKit + "10.ogg");
			mp3GeneratorLoadSound(11, "file:///android_asset/sfx/K" + groupAKit + "11.ogg");
			mp3GeneratorLoadSound(12, "file:///android_asset/sfx/K" + groupAKit + "12.ogg");
			mp3GeneratorLoadSound(13, "file:///android_asset/sfx/K" + groupAKit + "13.ogg");
			String file14 = SettingsStore.getPadFile(groupAKit, 14);
			if (file14.equals("")) {
				mp3GeneratorLoadSound(14, "file:///android_asset/sfx/K" + groupAKit + "14.ogg");
			} else {
				mp3GeneratorLoadSound(14, file14);
			}

		} else {
			// Each user pad name is taken relative to the asset sfx folder.
			mp3GeneratorLoadSound(0, "file:///android_asset/sfx/" + SettingsStore.getUserPadFile(0));
			mp3GeneratorLoadSound(1, "file:///android_asset/sfx/" + SettingsStore.getUserPadFile(1));
			mp3GeneratorLoadSound(2, "file:///android_asset/sfx/" + SettingsStore.getUserPadFile(2));
			mp3GeneratorLoadSound(3, "file:///android_asset/sfx/" + SettingsStore.getUserPadFile(3));
			
			String file4 = SettingsStore.getUserPadFile(4);
			// A name starting with "K" is treated as a bundled asset and gets the prefix; anything
			// else is passed as stored. charAt(0) needs the stored name to be non-empty, or it
			// throws.
			if (String.valueOf(file4.charAt(0)).equals("K")) {
				mp3GeneratorLoadSound(4, "file:///android_asset/sfx/" + file4);
			} else {
				mp3GeneratorLoadSound(4, file4);
			}
			
			mp3GeneratorLoadSound(5, "file:///android_asset/sfx/" + SettingsStore.getUserPadFile(5));
			mp3GeneratorLoadSound(6, "file:///android_asset/sfx/" + SettingsStore.getUserPadFile(6));
			mp3GeneratorLoadSound(7, "file:///android_asset/sfx/" + SettingsStore.getUserPadFile(7));
			mp3GeneratorLoadSound(8, "file:///android_asset/sfx/" + SettingsStore.getUserPadFile(8));
			
			String file9 = SettingsStore.getUserPadFile(9);
			if (String.valueOf(file9.charAt(0)).equals("K")) {
				mp3GeneratorLoadSound(9, "file:///android_asset/sfx/" + file9);
			} else {
				mp3GeneratorLoadSound(9, file9);
			}
			
			mp3GeneratorLoadSound(10, "file:///android_asset/sfx/" + SettingsStore.getUserPadFile(10));
			mp3GeneratorLoadSound(11, "file:///android_asset/sfx/" + SettingsStore.getUserPadFile(11));
			mp3GeneratorLoadSound(12, "file:///android_asset/sfx/" + SettingsStore.getUserPadFile(12));
			mp3GeneratorLoadSound(13, "file:///android_asset/sfx/" + SettingsStore.getUserPadFile(13));
			
			String file14 = SettingsStore.getUserPadFile(14);
			if (String.valueOf(file14.charAt(0)).equals("K")) {
				mp3GeneratorLoadSound(14, "file:///android_asset/sfx/" + file14);
			} else {
				mp3GeneratorLoadSound(14, file14);
			}
		}

		// Same pattern as group A with ids shifted by 15, so pad 4 goes to slot 19.
		if (groupBKit != 7) {
			mp3GeneratorLoadSound(15, "file:///android_asset/sfx/K" + groupBKit + "0.ogg");
			mp3GeneratorLoadSound(16, "file:///android_asset/sfx/K" + groupBKit + "1.ogg");
			mp3GeneratorLoadSound(17, "file:///android_asset/sfx/K" + groupBKit + "2.ogg");
			mp3GeneratorLoadSound(18, "file:///android_asset/sfx/K" + groupBKit + "3.ogg");
			String file4 = SettingsStore.getPadFile(groupBKit, 4);
			if (file4.equals("")) {
				mp3GeneratorLoadSound(19, "file:///android_asset/sfx/K" + groupBKit + "4.ogg");
			} else {
				mp3GeneratorLoadSound(19, file4);
			}
			mp3GeneratorLoadSound(20, "file:///android_asset/sfx/K" + groupBKit + "5.ogg");
			mp3GeneratorLoadSound(21, "file:///android_asset/sfx/K" + groupBKit + "6.ogg");
			mp3GeneratorLoadSound(22, "file:///android_asset/sfx/K" + groupBKit + "7.ogg");
			mp3GeneratorLoadSound(23, "file:///android_asset/sfx/K" + groupBKit + "8.ogg");
			String file9 = SettingsStore.getPadFile(groupBKit, 9);
			if (file9.equals("")) {
				mp3GeneratorLoadSound(24, "file:///android_asset/sfx/K" + groupBKit + "9.ogg");
			} else {
				mp3GeneratorLoadSound(24, file9);
			}
			mp3GeneratorLoadSound(25, "file:///android_asset/sfx/K" + groupBKit + "10.ogg");
			mp3GeneratorLoadSound(26, "file:///android_asset/sfx/K" + groupBKit + "11.ogg");
			mp3GeneratorLoadSound(27, "file:///android_asset/sfx/K" + groupBKit + "12.ogg");
			mp3GeneratorLoadSound(28, "file:///android_asset/sfx/K" + groupBKit + "13.ogg");
			String file14 = SettingsStore.getPadFile(groupBKit, 14);
			if (file14.equals("")) {
				mp3GeneratorLoadSound(29, "file:///android_asset/sfx/K" + groupBKit + "14.ogg");
			} else {
				mp3GeneratorLoadSound(29, file14);
			}

		} else {
			// Reads user pads 0–14 again, the same ones group A uses on kit 7.
			mp3GeneratorLoadSound(15, "file:///android_asset/sfx/" + SettingsStore.getUserPadFile(0));
			mp3GeneratorLoadSound(16, "file:///android_asset/sfx/" + SettingsStore.getUserPadFile(1));
			mp3GeneratorLoadSound(17, "file:///android_asset/sfx/" + SettingsStore.getUserPadFile(2));
			mp3GeneratorLoadSound(18, "file:///android_asset/sfx/" + SettingsStore.getUserPadFile(3));
			
			String file4 = SettingsStore.getUserPadFile(4);
			if (String.valueOf(file4.charAt(0)).equals("K")) {
				mp3GeneratorLoadSound(19, "file:///android_asset/sfx/" + file4);
			} else {
				mp3GeneratorLoadSound(19, file4);
			}
			
			mp3GeneratorLoadSound(20, "file:///android_asset/sfx/" + SettingsStore.getUserPadFile(5));
			mp3GeneratorLoadSound(21, "file:///android_asset/sfx/" + SettingsStore.getUserPadFile(6));
			mp3GeneratorLoadSound(22, "file:///android_asset/sfx/" + SettingsStore.getUserPadFile(7));
			mp3GeneratorLoadSound(23, "file:///android_asset/sfx/" + SettingsStore.getUserPadFile(8));
			
			String file9 = SettingsStore.getUserPadFile(9);
			if (String.valueOf(file9.charAt(0)).equals("K")) {
				mp3GeneratorLoadSound(24, "file:///android_asset/sfx/" + file9);
			} else {
				mp3GeneratorLoadSound(24, file9);
			}
			
			mp3GeneratorLoadSound(25, "file:///android_asset/sfx/" + SettingsStore.getUserPadFile(10));
			mp3GeneratorLoadSound(26, "file:///android_asset/sfx/" + SettingsStore.getUserPadFile(11));
			mp3GeneratorLoadSound(27, "file:///android_asset/sfx/" + SettingsStore.getUserPadFile(12));
			mp3GeneratorLoadSound(28, "file:///android_asset/sfx/" + SettingsStore.getUserPadFile(13));
			
			String file14 = SettingsStore.getUserPadFile(14);
			if (String.valueOf(file14.charAt(0)).equals("K")) {
				mp3GeneratorLoadSound(29, "file:///android_asset/sfx/" + file14);
			} else {
				mp3GeneratorLoadSound(29, file14);
			}
		}

		// Ids shifted by 30, so pad 14 goes to slot 44.
		if (groupCKit != 7) {
			mp3GeneratorLoadSound(30, "file:///android_asset/sfx/K" + groupCKit + "0.ogg");
			mp3GeneratorLoadSound(31, "file:///android_asset/sfx/K" + groupCKit + "1.ogg");
			mp3GeneratorLoadSound(32, "file:///android_asset/sfx/K" + groupCKit + "2.ogg");
			mp3GeneratorLoadSound(33, "file:///android_asset/sfx/K" + groupCKit + "3.ogg");
			String file4 = SettingsStore.getPadFile(groupCKit, 4);
			if (file4.equals("")) {
				mp3GeneratorLoadSound(34, "file:///android_asset/sfx/K" + groupCKit + "4.ogg");
			} else {
				mp3GeneratorLoadSound(34, file4);
			}
			mp3GeneratorLoadSound(35, "file:///android_asset/sfx/K" + groupCKit + "5.ogg");
			mp3GeneratorLoadSound(36, "file:///android_asset/sfx/K" + groupCKit + "6.ogg");
			mp3GeneratorLoadSound(37, "file:///android_asset/sfx/K" + groupCKit + "7.ogg");
			mp3GeneratorLoadSound(38, "file:///android_asset/sfx/K" + groupCKit + "8.ogg");
			String file9 = SettingsStore.getPadFile(groupCKit, 9);
			if (file9.equals("")) {
				mp3GeneratorLoadSound(39, "file:///android_asset/sfx/K" + groupCKit + "9.ogg");
			} else {
				mp3GeneratorLoadSound(39, file9);
			}
			mp3GeneratorLoadSound(40, "file:///android_asset/sfx/K" + groupCKit + "10.ogg");
			mp3GeneratorLoadSound(41, "file:///android_asset/sfx/K" + groupCKit + "11.ogg");
			mp3GeneratorLoadSound(42, "file:///android_asset/sfx/K" + groupCKit + "12.ogg");
			mp3GeneratorLoadSound(43, "file:///android_asset/sfx/K" + groupCKit + "13.ogg");
			String file14 = SettingsStore.getPadFile(groupCKit, 14);
			if (file14.equals("")) {
				mp3GeneratorLoadSound(44, "file:///android_asset/sfx/K" + groupCKit + "14.ogg");
			} else {
				mp3GeneratorLoadSound(44, file14);
			}

		} else {
			mp3GeneratorLoadSound(30, "file:///android_asset/sfx/" + SettingsStore.getUserPadFile(0));
			mp3GeneratorLoadSound(31, "file:///android_asset/sfx/" + SettingsStore.getUserPadFile(1));
			mp3GeneratorLoadSound(32, "file:///android_asset/sfx/" + SettingsStore.getUserPadFile(2));
			mp3GeneratorLoadSound(33, "file:///android_asset/sfx/" + SettingsStore.getUserPadFile(3));
			
			String file4 = SettingsStore.getUserPadFile(4);
			if (String.valueOf(file4.charAt(0)).equals("K")) {
				mp3GeneratorLoadSound(34, "file:///android_asset/sfx/" + file4);
			} else {
				mp3GeneratorLoadSound(34, file4);
			}
			
			mp3GeneratorLoadSound(35, "file:///android_asset/sfx/" + SettingsStore.getUserPadFile(5));
			mp3GeneratorLoadSound(36, "file:///android_asset/sfx/" + SettingsStore.getUserPadFile(6));
			mp3GeneratorLoadSound(37, "file:///android_asset/sfx/" + SettingsStore.getUserPadFile(7));
			mp3GeneratorLoadSound(38, "file:///android_asset/sfx/" + SettingsStore.getUserPadFile(8));
			
			String file9 = SettingsStore.getUserPadFile(9);
			if (String.valueOf(file9.charAt(0)).equals("K")) {
				mp3GeneratorLoadSound(39, "file:///android_asset/sfx/" + file9);
			} else {
				mp3GeneratorLoadSound(39, file9);
			}
			
			mp3GeneratorLoadSound(40, "file:///android_asset/sfx/" + SettingsStore.getUserPadFile(10));
			mp3GeneratorLoadSound(41, "file:///android_asset/sfx/" + SettingsStore.getUserPadFile(11));
			mp3GeneratorLoadSound(42, "file:///android_asset/sfx/" + SettingsStore.getUserPadFile(12));
			mp3GeneratorLoadSound(43, "file:///android_asset/sfx/" + SettingsStore.getUserPadFile(13));
			
			String file14 = SettingsStore.getUserPadFile(14);
			if (String.valueOf(file14.charAt(0)).equals("K")) {
				mp3GeneratorLoadSound(44, "file:///android_asset/sfx/" + file14);
			} else {
				mp3GeneratorLoadSound(44, file14);
			}
		}
	}

	/**
	 * Stops one channel, chosen by the id's position in its group of five, then plays the id.
	 * Multiples of 5 (0, 5, …, 40) stop orange, ids that end a group (4, 9, …, 44) stop green, and
	 * everything else, including ids outside 0–44, stops blue. Example: 23 is neither, so blue
	 * stops before slot 23 plays.
	 */
	public void playSound(int soundId) {
		if (soundId == 0 || soundId == 5 || soundId == 10 || soundId == 15 || soundId == 20 || soundId == 25 || soundId == 30 || soundId == 35 || soundId == 40) {
			mp3GeneratorStopOrange();
		} else if (soundId == 4 || soundId == 9 || soundId == 14 || soundId == 19 || soundId == 24 || soundId == 29 || soundId == 34 || soundId == 39 || soundId == 44) {
			mp3GeneratorStopGreen();
		} else {
			mp3GeneratorStopBlue();
		}
		mp3GeneratorSoundPlay(soundId);
	}

	/**
	 * Stops the orange channel on its own, without playing anything.
	 */
	public void stopOrangeChannel() {
		mp3GeneratorStopOrange();
	}

	/**
	 * The flag is cleared before the native calls, so a repeat cancel, or one after
	 * finishRecording, skips them; exceptions from native code or FMOD.close are swallowed. The
	 * temporary file is deleted even when no session is running, and with wavPath still null the
	 * File constructor throws, which is swallowed too.
	 */
	public void cancelRecording() {
		try {
			if (recording) {
				recording = false;
				mp3GeneratorCancel();
				FMOD.close();
			}
		} catch (Exception e) {
		}
		
		try {
			new File(wavPath).delete();
		} catch (Exception e) {
		}
	}

	/**
	 * Clears the flag whatever its state, so a later cancelRecording won't touch native code.
	 * Errors from finish or FMOD.close are swallowed so the scan, the delete and the existence
	 * check still run; the result is just whether a file is at mp3Path.
	 */
	public boolean finishRecording() {
		recording = false;
		try {
			mp3GeneratorFinish();
			FMOD.close();
		} catch (Exception e) {
		}
		// The scan runs in the background with no MIME types and no callback; the return value
		// below doesn't wait for it.
		MediaScannerConnection.scanFile(context, new String[] { mp3Path }, null, null);

		try {
			new File(wavPath).delete();
		} catch (Exception e) {
		}
		File mp3 = new File(mp3Path);
		return mp3.exists();
	}

	/**
	 * Path built by the last startRecording that passed the space check, or null before one.
	 */
	public String getMp3Path() {
		return mp3Path;
	}
}
