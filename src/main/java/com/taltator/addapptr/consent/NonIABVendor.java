/*
 * Holds a non-IAB vendor's name, privacy-policy URL and optional partners URL. The nested
 * ListAdapter lists the vendors supplied by NonIABVendorlistProvider, and each row has buttons
 * that open those URLs through view intents.
 */
package com.taltator.addapptr.consent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.taltator.addapptr.R;
import com.taltator.addapptr.module.Logger;

public class NonIABVendor {
	private final String name;
	private final String privacyPolicyUrl;
	private final String partnersUrl;

	NonIABVendor(String name, String privacyPolicyUrl, String partnersUrl) {
		this.name = name;
		this.privacyPolicyUrl = privacyPolicyUrl;
		this.partnersUrl = partnersUrl;
	}

	public static class ListAdapter extends ArrayAdapter<NonIABVendor> {

		private final Activity activity;

		public ListAdapter(Activity activity) {
			// The vendor list is read once, when the adapter is constructed.
			super(activity, -1, NonIABVendorlistProvider.getVendorsList());
			this.activity = activity;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.aatkit_non_iab_vendors_view, parent, false);
			}

			final NonIABVendor vendor = getItem(position);
			if (vendor == null) {
				Logger.e(this, "Vendor is null!");
				return new View(getContext());
			}
			((TextView) convertView.findViewById(R.id.nameView)).setText(vendor.name);
			convertView.findViewById(R.id.privacyPolicyButton).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent cmpIntent = new Intent(Intent.ACTION_VIEW);
					cmpIntent.setData(Uri.parse(vendor.privacyPolicyUrl));
					activity.startActivity(cmpIntent);
				}
			});

			View partnersButton = convertView.findViewById(R.id.partnersView);
			// A null partners URL hides the button. VISIBLE is set again in the other branch
			// because a recycled row may have been hidden before.
			if (vendor.partnersUrl == null) {
				partnersButton.setVisibility(View.GONE);
			} else {
				partnersButton.setVisibility(View.VISIBLE);
				partnersButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent cmpIntent = new Intent(Intent.ACTION_VIEW);
						cmpIntent.setData(Uri.parse(vendor.partnersUrl));
						activity.startActivity(cmpIntent);
					}
				});
			}

			return convertView;
		}
	}
}
