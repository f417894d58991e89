/*
 * Asks a subclass for more data through onLoadMore when a RecyclerView driven by the given linear
 * layout manager shows its final adapter item. On each scroll the last visible position is
 * compared with the remembered one, so one end position fires at most once until resetEndLess
 * clears the memory.
 */
package com.sysania.shotl.Presentation.View.Components;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndLessRecyclerOnScrollListener extends RecyclerView
        .OnScrollListener {
    public static String TAG = "EndLessRecyclerOnScrollListener";

    private int itemLoaded;
    private boolean loaded;
    private LinearLayoutManager mLinearLayoutManager;

    int firstVisibleItem, visibleItemCount, totalItemCount, lastVisibleItem;

    public EndLessRecyclerOnScrollListener(
            LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
        loaded = false;
        itemLoaded = 0;
    }

    /**
     * Call after the list is replaced so the same end position can trigger a load again.
     */
    public void resetEndLess() {
        itemLoaded = 0;
        loaded = false;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = mLinearLayoutManager.getItemCount();
        firstVisibleItem = mLinearLayoutManager
                .findFirstVisibleItemPosition();
        lastVisibleItem = mLinearLayoutManager
                .findLastVisibleItemPosition();
        // Scrolling off the remembered position clears the flag, so a new end position can fire.
        if (lastVisibleItem != itemLoaded) loaded = false;

        // Request more data once the last item becomes visible, only once per position
        if (lastVisibleItem == totalItemCount - 1 && !loaded && itemLoaded != lastVisibleItem) {
            // Example: with 20 items, reaching index 19 stores 19 and fires once; later scrolls
            // ending at 19 stay silent until more items arrive or a reset.
            itemLoaded = lastVisibleItem;
            loaded = true;
            onLoadMore("MORE_DATA");

        }
    }

    /**
     * Receives the fixed tag MORE_DATA.
     */
    public abstract void onLoadMore(String tag);

}
