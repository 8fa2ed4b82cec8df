/*
 * Shows a consent screen that lists the purposes and features from a downloaded vendor list, plus
 * one extra simple-consent switch, and reports the user's choices to a static listener.
 * attachBaseContext switches the default locale to the language set through setSelectedLanguage
 * before the activity is created, and finish puts the previous locale back. onCreate starts the
 * vendor-list download. The provider then calls either onVendorlistReady, which builds and shows
 * the list, or onFailedToGetVendorlist, which clears the listener and closes the screen. The save
 * button encodes the consent data, finishes the activity and hands the result and the simple
 * switch state to the listener once, then clears it.
 */
package com.taltator.addapptr;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.taltator.addapptr.consent.ConsentActivityListAdapter;
import com.taltator.addapptr.consent.EncodedIABConsent;
import com.taltator.addapptr.consent.Feature;
import com.taltator.addapptr.consent.IABVendorlistProvider;
import com.taltator.addapptr.consent.IABVendorsListDialog;
import com.taltator.addapptr.consent.NonIABVendor;
import com.taltator.addapptr.consent.Purpose;
import com.taltator.addapptr.module.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ConsentActivity extends Activity implements IABVendorlistProvider.Delegate {
	/**
	 * Broadcast action sent from a decor-view post in onCreate, so it goes out after the window
	 * has been processed.
	 */
	static final String CONSENT_ACTIVITY_SHOWN = "AATKIT_CONSENT_ACTIVITY_SHOWN";
	/**
	 * Intent extra that sets the starting state of the simple-consent switch; it is false when the
	 * extra is absent.
	 */
	static final String INTENT_SIMPLE_CONSENT_ENABLED = "SIMPLE_CONSENT_ENABLED";
	private static final int CONSENT_SCREEN_ID = 1;

	private final IABVendorlistProvider vendorlistProvider = new IABVendorlistProvider(this);
	/**
	 * Set by onVendorlistReady and null until then; the details dialogs and the save handler read
	 * it.
	 */
	private IABVendorlistProvider.IABConsentData iabConsentData;
	private Purpose simpleConsentPurpose;
	/**
	 * Static so that the caller can set it before the activity exists; it is cleared after one
	 * save or a failed download, so the result is reported at most once.
	 */
	private static OnCloseListener listener;
	/**
	 * Static because attachBaseContext reads it before onCreate, before any instance state is set
	 * up.
	 */
	private static String selectedLanguage;
	/**
	 * Non-null only when attachBaseContext changed the locale; finish uses it to restore the
	 * locale.
	 */
	private Locale originalLocale;

	interface OnCloseListener {
		void onClosed(EncodedIABConsent consent, boolean withGoogle);
	}

	static void setOnCloseListener(OnCloseListener l) {
		listener = l;
	}

	static void setSelectedLanguage(String lang) {
		selectedLanguage = lang;
	}

	@Override
	protected void attachBaseContext(Context baseContext) {
		// Compares with the lowercased default language. With default "de" and selected "de", the
		// base context is passed on unchanged; with selected "en", the locale is swapped.
		if (!selectedLanguage.equals(Locale.getDefault().getLanguage().toLowerCase())) {
			originalLocale = Locale.getDefault();
			Locale newLocale = new Locale(selectedLanguage);
			Locale.setDefault(newLocale);
			Resources resources = baseContext.getResources();
			Configuration configuration = new Configuration(resources.getConfiguration());
			// On API 17 and later, a new configuration context is created and the shared resources
			// are left alone; older versions update the resources in place, which is why finish
			// resets resources only on those versions.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				configuration.setLocale(newLocale);
				baseContext = baseContext.createConfigurationContext(configuration);
			} else {
				configuration.locale = newLocale;
				resources.updateConfiguration(configuration, resources.getDisplayMetrics());
			}
		}
		super.attachBaseContext(baseContext);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
		}
		setTitle(R.string.aatkit_cmp_consent);
		setContentView(R.layout.aatkit_activity_consent);
		// simple consent switch -- appended as the last element of the list
		simpleConsentPurpose = new Purpose(-1,
				false, getString(R.string.aatkit_cmp_more_partners),
				getString(R.string.aatkit_cmp_explanation_2));
		// This row does not come from the vendor list; presentPurposesList appends it last, and
		// its switch state becomes the listener's second argument.
		final boolean enabled = getIntent().getBooleanExtra(INTENT_SIMPLE_CONSENT_ENABLED,false);
		simpleConsentPurpose.setEnabled(enabled);

		// Post a runnable to the decor view's event queue so that the
		// broadcast is sent once the view has been processed.
		getWindow().getDecorView().getRootView().post(new Runnable() {
			@Override
			public void run() {
				// Send broadcast to indicate that activity has been shown now
				Intent intent = new Intent();
				intent.setAction(CONSENT_ACTIVITY_SHOWN);
				sendBroadcast(intent);
			}
		});

		// The result arrives through onVendorlistReady or onFailedToGetVendorlist.
		vendorlistProvider.downloadTranslatedVendorlist(selectedLanguage, false);
	}

	/**
	 * Rows appear in this order: purposes, then features, then the simple switch. The switch is
	 * added only while simple consent is neither withheld nor obtained. runOnUiThread makes the
	 * view changes happen on the UI thread whichever thread delivers the callback.
	 */
	private void presentPurposesList() {

		final List<ConsentActivityListAdapter.Element> elements = new ArrayList<>(iabConsentData.getPurposes());
		elements.addAll(iabConsentData.getFeatures());
		if(ConsentHelper.getSimpleConsent() != AATKit.Consent.WITHHELD && ConsentHelper.getSimpleConsent() != AATKit.Consent.OBTAINED) {
			elements.add(simpleConsentPurpose);
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.progressBar).setVisibility(View.GONE);
				ListView listView = findViewById(R.id.listView);
				listView.setAdapter(new ConsentActivityListAdapter(ConsentActivity.this, elements));
				listView.setVisibility(View.VISIBLE);
				findViewById(R.id.saveConsentSettingsButton).setVisibility(View.VISIBLE);
			}
		});
	}

	public void onSaveConsentSettingsButtonClick(View view) {
		if (Logger.isLoggable(Log.VERBOSE)) {
			Logger.v(this, "Save consent settings button has been clicked.");
		}

		// The listener is null after an earlier save or a failed download.
		if (listener == null) {
			if (Logger.isLoggable(Log.VERBOSE)) {
				Logger.v(this, "Listener has already been cleared, ignoring this save consent settings button click.");
			}
			return;
		}
		EncodedIABConsent iabEncodedConsent = new EncodedIABConsent(CONSENT_SCREEN_ID, iabConsentData);
		// finish runs first, so the default locale is already restored when the listener is
		// called.
		finish();
		listener.onClosed(iabEncodedConsent, simpleConsentPurpose.isEnabled());

		listener = null;
	}

	/**
	 * Back does nothing, so within this class the screen closes only by saving or when the
	 * download fails.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void finish() {
		if (originalLocale != null) {
			Locale.setDefault(originalLocale);
			// On newer versions only this activity's context carried the changed locale, so
			// resetting the default is enough.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				Configuration configuration = new Configuration(getResources().getConfiguration());
				configuration.locale = originalLocale;
				getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
			}
		}
		super.finish();
	}

	/**
	 * Opened by the details button of the simple-consent row; the dialog can't be cancelled and
	 * closes only through OK.
	 */
	public void showSimpleConsentDetailsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View dialogView = getLayoutInflater().inflate(R.layout.aatkit_cmp_details_dialog, null);

		ListView cmpListView = dialogView.findViewById(R.id.cmp_list_view);
		cmpListView.setAdapter(new NonIABVendor.ListAdapter(this));

		builder.setView(dialogView);
		builder.setTitle(getString(R.string.aatkit_cmp_more_partners))
				.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.cancel();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	public void showPurposeDetailsDialog(Purpose purpose) {
		IABVendorsListDialog.showFilteredByPurpose(this, iabConsentData.getVendors(), purpose);
	}

	public void showFeatureDetailsDialog(Feature feature) {
		IABVendorsListDialog.showFilteredByFeature(this, iabConsentData.getVendors(), feature);
	}

	@Override
	public void onVendorlistReady(IABVendorlistProvider.IABConsentData consentData) {
		iabConsentData = consentData;
		presentPurposesList();
	}

	@Override
	public void onFailedToGetVendorlist() {
		// Cleared before finishing, so no consent is reported for a failed download.
		listener = null;
		finish();
	}

	@Override
	public Context getContext() {
		return this;
	}
}
