package com.sponsorpay.sdk.android.publisher;

import android.text.TextUtils;

/** Stand-in for a SponsorPay answer (ad service): it verifies with the security token it was signed with. */
public class AbstractResponse {
	private final String mSecurityToken;

	protected AbstractResponse(String securityToken) {
		mSecurityToken = securityToken;
	}

	public boolean verifySignature(String securityToken) {
		// This compares the tokens directly, whereas the SDK checks a signature computed over the
		// answer's body.
		return TextUtils.equals(mSecurityToken, securityToken);
	}
}
