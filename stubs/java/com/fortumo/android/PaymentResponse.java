package com.fortumo.android;

/** Stand-in for Fortumo's payment answer (billing service). */
public class PaymentResponse {
	private final String mProductName;

	PaymentResponse(String productName) {
		mProductName = productName;
	}

	public String getProductName() {
		return mProductName;
	}
}
