/*
 * Adapts the consent screen's purposes and features into rows with a title, a description, a
 * details button and, for purposes only, a switch. The switch writes straight into the Purpose
 * object, which is the state ConsentActivity later reads when saving. The details button sends
 * each element back to the matching ConsentActivity dialog, chosen by its type.
 */
package com.taltator.addapptr.consent;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.taltator.addapptr.ConsentActivity;
import com.taltator.addapptr.R;
import com.taltator.addapptr.module.Logger;

import java.util.List;

public class ConsentActivityListAdapter extends ArrayAdapter<ConsentActivityListAdapter.Element> {

	public interface Element {
		String getName();
		String getDescription();
	}

	private ConsentActivity consentActivity;

	public ConsentActivityListAdapter(ConsentActivity consentActivity, List<Element> vendorList) {
		// The resource id is -1 because getView inflates every row itself.
		super(consentActivity, -1, vendorList);
		this.consentActivity = consentActivity;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Element element = getItem(position);
		// A null item gets an empty View instead of a row.
		if (element == null) {
			Logger.e(this, "Element is null!");
			return new View(getContext());
		}

		if (convertView == null) {
			convertView = consentActivity.getLayoutInflater().inflate(R.layout.aatkit_consent_activity_list_element, parent, false);
		}

		TextView title = convertView.findViewById(R.id.title);
		Switch purposeSwitch = convertView.findViewById(R.id.purposeSwitch);
		TextView description = convertView.findViewById(R.id.descriptionView);
		Button details = convertView.findViewById(R.id.detailsButton);

		title.setText(element.getName());
		description.setText(element.getDescription());
		if (element instanceof Purpose) {
			purposeSwitch.setVisibility(View.VISIBLE);
			final Purpose purpose = (Purpose) element;
			// The old listener is removed before setChecked; otherwise, on a recycled row, the
			// previous row's listener would fire and overwrite that row's purpose.
			purposeSwitch.setOnCheckedChangeListener(null);
			purposeSwitch.setChecked(purpose.isEnabled());
			purposeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
					purpose.setEnabled(isChecked);
				}
			});
		} else {
			purposeSwitch.setVisibility(View.GONE);
		}

		details.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (element instanceof Purpose) {
					// A non-IAB purpose, such as the simple-consent row, opens the non-IAB vendor
					// dialog instead of a filtered IAB list.
					if (((Purpose) element).isIAB()) {
						consentActivity.showPurposeDetailsDialog( (Purpose)element);
					} else {
						consentActivity.showSimpleConsentDetailsDialog();
					}
				} else if (element instanceof Feature) {
					consentActivity.showFeatureDetailsDialog((Feature) element);
				} else {
					if (Logger.isLoggable(Log.ERROR)) {
						Logger.e(this, "Element is not an instance of Feature or Purpose!");
					}
				}
			}
		});
		return convertView;
	}
}
