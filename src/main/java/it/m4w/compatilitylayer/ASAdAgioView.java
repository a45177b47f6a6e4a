/*
 * Wraps an AdAgio banner or interstitial view in a centred FrameLayout and turns hierarchy changes
 * into full-screen events. If a child with id -1 appears while the inner view is shown, the ad
 * counts as expanded and onAdOpenedFS fires; removing that child fires onAdClosed. If the child
 * appears while the inner view is hidden, autoExpand is set, and the next id-101 child triggers
 * scripts that close the expansion. pause() runs a script that pauses the ad video and flags it
 * through the JsObject bridge if it was playing. resume() then replays it after delayStart, or
 * reports a close when a click left the banner unexpanded.
 */
package it.m4w.compatilitylayer;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.neodata.adagiosdk.AdAgioADListener;
import com.neodata.adagiosdk.AdAgioADV;
import com.neodata.adagiosdk.AdAgioADView;

import it.m4w.utils.M4WServerUtils;

public class ASAdAgioView extends FrameLayout {

    /**
     * Milliseconds resume() waits before replaying a video that pause() found playing.
     */
    private static final long delayStart = 2000;
    private AdAgioADView innerView;
    private ASAdAgioView adComponent;
    /**
     * True between an expanded id -1 child being added while shown and its removal; also returned
     * by isFullScreen().
     */
    private boolean isExpandedAndVisible = false;
    private ASAdAgioADListener externalAdListener;
    private AdAgioADV adRequest;
    /**
     * Set on any click, so that the next resume() can report the return from the browser as
     * onAdClosed.
     */
    private boolean adClicked;
    /**
     * Set when an expansion appears while the inner view is not shown; the next id-101 child then
     * triggers the close scripts.
     */
    private boolean autoExpand;
    private Handler handler;
    /**
     * Set from page script when pause() finds the video playing; cleared when startPlay runs.
     */
    private boolean mAutoRun;

    private boolean mIsInterstitial;

    private Runnable startPlay = new Runnable() {

        @Override
        public void run() {
            mAutoRun = false;
            M4WServerUtils
                    .injectJavaScript(
                            innerView,
                            "(function(){var temp=window.document.getElementById('Video');temp.play();})()");
        }
    };

    public class JsObject {
        @JavascriptInterface
        public void onAutoRun() {
            mAutoRun = true;
        }
    }

    public ASAdAgioView(Context context, AdAgioADView.AdvBannerSize bannerSize, String adagioClientID,
                        String adagioPositionID) {
        super(context);

        handler = new Handler();

        adComponent = this;
        // Remembered so that loadAd() picks loadInterstitial() or loadAdv().
        this.mIsInterstitial = (bannerSize == AdAgioADView.AdvBannerSize.INTERSTITIAL);
        innerView = new AdAgioADView(context, bannerSize);
        /** JavaScript interface */
        innerView.addJavascriptInterface(new JsObject(), "androidM4WVIEW");
        adRequest = new AdAgioADV((Activity) context, innerView, adagioClientID,
                adagioPositionID);
        adRequest.setRefreshRate( 0 );
        adRequest.useModalBrowser( false );

        float scale = context.getResources().getDisplayMetrics().density;
        // Sizes are scaled from dp to pixels and rounded to the nearest pixel: a 320 by 50 size at
        // density 1.5 gives 480 by 75 pixels.
        LayoutParams lp = new LayoutParams((int) (bannerSize.getWidth() * scale + 0.5f), (int) (bannerSize.getHeight() * scale + 0.5f), Gravity.CENTER);

        innerView.setLayoutParams(lp);
        addView(innerView);

        setId(android.R.id.content);
        setOnHierarchyChangeListener(new OnHierarchyChangeListener() {

            @Override
            public void onChildViewRemoved(View parent, View child) {
                M4WServerUtils.logDebug("Removed: %d - %d, isShown: %b", parent.getId(),
                        child.getId(), innerView.isShown());
                // Only a removal while expanded reports a close, and both flags are reset for the
                // next expansion.
                if (child.getId() == -1 && isExpandedAndVisible) {
                    M4WServerUtils.logDebug("onAdClosed");
                    externalAdListener.onAdClosed(adComponent);
                    isExpandedAndVisible = false;
                    autoExpand = false;
                }
            }

            @Override
            public void onChildViewAdded(View parent, View child) {
                M4WServerUtils.logDebug("Added: %d - %d, isShown: %b", parent.getId(),
                        child.getId(), innerView.isShown());

                if (child.getId() == -1) {

                    // An expansion while the banner is not on screen is not reported; it is marked
                    // for closing once the id-101 child arrives.
                    if (!innerView.isShown()) {
                        M4WServerUtils.logDebug("autoclose del banner perch\u00e8 non attaccato - p1");
                        autoExpand = true;
                    } else {
                        isExpandedAndVisible = true;
                        if (autoExpand) {
                            autoExpand = false;
                        }

                        M4WServerUtils.logDebug("onAdShowedFS");
                        externalAdListener.onAdOpenedFS(adComponent);
                    }
                } else if (child.getId() == 101 && autoExpand) {
                    M4WServerUtils.logDebug("autoclose del banner perch\u00e8 non attaccato - p2");

                    M4WServerUtils.injectJavaScript(innerView, "window.mraid.close();");
                    M4WServerUtils.injectJavaScript(innerView, "closeExpand();");
                }
            }
        });
    }

    public void destroy() {
        innerView.removeAllViews();
        innerView.invalidate();
        innerView.onWindowVisibilityChanged(View.VISIBLE);
        // Drops any pending startPlay, so a replay cannot run after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    public AdAgioADV getAdRequest() {
        return adRequest;
    }

    /**
     * @return the innerView
     */
    public AdAgioADView getInnerView() {
        return innerView;
    }

    public boolean isFullScreen() {
        return isExpandedAndVisible;
    }

    public boolean loadAd() {
        try {
            if (mIsInterstitial)
                adRequest.loadInterstitial();
            else
                adRequest.loadAdv();
        } catch (Exception e) {
            e.printStackTrace();
            if (externalAdListener != null)
                externalAdListener.onAdFailedToLoad(adComponent);
            return false;
        }
        return true;
    }

    public void pause() {

        // mAutoRun is still true only if an earlier pause's replay has not run yet; pausing within
        // delayStart of resume() cancels that replay.
        if (mAutoRun) {
            handler.removeCallbacks(startPlay);
        }
        // pause the video, remembering whether it was playing
        M4WServerUtils
                .injectJavaScript(
                        innerView,
                        "(function(){var temp=window.document.getElementById('Video');if (temp.paused==false) androidM4WVIEW.onAutoRun();temp.pause();})()");
    }

    public void resume() {
        // A click that left the banner unexpanded is taken as a trip to the browser, so coming
        // back is reported as a close and no replay is scheduled.
        if (adClicked && !isExpandedAndVisible) {
            M4WServerUtils.logDebug("onAdClosed");
            externalAdListener.onAdClosed(adComponent);
            isExpandedAndVisible = false;
            autoExpand = false;
            adClicked = false;
        } else {

            if (mAutoRun) {
                handler.postDelayed(startPlay, delayStart);
            }
        }

    }

    public void setAdListener(ASAdAgioADListener mAdAgioADListener) {
        externalAdListener = mAdAgioADListener;

        // Each call adds another library listener to the same request, so calling it twice
        // delivers every event twice.
        adRequest.addADListener(new AdAgioADListener() {

            @Override
            public void onAdFailure() {
                M4WServerUtils.logDebug();
                if (externalAdListener != null)
                    externalAdListener.onAdFailedToLoad(adComponent);
            }

            @Override
            public void onAdReceived() {
                M4WServerUtils.logDebug();
                if (externalAdListener != null)
                    externalAdListener.onAdLoaded(adComponent);
            }

            @Override
            public void onClick() {
                M4WServerUtils.logDebug();
                // an ad has been clicked, and the browser is opening
                if (externalAdListener != null) {
                    // A click while collapsed also reports onAdOpenedNotFS; a click while expanded
                    // reports only onAdLeftApplication.
                    if (!isExpandedAndVisible) {
                        externalAdListener.onAdOpenedNotFS(adComponent);
                    }
                    externalAdListener.onAdLeftApplication(adComponent);
                }
                adClicked = true;
            }
        });
    }

    public void setAdRequest(AdAgioADV adRequest) {
        this.adRequest = adRequest;
    }
}
