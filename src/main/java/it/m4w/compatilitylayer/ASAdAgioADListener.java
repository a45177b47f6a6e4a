package it.m4w.compatilitylayer;

/**
 * Callbacks from the AdAgio wrappers; each passes the wrapper that raised the event as sender.
 */
public interface ASAdAgioADListener {

    // the ad could not be loaded
    public abstract void onAdFailedToLoad(Object sender);

    // an ad has been clicked, and the browser is opening
    public abstract void onAdLeftApplication(Object sender);

    // the ad has been loaded
    // important to check "sender" when you use both Banner and Interstitial at the same time
    public abstract void onAdLoaded(Object sender);


    // the ad is shown full screen
    public abstract void onAdOpenedFS(Object sender);

    // the ad has been clicked while not full screen
    public abstract void onAdOpenedNotFS(Object sender);


    // The ad has been closed ( even if u clicked it or not )
    public abstract void onAdClosed(Object sender);

}
