/*
 * Gives profiles a network whose adaptors fill at once and append each pause, resume, destroy and
 * show they receive to one static list. The LifecycleTest cases name this factory in a profile,
 * clear the list after loading, then compare it with the calls they expect.
 */
package it.m4w.adaptor;

import android.content.Context;
import android.view.ViewParent;

import it.m4w.engine.AdSizeM4W;
import it.m4w.utils.InnerM4WListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A network for the tests, named in a profile like any other: its ads fill at once and it records
 * the lifecycle calls they get.
 */
public class RecordingM4WAdaptorFactory extends AbstractM4WAdaptorFactory {

	/**
	 * Static, so every adaptor from every factory instance and every test writes here; tests clear
	 * it before the part they check.
	 */
	public static final List<String> CALLS = new ArrayList<String>();

	public RecordingM4WAdaptorFactory() {
		// Empty requirement lists leave the manifest check nothing to reject, so this network is
		// never dropped from the waterfall.
		MANDATORY_ACTIVITIES = MANDATORY_PERMISSIONS = MANDATORY_SERVICES = Collections.emptyList();
	}

	@Override
	String getSdkVersion() {
		return "test";
	}

	@Override
	String getAdaptorVersion() {
		return "test";
	}

	@Override
	public AbstractM4WAdaptor getNewInstance(Context context, Map<String, Object> params) {
		return new AbstractM4WAdaptor() {
			public String getName() { return "Recording"; }
			public void pause() { CALLS.add("pause"); }
			public void resume() { CALLS.add("resume"); }
			public void destroy() { CALLS.add("destroy"); }
			public void show() { CALLS.add("show"); }
			// Targeting is ignored, because these adaptors never make a real request.
			protected void setupAdRequest(AsAdRequest request, Object requester) { }
			public void loadBanner(Context c, AdSizeM4W size, ViewParent parent, String zone,
					InnerM4WListener listener, AsAdRequest request) {
				// Reported synchronously inside loadBanner, so the ad is loaded as soon as this
				// call returns.
				listener.onAdLoaded();
			}
			public void loadInterstitial(Context c, String zone, InnerM4WListener listener, AsAdRequest request) {
				listener.onAdLoaded();
			}
		};
	}
}
