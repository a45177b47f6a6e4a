/*
 * Stand-in for the AdMob custom-event API (not the SDK itself): only the members this library
 * calls.
 */
package com.google.ads.mediation;

/**
 * The targeting AdMob hands to a custom event; this library reads none of it.
 */
public class MediationAdRequest {
}
