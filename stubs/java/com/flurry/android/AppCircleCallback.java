package com.flurry.android;

/** Stand-in for Flurry's AppCircle callback (ad service): not rebuilt here. */
public interface AppCircleCallback {
	void onAdsUpdated(CallbackEvent event);
	void onMarketAppLaunchError(CallbackEvent event);
}
