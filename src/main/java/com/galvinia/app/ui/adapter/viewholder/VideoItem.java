/*
 * Binds one video into a list row: the large thumbnail loaded with Glide, the title converted from
 * HTML and a subtitle that the VideoDTO builds from a Context. getIdentifier gives FastAdapter the
 * video id as the row identifier.
 */
package com.galvinia.app.ui.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galvinia.app.R;
import com.galvinia.app.http.dtos.VideoDTO;
import com.galvinia.app.utils.Utils;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

public class VideoItem extends AbstractItem<VideoItem, VideoItem.ViewHolder> {
    public final VideoDTO video;

    public VideoItem(VideoDTO video) {
        this.video = video;
    }

    @Override
    public long getIdentifier() {
        return video.getId();
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_video;
    }

    @Override
    public int getType() {
        return R.id.adapter_type_item;
    }

    @Override
    public void bindView(ViewHolder holder, List<Object> payloads) {
        super.bindView(holder, payloads);
        Context context = holder.itemView.getContext();

        // A video without thumbnails passes a null image to Glide; the drawable set through
        // error() is shown when the load fails.
        String image = video.getThumbnails() == null ? null : video.getThumbnails().getImageLarge();

        Glide
                .with(context)
                .load(image)
                .centerCrop()
                .error(R.drawable.placeholder)
                .into(holder.videoArtwork);

        // Both texts are set on each bind, so a recycled holder never keeps another video's title
        // or subtitle.
        holder.videoTitleText.setText(Utils.fromHtml(video.getTitle()));
        holder.videoSubtitleText.setText(video.getSubtitle(context));
    }

    /**
     * A static nested holder, so it keeps no reference to the item that created it and only caches
     * the three views.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView videoArtwork;
        TextView videoTitleText;
        TextView videoSubtitleText;

        public ViewHolder(View itemView) {
            super(itemView);

            videoArtwork = itemView.findViewById(R.id.video_artwork);
            videoTitleText = itemView.findViewById(R.id.video_title);
            videoSubtitleText = itemView.findViewById(R.id.video_subtitle);
        }
    }

}
