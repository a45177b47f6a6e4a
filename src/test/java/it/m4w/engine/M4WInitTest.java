/*
 * Checks how M4W.init and connectivity turn a profile into the waterfall. Networks keep the
 * profile's order and backfill comes last. A network that fails its manifest check is dropped. A
 * missing profile, a bad entry or an unreachable server leaves initialized at -1003 and retries
 * after 30 s. Log lines go to the server only while logging is on.
 */
package it.m4w.engine;

import static it.m4w.engine.TestHost.ADAGIO;
import static it.m4w.engine.TestHost.ADMOB;
import static it.m4w.engine.TestHost.ADMOB_UNIT;
import static it.m4w.engine.TestHost.network;
import static it.m4w.engine.TestHost.profile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import it.m4w.adaptor.AdAgioM4WAdaptor;
import it.m4w.adaptor.AdMobM4WAdaptor;
import it.m4w.adaptor.BackFillM4WAdaptor;
import it.m4w.adaptor.DummyM4WAdaptor;
import it.m4w.utils.M4WServerUtils;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class M4WInitTest {

	@Test
	public void profileBuildsTheWaterfallInItsOrder() throws Exception {
		profile("init", network(ADMOB, "a", ADMOB_UNIT, ADMOB_UNIT), network(ADAGIO, "95", "1", "2"));
		Activity activity = TestHost.init("init");
		// Before connect no profile has been fetched, so the first network is a Dummy adaptor.
		assertTrue(M4W.getFirstAdNetwork() instanceof DummyM4WAdaptor);

		TestHost.connect(activity);

		assertTrue(M4W.getFirstAdNetwork() instanceof AdMobM4WAdaptor);
		assertTrue(M4W.getNextAdNetwork(M4W.getFirstAdNetwork()) instanceof AdAgioM4WAdaptor);
		// Even a new AdAgio adaptor, not the one in the list, is followed by backfill.
		assertTrue(M4W.getNextAdNetwork(new AdAgioM4WAdaptor(activity, Map.of())) instanceof BackFillM4WAdaptor);
		List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
		assertEquals("it.m4w.dummy", sent.get(sent.size() - 1).getAction());
		// Once the profile has loaded, the connectivity receiver is unregistered.
		assertFalse(M4W.registered);
		assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().isEmpty());
	}

	@Test
	public void networkFailingItsManifestCheckIsLeftOut() throws Exception {
		profile("manifest", network(ADAGIO, "95", "1", "2"), network(ADMOB, "a", ADMOB_UNIT, ADMOB_UNIT));
		// Without READ_PHONE_STATE, which ExampleHost also grants, AdAgio is left out and only
		// AdMob remains.
		Activity activity = TestHost.init("manifest", Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE);

		TestHost.connect(activity);

		assertEquals(1, M4W.engineList.size());
		assertTrue(M4W.getFirstAdNetwork() instanceof AdMobM4WAdaptor);
	}

	@Test
	public void errorProfileRetriesIn30Seconds() throws Exception {
		Activity activity = TestHost.init("late");
		TestHost.connect(activity);
		assertEquals(-1003, M4W.initialized);
		// With no profile, the waterfall starts at backfill.
		assertTrue(M4W.getFirstAdNetwork() instanceof BackFillM4WAdaptor);

		profile("late", network(ADMOB, "a", ADMOB_UNIT, ADMOB_UNIT));
		// The profile now exists, but nothing is retried until 30 s have passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		assertEquals(-1003, M4W.initialized);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TestHost.waitFor(() -> M4W.initialized == -1002);
		assertTrue(M4W.getFirstAdNetwork() instanceof AdMobM4WAdaptor);
	}

	@Test
	public void badEntryOrNoServerRetries() throws Exception {
		Activity activity = TestHost.ready("bad", network(ADMOB, "a", ADMOB_UNIT, ADMOB_UNIT),
				"{\"network\": {\"sdk\": \"it.m4w.adaptor.NoSuchFactory\", \"appId\": \"a\", \"zones\": []}}");
		assertEquals(-1003, M4W.initialized);
		// The retry after 30 s meets the same profile and ends the same way.
		TestHost.idleFor(30);
		TestHost.waitFor(() -> M4W.initialized == -1003);
		assertEquals(1, M4W.engineList.size());

		java.lang.reflect.Field configURL = M4WServerUtils.class.getDeclaredField("configURL");
		configURL.setAccessible(true);
		Object url = configURL.get(null);
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		// The port was bound and then closed, so a connection to it is refused.
		configURL.set(null, "http://127.0.0.1:" + closed.getLocalPort() + "/");
		closed.close();
		try {
			// Drops the pending retry and resets initialized, so connect starts a fresh fetch.
			M4W.handler.removeCallbacksAndMessages(null);
			M4W.initialized = 0;
			TestHost.connect(activity);
			assertEquals(-1003, M4W.initialized);
			// After a failed fetch the receiver stays registered.
			assertTrue(M4W.registered);
		} finally {
			// Restored in finally so later tests reach the real server.
			configURL.set(null, url);
		}
	}

	@Test
	public void logLinesReachTheServerOnlyWhenLoggingIsOn() throws Exception {
		Activity activity = TestHost.ready("logs", network(ADMOB, "a", ADMOB_UNIT, ADMOB_UNIT));
		// Logging starts off, so this line must never reach the server.
		M4WServerUtils.logDebug("silenziato");
		M4W.setLoggingEnabled(M4W.DEBUG_ALL_LOGS);
		M4WServerUtils.logDebug("riga %d", 7);
		// Entries arrive asynchronously. The formatted text "riga 7" ends the stored line after a
		// prefix.
		TestHost.waitFor(() -> TestHost.SERVER.logEntries().stream()
				.anyMatch(e -> e.get("logline").endsWith(": riga 7")));

		List<Map<String, String>> entries = TestHost.SERVER.logEntries();
		assertFalse(entries.stream().anyMatch(e -> e.get("logline").contains("silenziato")));
		Map<String, String> entry = entries.stream()
				.filter(e -> e.get("logline").endsWith(": riga 7")).findFirst().get();
		assertEquals("log_entry", entry.get("tag"));
		// The device id is sent as 32 uppercase hex digits.
		assertTrue(entry.get("android_id").matches("[0-9A-F]{32}"));
	}
}
