/*
 * Shows a dialog-sized, full-screen activity with two tabs: saved recordings, and songs grouped
 * into albums with a title/artist search. Recording names, tracks and albums come from the record
 * player of a static PadController. setMainActivity must set that controller before the activity
 * is created, because onCreate reads from it at once. Each tab fragment stores its ListView in a
 * static field and then calls onTouchEvent(null) on the static instance, which queues a refresh of
 * the last saved tab on the UI thread. The edit button's action depends on the current page and on
 * selectedIndex; playing a song, loading a recording or exporting one clears showAdOnDestroy
 * before finishing.
 */
package br.com.dalvelio.hiphopbeatz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.dalvelio.hiphopbeatz.slidingtab.SlidingTabLayout;
import br.com.dalvelio.hiphopbeatz.slidingtab.TabPagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RecordActivity extends FragmentActivity {

	/**
	 * -1 means the songs tab shows the album list; any other value means it shows shownSongs.
	 * Because the field is static, its value outlives this activity, and a new instance opens the
	 * songs tab in the same mode.
	 */
	private static int selectedIndex = -1;
	/**
	 * Read from listRecordings and read again after each rename or delete. The row adapters index
	 * it by row position rather than using their own item copies.
	 */
	private String[] recordNames;
	
	private ViewPager pager;

	/**
	 * allSongs holds every track, and each Album names a run of it. shownSongs is whatever
	 * songsList currently binds; it stays null until loadAlbumSongs or filterSongs builds it.
	 */
	private ArrayList<Track> allSongs;
	private ArrayList<Album> albums;
	private ArrayList<Track> shownSongs;

	protected Button closeButton;
	protected Button editButton;
	protected TextView titleText;

	protected LinearLayout grayLayout;
	protected RelativeLayout transparentLayout;

	/**
	 * Switches the records tab between play rows and edit rows; selecting the records page resets
	 * it to false.
	 */
	private boolean editing = false;
	
	/**
	 * Set by the fragments' onCreateView, so they stay null until a tab's view exists; that is why
	 * onPageSelected checks them before binding.
	 */
	protected static ListView recordsList;
	protected static ListView songsList;

	private static PadController mainActivity;
	private boolean showAdOnDestroy;
	
	/**
	 * Gives the static fragment classes a way to reach the current activity and ask it to refresh.
	 */
	public static FragmentActivity instance;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.dialog_records);
		// Defaults to an interstitial attempt when this screen closes; the actions that
		// start playback, load or export clear it first so no ad covers them.
		showAdOnDestroy = true;
		
		instance = this;

		// Converts a 410 dp width to pixels; at a density of 2.0 this gives 820 px, and the height
		// follows the content.
		final float scale = getResources().getDisplayMetrics().density;
		int width = (int) (410 * scale);
		
		getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

		//Setup TabPagerAdapter and ViewPager
		CharSequence titles[] = {getResources().getString(R.string.record_records), getResources().getString(R.string.record_songs)};

		recordsFragment = new RecordsFragment();
		songsFragment = new SongsFragment();
		Fragment fragments[] = {recordsFragment, songsFragment};

		TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), titles, fragments, titles.length);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		
		//Setup SlidingTabLayout and link it to ViewPager
		SlidingTabLayout tabs = (SlidingTabLayout) findViewById(R.id.tabs);
		tabs.setDistributeEvenly(true); // Tabs share the available width evenly
		tabs.setViewPager(pager);
		
		titleText = (TextView) findViewById(R.id.textTitle);
		closeButton = (Button) findViewById(R.id.buttonClose);
		editButton = (Button) findViewById(R.id.buttonEdit);
		transparentLayout = (RelativeLayout) findViewById(R.id.transparentLayout);
		grayLayout = (LinearLayout) findViewById(R.id.grayLayout);

		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// A touch on the transparent area closes the screen; returning false lets the event carry
		// on to other handlers.
		transparentLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				return false;
			}
		});

		// Returns true so every touch on the gray panel is consumed at this view.
		grayLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		titleText.setText(R.string.app_name);

		// These three reads go through the static mainActivity, so they depend on setMainActivity
		// having been called already.
		recordNames = mainActivity.getRecordPlayer().listRecordings();
		allSongs = mainActivity.getRecordPlayer().getTracks();
		albums = mainActivity.getRecordPlayer().getAlbums();

		editButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Page 0 toggles edit mode for the recordings, and page 1 acts as Find or Back
				// depending on selectedIndex.
				switch(pager.getCurrentItem()) {
				case 0: // Records
					editing = !editing;

					if (editing) {
						editButton.setText(R.string.dialog_ok);
						showEditRecords();

					} else {
						editButton.setText(R.string.dialog_edit);
						showPlayRecords();
					}
					break;

				case 1: // Songs
					if (selectedIndex == - 1) { // Find
						AlertDialog.Builder alert = new AlertDialog.Builder(RecordActivity.this);

						alert.setTitle(R.string.record_find_song);
						
						final EditText input = new EditText(RecordActivity.this);
						input.setInputType(InputType.TYPE_CLASS_TEXT);
						alert.setView(input);

						alert.setPositiveButton(R.string.record_find, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								String name = input.getText().toString();
								
								// An empty query changes nothing; the dialog is cancelled either
								// way. If nothing matches, a toast appears and the current list
								// stays as it was.
								if (!name.equals("")) {
									filterSongs(name);
									
									if (shownSongs.size() == 0) {
										Toast.makeText(RecordActivity.this, R.string.record_no_song_found, Toast.LENGTH_SHORT).show();
									} else {
										// Any value other than -1 puts the tab into song mode; 0
										// stands for search results here, not album 0, so a page
										// change keeps the shown songs.
										selectedIndex = 0;
										showSongs();
										editButton.setVisibility(View.VISIBLE);
										editButton.setEnabled(true);
										editButton.setText(R.string.record_back);
									}
								}

								dialog.cancel();
							}
						});

						alert.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.cancel();
							}
						});

						alert.show();

					} else { // Back
						// Returns to the album list. shownSongs is left as it is, but choosing an
						// album rebuilds it.
						selectedIndex = -1;
						showAlbums();
						editButton.setText(R.string.record_find);
					}

					break;
				}
			}
		});

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// Saving the tab lets the next opening, and the onTouchEvent(null) refresh, use
				// the same page.
				SettingsStore.setLastRecordTab(position);

				switch(position) {
				case 0: // Records
					// Moving to the records page always leaves edit mode and shows the play rows.
					editing = false;
					editButton.setVisibility(View.VISIBLE);
					editButton.setEnabled(true);
					editButton.setText(R.string.dialog_edit);
					
					if (recordsList != null) {
						showPlayRecords();
					}
					break;

				case 1: //Songs
					editButton.setVisibility(View.VISIBLE);
					editButton.setEnabled(true);
					
					if (selectedIndex == -1) {
						editButton.setText(R.string.record_find);
					} else {
						editButton.setText(R.string.record_back);
					}

					if (selectedIndex == -1) {
						if (songsList != null) {
							showAlbums();
						}
					} else {
						// Builds shownSongs from the selected album only when this screen has none
						// yet, so search results stay in place.
						if (shownSongs == null) {
							loadAlbumSongs(selectedIndex);
						}

						if (songsList != null) {
							showSongs();
						}
					}
					break;
				}
			}
		});
		
		// Sets the starting label to match the records tab when it is not editing.
		editButton.setText(R.string.dialog_edit);
		pager.setCurrentItem(SettingsStore.getLastRecordTab());
	}
	
	/**
	 * Inflates the recordings tab, publishes its ListView through the static field, and triggers a
	 * refresh. The refresh goes by the saved tab, not by which fragment was created.
	 */
	public static class RecordsFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.records_tab_records, container, false);
			
			recordsList = (ListView) view.findViewById(R.id.listRecords);
			instance.onTouchEvent(null);
			
			return view;
		}
	}

	public static class SongsFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.records_tab_songs, container, false);
			
			songsList = (ListView) view.findViewById(R.id.listSongs);
			instance.onTouchEvent(null);
			
			return view;
		}
	}

	RecordsFragment recordsFragment;
	SongsFragment songsFragment;

	/**
	 * Binds play rows, or keeps the previous adapter if recordNames is null. There is no item
	 * click handler, because each row's own buttons carry its actions.
	 */
	private void showPlayRecords() {
		if (recordNames != null) {
			recordsList.setAdapter(new PlayRowAdapter(this, R.layout.record_play_row, recordNames));
			recordsList.setOnItemClickListener(null);
		}
	}

	/**
	 * Binds rename/delete rows over the same names; callers reach this after recordNames has been
	 * reloaded.
	 */
	private void showEditRecords() {
		if (recordNames != null) {
			if (recordNames.length >= 0) {
				recordsList.setAdapter(new EditRowAdapter(this, R.layout.record_edit_row, recordNames));
				recordsList.setOnItemClickListener(null);
			}
		}
	}

	/**
	 * Binds only a non-empty shownSongs, so an empty result leaves the previous adapter showing. A
	 * click plays the song at that position, ignores any playback exception and then closes the
	 * screen.
	 */
	private void showSongs() {
		if (shownSongs != null) {
			if (shownSongs.size() > 0) {
				songsList.setAdapter(new SongListAdapter(this, R.layout.song_row, shownSongs));
				songsList.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						try {
							mainActivity.getRecordPlayer().playTrack(shownSongs.get(position));
						} catch (Exception e) {
						}

						// Playback continues after this screen closes, so onDestroy must not show
						// an interstitial over it.
						showAdOnDestroy = false;
						finish();
					}
				});
			}
		}
	}

	/**
	 * A click on an album stores its position in selectedIndex, builds that album's songs, shows
	 * them and turns the button into Back. Any exception along the way is swallowed.
	 */
	private void showAlbums() {
		if (albums != null) {
			if (albums.size() > 0) {
				songsList.setAdapter(new RecordListAdapter(this, R.layout.artist_row, albums));
				songsList.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						try {
							selectedIndex = position;
							loadAlbumSongs(selectedIndex);
							showSongs();
							editButton.setVisibility(View.VISIBLE);
							editButton.setEnabled(true);
							editButton.setText(R.string.record_back);
						} catch (Exception e) {
						}
					}
				});
			}
		}
	}
	
	/**
	 * Must be called before this activity starts, since onCreate and every action use the stored
	 * controller.
	 */
	public static void setMainActivity(PadController mainActivity) {
		RecordActivity.mainActivity = mainActivity;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// mainActivity is static and set from outside through setMainActivity; any failure in
		// the interstitial is swallowed.
		try {
			if (showAdOnDestroy) {
				mainActivity.showInterstitial();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Always replaces shownSongs with a new list, which stays empty when there are no tracks.
	 * position must be a valid index into albums, and the album's range must lie within allSongs.
	 */
	private void loadAlbumSongs(int position) {
		shownSongs = new ArrayList<Track>();

		if (allSongs != null) {
			if (allSongs.size() > 0) {
				// An album covers a run of allSongs from getPosition(), getCount() entries long;
				// position 3 with count 4 takes items 3 through 6. It is read through albums, so
				// albums and allSongs must come from the same player state.
				Album album = albums.get(position);
				
				for(int i = album.getPosition(); i < (album.getPosition() + album.getCount()); i++) {
					shownSongs.add(allSongs.get(i));
				}
				
				// Sorts by title, ignoring case. A null track, or a title that throws (for example
				// a null title), compares as equal, which leaves that pair's order up to the sort.
				Collections.sort(shownSongs, new Comparator() {
					public int compare(Object o1, Object o2) {
						Track x1 = (Track) o1;
						Track x2 = (Track) o2;
						int sComp;
						
						if ((x1 == null) || (x2 == null)) {
							return 0;
						}

						try {
							sComp = x1.getTitle().compareToIgnoreCase(x2.getTitle());

						} catch (Exception e) {
							return 0;
						}

						return sComp;
					}
				});
			}
		}
	}
	
	/**
	 * Matches the query as a case-insensitive substring of either the title or the artist; "lo"
	 * becomes "LO" and matches the title "Slow Flow". It always replaces shownSongs, so a search
	 * with no hits leaves it empty. Titles and artists are read without null checks.
	 */
	private void filterSongs(String filter) {
		shownSongs = new ArrayList<Track>();

		if (allSongs != null) {
			if (allSongs.size() > 0) {
				String filterUcase = filter.toUpperCase();
				
				for(Track s : allSongs) {
					String title = s.getTitle().toUpperCase();
					String artist = s.getArtist().toUpperCase();
					
					if ((title.contains(filterUcase) || (artist.contains(filterUcase)))) {
						shownSongs.add(s);
					}
				}
				
				Collections.sort(shownSongs, new Comparator() {
					public int compare(Object o1, Object o2) {
						Track x1 = (Track) o1;
						Track x2 = (Track) o2;
						int sComp;
						
						if ((x1 == null) || (x2 == null)) {
							return 0;
						}

						try {
							sComp = x1.getTitle().compareToIgnoreCase(x2.getTitle());

						} catch (Exception e) {
							return 0;
						}

						return sComp;
					}
				});
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event == null) {
			try {
				new Thread(new Runnable() {
					public void run() {
						switch (SettingsStore.getLastRecordTab()) {
						case 0: // Records
							runOnUiThread(new Runnable() {
								   public void run() {
									   showPlayRecords();
								   }
							});

							break;

						case 1: // Songs
							runOnUiThread(new Runnable() {
								   public void run() {
									   if (selectedIndex == -1) {
											showAlbums();
									   } else {
										   // Rebuilds shownSongs from the album at selectedIndex
										   // before binding it.
										   loadAlbumSongs(selectedIndex);
										   showSongs();
									   }
								   }
							});
							break;
						}
					}
				}).start();
			} catch (Exception e) {
			}
			
		} else {
			return super.onTouchEvent(event);
		}
		
		return false;
	}
	
	/**
	 * Rows are inflated fresh on every call, and convertView is ignored. Each row's text comes
	 * from the activity's recordNames at the same position.
	 */
	public class PlayRowAdapter extends ArrayAdapter<String> {
		public PlayRowAdapter(Context context, int resource, String[] objects) {
			super(context, resource, objects);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getRowView(position, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getRowView(position, parent);
		}

		public View getRowView(int position, ViewGroup parent) {
			// Copied into a final local so the click listeners can find this row's recording name
			// later.
			final int row = position;
			LayoutInflater inflater = getLayoutInflater();
			View rowView = inflater.inflate(R.layout.record_play_row, parent, false);
			TextView textView = (TextView) rowView.findViewById(R.id.textView);
			textView.setText(recordNames[position]);

			Button buttonPlay = (Button) rowView.findViewById(R.id.buttonPlay);
			buttonPlay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showAdOnDestroy = false;
					finish();
					// Finish runs first, but the record is still loaded within this click, and
					// showAdOnDestroy is cleared before that so the controller is kept.
					mainActivity.getRecordPlayer().loadRecord(recordNames[row], false);
				}
			});

			Button buttonMp3 = (Button) rowView.findViewById(R.id.buttonMp3);
			buttonMp3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder alert = new AlertDialog.Builder(RecordActivity.this);

					alert.setTitle(R.string.record_export_file_as);

					final EditText input = new EditText(RecordActivity.this);
					input.setText(recordNames[row]);
					input.setInputType(InputType.TYPE_CLASS_TEXT);
					alert.setView(input);

					alert.setPositiveButton(R.string.dialog_export, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// The name is trimmed, and a blank result exports nothing. A
							// successful export clears the ad flag and closes the screen.
							String name = input.getText().toString().trim();

							if (!name.equals("")) {
								mainActivity.getRecordPlayer().exportRecord(recordNames[row], name);
								showAdOnDestroy = false;
								finish();
							}
						}
					});

					alert.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});

					alert.show();
				}
			});

			return rowView;
		}
	}

	/**
	 * Each edit row offers rename and delete for recordNames at its position, and both actions
	 * reload the names and rebind the list.
	 */
	public class EditRowAdapter extends ArrayAdapter<String> {
		public EditRowAdapter(Context context, int resource, String[] objects) {
			super(context, resource, objects);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getRowView(position, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getRowView(position, parent);
		}

		public View getRowView(int position, ViewGroup parent) {
			final int row = position;
			LayoutInflater inflater = getLayoutInflater();
			View rowView = inflater.inflate(R.layout.record_edit_row, parent, false);
			TextView textView = (TextView) rowView.findViewById(R.id.textView);
			textView.setText(recordNames[position]);

			Button buttonRename = (Button) rowView.findViewById(R.id.buttonRename);
			buttonRename.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder alert = new AlertDialog.Builder(RecordActivity.this);

					alert.setTitle(R.string.record_new_name);

					final EditText input = new EditText(RecordActivity.this);
					input.setText(recordNames[row]);
					input.setInputType(InputType.TYPE_CLASS_TEXT);
					alert.setView(input);

					alert.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							String name = input.getText().toString().trim();

							// The rename goes ahead only if the new name is non-empty and differs
							// from the current name ignoring case; renaming "Beat" to "beat" is
							// skipped silently. Then any existing name that matches ignoring case
							// blocks the rename and shows a toast.
							if (!name.equals("") && name.compareToIgnoreCase(recordNames[row]) != 0) {
								boolean match = false;

								for(String r : recordNames) {
									if (name.compareToIgnoreCase(r) == 0) {
										match = true;
										break;
									}	
								}

								if (match) {
									Toast.makeText(RecordActivity.this, R.string.record_name_alredy_in_use, Toast.LENGTH_LONG).show();
								} else {
									// Reloads the names after renaming and rebinds the list, so
									// the rows index the refreshed array.
									mainActivity.getRecordPlayer().renameRecord(recordNames[row], name);
									recordNames = mainActivity.getRecordPlayer().listRecordings();
									showEditRecords();
								}
							}
						}
					});

					alert.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}
					});

					alert.show();
				}
			});

			Button buttonDelete = (Button) rowView.findViewById(R.id.buttonDelete);
			buttonDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String message = getResources().getString(R.string.record_record_delete_message);
					String yes = getResources().getString(R.string.dialog_yes);
					String no = getResources().getString(R.string.dialog_no);

					AlertDialog ad = new AlertDialog.Builder(RecordActivity.this).create();  
					ad.setTitle(R.string.app_name);  
					ad.setMessage(message);   
					ad.setIcon(R.drawable.ic_launcher); 

					ad.setButton(yes, new DialogInterface.OnClickListener() {  
						public void onClick(DialogInterface dialog, int which) {  
							// Deletes by the row's name, then reloads the names and rebinds the
							// list, so later rows shift to the new positions.
							mainActivity.getRecordPlayer().deleteRecord(recordNames[row]);
							dialog.dismiss();
							recordNames = mainActivity.getRecordPlayer().listRecordings();
							showEditRecords();
						}
					});   

					ad.setButton2(no, new DialogInterface.OnClickListener() {  
						public void onClick(DialogInterface dialog, int which) {  
							dialog.dismiss();                      
						}
					});

					ad.show();
				}
			});

			return rowView;
		}
	}

	/**
	 * Row text comes from shownSongs at the same position rather than from the adapter's own list.
	 * If that lookup throws, the row keeps the layout's default text.
	 */
	public class SongListAdapter extends ArrayAdapter<Track> {
		public SongListAdapter(Context context, int resource, ArrayList<Track> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getRowView(position, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getRowView(position, parent);
		}

		public View getRowView(int position, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View rowView = inflater.inflate(R.layout.song_row, parent, false);
			TextView textView = (TextView) rowView.findViewById(R.id.textView);
			TextView summaryView = (TextView) rowView.findViewById(R.id.summaryView);

			try {
				textView.setText(shownSongs.get(position).getTitle());
				summaryView.setText(shownSongs.get(position).getArtist());

			} catch (Exception e) {
			}

			return rowView;
		}
	}

	/**
	 * The summary joins the label with the album's track count, for example the label, a space and
	 * then 12.
	 */
	public class RecordListAdapter extends ArrayAdapter<Album> {
		public RecordListAdapter(Context context, int resource, ArrayList<Album> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getRowView(position, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getRowView(position, parent);
		}

		public View getRowView(int position, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View rowView = inflater.inflate(R.layout.artist_row, parent, false);
			TextView textView = (TextView) rowView.findViewById(R.id.textView);
			TextView summaryView = (TextView) rowView.findViewById(R.id.summaryView);

			try {
				textView.setText(albums.get(position).getName());
				summaryView.setText(getResources().getString(R.string.record_songs_size) + " " + albums.get(position).getCount());

			} catch (Exception e) {
			}

			return rowView;
		}
	}
}
