package com.aarki;

/** Stand-in for Aarki's user balance service (ad service): not rebuilt here. */
public class AarkiUserBalance {
	public enum Status { OK, ERROR }

	public interface Listener {
		void onFinished(Status status, Integer balance);
	}

	public static void check(String placementId, Listener listener) {
	}

	public static void add(String placementId, int amount, Listener listener) {
	}
}
