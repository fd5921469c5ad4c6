package com.sponsorpay.sdk.android.publisher.unlock;

import com.sponsorpay.sdk.android.publisher.AbstractResponse;

import java.util.Map;

/** Stand-in for SponsorPay's unlocked items answer (ad service): the items, each locked or unlocked, by id. */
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

	private final Map<String, Item> mItems;

	public UnlockedItemsResponse(Map<String, Item> items, String securityToken) {
		super(securityToken);
		mItems = items;
	}

	public Map<String, Item> getItems() {
		return mItems;
	}
}
