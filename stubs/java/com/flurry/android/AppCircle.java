package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Flurry's AppCircle offers (ad service): not rebuilt here. */
public class AppCircle {
	public void setAppCircleCallback(AppCircleCallback callback) {
	}

	public void openCatalog(Context context, String hookName) {
	}

	public List<Object> getAllOffers(String hookName) {
		return new ArrayList<Object>();
	}
}
