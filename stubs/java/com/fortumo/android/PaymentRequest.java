package com.fortumo.android;

/** Stand-in for Fortumo's payment request (billing service). */
public class PaymentRequest {
	private final String mProductName;

	PaymentRequest(String productName) {
		mProductName = productName;
	}

	public String getProductName() {
		return mProductName;
	}
}
