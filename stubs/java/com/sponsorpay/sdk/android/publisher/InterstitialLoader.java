package com.sponsorpay.sdk.android.publisher;

/** Stand-in for SponsorPay's interstitial loader (ad service): only its status listener, which SponsorPayPublisher answers. */
public class InterstitialLoader {
	public interface InterstitialLoadingStatusListener {
		void onInterstitialLoadingTimeOut();
		void onInterstitialRequestError();
		void onNoInterstitialAvailable();
		void onWillShowInterstitial();
	}
}
