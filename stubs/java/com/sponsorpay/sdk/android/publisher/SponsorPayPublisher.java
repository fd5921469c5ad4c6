package com.sponsorpay.sdk.android.publisher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sponsorpay.sdk.android.publisher.unlock.SPUnlockResponseListener;
import com.sponsorpay.sdk.android.publisher.unlock.UnlockedItemsResponse;

import java.util.HashMap;

/**
 * Stand-in for SponsorPay's publisher API (ad service). The offer walls are OfferWallActivity
 * screens (extras "appId" and, for an unlock wall, "unlockItemId"). The unlock service is kept in
 * memory: an item an unlock wall was shown for stays locked until unlock marks it unlocked (as the
 * service does when the user completes an offer); requestUnlockItemsStatus answers at once with the
 * items, signed with the security token it was given. It has no interstitials to show.
 */
public class SponsorPayPublisher {
	private static final HashMap<String, UnlockedItemsResponse.Item> sItems = new HashMap<String, UnlockedItemsResponse.Item>();

	public static void loadShowInterstitial(Activity activity, String userId,
			InterstitialLoader.InterstitialLoadingStatusListener listener, Boolean shouldStayOpen,
			String currencyName, HashMap<String, String> customParams, int loadingTimeoutSecs) {
		// This always reports that no interstitial is available, where the SDK would request one
		// and show it.
		listener.onNoInterstitialAvailable();
	}

	public static void requestUnlockItemsStatus(Context context, String userId, SPUnlockResponseListener listener,
			String securityToken, String appId, HashMap<String, String> customParams) {
		listener.onSPUnlockItemsStatusResponseReceived(
				new UnlockedItemsResponse(new HashMap<String, UnlockedItemsResponse.Item>(sItems), securityToken));
	}

	/** The user completed the offer that unlocks the item. */
	public static void unlock(String unlockItemId) {
		sItems.put(unlockItemId, new UnlockedItemsResponse.Item(unlockItemId, true));
	}

	public static Intent getIntentForUnlockOfferWallActivity(Context context, String userId, String unlockItemId,
			String unlockItemName, String appId, HashMap<String, String> customParams) {
		if (!sItems.containsKey(unlockItemId)) {
			sItems.put(unlockItemId, new UnlockedItemsResponse.Item(unlockItemId, false));
		}
		return getIntentForOfferWallActivity(context, userId, true, appId, customParams).putExtra("unlockItemId", unlockItemId);
	}

	public static Intent getIntentForOfferWallActivity(Context context, String userId, Boolean shouldStayOpen,
			String appId, HashMap<String, String> customParams) {
		// The user id, shouldStayOpen and custom parameters are dropped here, whereas the SDK
		// passes them to the offer wall.
		return new Intent(context, OfferWallActivity.class).putExtra("appId", appId);
	}
}
