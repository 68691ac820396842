/*
 * Covers recording a performance to a text file, renaming and deleting on the records screen,
 * playing a record back, and the songs tab. The songs tab groups the device's music by artist and
 * can search it. Before each test the records folder is emptied and storage is granted, and the
 * media store is served by a provider reading the static songs array. A record is plain text: a
 * kit header line, then semicolon-separated lines whose first field is elapsed milliseconds,
 * closed by a line ending 0;0;0. The helpers open the records screen, switch tabs, and read rows,
 * dialogs and toasts.
 */
package br.com.dalvelio.hiphopbeatz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import org.anddev.andengine.entity.sprite.Sprite;

public class RecordsTest extends AppTestCase {

	/** The device's music, as the media store gives it (sorted by artist): {title, artist}. */
	static String[][] songs = {};

	/**
	 * Registered under the media store authority. query ignores uri, projection, selection and
	 * order, and returns one row per songs entry with ids 1 upward in array order, so the array
	 * order is the order the store gives. The other operations change nothing.
	 */
	public static class Media extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] {"_id", "title", "artist"});
			for (int i = 0; i < songs.length; i++) c.addRow(new Object[] {i + 1, songs[i][0], songs[i][1]});
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * The app's records folder, emptied before each test.
	 */
	private File dir;
	/**
	 * The records screen that openRecords opened last.
	 */
	private RecordActivity screen;

	@Before
	public void emptyFolder() {
		// Deletes only plain files and keeps folders; a null listing from a missing folder counts
		// as empty.
		dir = new StoragePaths(app()).getAppDir();
		File[] old = dir.listFiles();
		for (File f : old == null ? new File[0] : old) if (f.isFile()) f.delete();
		// Resets static state an earlier test may have left: no songs, and no selected record row.
		songs = new String[0][];
		ReflectionHelpers.setStaticField(RecordActivity.class, "selectedIndex", -1);
		grantStorage();
	}

	@Test
	public void recordPerformance() throws Exception {
		start();
		// Record puts the stop button on the scene and makes the record button blink.
		tap(panel().getRecordButton());
		idle(200);
		assertTrue(onScene(panel().getStopButton()));
		assertTrue("blinks", panel().getRecordButton().getAlpha() < 1);
		// Two pad taps, at least 30 ms apart.
		tap(pad(1));
		Thread.sleep(30);
		tap(pad(7));
		// Stop saves exactly one file, named Record plus the date and the time written with
		// dashes.
		tap(panel().getStopButton());
		File[] saved = dir.listFiles((d, n) -> n.startsWith("Record "));
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName(), saved[0].getName().matches("Record \\d{4}-\\d\\d-\\d\\d \\d\\d-\\d\\d-\\d\\d"));
		List<String> lines = Files.readAllLines(saved[0].toPath());
		// The header for the default kits 1, 2 and 3; recordWithOtherKitsLoadsThem shows K456
		// loading kits 4, 5 and 6.
		assertEquals("K123", lines.get(0));
		// Each tap gives two lines ending in 1 and then 2, and the first line is at time 0. Pad
		// 7's first line is at least 30 ms in, and a closing 0;0;0 line makes six lines in all.
		assertEquals("0;1;1;1", lines.get(1));
		assertTrue(lines.get(2).matches("\\d+;1;1;2"));
		assertTrue(lines.get(3).matches("\\d+;1;7;1"));
		assertTrue(Integer.parseInt(lines.get(3).split(";")[0]) >= 30);
		assertTrue(lines.get(4).matches("\\d+;1;7;2"));
		assertTrue(lines.get(5).matches("\\d+;0;0;0"));
		assertEquals(6, lines.size());
		// 50 ms after the stop, the stop button has left the scene.
		idle(50);
		assertFalse(onScene(panel().getStopButton()));
	}

	@Test
	public void emptyRecordingIsNotSaved() {
		start();
		tap(panel().getRecordButton());
		idle(50);
		tap(panel().getStopButton());
		// A recording with no pad events leaves no file.
		assertEquals(0, dir.listFiles((d, n) -> n.startsWith("Record ")).length);
	}

	@Test
	public void recordsScreen() throws Exception {
		start();
		openRecords();
		// The folder was emptied, so the one record listed is put there by the app at start.
		assertEquals(List.of("Example Beat 1"), names(RecordActivity.recordsList));
		// Edit mode is switched on before the rename and delete buttons are used.
		edit();
		row(RecordActivity.recordsList, "Example Beat 1").findViewById(R.id.buttonRename).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		input(ask).setText("My Beat");
		yes(ask);
		assertEquals(List.of("My Beat"), names(RecordActivity.recordsList));
		// Renaming moves the file: the new name exists and the old one is gone.
		assertTrue(new File(dir, "My Beat").isFile());
		assertFalse(new File(dir, "Example Beat 1").exists());
		row(RecordActivity.recordsList, "My Beat").findViewById(R.id.buttonDelete).performClick();
		ask = ShadowAlertDialog.getLatestAlertDialog();
		// Delete asks first, and the file stays until the answer is yes.
		assertEquals("Delete this record?", shadowOf(ask).getMessage().toString());
		assertTrue(new File(dir, "My Beat").exists());
		yes(ask);
		assertFalse(new File(dir, "My Beat").exists());
		assertEquals(List.of(), names(RecordActivity.recordsList));
	}

	@Test
	public void renameRefusesNameInUse() throws Exception {
		write("Take 2", "K123\n0;1;1;1\n50;0;0;0");
		start();
		openRecords();
		edit();
		row(RecordActivity.recordsList, "Example Beat 1").findViewById(R.id.buttonRename).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The name is compared trimmed and ignoring case, so it clashes with Take 2. The rename is
		// refused with a toast, and neither file changes.
		input(ask).setText(" take 2 ");
		yes(ask);
		assertEquals("This name is already in use.", ShadowToast.getTextOfLatestToast());
		assertEquals("K123\n0;1;1;1\n50;0;0;0", read("Take 2"));
		assertTrue(read("Example Beat 1").startsWith("K123\n0;1;0;1\n"));
		assertEquals(List.of("Example Beat 1", "Take 2"), names(RecordActivity.recordsList));
	}

	@Test
	public void playRecord() throws Exception {
		// Hits at 0, 600 and 1200 ms on pads 0, 1 and 7, each released 100 ms later, with the end
		// line at 8000.
		write("Long Beat", "K123\n0;1;0;1\n100;1;0;2\n600;1;1;1\n700;1;1;2\n1200;1;7;1\n1300;1;7;2\n8000;0;0;0");
		start();
		openRecords();
		int before = padPlays();
		long clicked = System.currentTimeMillis();
		row(RecordActivity.recordsList, "Long Beat").findViewById(R.id.buttonPlay).performClick();
		// Play closes the records screen and starts the playback on the pad screen.
		assertTrue(screen.isFinishing());
		await(() -> onScene(panel().getStopButton()) && padPlays() >= before + 3);
		assertTrue("third hit is at 1200 ms", System.currentTimeMillis() - clicked >= 1150);
		// Pad 0's loop is running, as its overlay shows.
		assertTrue(panel().getPads().get(0).getOverlay().isVisible());
		tap(panel().getStopButton());
		idle(50);
		int count = padPlays();
		// Runs 75 rounds of 20 ms looper time plus a 20 ms sleep, at least 1.5 s, and no new plays
		// may come. So stop ended both the playback and pad 0's loop.
		for (int i = 0; i < 75; i++) {
			idle(20);
			Thread.sleep(20);
		}
		assertEquals(count, padPlays());
		assertFalse(onScene(panel().getStopButton()));
		assertTrue(onScene(panel().getPlayButton()));
		assertFalse(panel().getPads().get(0).getOverlay().isVisible());
	}

	@Test
	public void recordWithOtherKitsLoadsThem() throws Exception {
		// The K456 header makes playback switch groups A, B and C to kits 4, 5 and 6, reload the
		// sounds, and show kit button tile 3.
		write("Kit Beat", "K456\n0;1;1;1\n100;1;1;2\n400;0;0;0");
		start();
		Object before = loopPad(1, 1).getSoundData();
		openRecords();
		row(RecordActivity.recordsList, "Kit Beat").findViewById(R.id.buttonPlay).performClick();
		await(() -> SettingsStore.getGroupAKit() == 4 && loopPad(1, 1).getSoundData() != before && padPlays() > 0);
		assertEquals(5, SettingsStore.getGroupBKit());
		assertEquals(6, SettingsStore.getGroupCKit());
		await(() -> tile(panel().getKitButton()) == 3);
		assertNotSame(before, loopPad(1, 1).getSoundData());
		tap(panel().getStopButton());
	}

	@Test
	public void songs() throws Exception {
		songs = new String[][] {{"Zulu", "Ann"}, {"alpha", "Ann"}, {"Mid", "Bob"}};
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		List<MediaPlayer> players = new ArrayList<>();
		// Keeps every media player created, so the last one can be checked.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
		for (int id = 1; id <= 3; id++) {
			// Robolectric's media player needs info registered for each source it is given. Here
			// each of ids 1 to 3 is 60 s long, with no preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		start();
		openRecords();
		songsTab();
		ListView list = RecordActivity.songsList;
		// The list starts with All, then one row per artist.
		assertEquals(List.of("All", "Ann", "Bob"), names(list));
		click(list, 1);
		// An artist's titles are sorted ignoring case, so alpha comes before Zulu.
		assertEquals(List.of("alpha", "Zulu"), names(list));
		// Inside a song list the edit button acts as Back, returning to the artists.
		edit();
		assertEquals(List.of("All", "Ann", "Bob"), names(list));
		// A search with no match shows a toast and keeps the artist list.
		find("nothing");
		assertEquals("No song found.", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("All", "Ann", "Bob"), names(list));
		// Search also matches artist names, so bo finds Bob's only song.
		find("bo");
		assertEquals(List.of("Mid"), names(list));
		// Picking a song closes the screen and plays it; Mid is the third row served, so its uri
		// ends in id 3. Stop on the pad screen then stops the player.
		click(list, 0);
		assertTrue(screen.isFinishing());
		MediaPlayer mp = players.get(players.size() - 1);
		assertTrue(mp.isPlaying());
		assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 3), shadowOf(mp).getSourceUri());
		assertTrue(onScene(panel().getStopButton()));
		tap(panel().getStopButton());
		assertFalse(mp.isPlaying());
		idle(50);
		assertTrue(onScene(panel().getPlayButton()));
	}

	@Test
	public void songsGroupedByArtistAndFound() throws Exception {
		songs = new String[][] {{"b1", "Ada"}, {"a2", "Ada"}, {"Solo", "Cy"}, {"z", "Eve"}, {"Rapid", "Eve"}, {"m", "Eve"}};
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		start();
		openRecords();
		songsTab();
		ListView list = RecordActivity.songsList;
		assertEquals(List.of("All", "Ada", "Cy", "Eve"), names(list));
		// Each summary counts the songs: 6 in all, then 2, 1 and 3 for each artist.
		assertEquals(List.of("Songs 6", "Songs 2", "Songs 1", "Songs 3"), texts(list, R.id.summaryView));
		click(list, 3);
		assertEquals(List.of("m", "Rapid", "z"), names(list));
		edit();
		click(list, 2);
		assertEquals(List.of("Solo"), names(list));
		edit();
		click(list, 0);
		// All lists every title, sorted ignoring case.
		assertEquals(List.of("a2", "b1", "m", "Rapid", "Solo", "z"), names(list));
		edit();
		// Search matches artist or title, ignoring case and anywhere in the text: CY finds Cy's
		// song, and aPi finds Rapid.
		find("CY");
		assertEquals(List.of("Solo"), names(list));
		edit();
		find("aPi");
		assertEquals(List.of("Rapid"), names(list));
		// The records tab and back keep the search results.
		((ViewGroup) ((ViewGroup) screen.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(0).performClick();
		idle(10);
		songsTab();
		assertEquals(List.of("Rapid"), names(list));
		// The edit button still reads Back, so the results list survived the tab switch; one more
		// edit leaves it.
		assertEquals("Back", screen.editButton.getText().toString());
		edit();
	}

	@Test
	public void backKey() {
		start();
		// Back during a recording asks before leaving, and yes finishes the activity.
		tap(panel().getRecordButton());
		idle(50);
		back();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("A record is in progress. Exit anyway?", shadowOf(ask).getMessage().toString());
		assertFalse(activity.isFinishing());
		yes(ask);
		assertTrue(activity.isFinishing());
		start();
		// On a fresh start the dialog already shown is not replaced: back finishes the activity at
		// once without asking.
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		back();
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(activity.isFinishing());
	}

	private static void yes(AlertDialog dialog) {
		// Presses the positive button and lets 10 ms of posted work run.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
	}

	private void back() {
		// Sends a full press, down then up.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private Sprite pad(int i) {
		return panel().getPads().get(i).getButton();
	}

	private void openRecords() {
		tap(panel().getPlayButton());
		screen = startNext(activity, RecordActivity.class);
		// Waits until the records list belongs to this screen and has an adapter.
		await(() -> shown(R.id.listRecords));
	}

	private void songsTab() {
		((ViewGroup) ((ViewGroup) screen.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1).performClick();
		// Child 1 of the tabs view's first child is the songs tab, and child 0 is records.
		await(() -> shown(R.id.listSongs));
	}

	/** The screen's list is the one the app fills, and it is filled. */
	private boolean shown(int id) {
		ListView list = id == R.id.listSongs ? RecordActivity.songsList : RecordActivity.recordsList;
		// The lists are static fields and may still point at an earlier screen's list. Matching
		// the view found in this screen rules that out.
		return list != null && list == screen.findViewById(id) && list.getAdapter() != null;
	}

	private void edit() {
		// On the songs tab this button opens search from the artist list and acts as Back in other
		// lists.
		screen.editButton.performClick();
		idle(10);
	}

	private void find(String text) {
		// Opens the search dialog, types the text, and confirms.
		edit();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		input(ask).setText(text);
		yes(ask);
	}

	private static void click(ListView list, int position) {
		// Passes a freshly built row view, with its position as both position and id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle(10);
	}

	private static View row(ListView list, String name) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			// Matches on the row's title view. Rows are built fresh from the adapter, whether or
			// not they are on screen.
			if (name.equals(((TextView) row.findViewById(R.id.textView)).getText().toString())) return row;
		}
		throw new AssertionError("no row " + name);
	}

	private static List<String> names(ListView list) {
		return texts(list, R.id.textView);
	}

	private static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			texts.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	private static EditText input(AlertDialog dialog) {
		// Breadth-first walk of the dialog's view tree, appending children to the list while
		// reading it, until the first text field.
		List<View> views = new ArrayList<>(List.of(dialog.getWindow().getDecorView()));
		for (int i = 0; i < views.size(); i++) {
			if (views.get(i) instanceof EditText) return (EditText) views.get(i);
			if (views.get(i) instanceof ViewGroup) {
				for (int c = 0; c < ((ViewGroup) views.get(i)).getChildCount(); c++) views.add(((ViewGroup) views.get(i)).getChildAt(c));
			}
		}
		throw new AssertionError("no text field");
	}

	/** SoundPool plays at full volume so far. */
	private void write(String name, String text) throws Exception {
		// Creates the records folder if needed, then writes the text as UTF-8, replacing any file
		// of that name.
		dir.mkdirs();
		Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private String read(String name) throws Exception {
		// Reads the whole file back as UTF-8.
		return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
	}
}
