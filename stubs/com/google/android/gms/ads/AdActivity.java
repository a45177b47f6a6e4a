/*
 * Stand-in for Google Mobile Ads (not the SDK itself): only the members this library calls. No ad
 * server is asked: an ad unit id of the form ca-app-pub-<digits>/<digits> is filled, any other
 * fails as an invalid request.
 */
package com.google.android.gms.ads;

import android.app.Activity;

/**
 * Shows the interstitial that asked for it; finishing it, as back does, closes the ad.
 */
public class AdActivity extends Activity {

	static InterstitialAd showing;

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		if (showing != null) {
			showing.closed();
			showing = null;
		}
	}
}
