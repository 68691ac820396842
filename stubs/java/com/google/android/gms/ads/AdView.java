// Stand-in for the ad network's banner view: a blank view of banner size. Every loadAd answers on
// the main thread as a network with one blank ad would, by calling the listener's onAdLoaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private AdListener adListener;
	private boolean destroyed;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdSize getAdSize() {
		return AdSize.BANNER;
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	/**
	 * Posts onAdLoaded to the listener set at delivery time. A destroyed view loads nothing.
	 */
	public void loadAd(AdRequest request) {
		if (destroyed)
			return;
		mainHandler.post(new Runnable() {
			public void run() {
				if (!destroyed && adListener != null)
					adListener.onAdLoaded();
			}
		});
	}

	/**
	 * Does nothing in this stub; the library's view resumes an ad paused by pause().
	 */
	public void resume() {
	}

	public void destroy() {
		destroyed = true;
		mainHandler.removeCallbacksAndMessages(null);
	}

}
