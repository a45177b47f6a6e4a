/*
 * Adapts the AdAgio interstitial to AdMob's custom-event interstitial interface.
 * requestInterstitialAd checks the "clientID,positionID" parameter, creates an
 * ASAdAgioInterstitial and attaches a listener. That listener reposts each event through a Handler
 * on the requesting thread to the saved AdMob listener, and then loading starts. showInterstitial
 * displays the loaded ad and destroy cleans it up.
 */
package it.m4w.integration.admob;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

import it.m4w.compatilitylayer.ASAdAgioADListener;
import it.m4w.compatilitylayer.ASAdAgioInterstitial;
import it.m4w.utils.M4WServerUtils;

public class AdAgioInterstitial  implements CustomEventInterstitial {

	private ASAdAgioInterstitial adInterstitial;

	private Handler handler;
	private CustomEventInterstitialListener admobListener;
	private String TAG = "CustomInterstitial";
	
	@Override
	public void destroy() {
		// adInterstitial is assigned only by a successful requestInterstitialAd.
		if (adInterstitial != null)
			adInterstitial.clean();
	}

	@Override
	public void requestInterstitialAd(CustomEventInterstitialListener listener,
			Activity activity, String label, String serverParameter, MediationAdRequest request,
			Object extra) {

		// Needs exactly two comma-separated parts; otherwise failure goes to the passed listener
		// before any field is set.
		if (serverParameter.split(",").length!=2){
			listener.onFailedToReceiveAd();
			return;
		}
		
		this.handler = new Handler();
		String adagioClientID = serverParameter.split(",")[0];
		String adagioPositionID = serverParameter.split(",")[1];

		// Strips all whitespace, so "abc , 12" yields "abc" and "12".
		adagioClientID = adagioClientID.replaceAll("\\s+","");
		adagioPositionID = adagioPositionID.replaceAll("\\s+","");
		
		adInterstitial = new ASAdAgioInterstitial(activity, adagioClientID, adagioPositionID);
		admobListener = listener;

		adInterstitial.setAdListener(new ASAdAgioADListener() {

			@Override
			public void onAdClosed(Object adComponent) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						M4WServerUtils.logDebug("listener admobintegration");
						// A closed interstitial is reported as a dismissed screen.
						admobListener.onDismissScreen();
					}
				});
			}

			@Override
			public void onAdFailedToLoad(Object adComponent) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						M4WServerUtils.logDebug("listener admobintegration");
						admobListener.onFailedToReceiveAd();
					}
				});
			}


			@Override
			public void onAdLeftApplication(Object adComponent) {
				handler.post(new Runnable() {

					@Override
					public void run() {

						M4WServerUtils.logDebug("listener admobintegration");
						// Leaving the application is reported only as onLeaveApplication; no
						// onClick is sent here, unlike the banner.
						admobListener.onLeaveApplication();
						Log.d(TAG, "onClick");
					}
				});
			}

			@Override
			public void onAdLoaded(Object adComponent) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						M4WServerUtils.logDebug("listener admobintegration");
						admobListener.onReceivedAd();
					}
				});
			}

			@Override
			public void onAdOpenedFS(Object adComponent) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						M4WServerUtils.logDebug("listener admobintegration");
						// Full-screen and inline openings both report onPresentScreen.
						admobListener.onPresentScreen();
					}
				});
			}

			@Override
			public void onAdOpenedNotFS(Object  adComponent) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						M4WServerUtils.logDebug("listener admobintegration");
						admobListener.onPresentScreen();
					}
				});
			}
		});

		adInterstitial.loadAd();
	}

	@Override
	public void showInterstitial() {
		// Depends on a prior successful requestInterstitialAd, the only place adInterstitial is
		// assigned.
		adInterstitial.show();
	}
}
