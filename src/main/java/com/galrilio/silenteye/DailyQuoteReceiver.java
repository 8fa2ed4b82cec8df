/*
 * Runs when the daily alarm set by Utility.setDailyQuoteNotification fires. It asks the shared
 * Singlton for quotes and picks one at random. It then posts a notification whose tap intent
 * carries that quote to MainActivity.
 */
package com.galrilio.silenteye;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galrilio.silenteye.singlton.Singlton;
import com.galrilio.silenteye.ui.daily_quotes.QuotesModel;

import java.util.List;
import java.util.Random;

/**
 * Receives the daily quote alarm and posts a random quote. Tapping it opens the quotes screen
 * with that quote on top.
 */
public class DailyQuoteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Singlton.getInstance().handleQuotes();
        List<QuotesModel> quotes = Singlton.getInstance().getQuotes(false);
        // An empty list must stop here, because Random.nextInt(0) throws IllegalArgumentException.
        if (quotes.isEmpty()) {
            return;
        }
        QuotesModel quote = quotes.get(new Random().nextInt(quotes.size()));
        Intent quoteIntent = new Intent(context, MainActivity.class);
        // NEW_TASK is needed because the receiver's context is not an activity.
        quoteIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        quoteIntent.putExtra("type", "quote");
        quoteIntent.putExtra("quote", quote);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each run overwrites
        // its extras with the newest quote.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, quoteIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationUtils.dispatchNotifcation(context, context.getString(R.string.daily_quote_title),
                quote.getQuote() + " - " + quote.getAuthor(), pendingIntent, true);
    }
}
