/*
 * Stand-in for the AdAgio SDK (not the SDK itself): only the members this library calls.
 */
package com.neodata.adagiosdk;

public final class AdAgioUtils {

	/**
	 * Whether ad requests may use the device location; off for the whole process once disabled.
	 */
	public static boolean locationEnabled = true;

	private AdAgioUtils() {
	}

	public static void disableLocationGlobally() {
		locationEnabled = false;
	}
}
