/*
 * Six no-argument ad event callbacks, named like the ASAdAgioADListener methods.
 */
package it.m4w.utils;

/**
 * Listener for ad lifecycle events
 */
public interface InnerM4WListener {
	public void onAdClosed();
	public void onAdFailedToLoad();
	public void onAdLeftApplication();
	public void onAdLoaded();
	public void onAdOpenedFS();
	public void onAdOpenedNotFS();
}
