package com.heyzap.sdk;

import android.content.Context;

/** Stand-in for HeyZap's check-in service (social ad service): not rebuilt here. */
public class HeyzapLib {
	public static void load(Context context) {
	}

	public static void checkin(Context context, String message) {
	}
}
