package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the Android Market's in-app billing interface (billing API 2, bound with the
 * action com.android.vending.billing.MarketBillingService.BIND): one call that takes a request
 * bundle (BILLING_REQUEST names it) and answers a bundle with RESPONSE_CODE. Here the binder
 * lives in the same process, so asInterface hands back the service itself.
 */
public interface IMarketBillingService extends IInterface {
	String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

	Bundle sendBillingRequest(Bundle request);

	abstract class Stub extends Binder implements IMarketBillingService {
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IMarketBillingService asInterface(IBinder binder) {
			// Remote binders give null here, where AIDL returns a proxy.
			return binder == null ? null : (IMarketBillingService) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
