/*
 * Stand-in for the AdAgio SDK (not the SDK itself): the service an app declares for it.
 */
package com.neodata.adagiosdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CommunicationManagerService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
