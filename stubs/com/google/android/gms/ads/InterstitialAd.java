/*
 * Stand-in for Google Mobile Ads (not the SDK itself): only the members this library calls. No ad
 * server is asked: an ad unit id of the form ca-app-pub-<digits>/<digits> is filled, any other
 * fails as an invalid request.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad, shown in AdActivity; its answers arrive on the main looper.
 */
public final class InterstitialAd {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Context context;
	private String adUnitId;
	private AdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				loaded = AdRequest.fills(adUnitId);
				if (loaded)
					adListener.onAdLoaded();
				else
					adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
			}
		});
	}

	/**
	 * Starts AdActivity with this ad; nothing happens until the ad has loaded.
	 */
	public void show() {
		if (!loaded)
			return;
		loaded = false;
		AdActivity.showing = this;
		context.startActivity(new Intent(context, AdActivity.class));
		adListener.onAdOpened();
	}

	void closed() {
		adListener.onAdClosed();
	}
}
