package com.flurry.android;

import android.content.Context;

import java.util.Map;

/** Stand-in for Flurry's analytics agent (analytics service): not rebuilt here. */
public class FlurryAgent {
	private static final AppCircle sAppCircle = new AppCircle();

	public static void setCatalogIntentName(String name) {
	}

	public static void enableAppCircle() {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String eventId, Map<String, String> params, boolean timed) {
	}

	public static void logEvent(String eventId, boolean timed) {
	}

	public static void endTimedEvent(String eventId) {
	}

	public static AppCircle getAppCircle() {
		return sAppCircle;
	}
}
