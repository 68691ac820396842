// Stand-in for the analytics SDK: it sends nothing and only remembers whether collection is enabled.
package com.google.firebase.analytics;

import android.content.Context;

public class FirebaseAnalytics {

	private static FirebaseAnalytics instance;

	private final Context appContext;
	private boolean collectionEnabled = true;

	private FirebaseAnalytics(Context appContext) {
		this.appContext = appContext;
	}

	/**
	 * One instance per application: a new application (a new test) gets a fresh instance with
	 * collection enabled, the SDK's default.
	 */
	public static synchronized FirebaseAnalytics getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (app == null)
			app = context;
		if (instance == null || instance.appContext != app)
			instance = new FirebaseAnalytics(app);
		return instance;
	}

	public void setAnalyticsCollectionEnabled(boolean enabled) {
		collectionEnabled = enabled;
	}

	public boolean isAnalyticsCollectionEnabled() {
		return collectionEnabled;
	}

}
