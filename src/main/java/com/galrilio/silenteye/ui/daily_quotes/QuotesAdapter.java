/*
 * Binds quote models from a list it shares with DailyQuotesFragment to card views, and now and
 * then turns a card into an ad slot instead of a quote. Two counters decide when. Once at least
 * five quotes have been bound since the last ad, each bind tries to place an ad unless ads were
 * purchased. A placed ad resets the count.
 */
package com.galrilio.silenteye.ui.daily_quotes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galrilio.silenteye.R;
import com.galrilio.silenteye.ads.NativeAdsHandler;
import com.galrilio.silenteye.application.SilentEyeApplication;
import com.galrilio.silenteye.billing.NewBillingSingleton;

import java.util.List;

public class QuotesAdapter extends RecyclerView.Adapter<QuotesViewHolder> {

    private final List<QuotesModel> quotesModelList;
    /**
     * afterAdCounter counts quote bindings since the last placed ad; nextAdOnCounter is the
     * threshold, which is set only to 5.
     */
    private int afterAdCounter = 0;
    private int nextAdOnCounter = 5;

    public QuotesAdapter(List<QuotesModel> quotesModelList, DailyQuotesFragment dailyQuotesFragment) {
        this.quotesModelList = quotesModelList;
    }

    @Override
    public QuotesViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quote_view, parent, false);
        return new QuotesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(QuotesViewHolder holder, final int position) {
        QuotesModel quotesModel = quotesModelList.get(position);
        // Placement follows bind order, not position. After a reset, five quote binds raise the
        // counter to 5, so the sixth bind tries setAATAdForView and then setAdViewForView, and
        // that card's quote is hidden if either succeeds. If both fail, the quote is shown, the
        // counter keeps rising, and the next bind tries again.
        if (afterAdCounter >= nextAdOnCounter && !NewBillingSingleton.getInstance(SilentEyeApplication.getApplication()).isAdsPurchased() &&
                (NativeAdsHandler.getInstance().setAATAdForView(holder.itemView, 0) ||
                        NativeAdsHandler.getInstance().setAdViewForView(holder.itemView))) {
            holder.getAdView().setVisibility(View.VISIBLE);
            holder.getLinearLayout().setVisibility(View.GONE);
            nextAdOnCounter = 5;
            afterAdCounter = 0;
        } else {
            holder.getAdView().setVisibility(View.GONE);
            holder.getLinearLayout().setVisibility(View.VISIBLE);
            holder.getQuoteTextView().setText(quotesModel.getQuote());
            holder.getAuthor().setText(quotesModel.getAuthor());
            afterAdCounter++;
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero cards.
        if (quotesModelList == null)
            return 0;
        return quotesModelList.size();
    }
}
