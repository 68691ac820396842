/*
 * Shows a preferences dialog whose rows are check boxes bound to SettingsStore and, where
 * required, to ad consent. onCreate builds the row titles in a fixed order, and the adapter uses
 * each row's position to choose its icon, getter and setter, so titles and switch cases must stay
 * in step. Each change is written the moment its box is clicked. onStop compares immersive mode
 * with its value at creation and relaunches the app's launch activity when it differs.
 */
package br.com.dalvelio.hiphopbeatz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.util.ArrayList;
import java.util.List;

public class PreferencesActivity extends DialogActivity {

	/**
	 * Titles in row order; position 4 exists only when the consent row is added.
	 */
	List<String> items = new ArrayList<String>();
	/**
	 * Immersive mode as read at creation, compared again in onStop.
	 */
	private boolean initialSetting;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initialSetting = SettingsStore.getImmersiveMode();

		titleView.setText(R.string.menu_preferences);
		// Hidden and disabled; every row saves on click.
		actionButton.setEnabled(false);
		actionButton.setVisibility(View.INVISIBLE);

		items.add(getResources().getText(R.string.preferences_vibrate).toString());
		items.add(getResources().getText(R.string.preferences_repeat).toString());
		items.add(getResources().getText(R.string.preferences_device_rotate).toString());
		items.add(getResources().getText(R.string.preferences_show_notifications).toString());
		// The consent row is added only when the consent SDK reports an EEA or unknown location,
		// so elsewhere case 4 is never reached.
		if (ConsentInformation.getInstance(PreferencesActivity.this).isRequestLocationInEeaOrUnknown())
			items.add(getResources().getText(R.string.preferences_send_data).toString());

		listView.setAdapter(new PreferenceAdapter(this, R.layout.preferences_row, items));
	}

	@Override
	public void onStop() {
		super.onStop();
		if (initialSetting != SettingsStore.getImmersiveMode()) { //restart app if the setting has changed while in prefs
			Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			// CLEAR_TOP closes activities above the launch activity if it is already in the task.
			mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mStartActivity);
		}
	}

	/**
	 * getView and getDropDownView both build a new row on each call and ignore convertView, so
	 * every bind inflates a fresh layout and reads the current value.
	 */
	public class PreferenceAdapter extends ArrayAdapter<String> {

		public PreferenceAdapter(Context context, int layoutResourceId, List<String> items) {
			super(context, layoutResourceId, items);
		}

		@Override
		public View getDropDownView(final int position, View convertView, ViewGroup parent) {
			return createRowView(position, parent);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			return createRowView(position, parent);
		}

		/**
		 * Every case strips the summary and seek bar, leaving icon, title and check box; a
		 * position past 4 keeps them and gets no binding.
		 */
		public View createRowView(final int position, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.preferences_row, parent, false);
			ImageView imageView = (ImageView) row.findViewById(R.id.imageView);
			TextView textView = (TextView) row.findViewById(R.id.textView);
			textView.setText(items.get(position));

			TextView summaryView = (TextView) row.findViewById(R.id.summaryView);
			final CheckBox checkBox = (CheckBox) row.findViewById(R.id.checkBox);
			SeekBar seekBar = (SeekBar) row.findViewById(R.id.seekBar);

			switch (position) {
			case 0:
				imageView.setImageResource(R.drawable.vibrate);
				((LinearLayout) summaryView.getParent()).removeView(summaryView);
				((LinearLayout) seekBar.getParent()).removeView(seekBar);
				// Set from the store at each bind, so a rebuilt row shows the saved value.
				checkBox.setChecked(SettingsStore.getVibrate());
				checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SettingsStore.setVibrate(checkBox.isChecked());
					}
				});
				break;

			case 1:
				imageView.setImageResource(R.drawable.repeat);
				((LinearLayout) summaryView.getParent()).removeView(summaryView);
				((LinearLayout) seekBar.getParent()).removeView(seekBar);
				checkBox.setChecked(SettingsStore.getRepeat());
				checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SettingsStore.setRepeat(checkBox.isChecked());
					}
				});
				break;

			case 2:
				imageView.setImageResource(R.drawable.rotate);
				((LinearLayout) summaryView.getParent()).removeView(summaryView);
				((LinearLayout) seekBar.getParent()).removeView(seekBar);
				checkBox.setChecked(SettingsStore.getDeviceRotate());
				checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SettingsStore.setDeviceRotate(checkBox.isChecked());
					}
				});
				break;

			case 3:
				imageView.setImageResource(R.drawable.notification_icon);
				((LinearLayout) summaryView.getParent()).removeView(summaryView);
				((LinearLayout) seekBar.getParent()).removeView(seekBar);
				checkBox.setChecked(SettingsStore.getNotifications());
				checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SettingsStore.setNotifications(checkBox.isChecked());
					}
				});
				break;

			case 4:
				imageView.setImageResource(R.drawable.data);
				((LinearLayout) summaryView.getParent()).removeView(summaryView);
				((LinearLayout) seekBar.getParent()).removeView(seekBar);
				// Checked only for PERSONALIZED, so an unknown status shows unchecked.
				checkBox.setChecked(ConsentInformation.getInstance(PreferencesActivity.this).getConsentStatus() == ConsentStatus.PERSONALIZED);
				checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap always sets an explicit status, so an unknown status becomes
						// PERSONALIZED or NON_PERSONALIZED after the first click.
						if (checkBox.isChecked()) {
							ConsentInformation.getInstance(PreferencesActivity.this).setConsentStatus(ConsentStatus.PERSONALIZED);
						} else {
							ConsentInformation.getInstance(PreferencesActivity.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
						}
					}
				});
				break;

			default:
				break;
			}

			return row;
		}
	}
}
