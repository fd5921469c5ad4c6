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

	private interface Answer {
		void to(PurchaseObserver observer);
	}

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		sPurchaseObserver = null;
	}

	private static synchronized void post(final Answer answer) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.mHandler.post(() -> answer.to(observer));
		}
	}

	static void checkBillingSupportedResponse(boolean supported) {
		post(observer -> observer.onBillingSupported(supported));
	}

	static void responseCodeReceived(RequestPurchase request, ResponseCode responseCode) {
		post(observer -> observer.onRequestPurchaseResponse(request, responseCode));
	}

	static void responseCodeReceived(RestoreTransactions request, ResponseCode responseCode) {
		post(observer -> observer.onRestoreTransactionsResponse(request, responseCode));
	}

	static void purchaseResponse(PurchaseState purchaseState, String itemId, int quantity, String orderId,
			long purchaseTime, String developerPayload) {
		post(observer -> observer.onPurchaseStateChange(purchaseState, itemId, quantity, orderId, purchaseTime,
				developerPayload));
	}
}
