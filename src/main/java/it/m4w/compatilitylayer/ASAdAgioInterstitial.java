/*
 * Runs an AdAgio interstitial inside a Dialog created on each load. The library listener maps
 * failures and clicks onto an ASAdAgioADListener. "Loaded" is signalled separately, when a child
 * with id 101 first appears in the dialog's content frame. At that point a script pauses the ad
 * video and, through the JsObject bridge, records whether the video was meant to autoplay. show()
 * stores this view in the static sInterstitialView before starting AdAgioActivity.
 */
package it.m4w.compatilitylayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.neodata.adagiosdk.AdAgioADListener;
import com.neodata.adagiosdk.AdAgioADV;
import com.neodata.adagiosdk.AdAgioADView;

import it.m4w.adaptor.AsAdRequest;
import it.m4w.utils.M4WServerUtils;

public class ASAdAgioInterstitial extends AdAgioADView {

    /**
     * Static, so it holds the last view passed to show() until overwritten.
     */
    public static ASAdAgioInterstitial sInterstitialView;
    public boolean mAutoRun = false;
    Dialog dialog;
    public boolean mIsShowingNow = false;
    private ASAdAgioInterstitial adComponent;
    private AdAgioADV adRequest;
    private ASAdAgioADListener externalAdListener;
    private Context mContext;
    private boolean mChecked = false;
    private ViewGroup vgParent;


    /**
     * Exposed to the page as "androidM4W"; the script injected by loadAd calls onAutoRun when
     * video_autoplay is "true".
     */
    public class JsObject {

        @JavascriptInterface
        public void onAutoRun() {
            mAutoRun = true;
        }

    }

    public ASAdAgioInterstitial(Context context,
                                String adagioClientID, String adagioPositionID) {
        super(context, AdvBannerSize.INTERSTITIAL);

        this.mContext = context;
        adComponent = this;

        // The context is cast to Activity, so the view must be built with an Activity.
        adRequest = new AdAgioADV((Activity) context, this, adagioClientID, adagioPositionID);
        adRequest.addADListener(new AdAgioADListener() {

            @Override
            public void onAdFailure() {
                if (adComponent.externalAdListener != null)
                    adComponent.externalAdListener.onAdFailedToLoad(adComponent);
            }

            // Left empty: onAdLoaded is reported from the hierarchy listener in loadAd instead.
            @Override
            public void onAdReceived() {
            }

            @Override
            public void onClick() {
                // an ad has been clicked, and the browser is opening
                if (adComponent.externalAdListener != null)
                    adComponent.externalAdListener.onAdLeftApplication(adComponent);
            }
        });
    }

    /**
     * Throws if dialog is null; loadAd calls it only when a dialog exists and swallows any
     * exception.
     */
    public void clean() {
        removeAllViews();
        if (getParent() != null)
            ((ViewGroup) getParent()).removeAllViews();
        invalidate();
        dialog.dismiss();
        dialog = null;
    }

    public AdAgioADV getAdRequest() {
        return adRequest;
    }

    /**
     * Resets the per-load flags so that the hierarchy check below fires once for this load.
     */
    public boolean loadAd() {
        mIsShowingNow = false;
        mAutoRun = false;
        mChecked = false;

        if (dialog != null)
            try {
                clean();
            } catch (Exception e) {
            }
        dialog = new Dialog(mContext);
        // Looked up on the dialog window's content frame; this view is added there, not through
        // setContentView.
        vgParent = (ViewGroup) dialog.findViewById(android.R.id.content);

        vgParent.addView(adComponent);
        adComponent.addJavascriptInterface(new JsObject(), "androidM4W");

        vgParent.setOnHierarchyChangeListener(new OnHierarchyChangeListener() {

            @Override
            public void onChildViewRemoved(View parent, View child) {
                M4WServerUtils.logDebug("Removed: %d - %d", parent.getId(),
                        child.getId());
            }

            @Override
            public void onChildViewAdded(View parent, View child) {
                M4WServerUtils.logDebug("Added: %d - %d", parent.getId(),
                        child.getId());

                // Only the first child with id 101 per load passes. mChecked and removing the
                // listener both stop repeat onAdLoaded calls.
                if (child.getId() == 101 && !mIsShowingNow && !mChecked) {
                    mChecked = true;
                    vgParent.setOnHierarchyChangeListener(null);

                    // pause the video and record whether it was meant to autoplay
                    M4WServerUtils
                            .injectJavaScript(
                                    adComponent,
                                    "(function(){var temp=window.document.getElementById('Video');temp.pause();if (video_autoplay==\"true\") androidM4W.onAutoRun();})()");

                    if (externalAdListener != null)
                        externalAdListener.onAdLoaded(adComponent);
                }
            }
        });

        // A throwing loadInterstitial is reported to the listener as a load failure and returns
        // false. The dialog and view added above stay in place until the next loadAd.
        try {
            adRequest.loadInterstitial();
        } catch (Exception e) {
            e.printStackTrace();
            if (externalAdListener != null)
                externalAdListener.onAdFailedToLoad(adComponent);
            return false;
        }
        return true;
    }

    public void onAdClosed() {
        if (externalAdListener != null)
            externalAdListener.onAdClosed(adComponent);
    }

    public void onAdShowed() {
        if (externalAdListener != null)
            externalAdListener.onAdOpenedFS(adComponent);
    }

    public void setAdListener(ASAdAgioADListener mAdAgioADListener) {
        externalAdListener = mAdAgioADListener;
    }

    /**
     * Only keywords are applied, joined with "|", and always to this view's own request.
     * Exceptions are swallowed.
     */
    public void setAdRequest(AsAdRequest m4wadRequest,
                             AdAgioADV adAgioADV) {
        try {
            String temp = m4wadRequest.getKeywords("|");
            if (temp != null)
                adRequest.setKw(temp);
        } catch (Exception e) {
        }
    }

    /**
     * The intent carries no extras; the view travels through the static field set just before.
     */
    public void show() {
        sInterstitialView = adComponent;
        Intent adagioIntent = new Intent(mContext, AdAgioActivity.class);
        mContext.startActivity(adagioIntent);
    }

}
