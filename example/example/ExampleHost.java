/*
 * Runs ExampleActivity under Robolectric as a device would. It grants permissions, starts the
 * screen with the app id from the example.app property, announces connectivity and runs the main
 * looper while the profile loads and the ads fill. If the screen started an activity for the
 * interstitial, it builds that activity, presses back and lets it finish, then takes the screen
 * through pause, resume and destroy. Last, it asks AdAgioBanner for a banner through a proxy
 * listener and clicks the view it hands back.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The Android host for the example, on Robolectric: it does what a device does for the app, and
 * then plays AdMob mediation's part for the AdAgio custom event. Started by Main, not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

	/** Runs the main looper for the given time, as a device's main thread would. */
	private static void run(long millis) throws InterruptedException {
		// Idles the main looper, then sleeps 10 ms so that work on other threads, such as an HTTP
		// fetch, can post its result before the next idle. A zero or negative time runs nothing.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// M4WInitTest shows that a network failing its manifest check is left out of the
		// waterfall, so these permissions are granted before the app initialises.
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.READ_PHONE_STATE);
		// M4WInitTest expects it.m4w.dummy to be the last broadcast once the profile is built, so
		// this prints at that point.
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				System.out.println("host: profile download finished, toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
			}
		}, new IntentFilter("it.m4w.dummy"));

		Intent start = new Intent(app, ExampleActivity.class).putExtra(ExampleActivity.APP_ID,
				System.getProperty("example.app"));
		ActivityController<ExampleActivity> screen = Robolectric.buildActivity(ExampleActivity.class, start).setup();
		// Sent after setup, so a receiver registered while the screen started can hear it.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		run(3000);

		// Null if the interstitial did not load within the three seconds, because show is only
		// called from onAdLoaded.
		Intent asked = shadowOf(screen.get()).getNextStartedActivity();
		if (asked != null) {
			System.out.println("host: starting " + asked.getComponent().getShortClassName() + " for the interstitial");
			// The started intent is passed on so the built activity gets its extras.
			Activity shown = Robolectric.buildActivity(
					Class.forName(asked.getComponent().getClassName()).asSubclass(Activity.class), asked).setup().get();
			run(500);
			shown.onBackPressed();
			System.out.println("host: back pressed, " + shown.getClass().getSimpleName()
					+ (shown.isFinishing() ? " finished" : " still open"));
			run(500);
		}
		System.out.println("host: pause, resume, destroy the screen");
		// setup left the screen resumed, so the chain starts with pause. It ends with destroy,
		// which runs M4W.onDestroy.
		screen.pause().resume().pause().stop().destroy();

		// AdMob mediation's part: load the custom event by class name and hand it a listener
		final Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		// Loaded by class name and built through its no-argument constructor, the way mediation
		// finds a custom event.
		CustomEventBanner event = (CustomEventBanner) Class.forName("it.m4w.integration.admob.AdAgioBanner")
				.getDeclaredConstructor().newInstance();
		// An array because the lambda can only capture effectively final locals.
		final View[] received = new View[1];
		CustomEventBannerListener listener = (CustomEventBannerListener) Proxy.newProxyInstance(
				CustomEventBannerListener.class.getClassLoader(), new Class<?>[] { CustomEventBannerListener.class },
				(proxy, method, args) -> {
					System.out.println("custom event listener: " + method.getName());
					// Only a callback that has arguments is taken to deliver the banner, as its
					// first argument. The banner is added to the other activity's content so it
					// can be clicked.
					if (args != null) {
						received[0] = (View) args[0];
						((ViewGroup) other.findViewById(android.R.id.content)).addView(received[0]);
					}
					return null;
				});
		System.out.println("mediation: AdAgioBanner.requestBannerAd(\"95, 1234\", BANNER)");
		event.requestBannerAd(listener, other, "AdAgio", "95, 1234", AdSize.BANNER, new MediationAdRequest(), null);
		run(300);
		// Stays null when the custom event handed back no view.
		if (received[0] != null) {
			System.out.println("host: click on the custom event's banner");
			((ViewGroup) received[0]).getChildAt(0).performClick();
			run(300);
		}
		event.destroy();
	}
}
