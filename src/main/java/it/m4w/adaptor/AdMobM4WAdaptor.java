/*
 * Adapts the Google Mobile Ads SDK to the adaptor contract. A single field holds either the banner
 * AdView or the InterstitialAd from the latest load, and each lifecycle method acts only when its
 * instanceof check matches. Both load paths build an AdRequest from the AsAdRequest, attach a
 * listener that forwards events to the caller's InnerM4WListener, and load; for banners, an AdAgio
 * view nested inside the AdView also receives pause and resume and decides how an opened ad is
 * reported.
 */
package it.m4w.adaptor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import it.m4w.compatilitylayer.ASAdAgioView;
import it.m4w.engine.AdSizeM4W;
import it.m4w.utils.InnerM4WListener;
import it.m4w.utils.M4WServerUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdMobM4WAdaptor extends AbstractM4WAdaptor {

	protected Map<String, Object> engineParams;
	/**
	 * Replaced by each successful load call, so loading an interstitial after a banner makes
	 * pause, resume and setVisibility no-ops.
	 */
	private Object advertiseOBJ;
	
	public AdMobM4WAdaptor(Context context, Map<String, Object> params) {
		engineParams = new HashMap<String, Object>(params);
		M4WServerUtils.logDebug();
	}

	@Override
	public String getName() {
		return "AdMob";
	}

	@Override
	public void pause() {
		if (advertiseOBJ instanceof AdView){
			((AdView) advertiseOBJ).pause();
			// A nested AdAgio view, when the AdView contains one, is paused alongside it.
			ASAdAgioView innerView = getASAdAgioViewObj(advertiseOBJ);
			if (innerView != null)
				innerView.pause();
		}
	}

	@Override
	public void resume() {
		if (advertiseOBJ instanceof AdView){
			((AdView) advertiseOBJ).resume();
			ASAdAgioView innerView = getASAdAgioViewObj(advertiseOBJ);
			if (innerView != null)
				innerView.resume();
		}
	}

	@Override
	public void destroy() {
		if (advertiseOBJ instanceof AdView){
			((AdView) advertiseOBJ).destroy();
		}
		advertiseOBJ = null;
	}

	/**
	 * Breadth-first search using the list as a queue; returns the first ASAdAgioView reached, or
	 * null. Example: an AdView holding a FrameLayout that holds the AdAgio view finds it on the
	 * third visit. The argument must be an AdView or the cast throws.
	 */
	protected ASAdAgioView getASAdAgioViewObj(Object adObject) {
		AdView adView = ((AdView)adObject);
		List<View> unvisited = new ArrayList<View>();
		unvisited.add(adView);
		View child;
		ASAdAgioView retVal = null;
		
		while (!unvisited.isEmpty()) {
		   child = unvisited.remove(0);
		   if (child instanceof ASAdAgioView){
			   retVal = (ASAdAgioView) child;
		       break;
		   }
		   // Leaf views have no children to enqueue.
		   if (!(child instanceof ViewGroup)) continue;
		   ViewGroup group = (ViewGroup) child;
		   final int childCount = group.getChildCount();
		   for (int i=0; i<childCount; i++) unvisited.add(group.getChildAt(i));
		}
		
		return retVal;
	}

	@Override
	public void loadBanner(Context mContext, AdSizeM4W mBannerSize,
			ViewParent parent, String mZoneID,
			final InnerM4WListener internalListener, AsAdRequest m4wadRequest) {


		// With no banner zone key, the caller gets a failure and advertiseOBJ keeps its previous
		// value.
		if (!engineParams.containsKey(ZONE_BANNER_ID)){
			internalListener.onAdFailedToLoad();
			return;
		}

		advertiseOBJ = new AdView(mContext);
		
		((AdView) advertiseOBJ).setAdSize(AdSize.BANNER);
		((AdView) advertiseOBJ).setAdUnitId((String) engineParams.get(ZONE_BANNER_ID));

		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		setupAdRequest(m4wadRequest, adRequestBuilder);
		AdRequest adRequest = adRequestBuilder.build();

		// The refresh rate is never passed to AdMob; only 0 is reported, as a warning, and any
		// other value is silently ignored.
		if (m4wadRequest.getRefreshRate() == 0){
			M4WServerUtils.logWarning("Could not disable autorefresh. Autorefresh will be controlled from Admob server.");
		}
		
		((AdView) advertiseOBJ).setAdListener(new AdListener(){
			@Override
			public void onAdClosed() {
				M4WServerUtils.logDebug("listener admob");
				internalListener.onAdClosed();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				M4WServerUtils.logDebug("listener admob");
				internalListener.onAdFailedToLoad();
			}

			@Override
			public void onAdLeftApplication() {
				M4WServerUtils.logDebug("listener admob");
				internalListener.onAdLeftApplication();
			}

			@Override
			public void onAdLoaded() {
				M4WServerUtils.logDebug("listener admob");
				internalListener.onAdLoaded();
			}

			@Override
			public void onAdOpened() {
				M4WServerUtils.logDebug("listener admob");
				try { // a nested AdAgio view tells whether the ad opened full screen
					ASAdAgioView innerView = getASAdAgioViewObj(advertiseOBJ);
					if (innerView != null){
						if (innerView.isFullScreen())
							internalListener.onAdOpenedFS();
						else {
							// A non-full-screen open is reported as both an open and leaving the
							// app.
							internalListener.onAdOpenedNotFS();
							internalListener.onAdLeftApplication();
						}
						
						return;
					}	
				} catch (Exception ex){}

				// Reached when no AdAgio view is found or the search throws; the open is then
				// treated as not full screen.
				internalListener.onAdOpenedNotFS();

			}
		});		
		((ViewGroup) parent).addView((AdView) advertiseOBJ);
		((AdView) advertiseOBJ).loadAd(adRequest);
	}

	@Override
	public void loadInterstitial(Context mContext, String mZoneID,
			final InnerM4WListener internalListener, AsAdRequest m4wadRequest) {

		if (!engineParams.containsKey(ZONE_INTERSTITIAL_ID)){
			internalListener.onAdFailedToLoad();
			return;
		}

		// Overwrites any banner held in advertiseOBJ, so that AdView is no longer paused, resumed
		// or destroyed by this adaptor.
		advertiseOBJ = new InterstitialAd(mContext);
		((InterstitialAd) advertiseOBJ).setAdUnitId((String) engineParams.get(ZONE_INTERSTITIAL_ID));

		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		setupAdRequest(m4wadRequest, adRequestBuilder);
		AdRequest adRequest = adRequestBuilder.build();

		((InterstitialAd) advertiseOBJ).setAdListener(new AdListener(){
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				M4WServerUtils.logDebug("listener admob");
				internalListener.onAdClosed();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				M4WServerUtils.logDebug("listener admob");
				internalListener.onAdFailedToLoad();
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
				M4WServerUtils.logDebug("listener admob");
				internalListener.onAdLeftApplication();
			}

			@Override
			public void onAdLoaded() {
				M4WServerUtils.logDebug("listener admob");
				internalListener.onAdLoaded();
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
				M4WServerUtils.logDebug("listener admob");
				// Interstitial opens are always reported as full screen.
				internalListener.onAdOpenedFS();
			}
		});		
		((InterstitialAd) advertiseOBJ).loadAd(adRequest);

	}

	@Override
	public void show() {
		// Calling show before loadInterstitial, or after a banner load, does nothing.
		if (advertiseOBJ instanceof InterstitialAd){
			((InterstitialAd) advertiseOBJ).show();
		}
	}

	
	@Override
	public void setVisibility(int visibility){
		if (advertiseOBJ instanceof AdView) 
			((AdView) advertiseOBJ).setVisibility(visibility);
	}
	
	@Override
	protected void setupAdRequest(AsAdRequest m4wadRequest, Object requester) {
		// requester must be an AdRequest.Builder; both load paths pass the builder they go on to
		// build.
		AdRequest.Builder adRequestBuilder = (AdRequest.Builder)requester;
		
		//impostazione del sesso
	    switch(m4wadRequest.getGender()){
	    case FEMALE:     
	    	adRequestBuilder.setGender(AdRequest.GENDER_FEMALE);
	    	break;
	    case MALE:
	    	adRequestBuilder.setGender(AdRequest.GENDER_MALE);
	    	break;
	    default:
	    	// getGender never returns null, so UNKNOWN and unset genders both land here.
	    	adRequestBuilder.setGender(AdRequest.GENDER_UNKNOWN);
	    }

	    //impostazioni delle keywords
		List<String> stringList = m4wadRequest.getKeywords(); 
		// Each keyword is added separately, unlike the AdAgio adaptor which joins them into one
		// string; a null or empty list adds none.
		if ((stringList !=null) && (stringList.size() > 0)){
				for (int location = 0; location < stringList.size(); location++){
					adRequestBuilder.addKeyword(stringList.get(location));
				}
			}
		
		//impostazione data di compleanno
		if (m4wadRequest.getBirthday() != null)
			adRequestBuilder.setBirthday(m4wadRequest.getBirthday());
		
		//impostazione della posizione 
		if (m4wadRequest.getLocation() != null)
			adRequestBuilder.setLocation(m4wadRequest.getLocation());
		

	}




}
