/*
 * Sets up the Vungle, InMobi and AdMob SDKs with the user's consent state from the consent
 * library. It keeps one AdMob interstitial loaded and shows it at most once per 90 seconds. The
 * constructor runs setupVungle before setupAdMob, so vungleExtras is built before the first loadAd
 * uses it. The time of the last showing is kept in a private SharedPreferences file, so the
 * interval holds across restarts. showIfDue sets adShown, which a caller reads and clears through
 * consumeAdShown.
 */
package br.com.dalvelio.hiphopbeatz;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.inmobi.sdk.InMobiSdk;
import com.vungle.mediation.VungleAdapter;
import com.vungle.warren.Vungle;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialAdManager {

	private InterstitialAd interstitial;
	private Context context;
	private Activity activity;
	/**
	 * Minimum gap between showings in seconds; showIfDue multiplies it by 1000 to compare it with
	 * millisecond timestamps.
	 */
	private final long intervalSeconds = 90;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private Bundle vungleExtras;
	private boolean adShown;

	public InterstitialAdManager(Context context, Activity activity) {

		this.context = context;
		this.activity = activity;

		prefs = context.getSharedPreferences(context.getPackageName() + ".interstitial", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		adShown = false;

		// vungle sdk
		setupVungle();

		// InMobi
		initInMobi();

		// admob
		setupAdMob();

	}

	private void initInMobi() {
		JSONObject consentObject = new JSONObject();
		try {
			// Provide correct consent value to sdk which is obtained by User
			consentObject.put("gdpr_consent_available", ConsentInformation.getInstance(context).getConsentStatus() == ConsentStatus.PERSONALIZED);
			// Provide 0 if GDPR is not applicable and 1 if applicable
			if (ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown())
				consentObject.put("gdpr", "1");
			else
				consentObject.put("gdpr", "0");
		} catch (JSONException e) {
		}
		InMobiSdk.init(context, context.getString(R.string.inmobi_id), consentObject);
	}

	public void showIfDue() {
		if (!SettingsStore.getRkAdl()) {
			// A missing timestamp means first use: now is stored, so the first ad waits a full
			// interval instead of showing at once.
			long t = prefs.getLong("lastlaunch", 0);
			if (t == 0) {
				t = System.currentTimeMillis();
				prefsEditor.putLong("lastlaunch", t);
				prefsEditor.commit();
			}

			// Time past the due moment. For example, a last showing at 1,000,000 ms and now
			// 1,095,000 ms give 1,095,000 - 1,090,000 = 5,000, so the ad is due.
			long delta = System.currentTimeMillis() - (t + (intervalSeconds * 1000));
			// If no ad is loaded yet the timestamp stays as it is, so a later call shows one as
			// soon as loading has finished.
			if ((delta > 0) && interstitial.isLoaded()) {
				adShown = true;
				interstitial.show();
				prefsEditor.putLong("lastlaunch", System.currentTimeMillis());
				prefsEditor.commit();
			}
		}
	}

	private void setupAdMob() {

		MobileAds.initialize(context.getApplicationContext(), context.getString(R.string.admob_app_id));

		// Create an interstitial ad
		interstitial = new InterstitialAd(context);
		interstitial.setAdUnitId(context.getString(R.string.admob_interstitial_id));
		interstitial.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				// The next ad loads right after closing, so one is ready when the next interval
				// passes.
				loadAd();
			}

			@Override
			public void onAdFailedToLoad(int error) {
				// Retries 20 seconds after each failure, with no limit on the number of attempts.
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadAd();
					}
				}, 20 * 1000);
			}

		});

		loadAd();

	}

	private void loadAd() {
		AdRequest adRequest = null;
		// Non-personalized ads are requested through the npa extra only when the user is in the
		// EEA or the location is unknown, and consent is NON_PERSONALIZED.
		if (ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown() && ConsentInformation.getInstance(context).getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
			Bundle extras = new Bundle();
			extras.putString("npa", "1");
			adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras)
											   .addNetworkExtrasBundle(VungleAdapter.class, vungleExtras)
											   .build();

		}
		else {
			adRequest = new AdRequest.Builder()
							.addNetworkExtrasBundle(VungleAdapter.class, vungleExtras)
							.build();
		}
		interstitial.loadAd(adRequest);
	}

	/**
	 * Vungle
	 **/
	private void setupVungle() {
		try {
			String[] mPlacement = { context.getString(R.string.vungle_placement_id) };
			vungleExtras = new com.vungle.mediation.VungleExtrasBuilder(mPlacement).build();
			// gdpr consent
			if (ConsentInformation.getInstance(context).getConsentStatus() == ConsentStatus.PERSONALIZED)
				Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN);
			else if (ConsentInformation.getInstance(context).getConsentStatus() == ConsentStatus.NON_PERSONALIZED)
				Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT);
		}catch(Exception ex){}
	}

	/**
	 * Activity lifecycle methods
	 **/

	public void onResume() {}

	public void onPause() {	}
	
	/**
	 * Returns whether an ad was shown since the last reset; passing true clears the flag, so each
	 * showing is reported once.
	 */
	public boolean consumeAdShown(boolean reset) {
		boolean ret = adShown;
		if(reset)
			adShown = false;
		return ret;
	}

}
