/*
 * Loads an interstitial by walking the ad network chain from M4W and forwards its events to an
 * optional external listener. loadAd starts with the first network, and each load failure destroys
 * the current network and tries the next one. Only when none remain does the external listener get
 * onAdFailedToLoad. loadedInterstitial is set by a successful load; it blocks new loads and allows
 * show, which clears it again. setAdUnitId has to come before loadAd, since the id is read at load
 * time.
 */
package it.m4w.engine;

import android.content.Context;

import it.m4w.utils.InnerM4WListener;
import it.m4w.utils.M4WAdObject;
import it.m4w.utils.M4WServerUtils;

/**
 * Public facing interstitial ad
 */
public class InterstitialAdM4W extends M4WAdObject {

	private String adUnitId;
	private AdListenerM4W externalListener;
	private boolean loadedInterstitial;
	private Context mContext;
	/**
	 * Kept so that fallback networks retry with the same request.
	 */
	private AdRequestM4W localAdRequest;

	public InterstitialAdM4W(Context context) {
		super(context);
		this.mContext = context;
	}

	public boolean isLoaded() {
		return loadedInterstitial;
	}

	public void loadAd(AdRequestM4W adRequest) {
		// While a loaded ad is waiting to be shown, further calls only log.
		if (!this.loadedInterstitial) {
			this.localAdRequest = adRequest;
			if (innerAdObject != null) {
				innerAdObject.destroy();
			}
			innerAdObject = M4W.getFirstAdNetwork();
			innerAdObject.loadInterstitial(mContext, adUnitId,
					this.internalListener, adRequest);
		} else {
			M4WServerUtils.logDebug("Interstitial alreay loaded");
		}
	}

	public void setAdListener(AdListenerM4W adListener) {
		this.externalListener = adListener;
	}


	/**
	 * Sets the ad unit id for this interstitial.
	 */
	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void show() {
		if (loadedInterstitial) {
			innerAdObject.show();
			// Clearing the flag lets the next loadAd fetch a new ad; it stays false until
			// onAdLoaded.
			loadedInterstitial = false;
		} else {
			M4WServerUtils.logWarning("Cannot show interstitial because it is not loaded and ready.");
		}
	}

	private InnerM4WListener internalListener = new InnerM4WListener() {

		@Override
		public void onAdLoaded() {
			M4WServerUtils.logDebug("listener M4W");
			loadedInterstitial = true;
			if (externalListener != null) {
				externalListener.onAdLoaded();
			}
		}

		@Override
		public void onAdFailedToLoad() {
			// Example with a chain of A then B: if A fails, B loads; if B also fails, the lookup
			// returns null, the external listener is told, and innerAdObject stays null, so the
			// next loadAd skips its destroy.
			innerAdObject.destroy();
			innerAdObject = M4W.getNextAdNetwork(innerAdObject);
			if (innerAdObject == null) {
				if (externalListener != null) {
					externalListener.onAdFailedToLoad();
				}

			} else {
				innerAdObject.loadInterstitial(mContext, adUnitId,
						internalListener, localAdRequest);
			}
		}

		@Override
		public void onAdClosed() {
			M4WServerUtils.logDebug("listener M4W");
			if (externalListener != null) {
				externalListener.onAdClosed();
			}
			innerAdObject.destroy();
		}

		@Override
		public void onAdLeftApplication() {
			M4WServerUtils.logDebug("listener M4W");
			if (externalListener != null) {
				externalListener.onAdLeftApplication();
			}
		}

		// Full-screen and non-full-screen opens both map to the single onAdOpened callback.
		@Override
		public void onAdOpenedFS() {
			M4WServerUtils.logDebug("listener M4W");
			if (externalListener != null) {
				externalListener.onAdOpened();
			}
		}

		@Override
		public void onAdOpenedNotFS() {
			M4WServerUtils.logDebug("listener M4W");
			if (externalListener != null) {
				externalListener.onAdOpened();
			}
		}
	};
}
