/*
 * Supplies the AdMob manifest requirements, the AdActivity and two network permissions with no
 * services, and creates AdMobM4WAdaptor instances.
 */
package it.m4w.adaptor;

import android.content.Context;

import it.m4w.utils.M4WServerUtils;

import java.util.Arrays;
import java.util.Map;

public class AdMobM4WAdaptorFactory extends AbstractM4WAdaptorFactory {

	public AdMobM4WAdaptorFactory(){
		// Looked up with getActivityInfo under the app's own package, so it must be declared in
		// the host manifest.
		MANDATORY_ACTIVITIES = Arrays.asList("com.google.android.gms.ads.AdActivity");
		MANDATORY_PERMISSIONS = Arrays.asList("android.permission.INTERNET","android.permission.ACCESS_NETWORK_STATE");
		MANDATORY_SERVICES = Arrays.asList();
		M4WServerUtils.logDebug();
	}
	
	@Override
	protected String getSdkVersion() {
		M4WServerUtils.logDebug();
		return "0.0.0";
	}

	@Override
	protected String getAdaptorVersion() {
		M4WServerUtils.logDebug();
		return "1.0";
	}

	@Override
	public AbstractM4WAdaptor getNewInstance(Context context, Map<String, Object> params) {
		M4WServerUtils.logDebug();
		return (new AdMobM4WAdaptor(context, params));
	}

	

}
