/*
 * Holds at most one billing observer in a static field and turns each market answer from
 * BillingService into a runnable posted to that observer's handler. Every method is synchronized
 * on the class, so registering and reporting don't interleave.
 */
package com.welberex.Billing;

import com.welberex.Billing.BillingService.RequestPurchase;
import com.welberex.Billing.BillingService.RestoreTransactions;
import com.welberex.Billing.Consts.PurchaseState;
import com.welberex.Billing.Consts.ResponseCode;

/**
 * Hands the market's answers to the registered PurchaseObserver, on the observer's handler.
 * Answers that come while no observer is registered are dropped.
 */
public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	/**
	 * Clears the observer, whichever one is passed in.
	 */
	public static synchronized void unregister(PurchaseObserver observer) {
		sPurchaseObserver = null;
	}

	static synchronized void checkBillingSupportedResponse(final boolean supported) {
		// The observer is captured here, so a runnable that has already been posted still reaches
		// it after it is unregistered.
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.mHandler.post(new Runnable() {
				public void run() {
					observer.onBillingSupported(supported);
				}
			});
		}
	}

	/**
	 * Purchase and restore answers share this name; the request's type picks the overload and so
	 * the callback.
	 */
	static synchronized void responseCodeReceived(final RequestPurchase request, final ResponseCode responseCode) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.mHandler.post(new Runnable() {
				public void run() {
					observer.onRequestPurchaseResponse(request, responseCode);
				}
			});
		}
	}

	static synchronized void responseCodeReceived(final RestoreTransactions request, final ResponseCode responseCode) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.mHandler.post(new Runnable() {
				public void run() {
					observer.onRestoreTransactionsResponse(request, responseCode);
				}
			});
		}
	}

	/**
	 * quantity is passed through as given: 1 for each order, 0 for an empty restore.
	 */
	static synchronized void purchaseResponse(final PurchaseState purchaseState, final String itemId,
			final int quantity, final String orderId, final long purchaseTime, final String developerPayload) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.mHandler.post(new Runnable() {
				public void run() {
					observer.onPurchaseStateChange(purchaseState, itemId, quantity, orderId, purchaseTime,
							developerPayload);
				}
			});
		}
	}
}
