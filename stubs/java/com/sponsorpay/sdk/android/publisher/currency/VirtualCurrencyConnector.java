package com.sponsorpay.sdk.android.publisher.currency;

/** Stand-in for SponsorPay's virtual currency connector (ad service): not rebuilt here. */
public class VirtualCurrencyConnector {
	public void fetchDeltaOfCoins() {
	}
}
