/*
 * Adapts the AdAgio SDK, through its compatibility-layer view and interstitial wrappers, to the
 * adaptor contract. The constructor copies the params map; each load reads the app ID and zone ID
 * from that copy, applies the AsAdRequest, attaches one shared listener and starts loading. That
 * listener forwards every AdAgio event to whichever InnerM4WListener the latest load call stored,
 * so banner and interstitial share it.
 */
package it.m4w.adaptor;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.neodata.adagiosdk.AdAgioADV;
import com.neodata.adagiosdk.AdAgioADView;
import com.neodata.adagiosdk.AdAgioUtils;

import it.m4w.compatilitylayer.ASAdAgioADListener;
import it.m4w.compatilitylayer.ASAdAgioInterstitial;
import it.m4w.compatilitylayer.ASAdAgioView;
import it.m4w.engine.AdSizeM4W;
import it.m4w.utils.InnerM4WListener;
import it.m4w.utils.M4WServerUtils;

import java.util.HashMap;
import java.util.Map;

public class AdAgioM4WAdaptor extends AbstractM4WAdaptor {

	protected Map<String, Object> engineParams;
	private ASAdAgioView adView;
	private InnerM4WListener internalListener;
	private ASAdAgioInterstitial adInterstitial;

	public AdAgioM4WAdaptor(Context context, Map<String, Object> params){
		engineParams = new HashMap<String, Object>(params);
		M4WServerUtils.logDebug();
	}

	/**
	 * One instance serves both banner and interstitial, and it depends on internalListener having
	 * been set by a load call.
	 */
	private ASAdAgioADListener adListener = new ASAdAgioADListener(){

		@Override
		public void onAdClosed(Object ad) {
			M4WServerUtils.logDebug("listener adagio");
			internalListener.onAdClosed();
		}

		@Override
		public void onAdFailedToLoad(Object ad) {
			// The null check gates only the log line; the failure is forwarded either way.
			if (ad != null)
				M4WServerUtils.logDebug("listener adagio");
			internalListener.onAdFailedToLoad();
		}

		@Override
		public void onAdLeftApplication(Object ad) {
			M4WServerUtils.logDebug("listener adagio");
			internalListener.onAdLeftApplication();
		}

		@Override
		public void onAdLoaded(Object ad) {
			M4WServerUtils.logDebug("listener adagio");
			internalListener.onAdLoaded();
		}

		@Override
		public void onAdOpenedFS(Object ad) {
			M4WServerUtils.logDebug("listener adagio");
			internalListener.onAdOpenedFS();
		}

		@Override
		public void onAdOpenedNotFS(Object o) {
			M4WServerUtils.logDebug("listener adagio");
			internalListener.onAdOpenedNotFS();
		}

	};

	
	@Override
	public String getName(){
		return "AdAgio";
	}

	
	/*-------------------------------------------------------*/
	/*					MANAGE AD VISIBILITY				  */
	/*-------------------------------------------------------*/
	
	@Override
	public void pause() {
		// No banner is loaded after interstitial-only use or after destroy().
		if (adView != null)
			adView.pause();
	}

	@Override
	public void resume() {
		if (adView != null)
			adView.resume();
	}
	/*----------------------------------------------------*/

	
	@Override
	public void destroy() {
		if (adView != null){
			adView.destroy();
		}
		// Clearing the field turns later pause, resume and setVisibility calls into no-ops.
		adView = null;
	}

	/*-------------------------------------------------------*/
	/*							BANNER						 */
	/*-------------------------------------------------------*/
	
	@Override
	public void loadBanner(Context mContext, AdSizeM4W mBannerSize,
			ViewParent parent, String mZoneID,
			InnerM4WListener internal, AsAdRequest m4wadRequest) {
		
		// Only the key's presence is checked. Past this point the size is fixed to BANNER and the
		// zone comes from engineParams, not from mBannerSize or mZoneID, and mContext must be an
		// Activity and parent a ViewGroup for the casts to hold.
		if (!engineParams.containsKey(ZONE_BANNER_ID)){
			internal.onAdFailedToLoad();
			return;
		}

		/*--------AdAgio-----------*/
		adView = new ASAdAgioView((Activity)mContext, 
				AdAgioADView.AdvBannerSize.BANNER, 
				(String)engineParams.get(APP_ID), 
				(String)engineParams.get(ZONE_BANNER_ID) 
			);

		// Stored before loading so callbacks fired by this load reach this caller.
		internalListener = internal;
		// Request options are applied before loadAd so the first request already carries keywords
		// and refresh rate.
		setupAdRequest(m4wadRequest, adView.getAdRequest());
		adView.setAdListener(adListener);
		((ViewGroup)parent).addView(adView);
	
		adView.loadAd();
		/*-------------------------------------------*/
	}
	/*-------------------------------------------------------*/

	/*-------------------------------------------------------*/
	/*						INTERSTITIAL					 */
	/*-------------------------------------------------------*/

	@Override
	public void loadInterstitial(Context mContext, String mZoneID,
			final InnerM4WListener internal, AsAdRequest m4wadRequest) {
		
		if (!engineParams.containsKey(ZONE_INTERSTITIAL_ID)){
			internal.onAdFailedToLoad();
			return;
		}
		internalListener = internal;
		adInterstitial = new ASAdAgioInterstitial(mContext, (String)engineParams.get(APP_ID), (String)engineParams.get(ZONE_INTERSTITIAL_ID));	
		setupAdRequest(m4wadRequest, adInterstitial.getAdRequest());
		adInterstitial.setAdListener(adListener);
		adInterstitial.loadAd();
	}
	
	@Override
	public void show(){
		// Does nothing until loadInterstitial has created the interstitial.
		if (adInterstitial != null)
			adInterstitial.show();
	}
	
	
	/*-------------------------------------------------------*/
	/*							setting up */
	@Override
	protected void setupAdRequest(AsAdRequest m4wadRequest, Object requester) {
		// getKeywords("|") throws when no keyword list was set; the catch then leaves AdAgio
		// without keywords.
		try{
			String temp = m4wadRequest.getKeywords("|");
			if (temp != null)
				((AdAgioADV)requester).setKw(temp);
		} catch (Exception ex){}

		// disableLocationGlobally acts on the whole AdAgio SDK rather than on this request, and
		// nothing here turns it back on.
		if (m4wadRequest.getLocation() == null)
			AdAgioUtils.disableLocationGlobally();
		
		int refreshRate = m4wadRequest.getRefreshRate();
		
		// The request default of -1 keeps AdAgio's own refresh; 0 or more is passed on, so a rate
		// of 30 becomes the new rate.
		if (refreshRate >= 0){
			((AdAgioADV)requester).setRefreshRate(m4wadRequest.getRefreshRate());
		}

	}
	

	@Override
	public void setVisibility(int visibility){
		if (adView != null) 
			adView.setVisibility(visibility);
	}
	
	/*-------------------------------------------------------*/
}
