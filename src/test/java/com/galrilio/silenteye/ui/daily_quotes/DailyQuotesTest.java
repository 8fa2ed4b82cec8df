/*
 * Exercises the daily quotes feature: the card stack opened from MainActivity's menu or from a
 * notification, the notification built by DailyQuoteReceiver, and the repeating alarm set by
 * Utility. Quotes load on a background thread into the list held by Singlton, which the tests read
 * through the quotes field and compare with the text on the top card. Loading and file writes
 * happen off the main thread, so the tests poll with waitFor, which idles the main looper between
 * tries, before asserting.
 */
package com.galrilio.silenteye.ui.daily_quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galrilio.silenteye.DailyQuoteReceiver;
import com.galrilio.silenteye.MainActivity;
import com.galrilio.silenteye.Perference.Constants;
import com.galrilio.silenteye.Perference.PreferenceUtils;
import com.galrilio.silenteye.R;
import com.galrilio.silenteye.Utility;
import com.galrilio.silenteye.application.SilentEyeApplication;
import com.galrilio.silenteye.singlton.Singlton;
import com.yuyakaido.android.cardstackview.CardStackLayoutManager;
import com.yuyakaido.android.cardstackview.CardStackView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DailyQuotesTest {

    /**
     * Read live: the tests expect it to grow after setUp's clearQuotes, so its size and order
     * follow what the screen loads.
     */
    private final List<QuotesModel> quotes = Singlton.getInstance().getQuotes(false);

    @Before
    public void setUp() {
        Singlton.getInstance().clearQuotes();
        // FileProvider caches its roots across tests, each of which has its own data folder
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
    }

    /**
     * Up to 250 rounds of 20 ms, about five seconds, then one last check that fails the test if
     * the condition still does not hold.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Null when the stack has no card on top, which topQuote passes on as null text.
     */
    private static View top(CardStackView cards) {
        return ((CardStackLayoutManager) cards.getLayoutManager()).getTopView();
    }

    private static String topQuote(CardStackView cards) {
        View top = top(cards);
        return top == null ? null : ((TextView) top.findViewById(R.id.quoteTxt)).getText().toString();
    }

    /**
     * A left drag from 90 to 10 per cent of the width at a fixed height, all at one event time,
     * counts as a swipe; idling afterwards lets the next card settle on top.
     */
    private static void swipe(CardStackView cards) {
        long t = SystemClock.uptimeMillis();
        int w = cards.getWidth();
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, 200, 0));
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, w * 0.1f, 200, 0));
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, w * 0.1f, 200, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void quotesFromTheMenuSwipeRewindShareSaveAndAskForAds() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Recreating before any quotes are shown checks that the share item starts hidden.
        assertFalse(controller.recreate().get().getMenu().findItem(R.id.menu_share_quote_item).isVisible());
        shadowOf(controller.get()).clickMenuItem(R.id.menu_daily_quotes);
        shadowOf(Looper.getMainLooper()).idle();
        // a rotation keeps the quotes and their share item
        MainActivity activity = controller.recreate().get();
        CardStackView cards = activity.findViewById(R.id.recycleView);
        // More than ten quotes with the first one on top means loading finished and the stack
        // survived recreation.
        waitFor(() -> quotes.size() > 10 && quotes.get(0).getQuote().equals(topQuote(cards)));
        assertTrue(activity.getMenu().findItem(R.id.menu_share_quote_item).isVisible());

        swipe(cards);
        assertEquals(quotes.get(1).getQuote(), topQuote(cards));
        // The back button rewinds the last swipe, bringing the first quote back to the top.
        activity.findViewById(R.id.backBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(quotes.get(0).getQuote(), topQuote(cards));

        // The share button and the share menu item each render the card to images/image.png in the
        // cache and start a chooser, so the loop expects two started activities, each wrapping a
        // send intent with the file provider's content URI.
        activity.findViewById(R.id.shareBtn).performClick();
        shadowOf(activity).clickMenuItem(R.id.menu_share_quote_item);
        for (int i = 0; i < 2; i++) {
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(Uri.parse("content://com.galrilio.silenteye.fileprovider/shared_images/image.png"),
                    send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        assertTrue(new File(activity.getCacheDir(), "images/image.png").length() > 0);

        // Saving writes exactly one PNG into Pictures/Quotes whose name starts with Silent Eye.
        activity.findViewById(R.id.downloadBtn).performClick();
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/Quotes").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("Silent Eye") && saved[0].getName().endsWith(".png"));

        // the sixth card bound asks for a native ad; with none there its quote shows
        for (int i = 0; i < 5; i++) {
            swipe(cards);
        }
        assertEquals(quotes.get(5).getQuote(), topQuote(cards));
        assertEquals(View.GONE, top(cards).findViewById(R.id.adview).getVisibility());
        // The log message is the native placement id after one space, so the same string is built
        // to match an aatkitNoAd entry.
        String nativeId = " " + SilentEyeApplication.getApplication().getAatNativePlacementId();
        waitFor(() -> ShadowLog.getLogsForTag("aatkitNoAd").stream().anyMatch(l -> l.msg.equals(nativeId)));
    }

    @Test
    public void notificationOpensTheQuotesWithItsQuoteOnTop() throws Exception {
        Context app = SilentEyeApplication.getApplication();
        // Calling onReceive directly posts notification 9, whose content intent carries the chosen
        // quote as a serializable extra.
        new DailyQuoteReceiver().onReceive(app, new Intent());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(9);
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        QuotesModel quote = (QuotesModel) intent.getSerializableExtra("quote");
        assertEquals(app.getString(R.string.daily_quote_title), shadowOf(notification).getContentTitle());
        assertEquals(quote.getQuote() + " - " + quote.getAuthor(), shadowOf(notification).getContentText());

        // Clearing again makes the screen load from nothing, so the checks below see a fresh load.
        Singlton.getInstance().clearQuotes();
        MainActivity activity;
        synchronized (Singlton.getInstance()) {
            // holds the loading thread back until the screen is up
            activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        }
        CardStackView cards = activity.findViewById(R.id.recycleView);
        // Sleeps without idling the main looper, so the loader can fill the shared list while the
        // adapter has not yet been notified.
        for (int i = 0; i < 250 && quotes.size() < 10; i++) {
            Thread.sleep(20);
        }
        // the cards' list changes only on the main thread, where the adapter is told
        assertEquals(0, cards.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the notification's quote must be on top, not the first loaded one.
        waitFor(() -> quotes.size() > 10 && quote.getQuote().equals(topQuote(cards)));
        assertTrue(activity.getMenu().findItem(R.id.menu_share_quote_item).isVisible());
    }

    @Test
    public void alarmIsSetAtTheStoredTimeAndCancelled() {
        // The stored 7:30 yields one alarm at 07:30, strictly in the future, repeating daily and
        // aimed at DailyQuoteReceiver.
        PreferenceUtils.getInstance().putPreference(Constants.DailyQuoteNotificationTime, "7:30");
        Utility.setDailyQuoteNotification();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) SilentEyeApplication.getApplication().getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(DailyQuoteReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Disabling removes every scheduled alarm.
        Utility.enableDisableDailyNotification(false);
        assertFalse(alarms.getScheduledAlarms().size() > 0);
    }
}
