/*
 * Stand-in for Google Mobile Ads (not the SDK itself): only the members this library calls. No ad
 * server is asked: an ad unit id of the form ca-app-pub-<digits>/<digits> is filled, any other
 * fails as an invalid request.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A banner; its answers arrive on the main looper, and a click opens the ad outside the app.
 */
public class AdView extends FrameLayout {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private String adUnitId;
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adListener != null) {
					adListener.onAdOpened();
					adListener.onAdLeftApplication();
				}
			}
		});
	}

	/**
	 * Every banner is drawn at its parent's size: the stand-in has only BANNER.
	 */
	public void setAdSize(AdSize adSize) {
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
				if (adListener == null)
					return;
				if (AdRequest.fills(adUnitId))
					adListener.onAdLoaded();
				else
					adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
			}
		});
	}

	/**
	 * The stand-in does not refresh, so there is nothing to pause or resume.
	 */
	public void pause() {
	}

	public void resume() {
	}

	/**
	 * A destroyed banner answers nothing more.
	 */
	public void destroy() {
		adListener = null;
		handler.removeCallbacksAndMessages(null);
	}
}
