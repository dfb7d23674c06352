/*
 * Keeps its own copy of the podcast search results and binds each to a row with an HTML-rendered
 * title and a subtitle built by PodcastUtils. A row tap looks up the podcast at the holder's
 * current position and hands it to the listener. That listener is a no-op until
 * setOnItemSelectedListener replaces it.
 */
package com.galvinia.app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvinia.app.R;
import com.galvinia.app.persistence.models.Podcast;
import com.galvinia.app.ui.fragment.OnItemSelectedListener;
import com.galvinia.app.utils.PodcastUtils;
import com.galvinia.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Podcast search results: title and subtitle per row. Clicks are reported as the tapped podcast.
 */
public class SearchPodcastAdapter extends RecyclerView.Adapter<SearchPodcastAdapter.PodcastViewHolder> {

    /**
     * Owned list; only setItems replaces its contents.
     */
    private final List<Podcast> mItems;
    private OnItemSelectedListener<Podcast> mListener;

    public SearchPodcastAdapter() {
        mItems = new ArrayList<>();
        mListener = podcast -> {
        };
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<Podcast> listener) {
        mListener = listener;
    }

    /**
     * Clears and refills in one step, then redraws every row, since no finer change notice is
     * sent.
     */
    public void setItems(List<Podcast> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public PodcastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PodcastViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_podcast, parent, false));
    }

    @Override
    public void onBindViewHolder(PodcastViewHolder holder, int position) {
        Podcast podcast = mItems.get(position);
        holder.mTitle.setText(Utils.fromHtml(podcast.getTitle()));
        // The subtitle needs a Context, which is taken from the row view.
        holder.mSubtitle.setText(PodcastUtils.getPodcastSubtitle(holder.itemView.getContext(), podcast));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Inner rather than static, so the click handler can reach the adapter's mItems and mListener.
     */
    public class PodcastViewHolder extends RecyclerView.ViewHolder {
        TextView mTitle;
        TextView mSubtitle;

        public PodcastViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.podcast_title);
            mSubtitle = itemView.findViewById(R.id.podcast_subtitle);

            itemView.setOnClickListener(v -> {
                // Taps on a row that has no adapter position, such as one being removed, are
                // ignored, so mItems is never indexed with NO_POSITION.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    mListener.onItemSelected(mItems.get(getAdapterPosition()));
                }
            });
        }
    }
}
