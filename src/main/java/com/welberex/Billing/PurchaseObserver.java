/*
 * Base for the game's receiver of billing results: ResponseHandler posts each callback to the
 * handler kept here, so they all run on that handler's thread.
 */
package com.welberex.Billing;

import android.app.Activity;
import android.os.Handler;

import com.welberex.Billing.BillingService.RequestPurchase;
import com.welberex.Billing.BillingService.RestoreTransactions;
import com.welberex.Billing.Consts.PurchaseState;
import com.welberex.Billing.Consts.ResponseCode;

/** Receives the market's answers; ResponseHandler calls these on the handler given here. */
public abstract class PurchaseObserver {
	final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	/**
	 * A restore that finds no orders calls this once with PurchaseState.NONE, a null item and
	 * quantity 0.
	 */
	public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId, int quantity, String orderId,
			long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode);
}
