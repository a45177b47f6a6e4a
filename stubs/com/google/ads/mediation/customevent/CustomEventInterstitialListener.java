/*
 * Stand-in for the AdMob custom-event API (not the SDK itself): only the members this library
 * calls.
 */
package com.google.ads.mediation.customevent;

public interface CustomEventInterstitialListener {

	void onReceivedAd();

	void onFailedToReceiveAd();

	void onPresentScreen();

	void onDismissScreen();

	void onLeaveApplication();
}
