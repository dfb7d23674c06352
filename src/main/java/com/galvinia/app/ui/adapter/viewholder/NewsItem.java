/*
 * Binds one news article into a list row: a rounded thumbnail loaded with Glide, the category
 * name, a relative publication time and the title converted from HTML. FastAdapter identifies the
 * row by the article id through getIdentifier.
 */
package com.galvinia.app.ui.adapter.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.galvinia.app.R;
import com.galvinia.app.http.dtos.NewsDTO;
import com.galvinia.app.utils.Utils;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

public class NewsItem extends AbstractItem<NewsItem, NewsItem.ViewHolder> {
    public final NewsDTO news;

    public NewsItem(NewsDTO news) {
        this.news = news;
    }

    @Override
    public long getIdentifier() {
        // The news id serves as the FastAdapter row identifier.
        return news.getId();
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_news;
    }

    @Override
    public int getType() {
        return R.id.adapter_type_item;
    }

    @Override
    public void bindView(ViewHolder holder, List<Object> payloads) {
        super.bindView(holder, payloads);
        Context context = holder.itemView.getContext();

        // An article without thumbnails passes a null image to Glide; the placeholder drawable
        // covers the image while a load is pending.
        String image = news.getThumbnails() == null ? null : news.getThumbnails().getImageMedium();

        Glide
                .with(context)
                .asBitmap()
                .load(image)
                .placeholder(R.drawable.item_news_placeholder)
                .centerCrop()
                .into(new BitmapImageViewTarget(holder.newsImage) {
                    // Overridden so the decoded bitmap is wrapped in a RoundedBitmapDrawable with
                    // a 5-pixel corner radius instead of being set directly on the ImageView.
                    @Override
                    protected void setResource(Bitmap resource) {
                        if (context == null) {
                            return;
                        }
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCornerRadius(5.0f);
                        holder.newsImage.setImageDrawable(circularBitmapDrawable);
                    }
                });

        // A missing category clears the text rather than leaving the text of a recycled row.
        holder.newsCategoryText.setText(news.getCategory() != null ? news.getCategory().getName() : null);
        // getPubDate() must not be null here; its getTime() value is turned into relative text by
        // Utils.getTimeAgo.
        holder.newsTimeText.setText(Utils.getTimeAgo(news.getPubDate().getTime()));
        holder.newsTitleText.setText(Utils.fromHtml(news.getTitle()));
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        TextView newsTitleText;
        TextView newsTimeText;
        TextView newsCategoryText;
        ImageView newsImage;

        public ViewHolder(View itemView) {
            super(itemView);

            newsTitleText = itemView.findViewById(R.id.news_title);
            newsTimeText = itemView.findViewById(R.id.news_time);
            newsCategoryText = itemView.findViewById(R.id.news_category);
            newsImage = itemView.findViewById(R.id.news_image);
        }
    }

}
