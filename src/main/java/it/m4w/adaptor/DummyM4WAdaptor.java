/*
 * Stands in for a real ad source: loading shows nothing and only registers a broadcast receiver
 * for the "it.m4w.dummy" action. When that broadcast arrives, the receiver reports a failure to
 * the stored listener and unregisters itself. pause() and destroy() drop the receiver, and
 * resume() reports a failure at once whenever no receiver is registered.
 */
package it.m4w.adaptor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewParent;

import it.m4w.engine.AdSizeM4W;
import it.m4w.utils.InnerM4WListener;
import it.m4w.utils.M4WServerUtils;

public class DummyM4WAdaptor extends AbstractM4WAdaptor {

    private DummyReceiver receiver;
    private InnerM4WListener listener;
    private Context mContext;

    /**
     * Unregisters through the context handed to onReceive and clears the field, so a later pause()
     * does not try to unregister it a second time.
     */
    private class DummyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            listener.onAdFailedToLoad();
            if (receiver != null) {
                context.unregisterReceiver(receiver);
                receiver = null;
            }
        }
    }

    public DummyM4WAdaptor() {
        super();
        M4WServerUtils.logDebug();
    }

    @Override
    public void destroy() {
        // drops the receiver, as pause() does
        pause();
    }

    @Override
    public String getName() {
        return "BackFillAD";
    }

    @Override
    public void loadBanner(Context mContext, AdSizeM4W mBannerSize,
                           ViewParent parent, String mZoneID,
                           InnerM4WListener internalListener, AsAdRequest m4wadRequest) {
        this.mContext = mContext;
        this.listener = internalListener;
        // report a failure when the dummy broadcast arrives
        if (receiver == null) {
            // Because registration happens only when no receiver is held, repeated loads keep a
            // single registration and just replace the listener and context.
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction("it.m4w.dummy");
            receiver = new DummyReceiver();
            mContext.registerReceiver(receiver, mFilter);
        }
    }

    @Override
    public void loadInterstitial(Context mContext, String mZoneID,
                                 InnerM4WListener internalListener, AsAdRequest m4wadRequest) {
        listener = internalListener;
        this.mContext = mContext;

        // report a failure when the dummy broadcast arrives
        if (receiver == null) {
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction("it.m4w.dummy");
            receiver = new DummyReceiver();
            mContext.registerReceiver(receiver, mFilter);
        }
    }

    @Override
    public void pause() {
        // Unregisters with the context stored by the most recent load.
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
            receiver = null;
        }

    }

    @Override
    public void resume() {
        // With no receiver registered, the broadcast can no longer report anything, so the failure
        // is reported directly. This happens after pause() or after the broadcast has been
        // handled.
        if (receiver == null)
            listener.onAdFailedToLoad();

    }

    @Override
    protected void setupAdRequest(AsAdRequest m4wadRequest, Object requester) {

    }

    @Override
    public void show() {

    }

}
