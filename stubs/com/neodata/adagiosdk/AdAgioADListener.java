/*
 * Stand-in for the AdAgio SDK (not the SDK itself): only the members this library calls.
 */
package com.neodata.adagiosdk;

/**
 * Hears what happens to one AdAgio ad request.
 */
public interface AdAgioADListener {

	void onAdFailure();

	void onAdReceived();

	void onClick();
}
