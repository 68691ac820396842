// Stand-in for the ad network's full-screen ad: loadAd makes one blank ad ready on the main thread;
// show() uses it up and then reports it closed. Nothing is drawn.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private AdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	/**
	 * Ignored here, unlike the library, whose loadAd throws when no id was set.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	/**
	 * Posts the answer: the ad becomes loaded, then the listener gets onAdLoaded.
	 */
	public void loadAd(AdRequest request) {
		mainHandler.post(new Runnable() {
			public void run() {
				loaded = true;
				if (adListener != null)
					adListener.onAdLoaded();
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Only a loaded ad can be shown. It is no longer loaded at once, and onAdClosed is posted.
	 */
	public void show() {
		if (!loaded)
			return;
		loaded = false;
		mainHandler.post(new Runnable() {
			public void run() {
				if (adListener != null)
					adListener.onAdClosed();
			}
		});
	}

}
