package com.sponsorpay.sdk.android.advertiser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/** Stand-in for SponsorPay's install receiver (ad service): it only logs the install referrer. */
public class InstallReferrerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("SponsorPay", "install referrer " + intent.getStringExtra("referrer"));
	}
}
