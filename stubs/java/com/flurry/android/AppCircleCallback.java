package com.flurry.android;

/** Stand-in for Flurry's AppCircle callback (ad service): AppCircle calls onAdsUpdated when offers arrive. */
public interface AppCircleCallback {
	void onAdsUpdated(CallbackEvent event);
	void onMarketAppLaunchError(CallbackEvent event);
}
