/*
 * Drives an MP3 export from the records screen. exportExample fakes the free space with
 * ShadowStatFs, opens the records screen from the play button, presses MP3 on the Example Beat 1
 * row, types a name and confirms. While the export runs, step() feeds the main looper one task at
 * a time. The tests then check the file in Music/HipHopBeatz, the progress dialog, toasts, the
 * share question and the player's playingSequence flag. The success test also parses the MP3
 * frames to check its length and that it carries sound.
 */
package br.com.dalvelio.hiphopbeatz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Job 9: a record exported to MP3 through the records screen. */
public class ExportTest extends AppTestCase {

	private static final File ROOT = StoragePaths.getStorageRoot();
	private static final File MUSIC = new File(ROOT, "Music/HipHopBeatz");

	@Before
	public void clean() {
		// Clears files left by earlier tests so that list(MUSIC) counts only this test's output.
		File[] files = MUSIC.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
	}

	@Test
	public void exportMp3() throws Exception {
		exportExample(1 << 20, "My Beat");
		progress();
		File mp3 = new File(MUSIC, "HipHopBeatz - My Beat.mp3");
		// While the progress dialog is up, no file exists yet under the final name.
		assertFalse(mp3.exists());
		step(() -> shareQuestion() != null);
		assertTrue(mp3 + " missing", mp3.isFile());
		assertEquals(1, list(MUSIC));
		int[] frames = frames(Files.readAllBytes(mp3.toPath()));
		// Each MPEG-1 Layer III frame holds 1152 samples, so 130 frames last 130 × 1152 / 44100 ≈
		// 3.40 s.
		double seconds = frames[0] * 1152 / 44100.0;
		assertTrue("mp3 lasts " + seconds + " s, the record 3 s", seconds > 2.9 && seconds < 4.5);
		// A frame counts as sounding when its side-info length field is nonzero.
		assertTrue("only " + frames[1] + " of " + frames[0] + " frames carry sound", frames[1] > frames[0] / 2);
	}

	@Test
	public void cancelStopsExport() throws InterruptedException {
		exportExample(1 << 20, "Cancelled");
		ProgressDialog progress = progress();
		// Lets half a second of real time pass, so cancelling happens mid-export while the
		// sequence plays.
		long soon = System.currentTimeMillis() + 500;
		step(() -> System.currentTimeMillis() > soon);
		assertTrue(player().playingSequence);
		progress.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		step(() -> !player().playingSequence);
		assertFalse(progress.isShowing());
		// Waits past the 3 s record, so an export that kept going would have written its file by
		// now.
		pause(4000); // past the record's end
		assertEquals(0, list(MUSIC));
		assertEquals(null, shareQuestion());
	}

	@Test
	public void tooLittleSpaceRefused() throws InterruptedException {
		exportExample(100, "Too Big");
		// With 100 blocks of 4 KB, only 400 KB is free. The expected toast is formatted with 1 as
		// its argument.
		String message = app().getString(R.string.record_insufficient_space, 1);
		step(() -> message.equals(ShadowToast.getTextOfLatestToast()));
		step(() -> !player().playingSequence);
		pause(4000);
		assertEquals(0, list(MUSIC));
		assertEquals(null, shareQuestion());
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void failedExportShowsError() throws InterruptedException {
		// The slash makes the target "HipHopBeatz - Beats 1/2.mp3", which lies inside a subfolder
		// that does not exist.
		exportExample(1 << 20, "Beats 1/2"); // names a folder that does not exist
		ProgressDialog progress = progress();
		String message = app().getString(R.string.record_export_error);
		step(() -> message.equals(ShadowToast.getTextOfLatestToast()));
		// After the failure, the panel must show the play button again instead of the stop button.
		step(() -> !progress.isShowing() && onScene(panel().getPlayButton()));
		assertFalse(onScene(panel().getStopButton()));
		assertFalse(player().playingSequence);
		assertEquals(null, shareQuestion());
	}

	/** A 4 GB volume with the given blocks (4 KB) available, the app started, MP3 of the example row, the name typed, Export. */
	private void exportExample(long blocks, String name) {
		grantStorage();
		// The total is 1 << 20 blocks; the available and free counts are both the given value.
		ShadowStatFs.registerStats(ROOT, 1 << 20, (int) blocks, (int) blocks);
		start();
		tap(panel().getPlayButton());
		idle(100);
		RecordActivity records = startNext(activity, RecordActivity.class);
		await(() -> RecordActivity.recordsList != null && RecordActivity.recordsList.getAdapter() != null);
		ListView list = RecordActivity.recordsList;
		View row = null;
		for (int i = 0; i < list.getAdapter().getCount() && row == null; i++) {
			if ("Example Beat 1".equals(list.getAdapter().getItem(i))) {
				// Passing null as convertView builds a fresh row, whose MP3 button is clicked
				// directly.
				row = list.getAdapter().getView(i, null, list);
			}
		}
		assertNotNull("no example row", row);
		row.findViewById(R.id.buttonMp3).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		// The dialog's own view is the name field, pre-filled with the record's name.
		EditText input = (EditText) shadowOf(ask).getView();
		assertEquals("Example Beat 1", input.getText().toString());
		// The expected file name has no surrounding spaces, so the export has to trim the typed
		// name.
		input.setText(" " + name + " ");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(50);
		// Confirming closes the records screen; the export carries on from the pad activity.
		assertTrue(records.isFinishing());
	}

	private ProgressDialog progress() throws InterruptedException {
		step(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		return (ProgressDialog) ShadowDialog.getLatestDialog();
	}

	private static Dialog shareQuestion() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no alert was shown or the latest one is already dismissed.
		if (dialog == null || !dialog.isShowing()) return null;
		TextView text = dialog.findViewById(android.R.id.message);
		// Matching on the message text keeps other alert dialogs from counting as the share
		// question.
		return text != null && app().getString(R.string.record_would_like_share_file).equals(text.getText().toString()) ? dialog : null;
	}

	/**
	 * Runs the main looper one task at a time until the condition holds. The export's busy loop
	 * keeps posting progress updates, so idling the looper would only return when the export ends.
	 */
	private static void step(BooleanSupplier condition) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// An idle looper can still hold delayed tasks. Advancing its clock lets them come due,
			// and the real sleep gives the export thread time to post more.
			if (looper.isIdle()) {
				SystemClock.sleep(1); // the looper's clock
				Thread.sleep(1);
			} else {
				// Runs exactly one posted task, then tests the condition again.
				looper.runOneTask();
			}
		}
	}

	private static void pause(long millis) throws InterruptedException {
		// Measured in wall time, not on the looper's clock.
		long end = System.currentTimeMillis() + millis;
		step(() -> System.currentTimeMillis() > end);
	}

	private static int list(File dir) {
		String[] names = dir.list();
		// A missing folder returns null and counts as empty.
		return names == null ? 0 : names.length;
	}

	/**
	 * Walks the MPEG-1 Layer III frames (after an ID3v2 tag) up to the first non-frame; returns
	 * the frame count and how many frames spend bits on their first granule (silence spends none).
	 */
	private static int[] frames(byte[] b) {
		int[] bitrates = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };
		int[] rates = { 44100, 48000, 32000 };
		int p = 0;
		if (b.length > 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
			// The ID3v2 size is syncsafe, with 7 bits per byte. For example, bytes 00 00 02 01
			// give 2 << 7 | 1 = 257, so the first frame starts at 267.
			p = 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | (b[9] & 0x7f));
		}
		int count = 0;
		int sounding = 0;
		// Accepts only a sync byte 0xFF followed by 0xFA or 0xFB: MPEG-1 Layer III, with or
		// without CRC. The p + 40 bound keeps the header and side-info reads inside the array.
		while (p + 40 <= b.length && (b[p] & 0xff) == 0xff && (b[p + 1] & 0xfe) == 0xfa) {
			int bitrate = (b[p + 2] & 0xf0) >> 4;
			int rate = (b[p + 2] & 0x0c) >> 2;
			assertTrue("bad frame header at " + p, bitrate > 0 && bitrate < 15 && rate < 3);
			assertEquals("sample rate", 44100, rates[rate]);
			// Length is 144000 × kbps / rate plus the padding bit. For index 9 (128 kbps) at 44100
			// Hz: 18432000 / 44100 = 417, or 418 with padding.
			int length = 144000 * bitrates[bitrate] / rates[rate] + ((b[p + 2] & 2) >> 1);
			// A protection bit of 0 means a 2-byte CRC follows the 4-byte header, which moves the
			// side info by 2.
			int side = p + 4 + ((b[p + 1] & 1) == 0 ? 2 : 0);
			int part23 = ((b[side + 2] & 0x0f) << 8) | (b[side + 3] & 0xff);
			if (part23 > 0) sounding++;
			count++;
			p += length;
		}
		assertTrue("no mp3 frames", count > 0);
		// Allows up to 128 trailing bytes, the size of an ID3v1 tag, after the last frame.
		assertTrue("junk after frame " + count, p >= b.length - 128);
		return new int[] { count, sounding };
	}
}
