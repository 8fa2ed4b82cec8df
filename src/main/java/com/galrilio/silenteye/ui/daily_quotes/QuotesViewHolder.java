/*
 * Holds the views of one quote card, found once by id in the constructor: the quote text and
 * author inside a linear layout, and a frame layout that QuotesAdapter shows instead when it
 * places an ad. On each bind the adapter makes one of the two containers visible and hides the
 * other.
 */
package com.galrilio.silenteye.ui.daily_quotes;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrilio.silenteye.R;

public class QuotesViewHolder extends RecyclerView.ViewHolder {
    private TextView quoteTextView;
    private LinearLayout linearLayout;
    private TextView author;
    private FrameLayout adView;

    public QuotesViewHolder(View itemView) {
        super(itemView);
        quoteTextView = itemView.findViewById(R.id.quoteTxt);
        author = itemView.findViewById(R.id.author);
        linearLayout = itemView.findViewById(R.id.linerLayout);
        adView = itemView.findViewById(R.id.adview);
    }

    public TextView getQuoteTextView() {
        return quoteTextView;
    }

    /**
     * The setters replace only the cached references and leave the item view's hierarchy
     * unchanged.
     */
    public void setQuoteTextView(TextView quoteTextView) {
        this.quoteTextView = quoteTextView;
    }

    public LinearLayout getLinearLayout() {
        return linearLayout;
    }

    public void setLinearLayout(LinearLayout linearLayout) {
        this.linearLayout = linearLayout;
    }

    public TextView getAuthor() {
        return author;
    }

    public void setAuthor(TextView author) {
        this.author = author;
    }

    public FrameLayout getAdView() {
        return adView;
    }
}
