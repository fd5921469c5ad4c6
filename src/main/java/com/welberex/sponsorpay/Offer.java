package com.welberex.sponsorpay;

import org.w3c.dom.Element;

/**
 * One offer of SponsorPay's offer service, as its answer lists it:
 * <offer id="..." title="..." payout="..."/>.
 */
public class Offer {
	public final String mId;
	public final String mTitle;
	public final String mPayout;

	Offer(Element offer) {
		// A missing attribute gives "" here, not null.
		mId = offer.getAttribute("id");
		mTitle = offer.getAttribute("title");
		mPayout = offer.getAttribute("payout");
	}
}
