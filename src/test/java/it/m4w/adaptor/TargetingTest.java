/*
 * Passes an AdRequestM4W through each adaptor's setupAdRequest and checks what reaches each
 * network. AdMob gets an AdRequest.Builder; AdAgio gets a Seen request that records the keyword
 * and refresh-rate setters. The second test checks that values never set leave each network's
 * defaults in place.
 */
package it.m4w.adaptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.location.Location;

import com.google.android.gms.ads.AdRequest;
import com.neodata.adagiosdk.AdAgioADV;
import com.neodata.adagiosdk.AdAgioADView;
import com.neodata.adagiosdk.AdAgioUtils;

import it.m4w.engine.AdRequestM4W;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TargetingTest {

	/** An AdAgio request that remembers the targeting it was given. */
	static class Seen extends AdAgioADV {
		/**
		 * Both stay null unless the adaptor calls the matching setter, which lets a test tell "not
		 * set" apart from any value.
		 */
		String kw;
		Integer refreshRate;

		Seen(Activity activity) {
			super(activity, new AdAgioADView(activity, AdAgioADView.AdvBannerSize.BANNER), "95", "1");
		}

		@Override
		public void setKw(String keywords) {
			kw = keywords;
		}

		@Override
		public void setRefreshRate(int seconds) {
			refreshRate = seconds;
		}
	}

	@Test
	public void builderValuesReachAdMobAndAdAgio() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Date birthday = new Date(0);
		Location location = new Location("gps");
		// Every targeting field is set, so each one can be checked on both networks.
		AdRequestM4W request = new AdRequestM4W.Builder().setGender(AdRequestM4W.GENDER_FEMALE)
				.addKeyword("calcio").addKeyword("moto").setBirthday(birthday).setLocation(location)
				.setRefreshRate(20).build();

		AdRequest.Builder builder = new AdRequest.Builder();
		new AdMobM4WAdaptor(activity, new HashMap<String, Object>()).setupAdRequest(request, builder);
		AdRequest adMob = builder.build();
		assertEquals(AdRequest.GENDER_FEMALE, adMob.getGender());
		assertEquals(new LinkedHashSet<String>(Arrays.asList("calcio", "moto")), adMob.getKeywords());
		assertEquals(birthday, adMob.getBirthday());
		assertEquals(location, adMob.getLocation());

		// Preset to true so the assertion below shows whether setupAdRequest turned location off.
		AdAgioUtils.locationEnabled = true;
		Seen adAgio = new Seen(activity);
		new AdAgioM4WAdaptor(activity, new HashMap<String, Object>()).setupAdRequest(request, adAgio);
		// AdAgio receives the keywords joined by '|' in the reverse of the order they were added:
		// "calcio" then "moto" gives "moto|calcio".
		assertEquals("moto|calcio", adAgio.kw);
		assertEquals(Integer.valueOf(20), adAgio.refreshRate);
		assertTrue(AdAgioUtils.locationEnabled);
	}

	@Test
	public void unsetValuesKeepEachNetworkDefault() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdRequestM4W request = new AdRequestM4W.Builder().setGender(AdRequestM4W.GENDER_MALE).build();
		AdRequest.Builder builder = new AdRequest.Builder();
		new AdMobM4WAdaptor(activity, new HashMap<String, Object>()).setupAdRequest(request, builder);
		assertEquals(AdRequest.GENDER_MALE, builder.build().getGender());

		request = new AdRequestM4W.Builder().build();
		builder = new AdRequest.Builder();
		new AdMobM4WAdaptor(activity, new HashMap<String, Object>()).setupAdRequest(request, builder);
		AdRequest adMob = builder.build();
		// With no gender set, the AdMob request keeps GENDER_UNKNOWN.
		assertEquals(AdRequest.GENDER_UNKNOWN, adMob.getGender());
		assertTrue(adMob.getKeywords().isEmpty());
		assertNull(adMob.getBirthday());

		// Preset to true again: with no location in the request, setupAdRequest is expected to
		// turn it off.
		AdAgioUtils.locationEnabled = true;
		Seen adAgio = new Seen(activity);
		// With an empty request, the backfill adaptor must call neither setter on the AdAgio
		// request.
		new BackFillM4WAdaptor().setupAdRequest(request, adAgio);
		assertNull(adAgio.kw);
		assertNull(adAgio.refreshRate);
		assertFalse(AdAgioUtils.locationEnabled);
	}
}
