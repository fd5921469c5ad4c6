/*
 * Runs each billing request against the market's billing service through one shared connection. A
 * request runs at once when the service is connected. Otherwise it waits in a queue, and the first
 * one queued starts the bind. When the connection comes up, the queue is drained in order. Each
 * run sends a bundle naming the method and package, reads the response code and any orders, and
 * passes them to ResponseHandler's static methods.
 */
package com.welberex.Billing;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IMarketBillingService;
import com.welberex.Billing.Consts.PurchaseState;
import com.welberex.Billing.Consts.ResponseCode;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Sends the game's billing requests to the market's billing service, binding to it on the first
 * request and keeping requests until it is connected. The market's answers go to ResponseHandler,
 * which hands them to the registered PurchaseObserver.
 */
public class BillingService extends Service implements ServiceConnection {
	/**
	 * Null until the service connects, and null again after a disconnect; runRequest uses it to
	 * choose between running a request now and queueing it.
	 */
	private IMarketBillingService mService;
	/**
	 * Requests waiting for the connection, in the order they were made; onServiceConnected drains
	 * them.
	 */
	private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();

	abstract class BillingRequest {
		private final String mMethod;

		BillingRequest(String method) {
			mMethod = method;
		}

		boolean runRequest() {
			if (mService != null) {
				run();
				return true;
			}
			// Only the request that finds the queue empty binds, and later ones queue behind it.
			// If the bind fails, the request is dropped and false is returned, so the queue stays
			// empty and the next request tries to bind again.
			if (mPendingRequests.isEmpty() && !bindService(new Intent("com.android.vending.billing.MarketBillingService.BIND")
					.setPackage("com.android.vending"), BillingService.this, Context.BIND_AUTO_CREATE)) {
				return false;
			}
			mPendingRequests.add(this);
			return true;
		}

		void run() {
			Bundle request = new Bundle();
			request.putString("BILLING_REQUEST", mMethod);
			request.putString("PACKAGE_NAME", getPackageName());
			addParams(request);
			Bundle response = mService.sendBillingRequest(request);
			// The returned number is used as an index into ResponseCode's constants, so their
			// order must match the market's numbering.
			responded(ResponseCode.values()[response.getInt("RESPONSE_CODE")]);
			ArrayList<Bundle> orders = response.getParcelableArrayList("ORDERS");
			if (orders != null) {
				for (Bundle order : orders) {
					// Each order is reported as a quantity of 1.
					ResponseHandler.purchaseResponse(PurchaseState.values()[order.getInt("purchaseState")],
							order.getString("productId"), 1, order.getString("orderId"), order.getLong("purchaseTime"),
							order.getString("developerPayload"));
				}
				if (orders.isEmpty()) {
					// Nothing bought: the observer hears of no item, so a purchase waiting for the restore can go on.
					ResponseHandler.purchaseResponse(PurchaseState.NONE, null, 0, null, 0, null);
				}
			}
		}

		void addParams(Bundle request) {
		}

		abstract void responded(ResponseCode responseCode);
	}

	class CheckBillingSupported extends BillingRequest {
		CheckBillingSupported() {
			super("CHECK_BILLING_SUPPORTED");
		}

		@Override
		void responded(ResponseCode responseCode) {
			ResponseHandler.checkBillingSupportedResponse(responseCode == ResponseCode.RESULT_OK);
		}
	}

	public class RequestPurchase extends BillingRequest {
		public final String mProductId;
		private final String mDeveloperPayload;

		RequestPurchase(String productId, String developerPayload) {
			super("REQUEST_PURCHASE");
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}

		@Override
		void addParams(Bundle request) {
			request.putString("ITEM_ID", mProductId);
			request.putString("DEVELOPER_PAYLOAD", mDeveloperPayload);
		}

		@Override
		void responded(ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	public class RestoreTransactions extends BillingRequest {
		RestoreTransactions() {
			super("RESTORE_TRANSACTIONS");
		}

		@Override
		void responded(ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	/**
	 * Gives this object the base context that its bindService, getPackageName and unbindService
	 * calls go through; it has to be set before any request.
	 */
	public void setContext(Context context) {
		attachBaseContext(context);
	}

	/** Asks the market whether billing is supported; false if the market can't be reached. */
	public boolean checkBillingSupported() {
		return new CheckBillingSupported().runRequest();
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		return new RequestPurchase(productId, developerPayload).runRequest();
	}

	public boolean restoreTransactions() {
		return new RestoreTransactions().runRequest();
	}

	public void unbind() {
		unbindService(this);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		mService = IMarketBillingService.Stub.asInterface(service);
		// mService is checked again on each pass, so the drain stops if a disconnect clears it,
		// and the requests left stay queued.
		while (mService != null && !mPendingRequests.isEmpty()) {
			mPendingRequests.removeFirst().run();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mService = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
