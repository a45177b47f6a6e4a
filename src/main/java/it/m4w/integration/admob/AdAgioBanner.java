/*
 * Adapts the AdAgio banner to AdMob's custom-event banner interface. requestBannerAd parses the
 * server parameter, builds a fixed-size ASAdAgioView, attaches a listener and starts loading. Each
 * AdAgio callback is reposted through a Handler on the requesting thread and forwarded to the
 * AdMob listener kept in a field. destroy clears the view's children, and getInnerAdViewM4W finds
 * the ancestor that is hidden when the ad closes.
 */
package it.m4w.integration.admob;

import android.app.Activity;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.neodata.adagiosdk.AdAgioADView;

import it.m4w.compatilitylayer.ASAdAgioADListener;
import it.m4w.compatilitylayer.ASAdAgioView;
import it.m4w.engine.AdViewM4W;
import it.m4w.utils.M4WServerUtils;

public class AdAgioBanner implements  CustomEventBanner{

	private ASAdAgioView adView = null;

	private Handler handler;
	private CustomEventBannerListener admobListener;
	
	
	@Override
	public void destroy() {
		if (adView == null)
			return;
		adView.removeAllViews();
		adView.invalidate();
	}
	
	
	/**
	 * Climbs parent links until the current view's parent is an AdViewM4W and returns that view;
	 * if a null is reached first, the result is null.
	 */
	protected View getInnerAdViewM4W(ASAdAgioView object) {
		// walk up the hierarchy to the view whose parent is the AdViewM4W
		View v = object;

		do {
			if (v == null || v.getParent() instanceof AdViewM4W) {
				break;
			}
			v = (View) v.getParent();
		} while (true);

		return v;
	}


	@Override
	public void requestBannerAd(CustomEventBannerListener listener, Activity activity,
			String label, String serverParameter, AdSize adSize,
			MediationAdRequest request, Object customEventExtra) {
		// Handler() binds to the looper of the calling thread, so every posted callback below runs
		// on that thread.
		this.handler = new Handler();
		admobListener = listener;
		// Expects "clientID,positionID": "abc, 12" splits into two parts, while "abc" or "abc,"
		// gives one part (split drops the trailing empty string) and fails.
		if (serverParameter.split(",").length!=2){
			admobListener.onFailedToReceiveAd();
			return;
		}
		String adagioClientID = serverParameter.split(",")[0];
		String adagioPositionID = serverParameter.split(",")[1];

		// Removes all whitespace, so " 12" becomes "12".
		adagioClientID = adagioClientID.replaceAll("\\s+","");
		adagioPositionID = adagioPositionID.replaceAll("\\s+","");

		// Only a null result is acted on; the view below is always sized as the AdAgio BANNER, not
		// as the size chosen here.
		adSize = adSize.findBestSize(AdSize.BANNER,AdSize.IAB_BANNER,AdSize.IAB_LEADERBOARD,AdSize.IAB_MRECT,AdSize.IAB_WIDE_SKYSCRAPER);
		if(adSize==null) {
			admobListener.onFailedToReceiveAd();
			return;
		}

		// Kept in a field because destroy() and the callbacks use it. destroy() before a
		// successful request reaches this line finds it null and does nothing.
		adView = new ASAdAgioView(activity, AdAgioADView.AdvBannerSize.BANNER, adagioClientID, adagioPositionID);
		// Converts the banner's dp dimensions to pixels for this screen; the int casts below
		// truncate any fraction.
		float newHeight = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, AdAgioADView.AdvBannerSize.BANNER.getHeight(), activity.getResources().getDisplayMetrics());
		float newWidth = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, AdAgioADView.AdvBannerSize.BANNER.getWidth(), activity.getResources().getDisplayMetrics());
		adView.setLayoutParams(new ViewGroup.LayoutParams((int)newWidth, (int)newHeight));

		adView.setAdListener(new ASAdAgioADListener() {

			@Override
			public void onAdClosed(Object adComponent) {

				handler.post(new Runnable() {

					@Override
					public void run() {
						//dismiss the dialog
						M4WServerUtils.logDebug("listener admobintegration");
						try { 
							// A GONE container is made visible before onDismissScreen and hidden
							// again afterwards; a null v throws, and the catch still reports the
							// dismissal.
							View v = getInnerAdViewM4W(adView);
							if (v.getVisibility() == View.GONE) {
								v.setVisibility(View.VISIBLE);
							}
							admobListener.onDismissScreen();
							v.setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
							admobListener.onDismissScreen();
						}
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
						// Every exit counts as a click; onLeaveApplication is added only when the
						// component is a full-screen ASAdAgioView.
						admobListener.onClick();
						if(adComponent instanceof ASAdAgioView && ((ASAdAgioView) adComponent).isFullScreen()){
							admobListener.onLeaveApplication();
						}

					}
				});
			}

			@Override
			public void onAdLoaded(Object adComponent) {

				handler.post(new Runnable() {

					@Override
					public void run() {

						M4WServerUtils.logDebug("listener admobintegration");
						// Hands the AdAgio view itself to AdMob as the banner to display.
						admobListener.onReceivedAd(adView);
					}
				});
			}

			@Override
			public void onAdOpenedFS(Object adComponent) {

				handler.post(new Runnable() {

					@Override
					public void run() {

						M4WServerUtils.logDebug("listener admobintegration");
						admobListener.onPresentScreen();

					}
				});
			}

			@Override
			public void onAdOpenedNotFS(Object adComponent) {

				handler.post(new Runnable() {

					@Override
					public void run() {

						M4WServerUtils.logDebug("listener adagio");
						// Inline openings report onPresentScreen just as full-screen ones do.
						admobListener.onPresentScreen();

					}
				});
			}
		});

		// Called after setAdListener, so load results reach the callbacks above.
		adView.loadAd();
	}

}
