/*
 * Drives ConsentActivity under Robolectric against VendorlistServer, which is started before and
 * stopped after each test. open() builds the activity with English selected and a close listener
 * that stores the saved consent and its withGoogle flag. It then pumps the main looper until the
 * list shows or the screen finishes. The tests toggle switches and save, then decode the Base64
 * consent string bit by bit; open details dialogs and read vendor ids; and check that a failed
 * download closes the screen without saving.
 */
package com.taltator.addapptr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.taltator.addapptr.consent.ConsentActivityListAdapter;
import com.taltator.addapptr.consent.EncodedIABConsent;
import com.taltator.addapptr.consent.IABVendor;
import com.taltator.addapptr.consent.Purpose;
import com.taltator.addapptr.consent.VendorlistServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    /**
     * Filled only by the close listener; JUnit makes a new instance per test method, so each test
     * starts with null and false.
     */
    private EncodedIABConsent saved;
    private boolean savedWithGoogle;

    @Before
    public void startServer() throws Exception {
        // Each test gets a freshly started vendor-list server; failedDownloadClosesTheScreen stops
        // it early so that the download fails.
        VendorlistServer.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        VendorlistServer.stop();
    }

    private ConsentActivity open() throws InterruptedException {
        // Static settings, so they are set before the activity is built, pointing the listener at
        // this test instance's fields.
        ConsentActivity.setSelectedLanguage("en");
        ConsentActivity.setOnCloseListener(new ConsentActivity.OnCloseListener() {
            @Override
            public void onClosed(EncodedIABConsent consent, boolean withGoogle) {
                saved = consent;
                savedWithGoogle = withGoogle;
            }
        });
        ConsentActivity activity = Robolectric.buildActivity(ConsentActivity.class).setup().get();
        // Polls at most 250 times with 20 ms sleeps, about five seconds of real time, so that work
        // outside the paused main looper can progress. idle() then runs what was posted to it.
        // Polling stops early once the list is visible or the activity is finishing.
        for (int i = 0; i < 250 && !activity.isFinishing()
                && activity.findViewById(R.id.listView).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static View row(ListView list, int position, int id) {
        // Asks the adapter for a new view of the row with no recycled view; clicks on it act on
        // the adapter's items, as the isEnabled checks after the clicks rely on.
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    private static String vendorIds(int row, ListView list) {
        row(list, row, R.id.detailsButton).performClick();
        // Reads the latest dialog Robolectric recorded, so each call must directly follow the
        // click that opened that row's details.
        ListAdapter vendors = ((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cmp_list_view)).getAdapter();
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < vendors.getCount(); i++) {
            ids.append(((IABVendor) vendors.getItem(i)).getId()).append(' ');
        }
        // Space-separated ids in adapter order, for example "2 9" for row 4.
        return ids.toString().trim();
    }

    @Test
    public void choicesAreSavedAsTheConsentString() throws Exception {
        ConsentActivity activity = open();
        ListView list = activity.findViewById(R.id.listView);
        ConsentActivityListAdapter adapter = (ConsentActivityListAdapter) list.getAdapter();
        assertEquals(9, adapter.getCount());
        assertEquals("Information storage and access", adapter.getItem(0).getName());
        assertEquals("Matching data to offline sources", adapter.getItem(5).getName());
        assertEquals("More partners", adapter.getItem(8).getName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.saveConsentSettingsButton).getVisibility());

        // After one click each, rows 0 and 2 are on and row 1 is off; the purpose bits 101 in the
        // encoded string match this.
        row(list, 0, R.id.purposeSwitch).performClick();
        row(list, 2, R.id.purposeSwitch).performClick();
        row(list, 8, R.id.purposeSwitch).performClick();
        assertTrue(((Purpose) adapter.getItem(0)).isEnabled());
        assertFalse(((Purpose) adapter.getItem(1)).isEnabled());

        activity.findViewById(R.id.saveConsentSettingsButton).performClick();
        assertTrue(activity.isFinishing());
        // Expected true after the switch on row 8 was clicked before saving.
        assertTrue(savedWithGoogle);
        StringBuilder bits = new StringBuilder();
        // Each byte is masked to 0..255 and left-padded to eight binary digits so that the string
        // keeps wire order; byte 5 gives 00000101.
        for (byte b : Base64.decode(saved.getConsentString(), Base64.URL_SAFE)) {
            bits.append(String.format("%8s", Integer.toBinaryString(b & 0xff)).replace(' ', '0'));
        }
        // In the IAB v1 layout this is a 6-bit version of 1, followed by two 36-bit timestamps
        // that must hold the same value; bits 78 to 102 are not checked.
        assertEquals("000001", bits.substring(0, 6));
        // The next check covers bits 102 to 182: 6+12+12+24+16+1+9 = 80 bits for screen, two 6-bit
        // language letters, list version, purposes, max vendor id, a 0 encoding type meaning bit
        // field, and nine vendor bits.
        assertEquals(bits.substring(6, 42), bits.substring(42, 78));
        // screen 1, "en", list version 7, purposes 1 and 3, max vendor 9, bit field of vendors 1 2 4 6 9
        assertEquals("000001" + "000100" + "001101" + "000000000111" + "101000000000000000000000"
                + "0000000000001001" + "0" + "110101001", bits.substring(102, 182));
    }

    @Test
    public void detailsListTheVendorsOfThatPurposeOrFeature() throws Exception {
        ListView list = open().findViewById(R.id.listView);
        assertEquals("2 9", vendorIds(4, list));
        assertEquals("1 6", vendorIds(6, list));
        row(list, 8, R.id.detailsButton).performClick();
        AlertDialog partners = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, ((ListView) partners.findViewById(R.id.cmp_list_view)).getAdapter().getCount());
    }

    @Test
    public void failedDownloadClosesTheScreen() throws Exception {
        // Stopping the server before open() makes the download fail, so open() returns as soon as
        // the activity is finishing.
        VendorlistServer.stop();
        ConsentActivity activity = open();
        assertTrue(activity.isFinishing());
        // Saving on a screen that already failed must not reach the close listener, so saved keeps
        // its initial null.
        activity.onSaveConsentSettingsButtonClick(null);
        assertNull(saved);
    }
}
