/*
 * Reacts to offer updates by counting the offers for the placement given at construction and
 * logging that count as a one-parameter event; market launch errors are ignored.
 */
package com.welberex;

import com.flurry.android.AppCircleCallback;
import com.flurry.android.CallbackEvent;
import com.flurry.android.FlurryAgent;

public class FlurryAppCircleCallback implements AppCircleCallback {

	String mOffersPlace;
	FlurryAppCircleCallback(String offersPlace) {
		mOffersPlace = offersPlace;
	}
	
	@Override
	public void onAdsUpdated(CallbackEvent event) {
		int offerCount = FlurryAgent.getAppCircle().getAllOffers(mOffersPlace).size();
		FlurryReportAPI.ReportEvent("On callback Flurry catalog offers " + mOffersPlace, 
									"Count", String.valueOf(offerCount)); 
	}

	@Override
	public void onMarketAppLaunchError(CallbackEvent event) {
	}

}
