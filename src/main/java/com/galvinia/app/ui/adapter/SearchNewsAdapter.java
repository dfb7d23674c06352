/*
 * Shows news search results, each with a rounded thumbnail, a category name, a relative publish
 * time and an HTML-formatted title. setItems replaces the list and redraws it. Tapping a row
 * passes that row's NewsDTO to the listener, which is a no-op until one is set.
 */
package com.galvinia.app.ui.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.galvinia.app.R;
import com.galvinia.app.http.dtos.NewsDTO;
import com.galvinia.app.ui.fragment.OnItemSelectedListener;
import com.galvinia.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SearchNewsAdapter extends RecyclerView.Adapter<SearchNewsAdapter.NewsViewHolder> {

    private static final String TAG = SearchNewsAdapter.class.getSimpleName();

    private final List<NewsDTO> mItems;
    private OnItemSelectedListener<NewsDTO> mListener;

    public SearchNewsAdapter() {
        super();
        mItems = new ArrayList<>();
        // A no-op listener until setOnItemSelectedListener is called, so taps before then do
        // nothing.
        mListener = item -> {
        };
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<NewsDTO> listener) {
        mListener = listener;
    }

    public void setItems(List<NewsDTO> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NewsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false));
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the DTO's own id.
        return mItems.get(position).getId();
    }

    @Override
    public void onBindViewHolder(final NewsViewHolder holder, int position) {
        final NewsDTO dto = mItems.get(position);

        // A DTO without thumbnails loads null; one with thumbnails uses the medium image.
        String thumbnail = dto.getThumbnails() == null ? null : dto.getThumbnails().getImageMedium();
        // The image is requested as a bitmap so the custom target can wrap it in a
        // RoundedBitmapDrawable before showing it.
        Glide.with(holder.newsImage.getContext())
                .asBitmap()
                .load(thumbnail)
                .placeholder(R.drawable.item_news_placeholder)
                .centerCrop()
                .into(new BitmapImageViewTarget(holder.newsImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(holder.newsImage.getContext().getResources(), resource);
                        // The corner radius is in pixels, so the rounding looks smaller on denser
                        // screens.
                        circularBitmapDrawable.setCornerRadius(5.0f);
                        holder.newsImage.setImageDrawable(circularBitmapDrawable);
                    }
                });

        // Binding expects a non-null category and publish date; the publish time is passed as
        // epoch milliseconds.
        holder.newsCategoryText.setText(dto.getCategory().getName());
        holder.newsTimeText.setText(Utils.getTimeAgo(dto.getPubDate().getTime()));
        holder.newsTitleText.setText(Utils.fromHtml(dto.getTitle()));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public class NewsViewHolder extends RecyclerView.ViewHolder {

        TextView newsTitleText;
        TextView newsTimeText;
        TextView newsCategoryText;
        ImageView newsImage;

        public NewsViewHolder(View itemView) {
            super(itemView);

            newsTitleText = itemView.findViewById(R.id.news_title);
            newsTimeText = itemView.findViewById(R.id.news_time);
            newsCategoryText = itemView.findViewById(R.id.news_category);
            newsImage = itemView.findViewById(R.id.news_image);

            itemView.setOnClickListener(v -> {
                // The position is read at tap time, and the tap is ignored when it is NO_POSITION.
                if (isValidPosition(getAdapterPosition())) {
                    mListener.onItemSelected(mItems.get(getAdapterPosition()));
                }
            });
        }

        private boolean isValidPosition(int position) {
            return position != RecyclerView.NO_POSITION;
        }

    }
}
