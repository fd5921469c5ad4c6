package com.fortumo.android;

import android.content.Context;

/** Stand-in for Fortumo's payment status (billing service): not rebuilt here; it answers unpaid. */
public class Fortumo {
	public static final int MESSAGE_STATUS_NOT_SENT = 0;
	public static final int MESSAGE_STATUS_PENDING = 1;
	public static final int MESSAGE_STATUS_FAILED = 2;
	public static final int MESSAGE_STATUS_BILLED = 3;

	public static int getNonConsumablePaymentStatus(Context context, String productName) {
		return MESSAGE_STATUS_NOT_SENT;
	}
}
