package com.aarki;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for Aarki's offer screen (ad service): launch starts it for a placement, named in the
 * extra "placementId". The screen itself shows no offers.
 */
public class AarkiOfferActivity extends Activity {
	public static void launch(Activity activity, String placementId) {
		activity.startActivity(new Intent(activity, AarkiOfferActivity.class).putExtra("placementId", placementId));
	}
}
