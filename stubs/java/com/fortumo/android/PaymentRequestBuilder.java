/*
 * Chained setters collect the product name that build hands to PaymentRequest.
 */
package com.fortumo.android;

/** Stand-in for Fortumo's payment request builder (billing service). */
public class PaymentRequestBuilder {
	private String mProductName;

	public PaymentRequestBuilder setConsumable(boolean consumable) {
		return this;
	}

	public PaymentRequestBuilder setProductName(String productName) {
		mProductName = productName;
		return this;
	}

	public PaymentRequestBuilder setDisplayString(String displayString) {
		return this;
	}

	public PaymentRequest build() {
		return new PaymentRequest(mProductName);
	}
}
