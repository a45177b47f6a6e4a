/*
 * Checks that the host app's manifest declares what an ad network SDK needs; concrete factories
 * fill the three MANDATORY lists in their constructors and build adaptors through getNewInstance.
 * validateManifest runs the activity, permission and service checks in that order against the
 * static M4WServerUtils.iContext, which must be set before it is called.
 */
package it.m4w.adaptor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import it.m4w.utils.M4WServerUtils;

import java.util.List;
import java.util.Map;

public abstract class AbstractM4WAdaptorFactory {

	abstract String getSdkVersion();
	abstract String getAdaptorVersion();

	public abstract AbstractM4WAdaptor getNewInstance(Context context, Map<String, Object> params);
	
	/**
	 * Set by each subclass constructor before validateManifest is used; an empty list makes its
	 * check pass trivially.
	 */
	protected List<String> MANDATORY_ACTIVITIES;
	protected List<String> MANDATORY_PERMISSIONS;
	protected List<String> MANDATORY_SERVICES;
	
	public boolean validateManifest() {
		boolean results =  validateManifest(MANDATORY_ACTIVITIES, MANDATORY_PERMISSIONS, MANDATORY_SERVICES);
		M4WServerUtils.logDebug();
		return results;
	}
	
	/**
	 * Each loop also tests retVal, so the first missing entry ends its own loop and skips all
	 * later ones, and only that entry is logged. Example: a missing permission means services are
	 * never queried.
	 */
	private static boolean validateManifest(List<String> mandatoryActivities, List<String> mandatoryPermissions, List<String> mandatoryServices){
		boolean retVal = true;

		for(int location = 0; (location < mandatoryActivities.size()) && (retVal == true); location++){
			PackageManager packageManager = M4WServerUtils.iContext.getPackageManager();
			try {
			    packageManager.getActivityInfo(new ComponentName(
			    	M4WServerUtils.iContext, mandatoryActivities.get(location)), 0);
			} catch (PackageManager.NameNotFoundException e) {
			    e.printStackTrace();
			    Log.e("app", "Mandatory activity: " + mandatoryActivities.get(location) +
			    		" not found in AndroidManifest.XML");
			    retVal = false;
			}
		}
		
		for(int location = 0; (location < mandatoryPermissions.size()) && (retVal == true); location++){
			retVal = (M4WServerUtils.iContext.checkCallingOrSelfPermission(
					mandatoryPermissions.get(location)) == PackageManager.PERMISSION_GRANTED);
			if (retVal == false){
			    Log.e("app", "Mandatory permission: " + mandatoryPermissions.get(location) +
			    		" not found in AndroidManifest.XML");		   
			}			
		}
		
		for(int location = 0; (location < mandatoryServices.size()) && (retVal == true); location++){
			PackageManager packageManager = M4WServerUtils.iContext.getPackageManager();
			try {
				// Class.forName must find the service class, and if it cannot, the service counts
				// as missing; a declared service resolves to at least one ResolveInfo.
				Intent mIntent = new Intent(M4WServerUtils.iContext,Class.forName(mandatoryServices.get(location)));
				List<ResolveInfo> x = packageManager.queryIntentServices(mIntent,PackageManager.MATCH_DEFAULT_ONLY);
				retVal = (x.size() > 0);
			} catch (ClassNotFoundException e) {
			    e.printStackTrace();
			    retVal = false;
			}
			if (retVal == false){
			    Log.e("app", "Mandatory service: " + mandatoryServices.get(location) +
			    		" not found in AndroidManifest.XML");		   
			}			
		}
		return retVal;
	}
	
}
