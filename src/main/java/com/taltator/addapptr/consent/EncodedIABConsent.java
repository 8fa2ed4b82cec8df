/*
 * Builds a TCF v1 consent string from a downloaded vendor list and the user's choices. The
 * constructor appends each field as '0'/'1' characters, most significant bit first, then packs
 * those bits into bytes and Base64-encodes them once. getConsentString only returns that stored
 * result.
 */
package com.taltator.addapptr.consent;

import android.util.Base64;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The IAB consent string (TCF v1, bit field vendor encoding) of the enabled purposes and vendors.
 */
public class EncodedIABConsent {
	private static final int VERSION = 1;
	// Not an IAB-registered CMP id.
	private static final int CMP_ID = 1;
	private static final int CMP_VERSION = 1;

	private final String consentString;

	public EncodedIABConsent(int cmpScreenId, IABVendorlistProvider.IABConsentData data) {
		StringBuilder bits = new StringBuilder();
		// Creation time and last-update time are both set to now, counted in tenths of a second,
		// which the 36-bit fields hold.
		long deciseconds = System.currentTimeMillis() / 100;
		String language = data.getLanguage().toLowerCase(Locale.US);
		append(bits, VERSION, 6);
		append(bits, deciseconds, 36);
		append(bits, deciseconds, 36);
		append(bits, CMP_ID, 12);
		append(bits, CMP_VERSION, 12);
		append(bits, cmpScreenId, 6);
		// Each of the first two language letters maps a–z to 0–25; the language needs at least two
		// characters, or charAt throws.
		append(bits, language.charAt(0) - 'a', 6);
		append(bits, language.charAt(1) - 'a', 6);
		append(bits, data.getVendorListVersion(), 12);
		long purposesAllowed = 0;
		for (Purpose purpose : data.getPurposes()) {
			if (purpose.isEnabled()) {
				// Purpose id 1 sets bit 23, the leftmost of the 24 appended bits, and id 24 sets
				// the rightmost.
				purposesAllowed |= 1L << (24 - purpose.getId());
			}
		}
		append(bits, purposesAllowed, 24);
		int maxVendorId = 0;
		Set<Integer> enabledVendors = new HashSet<>();
		for (IABVendor vendor : data.getVendors()) {
			maxVendorId = Math.max(maxVendorId, vendor.getId());
			if (vendor.isEnabled()) {
				enabledVendors.add(vendor.getId());
			}
		}
		append(bits, maxVendorId, 16);
		// A 0 here selects the bit-field vendor encoding, so one bit follows for each vendor id
		// from 1 to maxVendorId; with max 3 and ids {1, 3} enabled, that gives 101.
		append(bits, 0, 1);
		for (int id = 1; id <= maxVendorId; id++) {
			append(bits, enabledVendors.contains(id) ? 1 : 0, 1);
		}
		// The header is always 173 bits and the byte count is rounded up, so maxVendorId 10 gives
		// 183 bits and 23 bytes, with the last bit left 0; bit i goes to byte i/8, highest bit
		// first.
		byte[] bytes = new byte[(bits.length() + 7) / 8];
		for (int i = 0; i < bits.length(); i++) {
			if (bits.charAt(i) == '1') {
				bytes[i / 8] |= 0x80 >> (i % 8);
			}
		}
		consentString = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
	}

	private static void append(StringBuilder bits, long value, int length) {
		for (int i = length - 1; i >= 0; i--) {
			bits.append((value >> i & 1) == 1 ? '1' : '0');
		}
	}

	public String getConsentString() {
		return consentString;
	}
}
