// Stand-in for the consent SDK: the status lives in the app's "<package>.consent" preferences, the
// location counts as EEA-or-unknown since no lookup can be made, and an update reports the stored
// status on the main thread.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

	private static final String KEY_STATUS = "consent_status";

	private static ConsentInformation instance;

	private Context context;

	private ConsentInformation() {
	}

	/**
	 * The context is replaced on every call, so a new application (a new test) is never served
	 * preferences of an old one.
	 */
	public static synchronized ConsentInformation getInstance(Context context) {
		if (instance == null)
			instance = new ConsentInformation();
		Context app = context.getApplicationContext();
		instance.context = app != null ? app : context;
		return instance;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(context.getPackageName() + ".consent", Context.MODE_PRIVATE);
	}

	public ConsentStatus getConsentStatus() {
		return readStatus(prefs());
	}

	public void setConsentStatus(ConsentStatus status) {
		prefs().edit().putString(KEY_STATUS, status.name()).commit();
	}

	public boolean isRequestLocationInEeaOrUnknown() {
		return true;
	}

	/**
	 * Posts onConsentInfoUpdated with the status stored when the answer is delivered.
	 */
	public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
		final SharedPreferences prefs = prefs();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onConsentInfoUpdated(readStatus(prefs));
			}
		});
	}

	private static ConsentStatus readStatus(SharedPreferences prefs) {
		String name = prefs.getString(KEY_STATUS, null);
		if (name == null)
			return ConsentStatus.UNKNOWN;
		try {
			return ConsentStatus.valueOf(name);
		} catch (IllegalArgumentException e) {
			return ConsentStatus.UNKNOWN;
		}
	}

}
