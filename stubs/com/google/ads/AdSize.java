/*
 * Stand-in for the AdMob custom-event API (not the SDK itself): only the members this library
 * calls.
 */
package com.google.ads;

/**
 * An ad slot's size in dp.
 */
public final class AdSize {

	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize IAB_BANNER = new AdSize(468, 60);
	public static final AdSize IAB_LEADERBOARD = new AdSize(728, 90);
	public static final AdSize IAB_MRECT = new AdSize(300, 250);
	public static final AdSize IAB_WIDE_SKYSCRAPER = new AdSize(160, 600);

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * The largest of the given sizes that fits in this one, or null when none fits.
	 */
	public AdSize findBestSize(AdSize... options) {
		AdSize best = null;
		for (AdSize option : options) {
			if (option.width <= width && option.height <= height
					&& (best == null || option.width * option.height > best.width * best.height))
				best = option;
		}
		return best;
	}
}
