/*
 * Sets the contract each ad-network adaptor fulfils: load a banner into a parent view or load an
 * interstitial to show later, with results reported to the InnerM4WListener given to the load
 * call, and pause, resume and destroy forwarded to the loaded ad. setupAdRequest turns the shared
 * AsAdRequest into the network's own request object, and the constants are keys into the adaptor
 * params map.
 */
package it.m4w.adaptor;

import android.content.Context;
import android.view.ViewParent;

import it.m4w.engine.AdSizeM4W;
import it.m4w.utils.InnerM4WListener;

import java.util.Map;

public abstract class AbstractM4WAdaptor{

	public static final String ZONE_INTERSTITIAL_ID = "zoneInterstitialID";
	public static final String ZONE_BANNER_ID = "zoneBannerID";
	public static final String APP_ID = "appID";
	public static final String ZONE_SDK_ID = "factoryClass";
	

	/**
	 * True only when the key is present and maps to a String, so a null or non-String value yields
	 * false.
	 */
	protected static boolean ifExist(Map<String, Object> params,String name){
		if (
			(params.containsKey(name)) && 
			(params.get(name) instanceof String)
		){
			return true;
		}
		return false;
	}
	
	
	public abstract String getName();
	
	public abstract void pause();
	public abstract void resume();
	public abstract void destroy();
	
	public abstract void loadBanner(Context mContext, AdSizeM4W mBannerSize,
			ViewParent parent, String mZoneID,
			InnerM4WListener internalListener, AsAdRequest m4wadRequest);
	
	public abstract void loadInterstitial(Context mContext, String mZoneID
			, InnerM4WListener internalListener, AsAdRequest m4wadRequest);
	public abstract void show();

	
	/*-------------------------------------------------------*/
	/*							setting up */
	protected abstract void setupAdRequest(AsAdRequest m4wadRequest, Object requester);
	/*-------------------------------------------------------*/
	
	public void setVisibility(int visibility) {
	}
	
}
