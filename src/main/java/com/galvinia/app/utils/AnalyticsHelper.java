package com.galvinia.app.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Static wrapper around Firebase Analytics. Every send is skipped silently until prepareAnalytics
 * has stored a context and obtained an instance.
 */
public class AnalyticsHelper {

	private static final String TAG = "AnalyticsHelper";

	private static FirebaseAnalytics firebaseAnalytics;
	private static Context sAppContext;

	/**
	 * Sends a screen view to analytics.
	 *
	 * @param activity The screen's activity (for context purposes)
	 * @param screenName The screen's name
	 */

	public static void sendScreenView(Activity activity, String screenName) {
		if (isInitialized()) {
			Log.d(TAG, "sendScreenView: nice");

			firebaseAnalytics.setCurrentScreen(activity, screenName, null);
		}
	}

	/**
	 * Helper method to send events to analytics.
	 */
	public static void sendEvent(String category, String action, String label, long value) {
		if (isInitialized()) {
			Log.d(TAG, "sendEvent: ahoy");
			Bundle bundle = new Bundle();
			bundle.putString("Action", action);
			bundle.putString("Label", label);
			// The value is sent as a string parameter, so the three-argument overload's 0 arrives
			// as "0" rather than being absent.
			bundle.putString("Value", String.valueOf(value));
			firebaseAnalytics.logEvent(category, bundle);
		}
	}

	/**
	 * Helper method to send events to analytics without value.
	 */
	public static void sendEvent(String category, String action, String label) {
		Log.d(TAG, "sendEvent: send simple event");

		sendEvent(category, action, label, 0);
	}
	/**
	 * Initialize the helper class, giving it a context for later use. This method must be called
	 * before any other usage of the AnalyticsHelper class takes place.
	 */
	public static void prepareAnalytics(Context appContext) {
		sAppContext = appContext;
		Log.d(TAG, "prepareAnalytics: hei");

		initializeAnalyticsTracker(sAppContext);
	}

	/**
	 * Synchronized with the null check inside, so concurrent calls create one instance. On failure
	 * the exception goes to Crashlytics and firebaseAnalytics stays null, so sends stay skipped
	 * and a later call tries again.
	 */
	private synchronized static void initializeAnalyticsTracker(Context context) {
		Log.d(TAG, "initializeAnalyticsTracker: init");
		sAppContext = context;
		if (firebaseAnalytics == null) {
			try {
				firebaseAnalytics = FirebaseAnalytics.getInstance(context);
				Log.d(TAG, "initializeAnalyticsTracker: success");

			} catch (Exception e)
			{
				FirebaseCrashlytics.getInstance().recordException(e);

				Log.d(TAG, "initializeAnalyticsTracker: error");

			}

		}
	}

	private static boolean isInitialized() {
		return sAppContext != null && firebaseAnalytics != null;
	}
}
