package com.galvinia.app.ui.widget.recyclerview;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.adapters.ItemAdapter;

/**
 * Asks for the next page when the list is scrolled near its end. A page is asked for once; the
 * next one only after the list has grown, so an empty page ends the paging until a reset.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 2;

    private final ItemAdapter mFooterAdapter;
    private int mCurrentPage = 1;
    private int mPreviousTotal;
    private boolean mLoading = true;

    public EndlessRecyclerOnScrollListener(ItemAdapter footerAdapter) {
        mFooterAdapter = footerAdapter;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // The footer only holds the loading row, so it is not counted as loaded content.
        int totalItemCount = layoutManager.getItemCount() - mFooterAdapter.getAdapterItemCount();

        if (mLoading && totalItemCount > mPreviousTotal) {
            mLoading = false;
            mPreviousTotal = totalItemCount;
        }

        if (!mLoading && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= totalItemCount) {
            mLoading = true;
            mCurrentPage++;
            onLoadMore(mCurrentPage);
        }
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    /**
     * Restarts counting at the given page and loads it at once.
     */
    public void resetPageCount(int page) {
        mCurrentPage = page;
        mPreviousTotal = 0;
        mLoading = true;
        onLoadMore(page);
    }

    public abstract void onLoadMore(int currentPage);
}
