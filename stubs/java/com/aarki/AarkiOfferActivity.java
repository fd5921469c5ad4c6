package com.aarki;

import android.app.Activity;

/** Stand-in for Aarki's offer screen (ad service): not rebuilt here. */
public class AarkiOfferActivity extends Activity {
	public static void launch(Activity activity, String placementId) {
	}
}
