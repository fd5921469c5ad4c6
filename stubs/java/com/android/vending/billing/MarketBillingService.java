package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for the Android Market's billing service (the market app's side of
 * IMarketBillingService). It answers unpaid: a purchase is cancelled by the user and a restore
 * finds nothing bought. Only a test's call to setPaid(true) lets purchases go through; those
 * items are then found by a restore. setBillingSupported(false) makes it answer that billing is
 * unavailable. Answers carry RESPONSE_CODE (0 ok, 1 user cancelled, 3 billing unavailable) and
 * ORDERS, one bundle per bought item (productId, orderId, purchaseState 0 = purchased,
 * purchaseTime, developerPayload).
 */
public class MarketBillingService extends IMarketBillingService.Stub {
	private static boolean sPaid = false;
	private static boolean sSupported = true;
	private final ArrayList<Bundle> mOrders = new ArrayList<Bundle>();

	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	public static void setBillingSupported(boolean supported) {
		sSupported = supported;
	}

	@Override
	public synchronized Bundle sendBillingRequest(Bundle request) {
		String method = request.getString("BILLING_REQUEST");
		Bundle response = new Bundle();
		int code = 0;
		if (!sSupported) {
			code = 3;
		} else if (method.equals("REQUEST_PURCHASE")) {
			if (sPaid) {
				Bundle order = new Bundle();
				order.putString("productId", request.getString("ITEM_ID"));
				order.putString("orderId", "order-" + (mOrders.size() + 1));
				order.putInt("purchaseState", 0);
				order.putLong("purchaseTime", System.currentTimeMillis());
				order.putString("developerPayload", request.getString("DEVELOPER_PAYLOAD"));
				mOrders.add(order);
				ArrayList<Bundle> bought = new ArrayList<Bundle>();
				bought.add(order);
				// Orders come back at once here, while the Market answered with a PURCHASE_INTENT
				// and reported orders later by broadcast.
				response.putParcelableArrayList("ORDERS", bought);
			} else {
				code = 1;
			}
		} else if (method.equals("RESTORE_TRANSACTIONS")) {
			response.putParcelableArrayList("ORDERS", new ArrayList<Bundle>(mOrders));
		}
		response.putInt("RESPONSE_CODE", code);
		return response;
	}
}
