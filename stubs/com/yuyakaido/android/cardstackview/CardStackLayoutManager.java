// Replacement for the CardStackView library (not served by any registry): lays out a stack of
// cards from the top position, the top card in front, and moves on when a drag passes a third.
package com.yuyakaido.android.cardstackview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class CardStackLayoutManager extends RecyclerView.LayoutManager {
    private final float gap;
    private int topPosition = 0;
    private int visibleCount = 3;
    private StackFrom stackFrom = StackFrom.None;
    private List<Direction> directions = Direction.HORIZONTAL;
    private float dx;
    private float dy;

    public CardStackLayoutManager(Context context) {
        gap = 8 * context.getResources().getDisplayMetrics().density;
    }

    public void setVisibleCount(int visibleCount) {
        this.visibleCount = visibleCount;
        requestLayout();
    }

    public void setStackFrom(StackFrom stackFrom) {
        this.stackFrom = stackFrom;
        requestLayout();
    }

    public void setDirections(List<Direction> directions) {
        this.directions = directions;
    }

    public View getTopView() {
        return findViewByPosition(topPosition);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        topPosition = Math.max(0, Math.min(topPosition, count));
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        // Lower cards first, so the top card is added last and drawn in front.
        for (int i = Math.min(topPosition + visibleCount, count) - 1; i >= topPosition; i--) {
            View v = recycler.getViewForPosition(i);
            addView(v);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) v.getLayoutParams();
            int w = Math.max(0, right - left - lp.leftMargin - lp.rightMargin);
            int h = Math.max(0, bottom - top - lp.topMargin - lp.bottomMargin);
            v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            layoutDecoratedWithMargins(v, left, top, right, bottom);
            int depth = i - topPosition;
            float scale = 1f - 0.05f * depth;
            float shiftX = (1f - scale) / 2 * w + depth * gap;
            float shiftY = (1f - scale) / 2 * h + depth * gap;
            v.setScaleX(scale);
            v.setScaleY(scale);
            v.setTranslationX(depth == 0 ? dx : stackFrom == StackFrom.Left ? -shiftX
                    : stackFrom == StackFrom.Right ? shiftX : 0);
            v.setTranslationY(depth == 0 ? dy : stackFrom == StackFrom.Top ? -shiftY
                    : stackFrom == StackFrom.Bottom ? shiftY : 0);
        }
    }

    void drag(float dx, float dy) {
        this.dx = dx;
        this.dy = dy;
        View v = getTopView();
        if (v != null) {
            v.setTranslationX(dx);
            v.setTranslationY(dy);
        }
    }

    void release(boolean allowSwipe) {
        boolean horizontal = Math.abs(dx) * getHeight() >= Math.abs(dy) * getWidth();
        Direction direction = horizontal ? (dx < 0 ? Direction.Left : Direction.Right)
                : (dy < 0 ? Direction.Top : Direction.Bottom);
        boolean far = horizontal ? Math.abs(dx) > getWidth() / 3f : Math.abs(dy) > getHeight() / 3f;
        if (allowSwipe && far && directions.contains(direction) && topPosition < getItemCount()) {
            topPosition++;
        }
        dx = 0;
        dy = 0;
        requestLayout();
    }

    void rewind() {
        if (topPosition > 0) {
            topPosition--;
            requestLayout();
        }
    }
}
