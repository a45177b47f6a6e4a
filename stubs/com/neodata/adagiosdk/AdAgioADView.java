/*
 * Stand-in for the AdAgio SDK (not the SDK itself): only the members this library calls.
 */
package com.neodata.adagiosdk;

import android.content.Context;
import android.webkit.WebView;

/**
 * The web view an AdAgio ad is shown in.
 */
public class AdAgioADView extends WebView {

	/**
	 * Ad formats with their size in dp.
	 */
	public enum AdvBannerSize {
		BANNER(320, 50), INTERSTITIAL(320, 480);

		private final int width;
		private final int height;

		AdvBannerSize(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}

	public AdAgioADView(Context context, AdvBannerSize size) {
		super(context);
	}

	@Override
	public void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}
}
