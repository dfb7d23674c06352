/*
 * Defines a FastAdapter item with no data that only inflates the loading-more layout.
 * VideoListFragment adds one to its footer adapter while a later page loads.
 */
package com.galvinia.app.ui.adapter.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galvinia.app.R;
import com.mikepenz.fastadapter.items.AbstractItem;

/**
 * "Loading more" row shown at the end of a paged list.
 */
public class ProgressLoaderItem extends AbstractItem<ProgressLoaderItem, ProgressLoaderItem.ViewHolder> {

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_more_progress;
    }

    @Override
    public int getType() {
        // FastAdapter uses this id as the view type, so it must differ from the other item kinds
        // shown in the same list.
        return R.id.adapter_type_progress;
    }

    /**
     * Holds no views, since nothing is bound to the spinner row.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
