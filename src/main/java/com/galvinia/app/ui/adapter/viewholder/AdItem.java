/*
 * Shows a banner ad as one row of a FastAdapter list and reports it to analytics. The ViewHolder
 * finds the AdView, hides it if loading fails and starts the ad request when the holder is
 * created, so a request runs once per holder rather than once per bind. bindView then sends one
 * "Banners" event per item, guarded by that item's own loaded flag.
 */
package com.galvinia.app.ui.adapter.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.galvinia.app.R;
import com.galvinia.app.utils.AnalyticsHelper;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

public class AdItem extends AbstractItem<AdItem, AdItem.ViewHolder> {

    private static final String TAG = AdItem.class.getSimpleName();

    /**
     * Leaves the category null, so bindView never sends an analytics event for an item built this
     * way.
     */
    public AdItem() {
        mAdCategory = null;
        mAdIndex = 0;
    }

    private final String mAdCategory;
    private final int mAdIndex;
    /**
     * Set after the first analytics event, so later rebinds of the same item, such as after
     * scrolling back to it, send nothing more.
     */
    private boolean loaded;

    public AdItem(String category, int index) {
        mAdCategory = category;
        mAdIndex = index;
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_ad;
    }

    @Override
    public int getType() {
        return R.id.adapter_type_ad;
    }

    @Override
    public void bindView(ViewHolder holder, List<Object> payloads) {
        super.bindView(holder, payloads);

        if (!loaded && mAdCategory != null) {
            // The index is sent one-based: an item at index 0 is reported as 1.
            AnalyticsHelper.sendEvent("Banners", mAdCategory, holder.adView.getAdUnitId(), mAdIndex + 1);
            loaded = true;
        }
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        AdView adView;

        public ViewHolder(View itemView) {
            super(itemView);

            adView = itemView.findViewById(R.id.adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int error) {
                    adView.setVisibility(View.GONE);
                }
            });

            AdRequest params = new AdRequest.Builder()
                    .build();
            adView.loadAd(params);
        }
    }
}
