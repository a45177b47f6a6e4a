/*
 * Stand-in for Google Mobile Ads (not the SDK itself): only the members this library calls. No ad
 * server is asked: an ad unit id of the form ca-app-pub-<digits>/<digits> is filled, any other
 * fails as an invalid request.
 */
package com.google.android.gms.ads;

import android.location.Location;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The targeting of one ad request.
 */
public final class AdRequest {

	public static final int GENDER_UNKNOWN = 0;
	public static final int GENDER_MALE = 1;
	public static final int GENDER_FEMALE = 2;
	public static final int ERROR_CODE_INVALID_REQUEST = 1;

	private final int gender;
	private final Set<String> keywords;
	private final Date birthday;
	private final Location location;

	private AdRequest(Builder builder) {
		gender = builder.gender;
		keywords = Collections.unmodifiableSet(new LinkedHashSet<String>(builder.keywords));
		birthday = builder.birthday;
		location = builder.location;
	}

	public int getGender() {
		return gender;
	}

	public Set<String> getKeywords() {
		return keywords;
	}

	public Date getBirthday() {
		return birthday;
	}

	public Location getLocation() {
		return location;
	}

	static boolean fills(String adUnitId) {
		return adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+");
	}

	public static final class Builder {
		private int gender = GENDER_UNKNOWN;
		private final Set<String> keywords = new LinkedHashSet<String>();
		private Date birthday;
		private Location location;

		public Builder setGender(int gender) {
			this.gender = gender;
			return this;
		}

		public Builder addKeyword(String keyword) {
			keywords.add(keyword);
			return this;
		}

		public Builder setBirthday(Date birthday) {
			this.birthday = birthday;
			return this;
		}

		public Builder setLocation(Location location) {
			this.location = location;
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
