package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Flurry's analytics agent (analytics service): not rebuilt here. Each session
 * start and end and each event, with its parameters, is written to the log under "FlurryAgent".
 */
public class FlurryAgent {
	private static final String TAG = "FlurryAgent";
	private static final AppCircle sAppCircle = new AppCircle();

	public static void setCatalogIntentName(String name) {
	}

	public static void enableAppCircle() {
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "onStartSession " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "onEndSession");
	}

	public static void logEvent(String eventId, Map<String, String> params, boolean timed) {
		Log.i(TAG, "logEvent " + eventId + " " + new TreeMap<String, String>(params) + (timed ? " timed" : ""));
	}

	public static void logEvent(String eventId, boolean timed) {
		Log.i(TAG, "logEvent " + eventId + (timed ? " timed" : ""));
	}

	public static void endTimedEvent(String eventId) {
		Log.i(TAG, "endTimedEvent " + eventId);
	}

	public static AppCircle getAppCircle() {
		return sAppCircle;
	}
}
