package com.fortumo.android;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Fortumo's payment status (billing service). It answers unpaid: a product is
 * MESSAGE_STATUS_NOT_SENT and a payment is cancelled. Only a test's call to setPaid(true) lets
 * payments go through; a paid product is then MESSAGE_STATUS_BILLED. setPaid(false) forgets them.
 */
public class Fortumo {
	public static final int MESSAGE_STATUS_NOT_SENT = 0;
	public static final int MESSAGE_STATUS_PENDING = 1;
	public static final int MESSAGE_STATUS_FAILED = 2;
	public static final int MESSAGE_STATUS_BILLED = 3;

	private static boolean sPaid = false;
	private static final Set<String> sBilled = new HashSet<String>();

	public static synchronized void setPaid(boolean paid) {
		sPaid = paid;
		if (!paid) {
			sBilled.clear();
		}
	}

	static synchronized boolean pay(String productName) {
		if (sPaid) {
			sBilled.add(productName);
		}
		return sPaid;
	}

	public static synchronized int getNonConsumablePaymentStatus(Context context, String productName) {
		return sBilled.contains(productName) ? MESSAGE_STATUS_BILLED : MESSAGE_STATUS_NOT_SENT;
	}
}
