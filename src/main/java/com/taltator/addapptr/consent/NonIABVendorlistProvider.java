/*
 * Returns a new fixed-size list of three ad networks on each call, each with a name, a
 * privacy-policy link and an optional second link that only the first entry sets; the others pass
 * null.
 */
package com.taltator.addapptr.consent;

import java.util.Arrays;
import java.util.List;

/**
 * The ad networks the app uses outside the IAB vendor list.
 */
public class NonIABVendorlistProvider {

	public static List<NonIABVendor> getVendorsList() {
		return Arrays.asList(
				new NonIABVendor("Google AdMob", "https://policies.google.com/privacy",
						"https://policies.google.com/technologies/partner-sites"),
				new NonIABVendor("Facebook Audience Network", "https://www.facebook.com/privacy/policy/", null),
				new NonIABVendor("IronSource", "https://www.is.com/privacy-policy/", null));
	}
}
