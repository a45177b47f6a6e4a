package it.m4w.engine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import configserver.ConfigServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * Plays the host's part for the tests: the config server stand-in, the permissions a device
 * grants, the connectivity broadcast and the main looper. M4W's statics live as long as the
 * sandbox, so each test starts from a fresh init.
 */
public final class TestHost {

	/**
	 * Factory class names and an ad unit id for tests to put in network profiles.
	 */
	public static final String ADMOB = "it.m4w.adaptor.AdMobM4WAdaptorFactory";
	public static final String ADAGIO = "it.m4w.adaptor.AdAgioM4WAdaptorFactory";
	public static final String ADMOB_UNIT = "ca-app-pub-123/456";

	static final File PROFILES;
	public static final ConfigServer SERVER;

	static {
		try {
			PROFILES = Files.createTempDirectory("profiles").toFile();
			// the build sets m4w.config.url, since any test class may load the library first
			String url = System.getProperty("m4w.config.url");
			// Binding the port named in the build's URL keeps that URL valid even when the library
			// has read it already; with none set, port 0 takes any free port.
			SERVER = new ConfigServer(PROFILES, url == null ? 0 : java.net.URI.create(url).getPort());
		} catch (Exception e) {
			// A failure here makes every later use of TestHost fail with NoClassDefFoundError.
			throw new ExceptionInInitializerError(e);
		}
		// This is set only after the server is bound, so the property names the real port,
		// including one picked for port 0.
		System.setProperty("m4w.config.url", SERVER.url());
	}

	private TestHost() {
	}

	/** What an app's listener hears, in order. */
	public static class Heard extends AdListenerM4W {
		public final java.util.List<String> events = new java.util.ArrayList<String>();
		public void onAdLoaded() { events.add("loaded"); }
		public void onAdFailedToLoad() { events.add("failed"); }
		public void onAdLeftApplication() { events.add("left"); }
		public void onAdOpened() { events.add("opened"); }
		public void onAdClosed() { events.add("closed"); }
	}

	/** A banner built in code, placed in the activity's content and loading. */
	public static AdViewM4W banner(Activity activity, String adUnitId, Heard heard, AdRequestM4W request) {
		AdViewM4W banner = new AdViewM4W(activity);
		banner.setAdSize(AdSizeM4W.BANNER);
		banner.setAdUnitId(adUnitId);
		banner.setAdListener(heard);
		((android.view.ViewGroup) activity.findViewById(android.R.id.content)).addView(banner);
		banner.loadAd(request);
		return banner;
	}

	public static void idleFor(int seconds) {
		// This advances the looper's clock, so delayed posts due within that span run.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds));
	}

	/** One "network" entry; a null zone is left out. */
	public static String network(String sdk, String appId, String banner, String interstitial) throws Exception {
		// putOpt drops a null value, so a null interstitial gives {"B":"<banner>"}.
		JSONObject zones = new JSONObject().putOpt("B", banner).putOpt("I", interstitial);
		// sdk and appId are pasted in unescaped, so they must hold no quote or backslash.
		return "{\"network\": {\"sdk\": \"" + sdk + "\", \"appId\": \"" + appId + "\", \"zones\": [" + zones + "]}}";
	}

	public static void profile(String appId, String... networks) throws Exception {
		// Every profile declares both zones, B and I, which the network entries refer to.
		String json = "{\"zones\": [{\"zone\": {\"zoneType\": \"banner\", \"zoneId\": \"B\"}},"
				+ " {\"zone\": {\"zoneType\": \"interstitial\", \"zoneId\": \"I\"}}],"
				+ " \"networks\": [" + String.join(", ", networks) + "]}";
		// The file lands where SERVER looks for <appId>.json, replacing any earlier profile for
		// that id.
		Files.write(new File(PROFILES, appId + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
	}

	/** An activity of a fresh app that called M4W.init, with the permissions granted. */
	public static Activity init(String appId, String... permissions) {
		// M4W's statics outlive a test, so the app id, registration and queued messages of an
		// earlier test are cleared before init.
		M4W.iAppID = null;
		M4W.registered = false;
		M4W.handler.removeCallbacksAndMessages(null);
		M4W.setLoggingEnabled(M4W.NO_LOGS);
		Application app = RuntimeEnvironment.getApplication();
		// With no permissions named, the three defaults are granted; naming any replaces them all,
		// so a test can withhold one.
		shadowOf(app).grantPermissions(permissions.length > 0 ? permissions : new String[] {
				Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.READ_PHONE_STATE });
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		M4W.init(activity, appId);
		return activity;
	}

	/** An app whose profile lists these networks, initialised with its profile downloaded. */
	public static Activity ready(String appId, String... networks) throws Exception {
		profile(appId, networks);
		Activity activity = init(appId);
		connect(activity);
		return activity;
	}

	/** The connectivity broadcast a device sends at once; returns when the download is handled. */
	public static void connect(Activity activity) {
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// M4W.initialized of 0 or -1001 counts as not yet handled; any other value ends the wait.
		waitFor(() -> M4W.initialized != 0 && M4W.initialized != -1001);
	}

	/** Runs the main looper until the condition holds, for at most 10 seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			// The condition is checked once more before this fails the test at the 10 000 ms
			// deadline.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// The sleep gives work off the main thread, such as the download, time to post
				// back.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
