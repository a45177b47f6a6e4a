package it.m4w.engine;

import android.location.Location;

import it.m4w.adaptor.AsAdRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Request that carries the targeting values from Builder; the public gender codes are ints mapped
 * to AsAdRequest.Gender in build().
 */
public class AdRequestM4W extends AsAdRequest {

	public static class Builder {
		/**
		 * -1 means unset; build() passes the rate on only when it has been set.
		 */
		private int refreshRate = -1;
		private int gender = GENDER_UNKNOWN;
		private List<String> keywords = new ArrayList<String>();
		private Date birthday;
		private Location lastLocation;

		public Builder() {
		}

		/**
		 * Adds a keyword for targeting purposes.
		 */
		public Builder addKeyword(String keyword) {
			keywords.add(keyword);
			return this;
		}

		/**
		 * Test devices are not supported; this does nothing.
		 */

		private Builder addTestDevice(String s) {
			return this;
		}

		/**
		 * Returns an AdRequest with the specified settings.
		 */
		public AdRequestM4W build() {
			AdRequestM4W retVal = new AdRequestM4W();
			if (birthday != null) {
				retVal.setBirthday(birthday);
			}
			// GENDER_UNKNOWN and any other code leave the request's gender unset.
			switch (gender) 
			{
			case GENDER_MALE:
				retVal.setGender(AsAdRequest.Gender.MALE);
				break;
			case GENDER_FEMALE:
				retVal.setGender(AsAdRequest.Gender.FEMALE);
				break;
			}
			if (refreshRate != -1) {
				retVal.setRefreshRate(refreshRate);
			}
			// Keywords are passed on only when at least one was added; duplicates and nulls are
			// kept as given.
			if (keywords.size() > 0) {
				retVal.setKeywords(keywords);
			}
			if (lastLocation != null) {
				retVal.setLocation(lastLocation);
			}
			return retVal;
		}

		/**
		 * Sets the user's birthday.
		 *
		 * @param birthday
		 *            The user's birthday.
		 */
		public Builder setBirthday(Date birthday) {
			this.birthday = birthday;
			return this;
		}

		/**
		 * Sets the user's gender.
		 *
		 * @param gender
		 *            The user's gender.
		 */
		public Builder setGender(int gender) {
			this.gender = gender;
			return this;
		}

		/**
		 * Sets the user's location.
		 */
		public Builder setLocation(Location location) {
			lastLocation = location;
			return this;
		}

		/**
		 * Sets the refresh rate.
		 */
		public Builder setRefreshRate(int refreshRate) {
			this.refreshRate = refreshRate;
			return this;
		}
	}

	/**
	 * Gender code for female.
	 *
	 * @see Builder#setGender(int)
	 */
	public final static int GENDER_FEMALE = 2;

	/**
	 * Gender code for male.
	 *
	 * @see Builder#setGender(int)
	 */
	public final static int GENDER_MALE = 1;

	/**
	 * Gender code for unknown.
	 *
	 * @see Builder#setGender(int)
	 */
	public final static int GENDER_UNKNOWN = 0;

	/**
	 * Method named like the class; each call returns a new, empty Builder.
	 */
	public Builder Builder() {
		return new Builder();
	}

}
