package com.chartboost.sdk;

import android.content.Context;

/** Stand-in for Chartboost's interstitial ads (ad service): not rebuilt here. */
public class ChartBoost {
	private static ChartBoost sShared;

	public static ChartBoost getSharedChartBoost(Context context) {
		if (sShared == null)
			sShared = new ChartBoost();
		return sShared;
	}

	public void setAppId(String appId) {
	}

	public void setAppSignature(String appSignature) {
	}

	public void install() {
	}

	public void cacheInterstitial() {
	}

	public void showInterstitial() {
	}

	public void showInterstitial(String location) {
	}
}
