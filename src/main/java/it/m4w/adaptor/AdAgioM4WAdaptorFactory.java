/*
 * Supplies the AdAgio manifest requirements, three permissions and one service with no activities,
 * and creates AdAgioM4WAdaptor instances from the params map.
 */
package it.m4w.adaptor;

import android.content.Context;

import it.m4w.utils.M4WServerUtils;

import java.util.Arrays;
import java.util.Map;

public class AdAgioM4WAdaptorFactory extends AbstractM4WAdaptorFactory {

	public AdAgioM4WAdaptorFactory(){
		MANDATORY_ACTIVITIES = Arrays.asList();
		MANDATORY_PERMISSIONS = Arrays.asList("android.permission.ACCESS_NETWORK_STATE",
				"android.permission.INTERNET",
				"android.permission.READ_PHONE_STATE");
		// Checked through Class.forName, so the AdAgio SDK must be on the classpath as well as
		// declared in the manifest.
		MANDATORY_SERVICES = Arrays.asList("com.neodata.adagiosdk.CommunicationManagerService");
		M4WServerUtils.logDebug();
	}

	@Override
	String getSdkVersion(){
		M4WServerUtils.logDebug();
		return "adagio 2.4 sdk";
	}

	@Override
	String getAdaptorVersion(){
		M4WServerUtils.logDebug();
		return "1.0";
	}
	
	@Override
	public AbstractM4WAdaptor getNewInstance(Context context, Map<String, Object> params){
		M4WServerUtils.logDebug();
		return (new AdAgioM4WAdaptor(context, params));
	}
}
