package com.welberex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * Keeps the install referrer in the default preferences under "referrer", where
 * FlurryReportAPI reads it for its report.
 */
public class ReferrerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// commit writes before onReceive returns. A missing extra stores null, which removes the
		// key.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("referrer", intent.getStringExtra("referrer")).commit();
	}
}
