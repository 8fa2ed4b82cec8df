/*
 * Holds one vendor from the IAB list: its id, name, privacy-policy URL, and the sets of purposes
 * and features it declares, plus an enabled flag. compareTo orders vendors by name. The nested
 * ListAdapter renders each vendor as a row with its name, a privacy-policy button that opens the
 * URL through a view intent, and comma-joined lists of its purposes and features.
 */
package com.taltator.addapptr.consent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.taltator.addapptr.R;
import com.taltator.addapptr.module.Logger;

import java.util.List;
import java.util.Set;

public class IABVendor implements Comparable<IABVendor> {
	private final int id;
	private final Set<Feature> features;
	private final Set<Purpose> purposes;
	private final String name;
	private final String privacyPolicyUrl;
	/**
	 * Every vendor starts enabled until setEnabled changes it.
	 */
	private boolean enabled = true;


	IABVendor(int id, String name, String privacyPolicyUrl, Set<Purpose> purposes, Set<Feature> features) {
		this.id = id;
		this.name = name;
		this.privacyPolicyUrl = privacyPolicyUrl;
		this.purposes = purposes;
		this.features = features;
	}

	/**
	 * Ignores case, so "alpha" sorts before "Beta".
	 */
	@Override
	public int compareTo(IABVendor rhs) {
		return this.name.compareToIgnoreCase(rhs.name);
	}

	public int getId() {
		return id;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Returned without a copy; IABVendorsListDialog filters vendors with contains on this set.
	 */
	Set<Purpose> getPurposes() {
		return purposes;
	}

	Set<Feature> getFeatures() {
		return features;
	}

	public static class ListAdapter extends ArrayAdapter<IABVendor> {
		private final String privacyPolicyLabel;
		private Activity activity;

		/**
		 * The label is passed in by the caller, so the dialog can choose the privacy-policy button
		 * text.
		 */
		ListAdapter(Activity activity, String privacyPolicyLabel, List<IABVendor> vendorList) {
			super(activity, -1, vendorList);
			this.activity = activity;
			this.privacyPolicyLabel = privacyPolicyLabel;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.aatkit_vendors_view, parent, false);
			}

			final IABVendor vendor = getItem(position);
			if (vendor == null) {
				Logger.e(this, "Vendor is null!");
				return new View(getContext());
			}

			((TextView)convertView.findViewById(R.id.name)).setText(vendor.name);

			TextView privacyPolicyButton = convertView.findViewById(R.id.privacyPolicyButton);
			privacyPolicyButton.setText(privacyPolicyLabel);
			privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent cmpIntent = new Intent(Intent.ACTION_VIEW);
					// The URL is parsed only when the button is clicked, not while the row is
					// built.
					cmpIntent.setData(Uri.parse(vendor.privacyPolicyUrl));
					activity.startActivity(cmpIntent);
				}
			});

			((TextView)convertView.findViewById(R.id.purposes))
					.setText(TextUtils.join(", ", vendor.purposes));
			((TextView)convertView.findViewById(R.id.features))
					.setText(TextUtils.join(", ", vendor.features));
			return convertView;
		}
	}
}
