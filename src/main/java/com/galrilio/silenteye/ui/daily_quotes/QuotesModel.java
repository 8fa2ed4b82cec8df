/*
 * A plain holder for one quote's text and author. Both stay null until their setters run, and
 * DailyQuoteReceiver joins them as "quote - author".
 */
package com.galrilio.silenteye.ui.daily_quotes;

import java.io.Serializable;

/**
 * One quote and its author. Serializable so a notification's intent can carry it.
 */
public class QuotesModel implements Serializable {
    private String quote;
    private String author;

    public String getQuote() {
        return quote;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
