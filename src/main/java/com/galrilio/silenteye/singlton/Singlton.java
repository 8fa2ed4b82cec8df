/*
 * Holds one process-wide list of quotes that is filled from a bundled raw JSON resource when
 * handleQuotes runs and the list is empty. fetchQuotesJson reads the whole resource into a UTF-8
 * string. parseAndUseJson then walks the Categories array and adds each quote's text and optional
 * author as a QuotesModel. getQuotes hands out this same list object, optionally shuffled.
 * clearQuotes empties it, so the next handleQuotes parses the resource again.
 */
package com.galrilio.silenteye.singlton;

import com.galrilio.silenteye.R;
import com.galrilio.silenteye.application.SilentEyeApplication;
import com.galrilio.silenteye.ui.daily_quotes.QuotesModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Singlton {

    /**
     * Created by the first getInstance call and returned by every later call.
     */
    private static Singlton singlton;
    /**
     * Starts empty, and getQuotes returns this object itself rather than a copy, so callers that
     * want a stable snapshot must copy it.
     */
    private List<QuotesModel> quotesModels = new ArrayList<>();

    public static Singlton getInstance() {
        if (singlton == null) {
            singlton = new Singlton();
        }
        return singlton;
    }

    /**
     * Shuffling reorders the shared list in place, so every holder of this list sees the new
     * order. Shuffling, clearing and loading hold this instance's lock, since the quotes screen
     * loads on a background thread.
     */
    public synchronized List<QuotesModel> getQuotes(boolean suffle) {
        if (suffle)
        Collections.shuffle(quotesModels);
        return quotesModels;
    }

    public synchronized void clearQuotes() {
        quotesModels.clear();
    }

    public synchronized void handleQuotes() {
        // The emptiness check means a second call after a load returns without reparsing, while a
        // call after clearQuotes parses the resource again.
        if (quotesModels.isEmpty())
            parseAndUseJson(fetchQuotesJson());
    }

    private String fetchQuotesJson() {
        String json = null;
        try {
            final InputStream is = SilentEyeApplication.getApplication().getResources().openRawResource(R.raw.quotes);
            // The buffer is sized from available() and filled by one read call before the stream
            // is closed.
            final int size = is.available();
            final byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            // On a read failure the method returns null instead of a string.
            return null;
        }
        return json;
    }

    private void parseAndUseJson(String jsonString) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONArray jsonArray = jsonObject.getJSONArray("Categories");
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                // The category name is read but not kept; getString still throws if a category has
                // no name, which ends parsing of all remaining categories at the outer catch.
                jsonObject1.getString("name");
                JSONArray jArray = jsonObject1.getJSONArray("quotes");
                for (int i = 0; i < jArray.length(); i++) {
                    // A bad entry, such as one without a quote field, is skipped alone, and the
                    // loop moves on to the next index.
                    try {
                        JSONObject quoteObj = jArray.getJSONObject(i);
                        QuotesModel quotesModel = new QuotesModel();
                        // A missing or null author leaves the model's author unset.
                        if (!quoteObj.isNull("quoteauthor"))
                            quotesModel.setAuthor(quoteObj.getString("quoteauthor"));
                        quotesModel.setQuote(quoteObj.getString("quote"));
                        // Only quotes of 6 to 249 characters are kept; for example, a 5-character
                        // quote or a 250-character one is dropped.
                        if (quotesModel.getQuote().length() > 5 && quotesModel.getQuote().length() < 250)
                            quotesModels.add(quotesModel);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
