package com.sponsorpay.sdk.android.publisher;

import android.app.Activity;

/** Stand-in for SponsorPay's offer wall screens (ad service): SponsorPayPublisher's intents start it; it shows no offers. */
public class OfferWallActivity extends Activity {
}
