package com.sponsorpay.sdk.android.publisher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sponsorpay.sdk.android.publisher.unlock.SPUnlockResponseListener;

import java.util.HashMap;

/** Stand-in for SponsorPay's publisher API (ad service): not rebuilt here. */
public class SponsorPayPublisher {
	public static void loadShowInterstitial(Activity activity, String userId,
			InterstitialLoader.InterstitialLoadingStatusListener listener, Boolean shouldStayOpen,
			String currencyName, HashMap<String, String> customParams, int loadingTimeoutSecs) {
	}

	public static void requestUnlockItemsStatus(Context context, String userId, SPUnlockResponseListener listener,
			String securityToken, String appId, HashMap<String, String> customParams) {
	}

	public static Intent getIntentForUnlockOfferWallActivity(Context context, String userId, String unlockItemId,
			String unlockItemName, String appId, HashMap<String, String> customParams) {
		return new Intent();
	}

	public static Intent getIntentForOfferWallActivity(Context context, String userId, Boolean shouldStayOpen,
			String appId, HashMap<String, String> customParams) {
		return new Intent();
	}
}
