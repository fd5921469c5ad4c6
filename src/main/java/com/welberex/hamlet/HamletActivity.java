/*
 * Supplies the shared game activity with this game's settings from its resources: resolutions,
 * resource sizes, name, download addresses, billing type and analytics key.
 */
package com.welberex.hamlet;

import com.welberex.Test;

/**
 * The game's activity: the launcher, answering Test from the game's resources.
 */
public class HamletActivity extends Test {

	@Override
	protected int[] getResolutions() {
		return getResources().getIntArray(R.array.resolutions);
	}

	@Override
	protected int[] getResourcesSize() {
		return getResources().getIntArray(R.array.resourcesSize);
	}

	@Override
	protected String getAppName() {
		return getString(R.string.app_name);
	}

	@Override
	protected String[] getAarkiProducts() {
		// Looked up by name, so a missing array fails with Resources.NotFoundException.
		return getResources().getStringArray(getResources().getIdentifier("aarki_products", "array", getPackageName()));
	}

	@Override
	protected String[] getUrls() {
		// Each address gets the prefix in front; for example, prefix "p/" and entry "a" give
		// "p/a".
		String[] urls = getResources().getStringArray(R.array.urls);
		for (int i = 0; i < urls.length; i++) {
			urls[i] = getString(R.string.urlsPrefix) + urls[i];
		}
		return urls;
	}

	@Override
	protected String[] getUrlsResolutions() {
		return getResources().getStringArray(R.array.urlsResolutions);
	}

	@Override
	protected String getScoreLoopSecret() {
		return null;
	}

	@Override
	protected String getBillingTypeString() {
		return getString(R.string.billingType);
	}

	@Override
	protected String getFlurryAPIKey() {
		return getString(R.string.flurryAPIKey);
	}

	@Override
	protected String GetTapicaUrl() {
		return null;
	}
}
