/*
 * Static helpers that pick vendors by purpose or by feature, or take the whole list, and show them
 * in a dialog with a custom title. Filtering keeps the vendors' original order. Every path ends in
 * showDetailsDialog, which builds a dialog that can't be cancelled and closes only through OK.
 */
package com.taltator.addapptr.consent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taltator.addapptr.R;
import com.taltator.addapptr.module.Utils;

import java.util.ArrayList;
import java.util.List;

public class IABVendorsListDialog {
	private final static int TITLE_PADDING = 10;

	public static void showFilteredByPurpose(Activity activity, List<IABVendor> vendorList, Purpose purpose) {
		List<IABVendor> filteredVendorList = new ArrayList<>();
		for (IABVendor vendor : vendorList) {
			// Membership is decided by the vendor's purpose set's contains, so it depends on how
			// Purpose compares for equality.
			if (vendor.getPurposes().contains(purpose)) {
				filteredVendorList.add(vendor);
			}
		}
		showDetailsDialog(activity, activity.getString(R.string.aatkit_cmp_details),
				activity.getString(R.string.aatkit_cmp_privacy_policy), filteredVendorList);
	}

	public static void showFilteredByFeature(Activity activity, List<IABVendor> vendorList, Feature feature) {
		List<IABVendor> filteredVendorList = new ArrayList<>();
		for (IABVendor vendor : vendorList) {
			if (vendor.getFeatures().contains(feature)) {
				filteredVendorList.add(vendor);
			}
		}
		showDetailsDialog(activity, activity.getString(R.string.aatkit_cmp_details),
				activity.getString(R.string.aatkit_cmp_privacy_policy), filteredVendorList);
	}

	/**
	 * Shows the list as given, with a title and label chosen by the caller instead of the fixed
	 * strings.
	 */
	public static void showUnfiltered(Activity activity, String title, String privacyPolicyLabel, List<IABVendor> vendorList) {
		showDetailsDialog(activity, title, privacyPolicyLabel, vendorList);
	}

	private static void showDetailsDialog(Activity activity, String title, String privacyPolicyLabel, List<IABVendor> vendorList) {
		// The Holo light dialog theme wraps only the builder; the content view is inflated with
		// the activity's own inflater.
		int style = android.R.style.Theme_Holo_Light_Dialog;
		ContextThemeWrapper wrapper = new ContextThemeWrapper(activity, style);
		AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
		View dialogView = activity.getLayoutInflater().inflate(R.layout.aatkit_cmp_details_dialog, null);

		ListView cmpListView = dialogView.findViewById(R.id.cmp_list_view);
		cmpListView.setAdapter(new IABVendor.ListAdapter(activity, privacyPolicyLabel, vendorList));
		builder.setView(dialogView);
		TextView titleView = new TextView(activity);
		titleView.setText(title);
		titleView.setTextSize(26);
		titleView.setTextColor(0xff64b5f6);
		titleView.setGravity(Gravity.LEFT);
		// The padding is converted from dp to pixels and applied to the left, top and bottom; the
		// right padding is zero.
		int pixeledTitlePadding = Utils.convertDpToPixel(activity, TITLE_PADDING);
		titleView.setPadding(pixeledTitlePadding, pixeledTitlePadding, 0, pixeledTitlePadding);

		builder.setCustomTitle(titleView)
				.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.cancel();
					}
				});
		AlertDialog dialog = builder.create();
		// With cancel disabled, back and outside taps leave the dialog open; only the OK button
		// closes it.
		dialog.setCancelable(false);
		dialog.show();
	}
}
