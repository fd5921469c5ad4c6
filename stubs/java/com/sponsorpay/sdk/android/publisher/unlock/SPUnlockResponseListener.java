package com.sponsorpay.sdk.android.publisher.unlock;

import com.sponsorpay.sdk.android.publisher.AbstractResponse;

/** Stand-in for SponsorPay's unlock answer listener (ad service): SponsorPayPublisher.requestUnlockItemsStatus answers it. */
public interface SPUnlockResponseListener {
	void onSPUnlockRequestError(AbstractResponse response);
	void onSPUnlockItemsStatusResponseReceived(UnlockedItemsResponse response);
}
