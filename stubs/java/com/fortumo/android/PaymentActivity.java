package com.fortumo.android;

import android.app.Activity;

/** Stand-in for Fortumo's payment activity (billing service): not rebuilt here; it answers unpaid. */
public class PaymentActivity extends Activity {
	protected void makePayment(PaymentRequest request) {
		onPaymentCanceled(new PaymentResponse(request.getProductName()));
	}

	public void onPaymentCanceled(PaymentResponse response) {
	}

	public void onPaymentFailed(PaymentResponse response) {
	}

	public void onPaymentPending(PaymentResponse response) {
	}

	public void onPaymentSuccess(PaymentResponse response) {
	}
}
