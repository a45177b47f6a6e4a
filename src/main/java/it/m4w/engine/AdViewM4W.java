package it.m4w.engine;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import it.m4w.adaptor.AsAdRequest;
import it.m4w.adaptor.BackFillM4WAdaptor;
import it.m4w.adaptor.DummyM4WAdaptor;
import it.m4w.utils.InnerM4WListener;
import it.m4w.utils.M4WAdObject;
import it.m4w.utils.M4WServerUtils;

/**
 * Banner view that tries networks in M4W order, falling back to the next one on failure and to
 * BackFillM4WAdaptor when all have failed.
 */
public class AdViewM4W extends M4WAdObject {

	private boolean paused;
	private boolean destroyed;
	private String adUnitId;
	private AdSizeM4W adSize;
	private AdViewM4W self;
	private AsAdRequest localAdRequest;
	private AdListenerM4W externalListener;

	public AdViewM4W(Context context) {
		super(context);
		// M4W.init must run before any view is built in code.
		if (!M4W.isInitialized()) {
			throw new RuntimeException(
					"You need to call M4W.init before add a M4WAdView!");
		}
		this.mContext = context;
	}

	public AdViewM4W(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Layout editor preview: no init check, no attributes read.
		if (isInEditMode()) {
			// We're running within a graphical layout editor, just set up
			// a placeholder view
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, 50,
					Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			this.setLayoutParams(lp);
			TextView tv = new TextView(context);

			tv.setText("M4W AdView PlaceHolder");
			this.addView(tv);

		} else {

			if (!M4W.isInitialized()) {
				throw new RuntimeException(
						"You need to call M4W.init before setContentView!");
			}

			// An Activity is required when the view is inflated from XML.
			if (!(context instanceof Activity)) {
				throw new RuntimeException(
						"AdViewM4W was initialized with a Context that wasn't an Activity.");
			}

			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					R.styleable.AdViewM4W, 0, 0);
			this.mContext = context;
			try {
				this.adUnitId = typedArray.getString(0);
				String format = typedArray.getString(1);
				// Only BANNER is accepted; a missing format attribute makes getString return null
				// and throws here.
				if (format.equalsIgnoreCase("BANNER")) {
					this.adSize = AdSizeM4W.BANNER;
					// TODO add control if match or wrap the parent otherwise
					// throw runtime exception...
				} else {
					throw new RuntimeException(
							"AdViewM4W was initialized without specify the BANNER format.");
				}

			} finally {
				typedArray.recycle();
			}
		}

	}

	/**
	 * The destroyed flag keeps the inner ad from being destroyed twice; loadAd clears it.
	 */
	protected void destroy() {
		this.removeAllViews();
		if (innerAdObject != null && !destroyed) {
			destroyed = true;
			innerAdObject.destroy();
		}
	}

	/**
	 * Starts loading an ad for this ad view. Note that the application may
	 * continue to receive callbacks concerning previous ad requests.
	 */
	public void loadAd(AdRequestM4W adRequest) {
		this.localAdRequest = adRequest;
		this.self = this;
		paused = false;
		// destroy() clears the previous ad's views and destroys its network object, unless that was
		// already done, before the first network is asked again.
		destroy();
		destroyed = false;
		innerAdObject = M4W.getFirstAdNetwork();
		innerAdObject.loadBanner(mContext, adSize, self, adUnitId,
				internalListener, localAdRequest);
	}

	protected void pause() {
		if (innerAdObject != null && !paused) {
			innerAdObject.pause();
			paused = true;
		}
	}


	protected void resume() {
		if (innerAdObject != null && paused) {
			innerAdObject.resume();
			paused = false;
		}
	}


	/**
	 * Sets an AdListenerM4W to receive callbacks for AdViewM4W related events. If you
	 * have multiple AdView objects within your application, you are
	 * encouraged to create one AdListenerM4W object and pass that for each view.
	 */
	public void setAdListener(AdListenerM4W adListener) {
		this.externalListener = adListener;
	}

	/**
	 * Sets a value of the ad size for an ad view. This method is only useful if
	 * you create the ad view programmatically, rather than defining it in the
	 * XML layout.
	 */
	public void setAdSize(AdSizeM4W adSize) {
		this.adSize = adSize;
		// Height goes from dp to px with rounding: 50 dp at density 1.5 gives (int)(75 + 0.5) = 75
		// px.
		float scale = mContext.getResources().getDisplayMetrics().density;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				(int) (adSize.getHeight() * scale + 0.5f),
				Gravity.CENTER | Gravity.CENTER_HORIZONTAL);
		this.setLayoutParams(lp);

	}

	/**
	 * Sets the ad unit id for an ad view.
	 */
	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	private InnerM4WListener internalListener = new InnerM4WListener() {

		@Override
		public void onAdLoaded() {
			M4WServerUtils.logDebug("listener M4W");
			if (externalListener != null) {
				externalListener.onAdLoaded();
			}
		}

		@Override
		public void onAdFailedToLoad() {
			// Dummy adaptor failures are not logged.
			if(!(innerAdObject instanceof DummyM4WAdaptor))
				M4WServerUtils.logDebug("listener M4W");
			AdViewM4W.this.removeAllViews();
			
			innerAdObject.destroy();
			innerAdObject=M4W.getNextAdNetwork(innerAdObject);
			if(innerAdObject==null)
			{
				if (externalListener != null) {
					externalListener.onAdFailedToLoad();
				}
				// The external listener hears the failure only once the chain is exhausted; after
				// that the backfill adaptor is loaded in its place.
				innerAdObject=new BackFillM4WAdaptor();
			}
			innerAdObject.loadBanner(mContext, adSize, self, adUnitId,
					internalListener, localAdRequest);
				}

		@Override
		public void onAdClosed() {
			M4WServerUtils.logDebug("listener M4W");
			if (externalListener != null) {
				externalListener.onAdClosed();
			}
			// A closed banner starts the chain again from the first network.
			AdViewM4W.this.removeAllViews();
			innerAdObject.destroy();
			innerAdObject = M4W.getFirstAdNetwork();
			innerAdObject.loadBanner(mContext, adSize, self, adUnitId,
					internalListener, localAdRequest);
		}

		@Override
		public void onAdLeftApplication() {
			M4WServerUtils.logDebug("listener M4W");
			if (externalListener != null) {
				externalListener.onAdLeftApplication();
			}
		}

		@Override
		public void onAdOpenedFS() {
			M4WServerUtils.logDebug("listener M4W");
			if (externalListener != null) {
				externalListener.onAdOpened();
			}
			// A full-screen open hides the inline banner behind it.
			innerAdObject.setVisibility(View.GONE);
			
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
