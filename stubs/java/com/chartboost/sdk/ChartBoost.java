package com.chartboost.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Chartboost's interstitial ads (ad service): one shared instance that writes to the log
 * under "ChartBoost" its install (with the app id and signature it was given), each caching and each
 * interstitial shown, with its location ("Default" when none is named). It shows no ads.
 */
public class ChartBoost {
	private static final String TAG = "ChartBoost";
	private static ChartBoost sShared;
	private String mAppId;
	private String mAppSignature;

	public static ChartBoost getSharedChartBoost(Context context) {
		if (sShared == null)
			sShared = new ChartBoost();
		return sShared;
	}

	public void setAppId(String appId) {
		mAppId = appId;
	}

	public void setAppSignature(String appSignature) {
		mAppSignature = appSignature;
	}

	public void install() {
		Log.i(TAG, "install " + mAppId + " " + mAppSignature);
	}

	public void cacheInterstitial() {
		Log.i(TAG, "cacheInterstitial");
	}

	public void showInterstitial() {
		showInterstitial("Default");
	}

	public void showInterstitial(String location) {
		Log.i(TAG, "showInterstitial " + location);
	}
}
