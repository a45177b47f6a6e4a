/*
 * Checks the banner waterfall through TestHost. An inflated banner waits on a Dummy adaptor until
 * connectivity and then falls through to the second network. A banner built in code loads the
 * first network and takes a 50 dp height. Networks that fail lead to backfill, and an exhausted
 * chain fails once before backfill takes its place. The backfill timer reports a failure after the
 * refresh rate unless a full-screen open cancels it. ASAdAgioView reports its own events with
 * itself as the sender.
 */
package it.m4w.engine;

import static it.m4w.engine.TestHost.ADAGIO;
import static it.m4w.engine.TestHost.ADMOB;
import static it.m4w.engine.TestHost.ADMOB_UNIT;
import static it.m4w.engine.TestHost.network;
import static it.m4w.engine.TestHost.profile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.neodata.adagiosdk.AdAgioADView;

import it.m4w.adaptor.AdAgioM4WAdaptor;
import it.m4w.adaptor.BackFillM4WAdaptor;
import it.m4w.adaptor.DummyM4WAdaptor;
import it.m4w.compatilitylayer.ASAdAgioADListener;
import it.m4w.compatilitylayer.ASAdAgioView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

	@Test
	public void inflatedBannerWaitsForTheProfileThenTheSecondNetworkFills() throws Exception {
		// AdMob comes first but its banner zone is a unit that does not exist, so AdAgio, second,
		// should fill.
		profile("banner", network(ADMOB, "a", "no-such-unit", ADMOB_UNIT), network(ADAGIO, "95", "1", "2"));
		Activity activity = TestHost.init("banner");
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.adUnitId, "44").addAttribute(R.attr.format, "BANNER").build();
		AdViewM4W banner = new AdViewM4W(activity, attrs);
		TestHost.Heard heard = new TestHost.Heard();
		banner.setAdListener(heard);
		activity.setContentView(banner);
		banner.loadAd(new AdRequestM4W.Builder().build());
		// Before connect there is no profile yet, so the banner holds a Dummy adaptor.
		assertTrue(banner.getInnerAdObject() instanceof DummyM4WAdaptor);

		TestHost.connect(activity);
		TestHost.waitFor(() -> !heard.events.isEmpty());

		assertEquals(Arrays.asList("loaded"), heard.events);
		assertTrue(banner.getInnerAdObject() instanceof AdAgioM4WAdaptor);
		// The filled AdAgio view is the banner's first child. A click on its inner view reports
		// opened and then left.
		ASAdAgioView ad = (ASAdAgioView) banner.getChildAt(0);
		ad.getInnerView().performClick();
		assertEquals(Arrays.asList("loaded", "opened", "left"), heard.events);
	}

	@Test
	public void bannerBuiltInCodeLoadsTheFirstNetwork() throws Exception {
		Activity activity = TestHost.ready("code", network(ADMOB, "a", ADMOB_UNIT, ADMOB_UNIT));
		TestHost.Heard heard = new TestHost.Heard();

		AdViewM4W banner = TestHost.banner(activity, "44", heard, new AdRequestM4W.Builder().build());
		TestHost.waitFor(() -> !heard.events.isEmpty());

		assertEquals(Arrays.asList("loaded"), heard.events);
		assertTrue(banner.getChildAt(0) instanceof AdView);
		float density = activity.getResources().getDisplayMetrics().density;
		// 50 dp is converted to pixels and rounded: at density 0.75, 37.5 + 0.5 truncates to 38.
		assertEquals((int) (50 * density + 0.5f), banner.getLayoutParams().height);
		banner.getChildAt(0).performClick();
		assertEquals(Arrays.asList("loaded", "opened", "left"), heard.events);
	}

	@Test
	public void missingZoneFailsThatNetworkAndTheLastLeadsToBackfill() throws Exception {
		// AdAgio has no banner zone and AdMob's is bad, so both fail and the chain ends in
		// backfill.
		Activity activity = TestHost.ready("zoneless", network(ADAGIO, "95", null, "2"), network(ADMOB, "a", "bad", ADMOB_UNIT));
		TestHost.Heard heard = new TestHost.Heard();

		AdViewM4W banner = TestHost.banner(activity, "44", heard, new AdRequestM4W.Builder().build());
		TestHost.waitFor(() -> !heard.events.isEmpty());

		assertEquals(Arrays.asList("loaded"), heard.events);
		assertTrue(banner.getInnerAdObject() instanceof BackFillM4WAdaptor);
		// Backfill is expected to leave exactly one child in the banner.
		assertEquals(1, banner.getChildCount());
	}

	@Test
	public void exhaustedChainFailsOnceThenBackfillTakesItsPlace() throws Exception {
		profile("empty", network(ADAGIO, "95", "1", "2"));
		// Only INTERNET is granted, so AdAgio fails the manifest check and the chain has nothing
		// to fill the empty zone.
		Activity activity = TestHost.init("empty", Manifest.permission.INTERNET);
		TestHost.connect(activity);
		TestHost.Heard heard = new TestHost.Heard();
		AdViewM4W banner = TestHost.banner(activity, "", heard, new AdRequestM4W.Builder().build());
		Object first = banner.getInnerAdObject();

		TestHost.idleFor(30);

		assertEquals(Arrays.asList("failed"), heard.events);
		assertTrue(banner.getInnerAdObject() instanceof BackFillM4WAdaptor);
		// A new backfill replaces the inner object that was there when loading started.
		assertTrue(banner.getInnerAdObject() != first);
	}

	@Test
	public void backfillTimerFailsUnlessAFullScreenOpenCancelsIt() throws Exception {
		Activity activity = TestHost.init("none");
		TestHost.connect(activity);
		List<String> calls = new java.util.ArrayList<String>();
		FrameLayout parent = new FrameLayout(activity);
		activity.setContentView(parent);
		BackFillM4WAdaptor backfill = new BackFillM4WAdaptor();
		// Each InterstitialAdM4W callback is recorded by method name.
		it.m4w.utils.InnerM4WListener listener = (it.m4w.utils.InnerM4WListener) java.lang.reflect.Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { it.m4w.utils.InnerM4WListener.class },
				(proxy, method, args) -> calls.add(method.getName()));

		// Backfill reports loaded at once and failed after the 10 s refresh rate: at 9 s only
		// onAdLoaded is recorded, and at 10 s onAdFailedToLoad follows.
		backfill.loadBanner(activity, AdSizeM4W.BANNER, parent, "3", listener,
				new AdRequestM4W.Builder().setRefreshRate(10).build());
		TestHost.idleFor(9);
		assertEquals(Arrays.asList("onAdLoaded"), calls);
		TestHost.idleFor(1);
		assertEquals(Arrays.asList("onAdLoaded", "onAdFailedToLoad"), calls);

		backfill.loadBanner(activity, AdSizeM4W.BANNER, parent, "3", listener,
				new AdRequestM4W.Builder().setRefreshRate(45).build());
		// Pausing for 60 s brings no failure. After resume the failure comes 30 s later: 29 s
		// still leaves three calls, and the 30th second adds the fourth.
		backfill.pause();
		TestHost.idleFor(60);
		backfill.resume();
		TestHost.idleFor(29);
		assertEquals(3, calls.size());
		TestHost.idleFor(1);
		assertEquals("onAdFailedToLoad", calls.get(3));

		backfill.loadBanner(activity, AdSizeM4W.BANNER, parent, "3", listener,
				new AdRequestM4W.Builder().build());
		// Each loadBanner added a view to parent, so the third load's view is at index 2.
		ASAdAgioView ad = (ASAdAgioView) parent.getChildAt(2);
		// Adding a child reports onAdOpenedFS, as the last test shows, and this is expected to
		// cancel the failure timer.
		ad.addView(new View(activity));
		backfill.pause();
		backfill.resume();
		TestHost.idleFor(60);
		assertEquals(Arrays.asList("onAdLoaded", "onAdFailedToLoad", "onAdLoaded", "onAdFailedToLoad",
				"onAdOpenedFS", "onAdLoaded"), calls);
		// Through the pause, resume and 60 s the third view stays in place and is not replaced.
		assertSame(ad, parent.getChildAt(2));
	}

	@Test
	public void adAgioViewNamesItselfAsSenderAndReportsAClickClosedOnce() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ASAdAgioView view = new ASAdAgioView(activity, AdAgioADView.AdvBannerSize.BANNER, "95", "1");
		List<String> heard = new java.util.ArrayList<String>();
		view.setAdListener((ASAdAgioADListener) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ASAdAgioADListener.class }, (proxy, method, args) -> heard.add(method.getName() + (args[0] == view))));
		activity.setContentView(view);
		View expanded = new View(activity);

		view.addView(expanded);
		view.removeView(expanded);
		view.getInnerView().performClick();
		view.pause();
		view.resume();
		view.pause();
		view.resume();

		// Adding and removing a child gives a full-screen open and a close. The click gives a
		// non-full-screen open and a leave. Of the two pause/resume rounds after the click, only
		// one onAdClosed is reported.
		assertEquals(Arrays.asList("onAdOpenedFStrue", "onAdClosedtrue", "onAdOpenedNotFStrue",
				"onAdLeftApplicationtrue", "onAdClosedtrue"), heard);
	}
}
