/*
 * Handles an install broadcast by storing its "referrer" extra under INSTALL_REFERRER in a private
 * preferences file. It then passes the same context and intent to four more receivers in turn.
 */
package com.welberex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.aarki.AarkiInstallReceiver;

public class InstallReferrerReceiver extends BroadcastReceiver {

	public static final String PREFS_FILE_NAME = "InstallReferrerFile";

	void TapticaOnReceive(Context context, Intent intent) {

		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		Bundle extra = intent.getExtras();
		String referrer = extra.getString("referrer");

		editor.putString("INSTALL_REFERRER", referrer);
		// commit writes synchronously, so the value is stored before the other receivers run.
		editor.commit();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// call all receivers

		TapticaOnReceive(context, intent);				// Taptica
		// Each receiver is a fresh instance called directly, and an exception from one stops those
		// after it.
		new ReferrerReceiver().onReceive(context, intent);
		new com.sponsorpay.sdk.android.advertiser.InstallReferrerReceiver().onReceive(context, intent);	// SponsorPay
		new MdotmReceiver().onReceive(context, intent);  					// mdotm
		new AarkiInstallReceiver().onReceive(context, intent);								// Aarki

	}
}
