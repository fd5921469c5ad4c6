package com.fortumo.android;

import android.app.Activity;

/**
 * Stand-in for Fortumo's payment activity (billing service): makePayment answers at once, with
 * onPaymentCanceled unless a test made Fortumo answer paid (Fortumo.setPaid).
 */
public class PaymentActivity extends Activity {
	protected void makePayment(PaymentRequest request) {
		PaymentResponse response = new PaymentResponse(request.getProductName());
		if (Fortumo.pay(request.getProductName())) {
			onPaymentSuccess(response);
		} else {
			onPaymentCanceled(response);
		}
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
