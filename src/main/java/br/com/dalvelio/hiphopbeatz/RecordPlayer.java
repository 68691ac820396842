/*
 * Records pad events into a text buffer, saves them as files in the app directory, and plays or
 * exports them on a background thread that fires each event at its recorded time offset. A
 * recording is a kit header line, then one time;group;pad;state line per event, closed by a
 * group-0 terminator. loadRecord reads a file, checks the kit header and passes the lines to
 * startPlayback, whose thread sends events to the pad controller. The class also groups the
 * device's audio tracks by artist and plays one through a MediaPlayer. The flags recording,
 * playingSequence and playing select the active mode, and stopRecording clears all three.
 */
package br.com.dalvelio.hiphopbeatz;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.ui.activity.LayoutGameActivity;

public class RecordPlayer {

	LayoutGameActivity activity;
	Scene scene;

	Sprite playButton;
	Sprite stopButton;
	private Sprite recordButton;
	PadController controller;

	private AssetManager assets;
	private File recordDir;
	boolean recording;

	/**
	 * Set by startPlayback; cleared by stopRecording, by any failed line parse, or when the last
	 * line is passed; the playback thread loops only while it is true.
	 */
	boolean playingSequence;
	/**
	 * Zero means no event has been recorded yet in the current take; otherwise it holds the
	 * wall-clock time of the first event, which later events are measured from.
	 */
	private long firstEventTime;
	long startTime;
	/**
	 * Holds the take being recorded: the kit header line, then event lines joined by newlines.
	 */
	private StringBuilder recordBuffer;
	ProgressDialog progressDialog;
	private ArrayList<Track> tracks;
	private MediaPlayer player;
	/**
	 * True while the MediaPlayer is playing a library track, as opposed to a recorded sequence.
	 */
	private boolean playing;
	/**
	 * Set by exportRecord and read later by the playback thread and by the export dialog message.
	 */
	String exportName;
	private ArrayList<Album> albums;
	
	public RecordPlayer(LayoutGameActivity activity,
			Scene scene,
			Sprite playButton,
			Sprite stopButton,
			Sprite recordButton, PadController controller,
			AssetManager assets) {

		this.activity = activity;
		this.scene = scene;

		this.playButton = playButton;
		this.stopButton = stopButton;
		this.recordButton = recordButton;
		this.controller = controller;
		this.assets = assets;

		this.recording = false;
		this.playingSequence = false;

		this.recordBuffer = new StringBuilder();
		this.recordBuffer.setLength(0);

		// initialize runs only when this check returns true; otherwise recordDir, tracks and
		// albums stay null until initialize is called later.
		if (controller.ensureStoragePermission(-1)) {
			initialize();
		}
		
        player = new MediaPlayer();
        // When a library track ends, the stop button is swapped back to play, but only if it is
        // still attached to the scene.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mediaPlayer) {
            	controller.showInterstitial();
            	playing = false;
            	RecordPlayer.this.activity.runOnUpdateThread(new Runnable() {
    				public void run() {
    					if (scene
    							.getChildIndex(stopButton) > -1) {
    						try {
    							scene.detachChild(stopButton);
    							scene
    									.unregisterTouchArea(stopButton);
    							scene.attachChild(playButton);
    							scene
    									.registerTouchArea(playButton);
    						} catch (Exception e) {
    						}
    					}
    				}
    			});
            }
        });
    								
	}

	public void initialize() {

		recordDir = new StoragePaths(this.activity.getApplicationContext()).getAppDir();
		loadMediaLibrary();

		// The settings flag makes the bundled examples copy only once, so user deletions of
		// example files are not undone.
		if (!SettingsStore.getExamplesCopied()) {
			copyExamples();

			SettingsStore.setExamplesCopied(true);
		}

	}
	
	private String getAppName() {
		return this.activity.getResources().getString(R.string.app_name);
	}

	// Listing records
	public String[] listRecordings() {
		// Any exception below, such as a missing directory, leaves this empty array as the result.
		String[] recordNames = {};

		try {
			List<File> list = Arrays.asList(recordDir.listFiles());
			List<String> listRecords = new ArrayList<String>();

			// Only plain files are listed; subdirectories are skipped.
			for (File f : list) {
				if (f.isFile())
					listRecords.add(f.getName());
			}

			recordNames = listRecords.toArray(new String[] {});

			try {
				Arrays.sort(recordNames, Collator.getInstance());
			} catch (Exception e) {
				try {
					// Fallback when sorting fails: the raw, unsorted names from the directory,
					// which may include subdirectories.
					recordNames = recordDir.list();
				} catch (Exception e1) {
				}
			}

		} catch (Exception e) {
		}

		return recordNames;
	}
	
	public void startRecordActivity() {
		try {
			Intent i = new Intent(this.activity, RecordActivity.class);
			this.activity.startActivity(i);
	        
		} catch (Exception e1) {
		}
	}

	// Deleting a record
	public void deleteRecord(String name) {
		try {
			new File(recordDir + File.separator + name).delete();
		} catch (Exception e) {
			Toast.makeText(this.activity, R.string.record_no_record_found,
					Toast.LENGTH_SHORT).show();

		}
	}

	// Renaming a record
	public void renameRecord(String currentRecord, String newRecord) {
		try {

			// renameTo reports failure by returning false rather than throwing, so both paths show
			// the same toast.
			if (!new File(recordDir + File.separator + currentRecord)
					.renameTo(new File(recordDir + File.separator + newRecord))) {
				Toast.makeText(this.activity, R.string.record_name_not_possible,
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(this.activity, R.string.record_name_not_possible,
					Toast.LENGTH_SHORT).show();
		}
	}

	// Importing and playing records
	public void loadRecord(String name, boolean export) {
		try {

			File file = new File(this.recordDir + File.separator + name);

			FileInputStream fin = new FileInputStream(file);

			StringBuffer stringBuffer = new StringBuffer("");

			int read;
			try {
				// Each byte becomes one char, which matches the record format's ASCII digits,
				// semicolons and the K header.
				while ((read = fin.read()) != -1) {
					stringBuffer.append((char) read);
				}
			} finally {
				fin.close();
			}

			String record = stringBuffer.toString();

			try {
				scene.unregisterTouchArea(playButton);
				scene.detachChild(playButton);
				scene.attachChild(stopButton);
				scene.registerTouchArea(stopButton);
			} catch (Exception e) {
			}

			// On Android the line separator is "\n", the same separator startRecording and
			// recordEvent write.
			String[] lines = record.split(System.getProperty("line.separator"));

			if (lines.length > 0) {
				
				String line = lines[0];

				// An empty first line makes charAt throw, which lands in the outer catch and shows
				// the not-found toast.
				if (line.charAt(0) == 'K') {
					// Each kit index is read from one character, so header "K012" gives group A
					// kit 0, B kit 1 and C kit 2.
					int groupA = Character.getNumericValue(line.charAt(1));
					int groupB = Character.getNumericValue(line.charAt(2));
					int groupC = Character.getNumericValue(line.charAt(3));

					if (SettingsStore.getGroupAKit() == groupA
							&& SettingsStore.getGroupBKit() == groupB
							&& SettingsStore.getGroupCKit() == groupC) {
						startPlayback(lines, true, export);
					} else {
						// When the saved kits differ, the record's kits are stored first and the
						// lines go to the controller instead of starting playback here.
						SettingsStore.setGroupAKit(groupA);
						SettingsStore.setGroupBKit(groupB);
						SettingsStore.setGroupCKit(groupC);
						this.controller.playTracks(lines, export);
					}

				} else {
					startPlayback(lines, false, export);
				}

			}

		} catch (Exception e) {
			Toast.makeText(this.activity, R.string.record_no_record_found,
					Toast.LENGTH_SHORT).show();
		}
	}

	public void startPlayback(final String[] lines, final boolean skipHeader, final boolean export) {
		try {
			this.playingSequence = true;
			
			if (export) {
				this.activity.runOnUiThread(new Runnable() {
		        	public void run() {
		        		// The dialog is only created here; showExportDialog configures and shows
		        		// it once the export has started.
		        		progressDialog = new ProgressDialog(RecordPlayer.this.activity);
		        	}
		        });
			}
			
			// Called after playingSequence is set, so an unparsable last line clears the flag and
			// the playback loop below never runs.
			final long totalTime = getTotalTime(lines);

			this.activity.runOnUpdateThread(new Runnable() {
				public void run() {

					try {
						scene.unregisterTouchArea(playButton);
						scene.detachChild(playButton);
						scene.attachChild(stopButton);
						scene.registerTouchArea(stopButton);
					} catch (Exception e) {
					}

					Thread playback = new Thread(new Runnable() {
						public void run() {

							boolean exportFinished = false;

							if (export) {
								// If the export cannot start, clearing the flag skips the loop and
								// goes straight to cleanup.
								if (!controller.exportMp3(exportName, totalTime)) {
									playingSequence = false;
								} else {
									activity.runOnUiThread(new Runnable() {
										public void run() {
											showExportDialog(totalTime);
										}
									});
								}
								
							}

							// Events are timestamped in milliseconds since the first recorded
							// event, so each line fires when elapsed time since startTime
							// reaches its timestamp.
							long numberOfLines = lines.length;


							// idLine is a 1-based line number read as lines[idLine - 1]: with a
							// header it becomes 2, so lines[1] is the first event; without one it
							// becomes 1.
							int idLine = (skipHeader) ? 1 : 0;

							idLine++;

							if (numberOfLines > 0) {

								long nextTime = parseTimestamp(lines[idLine - 1]);
								int nextGroup = parseGroup(lines[idLine - 1]);
								int nextPad = parsePad(lines[idLine - 1]);
								int nextState = parseState(lines[idLine - 1]);

								// The clock starts only once the first event is parsed, so a
								// file's timestamps map straight onto elapsed time.
								startTime = now();

								// The loop spins without sleeping and fires at most one event per
								// pass, so events sharing a timestamp fire on consecutive passes.
								while (playingSequence) {

									long elapsed = now() - startTime;

									if (export || progressDialog != null) {
										// Progress is elapsed milliseconds, matching the maximum
										// that showExportDialog sets from the last timestamp.
										progressDialog.setProgress((int) elapsed);
									}

									if (elapsed >= nextTime) {


										// A group of 0 marks the end-of-recording line written by
										// stopRecording; it finishes an export, or restarts from
										// the first event when repeat is on.
										if (nextGroup == 0) {
											if (export) {
												controller.finishExport();
												exportFinished = true;
											} else {
												if (SettingsStore.getRepeat()) {
													// Resetting startTime and idLine rewinds the
													// clock and index together; the next parse happens
													// after idLine++ below, so the first event is
													// re-read.
													startTime = now();
													idLine = (skipHeader) ? 1
															: 0;
												}
											}
										} else {
											if (export) {
												controller.exportEvent(nextGroup, nextPad,
														nextState);
											} else {
												controller.playEvent(nextGroup, nextPad,
														nextState);
											}
										}

										idLine++;

										// Example: three lines with no header, idLine reaches 4
										// after the third event, which is past 3, so playback
										// ends.
										if (idLine > numberOfLines) {
											playingSequence = false;
										} else {
											nextTime = parseTimestamp(lines[idLine - 1]);
											nextGroup = parseGroup(lines[idLine - 1]);
											nextPad = parsePad(lines[idLine - 1]);
											nextState = parseState(lines[idLine - 1]);
										}
									}

								}

							}
							if (export) {
								// Dismissing the dialog also runs its dismiss listener, which
								// calls stopRecording.
								progressDialog.dismiss();
							}
							// While a new recording is in progress the buttons stay in stop mode,
							// and showInterstitial is skipped.
							if (!recording) {

								RecordPlayer.this.activity.runOnUpdateThread(new Runnable() {
									public void run() {
										if (scene
												.getChildIndex(stopButton) > -1) {
											try {
												scene.detachChild(stopButton);
												scene
														.unregisterTouchArea(stopButton);
												scene.attachChild(playButton);
												scene
														.registerTouchArea(playButton);
											} catch (Exception e) {
											}
										}
									}
								});
								
								// exportFinished is set only when an export reached its end line, so
								// showInterstitial is not called a second time after
								// finishExport.
								if (!exportFinished) controller.showInterstitial();
							}
						}
					});

					playback.start();
				}
			});

		} catch (Exception e) {
			Toast.makeText(this.activity, R.string.record_no_record_found,
					Toast.LENGTH_SHORT).show();
		}
	}

	// ***************************************************************
	// Record recording
	public void stopRecording() {

		// Any export in progress is stopped even when no recording, sequence or track is active.
		this.controller.stopExport();

		if (this.recording || this.playingSequence || this.playing) {

			// The header alone, such as "K012\n", is 5 characters, so more than 5 means at least
			// one event was recorded.
			if (this.recording && (this.recordBuffer.toString().length() > 5)) {
				try {
					// Appends the terminator event with group 0, which playback treats as the end
					// of the recording.
					recordEvent(0, 0, 0);
					// The terminator is appended before saving, so every saved take ends with a
					// group-0 line at the time of the stop.
					this.recordDir.mkdirs();

					if (this.recordDir.canWrite()) {

						String recordLabel = this.activity.getResources().getString(R.string.record_record);
						Calendar c = Calendar.getInstance();
						// The name combines a localized label and a timestamp down to seconds, for
						// example label plus " 2000-01-31 14-05-09".
						String recordName = recordLabel 
								+ " "
								+ new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault())
										.format(c.getTime());

						final File file = new File(this.recordDir, recordName);

						FileWriter fstream = new FileWriter(file);
						BufferedWriter out = new BufferedWriter(fstream);

						try {
							out.write(this.recordBuffer.toString());
						} finally {
							out.close();
						}

						Toast.makeText(this.activity,
								R.string.record_record_saved, Toast.LENGTH_SHORT)
								.show();

					}
				} catch (IOException e) {
					Toast.makeText(this.activity, R.string.record_record_error,
							Toast.LENGTH_SHORT).show();
				}
			}

	    	if (player != null) {
	    		// Stopping and resetting returns the MediaPlayer to its idle state, so playTrack
	    		// can set a new data source.
	    		player.stop();
	    		player.reset();
	    	}
	    	
			this.playingSequence = false;
			this.recording = false;
			this.playing = false;

			this.activity.runOnUpdateThread(new Runnable() {
				public void run() {
					if (scene.getChildIndex(stopButton) > -1) {
						try {
							scene.detachChild(stopButton);
							scene.unregisterTouchArea(stopButton);
							scene.attachChild(playButton);
							scene.registerTouchArea(playButton);
						} catch (Exception e) {
						}
					}
				}
			});

		}
	}

	// Start record
	public void startRecording() {

		// A call while already recording is ignored, so the buffer of the current take is not
		// wiped.
		if (!this.recording) {

			// Set first line to Group A Kit, Group B Kit and Group C Kit
			this.recordBuffer.setLength(0);
			this.recordBuffer.append("K" + SettingsStore.getGroupAKit()
					+ SettingsStore.getGroupBKit() + SettingsStore.getGroupCKit()
					+ "\n");

			this.recording = true;
			this.firstEventTime = 0;
			startBlink(this.recordButton);

			// Recording can start during playback; the buttons are swapped only when no sequence
			// is playing, because playback has already shown the stop button.
			if (!this.playingSequence) {

				this.activity.runOnUpdateThread(new Runnable() {
					public void run() {
						try {
							scene.unregisterTouchArea(playButton);
							scene.detachChild(playButton);
							scene.attachChild(stopButton);
							scene.registerTouchArea(stopButton);
						} catch (Exception e) {
						}
					}
				});

			}

		}

	}

	private synchronized void startBlink(
			Sprite button) {

		try {

			// Every 0.05 s the alpha moves by 0.1, so fading from 1 to 0 takes about ten ticks
			// (0.5 s) and a full blink about one second.
			this.activity.getEngine().registerUpdateHandler(
					new TimerHandler(0.05f,
							new ITimerCallback() {

								float alpha = 1;
								boolean falling = true;

								public void onTimePassed(TimerHandler pTimerHandler) {

									if (recording) {
										if (falling) {
											alpha -= 0.1f;
											if (alpha <= 0) {
												falling = false;
											}
										} else {
											alpha += 0.1f;
											if (alpha >= 1) {
												falling = true;
											}
										}

										button.setAlpha(alpha);

										// Resetting re-arms the timer so the callback runs again;
										// once recording ends the alpha is restored to 1 and the
										// handler removes itself.
										pTimerHandler.reset();
									} else {

										button.setAlpha(1);

										RecordPlayer.this.activity.getEngine().unregisterUpdateHandler(
												pTimerHandler);
									}
								}
							}));
		} catch (Exception e) {
		}

	}

	// Add event to recording
	public void recordEvent(int group, int pad, int state) {
		if (this.recording) {

			long time = now();

			// The first event gets time 0 and no leading newline, because the header already ends
			// with one.
			if (this.firstEventTime == 0) {
				this.firstEventTime = time;
			} else {
				this.recordBuffer.append("\n");
			}

			// Line format:
			// [time];[group];[pad];[state]
			time = time - this.firstEventTime;
			this.recordBuffer.append(time + ";" + group + ";" + pad + ";"
					+ state);
		}
	}

	// Generating timestamp
	final synchronized long now() {
		// Wall-clock milliseconds, so recorded offsets and playback timing both follow the system
		// clock.
		return Calendar.getInstance().getTimeInMillis();
	}

	// Parsing each line of recording
	final long parseTimestamp(String line) {

		// A missing or non-numeric field in any of these parsers returns 0 and clears
		// playingSequence, which ends the playback loop.
		try {
			return Integer.parseInt(line.split(";")[0]);
		} catch (Exception e) {
			this.playingSequence = false;
			return 0;
		}
	}

	final int parseGroup(String line) {
		try {
			return Integer.parseInt(line.split(";")[1]);
		} catch (Exception e) {
			this.playingSequence = false;
			return 0;
		}

	}

	final int parsePad(String line) {
		try {
			return Integer.parseInt(line.split(";")[2]);
		} catch (Exception e) {
			this.playingSequence = false;
			return 0;
		}

	}

	final int parseState(String line) {
		try {

			return Integer.parseInt(line.split(";")[3]);
		} catch (Exception e) {
			this.playingSequence = false;
			return 0;
		}

	}

	// Copy example records
	private void copyExamples() {

		String[] files = null;
		try {
			files = this.assets.list("examples");
		} catch (IOException e1) {
		}

		InputStream in = null;
		OutputStream out = null;

		// The directory is created before copying so each FileOutputStream has a place to write.
		this.recordDir.mkdirs();

		String exampleLabel = this.activity.getResources().getString(R.string.record_example);
		
		for (String file : files) {
			try {
				in = this.assets.open("examples/" + file);

				// Each example is saved under a localized label plus its asset name, so it appears
				// among the user's recordings.
				String fileName = exampleLabel + " " + file;

				final File outFile = new File(this.recordDir, fileName);

				out = new FileOutputStream(outFile);
				copyStream(in, out);
				in.close();
				out.flush();
				out.close();

			} catch (IOException e) {
				// Closes what this file opened; closing a stream left from an earlier file again
				// does nothing, and a null one throws into the empty catch.
				try { in.close(); } catch (Exception e2) { }
				try { out.close(); } catch (Exception e2) { }
			}
		}
	}

	private void copyStream(InputStream in, OutputStream out)
			throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		// Copies in 1 KB chunks until read returns -1 at end of stream.
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	public boolean isRecording() {
		return this.recording;
	}

	// Load all tracks and group them by artist
	private void loadMediaLibrary() {
		ContentResolver musicResolver = this.activity.getContentResolver();
		
		// Sorting by artist keeps each artist's tracks next to each other, which the grouping
		// below depends on.
		Cursor musicCursor = musicResolver.query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
		            null, null, null, android.provider.MediaStore.Audio.Media.ARTIST);
		
		tracks = new ArrayList<Track>();
		
		if(musicCursor!=null && musicCursor.moveToFirst()){
		    int titleColumn = musicCursor.getColumnIndex
		        (android.provider.MediaStore.Audio.Media.TITLE);
		    
		    int idColumn = musicCursor.getColumnIndex
			        (android.provider.MediaStore.Audio.Media._ID);
		    
		    int artistColumn = musicCursor.getColumnIndex
			        (android.provider.MediaStore.Audio.Media.ARTIST);
		    

		    do {
		        long thisId = musicCursor.getLong(idColumn);
		        String thisTitle = musicCursor.getString(titleColumn);
		        String thisArtist = musicCursor.getString(artistColumn);
		        
		        tracks.add(new Track(thisId, thisTitle, thisArtist));
		    }
		    while (musicCursor.moveToNext());
		}
		
		if (musicCursor != null) musicCursor.close();
		
		albums = new ArrayList<Album>();
		
		if (tracks.size() > 0) {
			
			// The first entry stands for all tracks, with the full count and position 0.
			Album allAlbum = new Album();
			allAlbum.setName(RecordPlayer.this.activity.getResources().getString(R.string.record_all));
			allAlbum.setCount(tracks.size());
			albums.add(allAlbum);

			// Its count starts at 0 because the loop below also visits the first track and counts
			// it.
			Album auxAlbum = new Album();
			auxAlbum.setName(tracks.get(0).getArtist());
			
			albums.add(auxAlbum);
			
			int position = 0;
			
			// Runs of the same artist become one album whose position is the index of the run's
			// first track; artists A, A, B give All(3, 0), A(2, 0), B(1, 2).
			for (Track track : tracks) {
				
				int lastAddedIndex = (albums.size() - 1);
				
				if (track.getArtist().equals(albums.get(lastAddedIndex).getName())) {
					albums.get(lastAddedIndex).setCount((albums.get(lastAddedIndex).getCount() + 1));
				} else {
					auxAlbum = new Album();
					auxAlbum.setName(track.getArtist());
					auxAlbum.setCount(1);
					auxAlbum.setPosition(position);
					
					albums.add(auxAlbum);
				}
				
				position++;
			}
			
		}

	}
	
	public ArrayList<Track> getTracks() {
		return tracks;
	}
	
	public ArrayList<Album> getAlbums() {
		return albums;
	}
	

    public void playTrack(Track track) {    	

    	long currentTrackId = track.getId();
		
        Uri trackUri = ContentUris.withAppendedId(
            android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            currentTrackId);
		
    	try {
    		// reset is needed before setDataSource, since the player may still hold a previous
    		// track.
    		player.reset();
        	
    		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        	player.setDataSource(this.activity.getApplicationContext(), trackUri);
        	player.setVolume(1, 1);
        	// prepare blocks until the track is ready; any failure clears playing and returns
        	// without swapping the buttons.
        	player.prepare();
        	player.start();
        	
        	playing = true;
    	} catch (Exception e) {
    		playing = false;
    		return;
		}
    	
    	try {
			scene.unregisterTouchArea(playButton);
			scene.detachChild(playButton);
			scene.attachChild(stopButton);
			scene.registerTouchArea(stopButton);
		} catch (Exception e) {
		}
    }
    
	private long getTotalTime(String[] lines) {
		
		// The total time is the timestamp of the last line, normally the group-0 terminator; it
		// sets the progress dialog maximum.
		String lastLine = lines[lines.length - 1];
		
		return parseTimestamp(lastLine);
	}

	public void exportRecord(String currentRecord, String fileName) {
		
		this.exportName = fileName;
		
		try {
			// loadRecord catches its own exceptions and shows the not-found toast, so failures
			// there do not reach this catch.
			loadRecord(currentRecord, true);
			
		} catch (Exception e) {
			Toast.makeText(RecordPlayer.this.activity, R.string.record_export_error, Toast.LENGTH_LONG).show();
		}
		
	}

	private void showExportDialog(long totalTime) {
		
		configureProgressDialog();
		
		progressDialog.setIcon(R.drawable.ic_launcher);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax((int) totalTime);

        // The path here is only text for the dialog message, built from the app name and export
        // name.
        String message = String.format(this.activity.getResources().getString(
                R.string.record_export_generating_file), "/Music/" + getAppName() + "/" + getAppName() + " - " + exportName + ".mp3");

        progressDialog.setMessage(message);

        String strDialogCancel = this.activity.getResources().getString(R.string.dialog_cancel);
        
        // Cancel only dismisses; the dismiss listener then calls stopRecording, which stops the
        // export and ends the playback loop.
        progressDialog.setButton(strDialogCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	progressDialog.dismiss();
            }
        });
        
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				stopRecording();
				
			}
		});
        
		progressDialog.show();

		Window window = progressDialog.getWindow();
		// The window is fetched after show, and the flag keeps the screen on while the export
		// runs.
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 

	}
	
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void configureProgressDialog() {
		// A null format hides the numeric current/max text under the bar; the method exists only
		// from Honeycomb on, hence the annotation.
		progressDialog.setProgressNumberFormat(null);
	}
}
