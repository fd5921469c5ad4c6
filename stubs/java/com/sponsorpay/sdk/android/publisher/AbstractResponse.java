package com.sponsorpay.sdk.android.publisher;

/** Stand-in for a SponsorPay answer (ad service): not rebuilt here. */
public class AbstractResponse {
	public boolean verifySignature(String securityToken) {
		return false;
	}
}
