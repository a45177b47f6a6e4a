/*
 * Stand-in for Google Mobile Ads (not the SDK itself): only the members this library calls. No ad
 * server is asked: an ad unit id of the form ca-app-pub-<digits>/<digits> is filled, any other
 * fails as an invalid request.
 */
package com.google.android.gms.ads;

/**
 * Hears what happens to one ad; every callback does nothing unless overridden.
 */
public abstract class AdListener {

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLeftApplication() {
	}

	public void onAdLoaded() {
	}

	public void onAdOpened() {
	}
}
