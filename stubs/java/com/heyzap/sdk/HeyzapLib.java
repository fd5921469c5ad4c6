package com.heyzap.sdk;

import android.content.Context;
import android.util.Log;

/** Stand-in for HeyZap's check-in service (social ad service): writes each load and check-in to the log under "HeyzapLib". */
public class HeyzapLib {
	public static void load(Context context) {
		Log.i("HeyzapLib", "load " + context.getPackageName());
	}

	public static void checkin(Context context, String message) {
		Log.i("HeyzapLib", "checkin " + message);
	}
}
