/*
 * Checks that M4W's lifecycle calls reach the ads in an activity or fragment view tree. Repeated
 * pauses or resumes add nothing, and onDestroy leaves the receiver unregistered. While the profile
 * is missing, pause drops the receiver and resume retries the fetch at once. Calls with a
 * non-fragment or a detached fragment reach no ad.
 */
package it.m4w.engine;

import static it.m4w.engine.TestHost.network;
import static it.m4w.engine.TestHost.profile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import it.m4w.adaptor.RecordingM4WAdaptorFactory;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

	public static class AdFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
			// A container the test can add a banner to.
			return new FrameLayout(getActivity());
		}
	}

	@Test
	public void pauseResumeAndDestroyReachEveryBannerOnce() throws Exception {
		Activity activity = TestHost.ready("life", network(RecordingM4WAdaptorFactory.class.getName(), "a", "1", "2"));
		LinearLayout nested = new LinearLayout(activity);
		activity.setContentView(nested);
		TestHost.banner(activity, "1", null, new AdRequestM4W.Builder().build());
		// A second banner nested inside a layout, so the lookup has to go below the content view's
		// top level.
		nested.addView(new AdViewM4W(activity));
		((AdViewM4W) nested.getChildAt(0)).loadAd(new AdRequestM4W.Builder().build());
		// Clears what loading recorded, so only the lifecycle calls are compared.
		RecordingM4WAdaptorFactory.CALLS.clear();

		M4W.onPause(activity);
		M4W.onPause(activity);
		M4W.onResume(activity);
		M4W.onResume(activity);
		M4W.onDestroy(activity);

		// One onDestroy gives two destroys, one per banner. onPause and onResume each run twice,
		// yet each gives only two calls, so a repeat on a banner already in that state is not
		// forwarded.
		assertEquals(Arrays.asList("pause", "pause", "resume", "resume", "destroy", "destroy"),
				RecordingM4WAdaptorFactory.CALLS);
		assertFalse(M4W.registered);
	}

	@Test
	public void whileTheProfileIsMissingPauseDropsTheReceiverAndResumeRetriesAtOnce() throws Exception {
		Activity activity = TestHost.init("missing");
		TestHost.connect(activity);
		// The test expects -1003 while the profile is missing.
		assertEquals(-1003, M4W.initialized);

		M4W.onPause(activity);
		assertFalse(M4W.registered);
		assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().isEmpty());
		profile("missing", network(RecordingM4WAdaptorFactory.class.getName(), "a", "1", "2"));
		// The profile now exists, but while paused 60 s bring no retry.
		TestHost.idleFor(60);
		assertEquals(-1003, M4W.initialized);

		// Resume registers the receiver again and fetches at once, without waiting for the retry
		// delay.
		M4W.onResume(activity);
		assertTrue(M4W.registered);
		TestHost.waitFor(() -> M4W.initialized == -1002);
	}

	@Test
	public void fragmentVariantsGoThroughTheFragmentView() throws Exception {
		Activity activity = TestHost.ready("frag", network(RecordingM4WAdaptorFactory.class.getName(), "a", "1", "2"));
		AdFragment fragment = new AdFragment();
		activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		AdViewM4W banner = new AdViewM4W(activity);
		((ViewGroup) fragment.getView()).addView(banner);
		banner.loadAd(new AdRequestM4W.Builder().build());
		RecordingM4WAdaptorFactory.CALLS.clear();

		M4W.onPauseFragment(fragment);
		M4W.onResumeFragment(fragment);
		M4W.onDestroyFragment(fragment);
		// An argument that is not a fragment is ignored without throwing.
		M4W.onPauseFragment("not a fragment");
		// A fragment that was never added has no view and reaches no ad.
		M4W.onDestroyFragment(new AdFragment());

		assertEquals(Arrays.asList("pause", "resume", "destroy"), RecordingM4WAdaptorFactory.CALLS);
	}
}
