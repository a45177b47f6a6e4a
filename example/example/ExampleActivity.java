/*
 * Sets up the library the way an app would. onCreate initialises M4W with the app id from the
 * starting intent, turns on full logging, then loads a banner placed in a plain layout and an
 * interstitial whose listener shows it as soon as it reports loaded. Each ad has a Printer that
 * writes its events to standard output. The lifecycle overrides forward pause, resume and destroy
 * to M4W, which LifecycleTest shows reaching every banner on the screen.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import it.m4w.engine.AdListenerM4W;
import it.m4w.engine.AdRequestM4W;
import it.m4w.engine.AdSizeM4W;
import it.m4w.engine.AdViewM4W;
import it.m4w.engine.InterstitialAdM4W;
import it.m4w.engine.M4W;
import it.m4w.utils.M4WAdObject;

/**
 * An app screen that uses the library as an app does: a banner, and an interstitial shown once
 * it has loaded.
 */
public class ExampleActivity extends Activity {

	static final String APP_ID = "appId";

	/** Prints what an ad's listener hears, with the network that serves the ad. */
	static class Printer extends AdListenerM4W {
		private final String name;
		/**
		 * Must be set before the ad can fire an event, because print reads the network name
		 * through it.
		 */
		M4WAdObject ad;

		Printer(String name) {
			this.name = name;
		}

		void print(String event) {
			System.out.println(name + ": " + event + " (" + ad.getInnerAdObject().getName() + ")");
		}

		public void onAdLoaded() { print("onAdLoaded"); }
		/**
		 * print is not used here: InterstitialTest expects an interstitial whose chain runs out to
		 * have a null inner ad object, and print would dereference it.
		 */
		public void onAdFailedToLoad() { System.out.println(name + ": onAdFailedToLoad"); }
		public void onAdOpened() { print("onAdOpened"); }
		public void onAdClosed() { System.out.println(name + ": onAdClosed"); }
		public void onAdLeftApplication() { print("onAdLeftApplication"); }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		M4W.init(this, getIntent().getStringExtra(APP_ID));
		M4W.setLoggingEnabled(M4W.DEBUG_ALL_LOGS);
		LinearLayout layout = new LinearLayout(this);
		setContentView(layout);

		Printer bannerPrinter = new Printer("banner");
		AdViewM4W banner = new AdViewM4W(this);
		bannerPrinter.ad = banner;
		banner.setAdSize(AdSizeM4W.BANNER);
		banner.setAdUnitId("1001");
		banner.setAdListener(bannerPrinter);
		layout.addView(banner);
		banner.loadAd(new AdRequestM4W.Builder().addKeyword("demo").build());

		final InterstitialAdM4W interstitial = new InterstitialAdM4W(this);
		Printer interstitialPrinter = new Printer("interstitial") {
			public void onAdLoaded() {
				super.onAdLoaded();
				// show starts the ad's activity, which ExampleHost then picks up; InterstitialTest
				// shows that show does nothing on an interstitial that has not loaded.
				interstitial.show();
			}
		};
		interstitialPrinter.ad = interstitial;
		interstitial.setAdListener(interstitialPrinter);
		interstitial.loadAd(new AdRequestM4W.Builder().build());
	}

	@Override
	protected void onPause() {
		super.onPause();
		M4W.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		M4W.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// LifecycleTest expects one onDestroy to reach every banner and to leave M4W.registered
		// false.
		M4W.onDestroy(this);
		super.onDestroy();
	}
}
