/*
 * Fetches the vendor-list JSON for a language on a new background thread, parses it into purposes,
 * features and vendors, and posts either the result or a failure to the Delegate on the main
 * looper. download returns the response body. parse builds each Purpose and Feature once and has
 * every vendor refer to those same instances, and pick resolves id arrays against them. Any
 * exception in either step becomes a single failure callback.
 */
package com.taltator.addapptr.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taltator.addapptr.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Downloads the IAB vendor list (TCF v1 shape) off the main thread and reports the parsed list,
 * or the failure, to its delegate on the main thread.
 */
public class IABVendorlistProvider {
	/**
	 * Applies to both connecting and reading, so a stalled server ends in a failure callback after
	 * about ten seconds per phase.
	 */
	private static final int TIMEOUT_MILLIS = 10000;

	public interface Delegate {
		void onVendorlistReady(IABConsentData consentData);

		void onFailedToGetVendorlist();

		Context getContext();
	}

	/**
	 * Purposes and features keep vendor-list order, and vendors arrive sorted.
	 */
	public static class IABConsentData {
		private final int vendorListVersion;
		private final String language;
		private final List<Purpose> purposes;
		private final List<Feature> features;
		private final List<IABVendor> vendors;

		IABConsentData(int vendorListVersion, String language, List<Purpose> purposes,
					   List<Feature> features, List<IABVendor> vendors) {
			this.vendorListVersion = vendorListVersion;
			this.language = language;
			this.purposes = purposes;
			this.features = features;
			this.vendors = vendors;
		}

		int getVendorListVersion() {
			return vendorListVersion;
		}

		String getLanguage() {
			return language;
		}

		public List<Purpose> getPurposes() {
			return purposes;
		}

		public List<Feature> getFeatures() {
			return features;
		}

		public List<IABVendor> getVendors() {
			return vendors;
		}
	}

	private final Delegate delegate;

	public IABVendorlistProvider(Delegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * The flag is part of the caller's call; every call downloads.
	 */
	public void downloadTranslatedVendorlist(final String language, boolean ignored) {
		// The URL template resource must take one string argument, the language; getContext is
		// called here, on the caller's thread, before the worker starts.
		final String url = String.format(Locale.US,
				delegate.getContext().getString(R.string.aatkit_vendorlist_url), language);
		// A new handler is made on every call, so both callbacks run on the main thread whatever
		// thread called this method.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				IABConsentData data;
				try {
					// Any exception from downloading, from reading the JSON or from a missing
					// field lands in the catch, so a null result always means failure.
					data = parse(download(url), language);
				} catch (Exception e) {
					data = null;
				}
				final IABConsentData result = data;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (result == null) {
							delegate.onFailedToGetVendorlist();
						} else {
							delegate.onVendorlistReady(result);
						}
					}
				});
			}
		}).start();
	}

	private static String download(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		try {
			// Any status other than 200 aborts with an IOException, which the worker turns into a
			// failure callback.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8, whatever charset the server declares.
			return out.toString("UTF-8");
		} finally {
			// Runs whether reading succeeds or throws, so the connection is released either way.
			connection.disconnect();
		}
	}

	private static IABConsentData parse(String json, String language) throws JSONException {
		JSONObject root = new JSONObject(json);
		// Keyed by id in insertion order: a repeated id keeps its first position, but its later
		// object replaces the earlier one.
		Map<Integer, Purpose> purposes = new LinkedHashMap<>();
		JSONArray array = root.getJSONArray("purposes");
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			// Each purpose is marked as an IAB purpose and starts disabled.
			purposes.put(o.getInt("id"), new Purpose(o.getInt("id"), true,
					o.getString("name"), o.getString("description")));
		}
		Map<Integer, Feature> features = new LinkedHashMap<>();
		array = root.getJSONArray("features");
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			features.put(o.getInt("id"), new Feature(o.getInt("id"),
					o.getString("name"), o.getString("description")));
		}
		List<IABVendor> vendors = new ArrayList<>();
		array = root.getJSONArray("vendors");
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			// Purposes used by consent and by legitimate interest both count for the vendor.
			Set<Purpose> vendorPurposes = pick(purposes, o.getJSONArray("purposeIds"));
			vendorPurposes.addAll(pick(purposes, o.getJSONArray("legIntPurposeIds")));
			// pick drops ids that are not in the parsed maps, so a vendor only ever refers to
			// known purposes and features.
			vendors.add(new IABVendor(o.getInt("id"), o.getString("name"), o.getString("policyUrl"),
					vendorPurposes, pick(features, o.getJSONArray("featureIds"))));
		}
		// Uses IABVendor's natural order, as its compareTo defines it.
		Collections.sort(vendors);
		return new IABConsentData(root.getInt("vendorListVersion"), language,
				new ArrayList<>(purposes.values()), new ArrayList<>(features.values()), vendors);
	}

	/**
	 * Returns the items for the given ids in id-array order, skipping unknown ids and collapsing
	 * repeats through the items' id-based equality; an empty array gives an empty set.
	 */
	private static <T> Set<T> pick(Map<Integer, T> all, JSONArray ids) throws JSONException {
		Set<T> picked = new LinkedHashSet<>();
		for (int i = 0; i < ids.length(); i++) {
			T item = all.get(ids.getInt(i));
			if (item != null) {
				picked.add(item);
			}
		}
		return picked;
	}
}
