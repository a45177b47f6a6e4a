/*
 * Lists the ad formats; both report a fixed 320 by 50 size.
 */
package it.m4w.engine;

public enum AdSizeM4W {
	BANNER, INTERSTITIAL;

	float getWidth() {
		return 320.0f;
	}

	float getHeight() {
		return 50.0f;
	}
}
