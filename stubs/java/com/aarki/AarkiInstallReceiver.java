package com.aarki;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/** Stand-in for Aarki's install receiver (ad service): it only logs the install referrer. */
public class AarkiInstallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("Aarki", "install referrer " + intent.getStringExtra("referrer"));
	}
}
