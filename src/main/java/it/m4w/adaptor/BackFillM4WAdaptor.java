/*
 * Adapts the AdAgio banner and interstitial views to the adaptor interface, forwarding their
 * callbacks to the InnerM4WListener passed at load time. Each load also posts a failure timer on a
 * Handler. A full-screen open cancels the timer; if it fires first, the listener is told the load
 * failed. pause() removes the pending timer and resume() posts it again with the whole stored
 * delay, so the countdown restarts rather than continues. destroy() cancels the timer and releases
 * the banner view.
 */
package it.m4w.adaptor;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.neodata.adagiosdk.AdAgioADV;
import com.neodata.adagiosdk.AdAgioADView;
import com.neodata.adagiosdk.AdAgioUtils;

import it.m4w.compatilitylayer.ASAdAgioADListener;
import it.m4w.compatilitylayer.ASAdAgioInterstitial;
import it.m4w.compatilitylayer.ASAdAgioView;
import it.m4w.engine.AdSizeM4W;
import it.m4w.utils.InnerM4WListener;
import it.m4w.utils.M4WServerUtils;

public class BackFillM4WAdaptor extends AbstractM4WAdaptor {


    private ASAdAgioView adView;
    private ASAdAgioInterstitial adInterstitial;
    private InnerM4WListener internalListener;
    Handler handler;
    /**
     * Delay in milliseconds of the failure timer, kept so resume() can post it again after
     * pause(); 0 once the timer has fired or a full-screen open has cancelled it.
     */
    private int handlerTimer;
    // reports a failure if the ad is not opened in time
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Cleared first so that a later resume() does not post the timer again once it has
            // fired.
            handlerTimer = 0;
            internalListener.onAdFailedToLoad();
        }
    };
    /**
     * Shared by the banner and the interstitial. A failure from the view is only logged, so in
     * this class internalListener hears of a failure only through the timer runnable.
     */
    private ASAdAgioADListener adListener = new ASAdAgioADListener() {
        @Override
        public void onAdClosed(Object ad) {
            M4WServerUtils.logDebug("listener BackFill");
            internalListener.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(Object ad) {
            if (ad != null) {
                M4WServerUtils.logDebug("listener BackFill");
            }
        }

        @Override
        public void onAdLeftApplication(Object ad) {
            M4WServerUtils.logDebug("listener BackFill");
            internalListener.onAdLeftApplication();
        }

        @Override
        public void onAdLoaded(Object ad) {
            M4WServerUtils.logDebug("listener BackFill");
            internalListener.onAdLoaded();
        }

        @Override
        public void onAdOpenedFS(Object ad) {
            M4WServerUtils.logDebug("listener BackFill");
            // A full-screen open counts as success: the pending timer is removed and handlerTimer
            // is zeroed so that resume() cannot post it again.
            handler.removeCallbacks(runnable);
            handlerTimer = 0;

            internalListener.onAdOpenedFS();
        }

        @Override
        public void onAdOpenedNotFS(Object ad) {
            M4WServerUtils.logDebug("listener adagio");
            internalListener.onAdOpenedNotFS();
        }
    };

    public BackFillM4WAdaptor() {
        super();
        M4WServerUtils.logDebug();
    }

    @Override
    public void destroy() {
        if (handler != null)
            handler.removeCallbacks(runnable);
        if (adView != null) {
            adView.destroy();
        }
        adView = null;
        handler = null;
    }

    @Override
    public String getName() {
        return "BackFillAD";
    }

    @Override
    public void loadBanner(Context mContext, AdSizeM4W mBannerSize,
                           ViewParent parent, String mZoneID,
                           InnerM4WListener internalListener, AsAdRequest m4wadRequest) {
        // The banner is always created at BANNER size, whatever mBannerSize holds.
        AdAgioADView.AdvBannerSize localBannerSize = AdAgioADView.AdvBannerSize.BANNER;

        adView = new ASAdAgioView(mContext, localBannerSize, "95", mZoneID);
        this.internalListener = internalListener;
        setupAdRequest(m4wadRequest, adView.getAdRequest());
        // The listener is attached before loadAd() so that callbacks from this load reach
        // internalListener.
        adView.setAdListener(adListener);

        ((ViewGroup) parent).addView(adView);
        adView.loadAd();
        int mTimerLocal = 30;
        // Replaces whatever rate setupAdRequest copied onto the view's request with 0. The
        // caller's rate is then used only to shorten the failure timer.
        adView.getAdRequest().setRefreshRate(0);
        // A positive rate caps the timer at 30 s: a rate of 10 gives 10 000 ms, 45 gives 30 000
        // ms, and 0 or a negative rate keeps the 30 000 ms default.
        if (m4wadRequest.getRefreshRate() > 0)
            mTimerLocal = (m4wadRequest.getRefreshRate() < 30) ? m4wadRequest
                    .getRefreshRate() : 30;
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread.
        handler = new Handler();

        handlerTimer = 1000 * mTimerLocal;
        handler.postDelayed(runnable, handlerTimer);
    }

    @Override
    public void loadInterstitial(Context mContext, String mZoneID,
                                 InnerM4WListener internalListener, AsAdRequest m4wadRequest) {
        this.internalListener = internalListener;
        adInterstitial = new ASAdAgioInterstitial(mContext, "95",
                mZoneID);
        setupAdRequest(m4wadRequest, adInterstitial.getAdRequest());
        adInterstitial.setAdListener(adListener);
        adInterstitial.loadAd();
        handler = new Handler();
        // Interstitials always get a 30 000 ms timer; the request's refresh rate is copied onto
        // the request but does not change the timer.
        int mTimerLocal = 30;
        handlerTimer = 1000 * mTimerLocal;
        handler.postDelayed(runnable, handlerTimer);
    }

    @Override
    public void pause() {
        // With resume() this restarts rather than suspends the countdown: a 30 s timer paused
        // after 20 s is posted again for a full 30 s.
        if (handler != null)
            handler.removeCallbacks(runnable);
        if (adView != null)
            adView.pause();
    }

    @Override
    public void resume() {
        if (handler != null) {
            if (handlerTimer > 0) {
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, handlerTimer);
            }
        }

        if (adView != null)
            adView.resume();
    }

    @Override
    protected void setupAdRequest(AsAdRequest m4wadRequest, Object requester) {
        // Keywords are joined with "|". Any exception from building or setting them is swallowed,
        // so the request still goes out without keywords.
        try {
            String temp = m4wadRequest.getKeywords("|");
            if (temp != null)
                ((AdAgioADV) requester).setKw(temp);
        } catch (Exception e) {
        }
        // This disables location in the AdAgio library as a whole, not just for this request.
        if (m4wadRequest.getLocation() == null)
            AdAgioUtils.disableLocationGlobally();

        // Zero is copied as well; a negative rate leaves the request's own rate untouched.
        if (m4wadRequest.getRefreshRate() >= 0)
            ((AdAgioADV) requester).setRefreshRate(m4wadRequest
                    .getRefreshRate());

    }

    @Override
    public void setVisibility(int visibility) {
        if (adView != null)
            adView.setVisibility(visibility);
    }

    @Override
    public void show() {
        // Only an earlier loadInterstitial() sets adInterstitial, so after a banner-only load this
        // does nothing.
        if (adInterstitial != null)
            adInterstitial.show();
    }


}
