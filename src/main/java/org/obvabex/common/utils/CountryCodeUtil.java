/*
 * Finds a country code from the configured locale or the SIM, and tests codes against a fixed set
 * built once at class load from an encoded byte array. isEuropeSmart takes the first non-empty
 * source among an explicit code, the SIM MCC code and the locale, and that source alone decides
 * the answer.
 */
package org.obvabex.common.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Locale;

/**
 * 
 * Get and check country
 * 
 */

public class CountryCodeUtil {

	public static String getLocalCountryCode(Context context) {
		Locale locale = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// From Android N the configuration holds a LocaleList whose first entry is the primary
			// locale. Older versions expose a single locale field instead.
			locale = context.getResources().getConfiguration().getLocales()
					.get(0);
		} else {
			locale = context.getResources().getConfiguration().locale;
		}
		// Returns an empty string when the locale carries no region.
		return locale.getCountry();
	}

	/**
	 * Get mcc from sim.
	 * 
	 */
	@Deprecated
	public static String getMccCountryCode(Context context) {
		return SimcardUtils.getSimMccCountryCode(context);
	}

	public static final HashSet<String> europeCountryCodes;
	static {
		// StringCodeUtils decodes the byte array into a comma-separated list, and the list is
		// split into the set.
		String dec = StringCodeUtils
				.decodeString(new byte[]{20, 69, -62, 36, 84, -62, 36, 116, -62, 52, -107, -62,
						-124, 37, -62, 52, -91, -62, 68, -76, -62, 84, 84, -62, 100, -108, -62, 100, 37, -62, 68, 84, -62, 116,
						37, -62, -124, 85, -62, -108, 84, -62, -108, 69, -62, -60, 101, 20, -62, -60, 69, -62, -60, 85, -62,
						-44, 69, -62, -28, -60, -62, 5, -60, -62, 5, 69, -62, 37, -12, -62, 53, -76, -62, 53, -108, -62, 84, 53,
						-62, 53, 84, -62, 85, -76, -62, 116, 36, -62, -60, 101, -62, -60, -108, -62, -108, 53, -62, -28, -12,
						-62, 52, -124});
		final String[] europeCountryCodesArray = dec.split(",");
		europeCountryCodes = new HashSet<String>(europeCountryCodesArray.length);
		for (String code : europeCountryCodesArray) {
			europeCountryCodes.add(code);
		}
	}

	public static boolean isEurope(String countryCode) {
		if (TextUtils.isEmpty(countryCode)) {
			return false;
		}
		// The code is uppercased with Locale.US so the result does not depend on the device
		// locale's case rules. It matches only if the set holds that exact uppercase form.
		return europeCountryCodes.contains(countryCode.toUpperCase(Locale.US));
	}

	public static boolean isEuropeSmart(Context context, String countryCode) {
		boolean result = false;
		// A non-empty source that is not in the set yields false without trying the next source.
		// The method also returns false when all three sources are empty.
		if (!TextUtils.isEmpty(countryCode)) {
			result = isEurope(countryCode);
		} else {
			String simCode = SimcardUtils.getSimMccCountryCode(context);
			if (!TextUtils.isEmpty(simCode)) {
				result = isEurope(simCode);
			} else {
				String localCode = getLocalCountryCode(context);
				if (!TextUtils.isEmpty(localCode)) {
					result = isEurope(localCode);
				}
			}
		}
		return result;
	}

}
