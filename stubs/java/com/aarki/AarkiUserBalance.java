package com.aarki;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Aarki's user balance service (ad service): keeps the balance of each placement in
 * memory (0 until something is added) and answers at once. add takes a negative amount off; it
 * answers ERROR and changes nothing when the balance would go below 0.
 */
public class AarkiUserBalance {
	public enum Status { OK, ERROR }

	public interface Listener {
		void onFinished(Status status, Integer balance);
	}

	private static final Map<String, Integer> sBalances = new HashMap<String, Integer>();

	public static void check(String placementId, Listener listener) {
		listener.onFinished(Status.OK, balance(placementId));
	}

	public static void add(String placementId, int amount, Listener listener) {
		int balance = balance(placementId) + amount;
		if (balance >= 0) {
			sBalances.put(placementId, balance);
		}
		if (listener != null) {
			listener.onFinished(balance >= 0 ? Status.OK : Status.ERROR, balance(placementId));
		}
	}

	private static int balance(String placementId) {
		Integer balance = sBalances.get(placementId);
		return balance == null ? 0 : balance;
	}
}
