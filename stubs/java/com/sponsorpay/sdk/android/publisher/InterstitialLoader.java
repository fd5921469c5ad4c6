package com.sponsorpay.sdk.android.publisher;

/** Stand-in for SponsorPay's interstitial loader (ad service): not rebuilt here. */
public class InterstitialLoader {
	public interface InterstitialLoadingStatusListener {
		void onInterstitialLoadingTimeOut();
		void onInterstitialRequestError();
		void onNoInterstitialAvailable();
		void onWillShowInterstitial();
	}
}
