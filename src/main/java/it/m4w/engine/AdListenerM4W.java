package it.m4w.engine;

/**
 * Base class with empty callbacks; override only the events you need.
 */
public class AdListenerM4W {
	/**
	 * Callback invoked by an AdViewM4W object when an ad has been received.
	 */
	public void onAdLoaded() {
	}

	/**
	 * Callback invoked by an AdViewM4W object when an ad request has failed.
	 */
	public void onAdFailedToLoad() {
	}

	/**
	 * Called when a user leaves the current application (e.g., by clicking on
	 * an ad and being sent to the Browser).
	 */
	public void onAdLeftApplication() {
	}

	/**
	 * Called when an ad has been opened.
	 */
	public void onAdOpened() {
	}

	/**
	 * Called when an AdViewM4W object has dismissed a full screen view,
	 * returning control back to the application.
	 *
	 * Once this method has been called, the application can resume any
	 * processes that were paused by a previous onAdOpened() call, such as
	 * animations or music playback.
	 */
	public void onAdClosed() {
	}
}
