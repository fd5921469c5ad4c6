package com.sponsorpay.sdk.android.publisher.unlock;

import com.sponsorpay.sdk.android.publisher.AbstractResponse;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for SponsorPay's unlocked items answer (ad service): not rebuilt here. */
public class UnlockedItemsResponse extends AbstractResponse {
	public static class Item {
		private final String mId;
		private final boolean mUnlocked;

		public Item(String id, boolean unlocked) {
			mId = id;
			mUnlocked = unlocked;
		}

		public String getId() {
			return mId;
		}

		public boolean isUnlocked() {
			return mUnlocked;
		}
	}

	public Map<String, Item> getItems() {
		return new HashMap<String, Item>();
	}
}
