/*
 * Acts as AdMob mediation for the AdAgio custom events: each test loads an adaptor by class name,
 * calls it as the mediation API would and checks the exact order of listener callbacks. Proxy
 * listeners record each callback's name in heard, and any View passed to onReceivedAd in views, so
 * assertions compare whole call sequences. Answers reach the listeners through the main looper, so
 * idle() must run before any assertion that expects new callbacks.
 */
package it.m4w.integration.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

import it.m4w.compatilitylayer.ASAdAgioView;
import it.m4w.compatilitylayer.AdAgioActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The test plays AdMob mediation's part: it loads the custom events by class name and calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomEventTest {

	/**
	 * JUnit builds a new instance per test, so both lists start empty in each test.
	 */
	private final List<String> heard = new ArrayList<String>();
	private final List<View> views = new ArrayList<View>();
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@SuppressWarnings("unchecked")
	private <T> T listener(Class<T> type) {
		// Among the listener interfaces' methods only onReceivedAd(View) takes an argument, so
		// args[0] is the received ad view.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			heard.add(method.getName());
			if (args != null)
				views.add((View) args[0]);
			return null;
		});
	}

	private static Object byName(String name) throws Exception {
		// Loads the adaptor as mediation does, from its class name through a no-argument
		// constructor.
		return Class.forName("it.m4w.integration.admob." + name).getDeclaredConstructor().newInstance();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bannerRelaysEveryCallbackThroughTheCallersLooper() throws Exception {
		CustomEventBanner banner = (CustomEventBanner) byName("AdAgioBanner");
		// Two ids split by a comma, with spaces around it, must still be accepted.
		banner.requestBannerAd(listener(CustomEventBannerListener.class), activity, "AdAgio", "95 , 1234",
				AdSize.IAB_MRECT, new MediationAdRequest(), null);
		idle();
		assertEquals(Arrays.asList("onReceivedAd"), heard);
		ASAdAgioView view = (ASAdAgioView) views.get(0);
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);

		// The click is relayed through a post to the main looper, so nothing new is heard until
		// idle() runs.
		view.getInnerView().performClick();
		assertEquals(1, heard.size());
		idle();
		assertEquals(Arrays.asList("onReceivedAd", "onPresentScreen", "onClick"), heard);

		// With an extra child in the view, this click also yields onLeaveApplication and
		// onDismissScreen once the child is removed and the looper idled.
		View expanded = new View(activity);
		view.addView(expanded);
		view.getInnerView().performClick();
		idle();
		view.removeView(expanded);
		idle();
		assertEquals(Arrays.asList("onReceivedAd", "onPresentScreen", "onClick", "onPresentScreen", "onClick",
				"onLeaveApplication", "onDismissScreen"), heard);
		banner.destroy();
	}

	@Test
	public void malformedParameterOrUnfittingSizeFailsWithoutAView() throws Exception {
		// A parameter with no comma, with three parts, or empty fails on a fresh instance.
		for (String parameter : new String[] { "951234", "95,12,34", "" })
			((CustomEventBanner) byName("AdAgioBanner")).requestBannerAd(listener(CustomEventBannerListener.class),
					activity, "AdAgio", parameter, AdSize.BANNER, new MediationAdRequest(), null);
		CustomEventBanner banner = (CustomEventBanner) byName("AdAgioBanner");
		// Two valid ids still fail when the slot is 300 by 40, lower than the 320 by 50 banner.
		banner.requestBannerAd(listener(CustomEventBannerListener.class),
				activity, "AdAgio", "95,1", new AdSize(300, 40), new MediationAdRequest(), null);
		CustomEventInterstitial interstitial = (CustomEventInterstitial) byName("AdAgioInterstitial");
		// A single id is not enough for an interstitial.
		interstitial.requestInterstitialAd(
				listener(CustomEventInterstitialListener.class), activity, "AdAgio", "95", new MediationAdRequest(), null);
		idle();
		banner.destroy();
		interstitial.destroy();
		assertEquals(Arrays.asList("onFailedToReceiveAd", "onFailedToReceiveAd", "onFailedToReceiveAd",
				"onFailedToReceiveAd", "onFailedToReceiveAd"), heard);
		// Views stays empty, so none of the five requests reached onReceivedAd.
		assertTrue(views.isEmpty());
	}

	@Test
	public void interstitialShowsThroughAdAgioActivity() throws Exception {
		CustomEventInterstitial interstitial = (CustomEventInterstitial) byName("AdAgioInterstitial");
		interstitial.requestInterstitialAd(listener(CustomEventInterstitialListener.class), activity, "AdAgio",
				"95, 77", new MediationAdRequest(), null);
		idle();
		idle();
		assertEquals(Arrays.asList("onReceivedAd"), heard);

		interstitial.showInterstitial();
		// Robolectric only records the started intent, so the test builds AdAgioActivity from it
		// itself.
		Intent started = shadowOf(activity).getNextStartedActivity();
		AdAgioActivity shown = Robolectric.buildActivity(AdAgioActivity.class, started).setup().get();
		idle();
		assertEquals(Arrays.asList("onReceivedAd", "onPresentScreen"), heard);
		shown.onBackPressed();
		idle();
		assertEquals(Arrays.asList("onReceivedAd", "onPresentScreen", "onDismissScreen"), heard);
	}
}
