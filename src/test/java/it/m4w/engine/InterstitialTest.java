/*
 * Loads interstitials through TestHost profiles and follows them into the activity each network
 * starts. An AdAgio ad shows in AdAgioActivity and reports closed on back. An AdMob ad starts
 * AdActivity through its SDK. A loaded interstitial ignores another load and shows only once. An
 * exhausted chain fails without any backfill.
 */
package it.m4w.engine;

import static it.m4w.engine.TestHost.ADAGIO;
import static it.m4w.engine.TestHost.ADMOB;
import static it.m4w.engine.TestHost.ADMOB_UNIT;
import static it.m4w.engine.TestHost.network;
import static it.m4w.engine.TestHost.profile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.ads.AdActivity;

import it.m4w.compatilitylayer.AdAgioActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

	private InterstitialAdM4W load(Activity activity, TestHost.Heard heard) {
		InterstitialAdM4W interstitial = new InterstitialAdM4W(activity);
		interstitial.setAdListener(heard);
		interstitial.loadAd(new AdRequestM4W.Builder().build());
		// Waits only for the first event, which is either loaded or failed.
		TestHost.waitFor(() -> !heard.events.isEmpty());
		return interstitial;
	}

	@Test
	public void adAgioInterstitialShowsInItsActivityAndCloses() throws Exception {
		// AdMob's interstitial zone is bad, so AdAgio, second, fills.
		Activity activity = TestHost.ready("inter", network(ADMOB, "a", ADMOB_UNIT, "bad"), network(ADAGIO, "95", "1", "2"));
		TestHost.Heard heard = new TestHost.Heard();

		InterstitialAdM4W interstitial = load(activity, heard);
		assertEquals(Arrays.asList("loaded"), heard.events);
		assertTrue(interstitial.isLoaded());
		// A pause and resume of the loaded ad must not stop the later show.
		interstitial.getInnerAdObject().pause();
		interstitial.getInnerAdObject().resume();

		interstitial.show();
		// Showing uses up the load, so isLoaded becomes false at once.
		assertFalse(interstitial.isLoaded());
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdAgioActivity.class.getName(), started.getComponent().getClassName());
		AdAgioActivity shown = Robolectric.buildActivity(AdAgioActivity.class, started).setup().get();
		// opened arrives after the activity is built, so the test waits for it.
		TestHost.waitFor(() -> heard.events.size() > 1);
		assertEquals(Arrays.asList("loaded", "opened"), heard.events);

		shown.onBackPressed();
		assertEquals(Arrays.asList("loaded", "opened", "closed"), heard.events);
		assertTrue(shown.isFinishing());
	}

	@Test
	public void adMobInterstitialShowsThroughTheSdk() throws Exception {
		Activity activity = TestHost.ready("intermob", network(ADMOB, "a", ADMOB_UNIT, ADMOB_UNIT));
		TestHost.Heard heard = new TestHost.Heard();
		InterstitialAdM4W interstitial = load(activity, heard);
		// The inner ad object is hidden, and showing must still start the SDK's activity.
		interstitial.getInnerAdObject().setVisibility(View.GONE);

		interstitial.show();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(Arrays.asList("loaded", "opened"), heard.events);
		Robolectric.buildActivity(AdActivity.class, started).setup().get().finish();
		assertEquals(Arrays.asList("loaded", "opened", "closed"), heard.events);
	}

	@Test
	public void loadedInterstitialIgnoresAnotherLoadAndUnloadedOneDoesNotShow() throws Exception {
		Activity activity = TestHost.ready("twice", network(ADMOB, "a", ADMOB_UNIT, ADMOB_UNIT));
		TestHost.Heard heard = new TestHost.Heard();
		InterstitialAdM4W interstitial = load(activity, heard);

		// A second load on an already loaded interstitial adds no event within 1 s.
		interstitial.loadAd(new AdRequestM4W.Builder().build());
		TestHost.idleFor(1);
		assertEquals(Arrays.asList("loaded"), heard.events);

		interstitial.show();
		// Consumes the intent from the first show, so the next check sees only a new one.
		shadowOf(activity).getNextStartedActivity();
		interstitial.show();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void exhaustedChainFailsWithoutBackfill() throws Exception {
		profile("interempty", network(ADMOB, "a", ADMOB_UNIT, ADMOB_UNIT));
		// With only INTERNET granted, AdMob's interstitial cannot fill, and interstitials get no
		// backfill.
		Activity activity = TestHost.init("interempty", Manifest.permission.INTERNET);
		TestHost.connect(activity);
		TestHost.Heard heard = new TestHost.Heard();
		InterstitialAdM4W interstitial = new InterstitialAdM4W(activity);
		interstitial.setAdListener(heard);
		interstitial.loadAd(new AdRequestM4W.Builder().build());

		TestHost.idleFor(30);
		assertEquals(Arrays.asList("failed"), heard.events);
		// After the failure there is no inner ad object, and 90 s more bring no retry.
		assertNull(interstitial.getInnerAdObject());
		TestHost.idleFor(90);
		assertEquals(Arrays.asList("failed"), heard.events);
		assertFalse(interstitial.isLoaded());
	}
}
