/*
 * Binds one podcast episode into a list row and mirrors the app-wide player state into it. Each
 * bind reads the list view-type preference to show or hide artwork, asks the shared playlist
 * manager which item is current and whether it is playing or preparing, and sets the play/pause
 * control, spinner and circular progress from that. The row also shows starred and downloaded
 * markers and, while the download manager is fetching the episode, a download percentage in place
 * of the plain title. Because this state comes from global objects at bind time, the row only
 * changes when the adapter rebinds it.
 */
package com.galvinia.app.ui.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.solnevel.playcast.MediaItem;
import br.com.solnevel.playcast.manager.DownloadManager;

import com.bumptech.glide.Glide;
import com.devbrackets.android.playlistcore.data.MediaProgress;
import com.devbrackets.android.playlistcore.data.PlaybackState;
import com.galvinia.app.GalviNiaApplication;
import com.galvinia.app.R;
import com.galvinia.app.persistence.models.Podcast;
import com.galvinia.app.preferences.AppPreferences;
import com.galvinia.app.utils.PodcastUtils;
import com.galvinia.app.utils.Utils;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class PodcastItem extends AbstractItem<PodcastItem, PodcastItem.ViewHolder> {
    public final Podcast podcast;

    public PodcastItem(Podcast podcast) {
        this.podcast = podcast;
    }

    @Override
    public long getIdentifier() {
        return podcast.getId();
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_podcast;
    }

    @Override
    public int getType() {
        return R.id.adapter_type_item;
    }

    /**
     * Reads the preference anew on each call, passing IMAGES as the argument; artwork shows only
     * when the result is IMAGES.
     */
    private boolean isShowImages() {
        AppPreferences appPrefs = GalviNiaApplication.getAppPreferences();
        return (appPrefs.getPodcastListViewType(AppPreferences.PODCAST_VIEW_TYPE.IMAGES) == AppPreferences.PODCAST_VIEW_TYPE.IMAGES);
    }

    @Override
    public void bindView(ViewHolder holder, List<Object> payloads) {
        super.bindView(holder, payloads);

        Context context = holder.itemView.getContext();

        holder.podcastArtworkContainer.setVisibility((isShowImages()) ? View.VISIBLE : View.GONE);
        if (isShowImages()) {
            Glide
                    .with(context)
                    .load(podcast.getImageLarge())
                    .error(R.drawable.placeholder)
                    .dontAnimate()
                    .centerCrop()
                    .into(holder.podcastArtwork);
        } else {
            // Clearing cancels any pending Glide load into the recycled ImageView, so artwork
            // meant for an earlier row cannot appear later while images are hidden.
            Glide.with(context).clear(holder.podcastArtwork);
        }

        MediaItem current = GalviNiaApplication.getPlaylistManager().getCurrentItem();
        PlaybackState playbackState = GalviNiaApplication.getPlaylistManager().getCurrentPlaybackState();

        // The row is current only when its id equals the id of the playlist manager's current
        // item; with no current item every row shows the idle play state.
        boolean isCurrentItem = (current != null && podcast.getId() == current.getId());
        boolean isPlaying = isCurrentItem && (playbackState == PlaybackState.PLAYING);
        boolean isLoading = isCurrentItem && (playbackState == PlaybackState.PREPARING);

        // While preparing, the spinner replaces the play/pause image and the button is disabled;
        // otherwise the image shows pause when playing and play in every other state.
        holder.mPodcastPlayerLoading.setVisibility((isLoading) ? View.VISIBLE: View.GONE);
        holder.mPodcastPlayerPlayPauseImage.setVisibility((!isLoading) ? View.VISIBLE: View.GONE);
        holder.mPodcastPlayerPlayPauseImage.setImageResource((isPlaying) ? R.drawable.ic_pause : R.drawable.ic_play);
        holder.mPodcastPlayerPlayPause.setContentDescription((isPlaying) ? context.getString(R.string.label_pause_podcast, podcast.getTitle()) : context.getString(R.string.label_play_podcast, podcast.getTitle()));
        holder.mPodcastPlayerPlayPause.setEnabled(!isLoading);

        MediaProgress mediaProgress = GalviNiaApplication.getPlaylistManager().getCurrentProgress();
        // Live progress is used only for the current item with a known duration; for example,
        // position 30000 of duration 120000 gives 25 percent.
        if ((mediaProgress != null) && isCurrentItem && mediaProgress.getDuration() > 0) {
            holder.mPodcastPlayerProgress.setProgress(100f * mediaProgress.getPosition() / mediaProgress.getDuration());
        } else {
            // Otherwise the stored played duration is used. For example, 900 of 3600 gives 25; an
            // unknown duration (0) gives 0.
            holder.mPodcastPlayerProgress.setProgress(podcast.getDuration() > 0 ? 100f * podcast.getPlayedDuration() / podcast.getDuration() : 0);
        }

        holder.podcastDescriptionText.setText(PodcastUtils.getPodcastSubtitle(context, podcast));
        holder.setStarred(podcast.isStarred());
        holder.setDownloaded(podcast.getDownloaded());

        // isReady is checked first and short-circuits, so isDownloadingMedia is only asked once
        // the download manager is ready.
        if (DownloadManager.isReady() && DownloadManager.isDownloadingMedia(podcast)) {
            // The download progress is scaled by 100 and truncated toward zero, so a value of
            // 0.429 becomes 42.
            int downloadProgress = (int) (podcast.getDownloadProgress() * 100);
            holder.podcastTitleText.setText(context.getString(R.string.download_manager_status_progress, downloadProgress, Utils.fromHtml(podcast.getTitle())));
            // A TextView only runs a marquee while selected, so the title can scroll only in the
            // plain-title case, depending on its ellipsize setting in the layout.
            holder.podcastTitleText.setSelected(false);
        } else {
            holder.podcastTitleText.setText(Utils.fromHtml(podcast.getTitle()));
            holder.podcastTitleText.setSelected(true);
        }

        holder.podcastMoreOptions.setContentDescription(context.getString(R.string.label_podcast_options, podcast.getTitle()));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView mPodcastPlayerPlayPauseImage;
        CircularProgressBar mPodcastPlayerProgress;
        FrameLayout mPodcastPlayerPlayPause;
        ProgressBar mPodcastPlayerLoading;

        ImageView podcastDownloaded;
        ImageView podcastStarred;
        ImageButton podcastMoreOptions;
        TextView podcastTitleText;
        TextView podcastDescriptionText;
        FrameLayout podcastArtworkContainer;
        ImageView podcastArtwork;

        public ViewHolder(View itemView) {
            super(itemView);

            mPodcastPlayerPlayPauseImage = itemView.findViewById(R.id.podcast_player_play_pause_image);
            mPodcastPlayerProgress = itemView.findViewById(R.id.podcast_player_progress);
            mPodcastPlayerPlayPause = itemView.findViewById(R.id.podcast_player_play_pause);
            mPodcastPlayerLoading = itemView.findViewById(R.id.podcast_player_loading);

            podcastDownloaded = itemView.findViewById(R.id.podcast_downloaded);
            podcastStarred = itemView.findViewById(R.id.podcast_starred);
            podcastMoreOptions = itemView.findViewById(R.id.podcast_more_options);
            podcastTitleText = itemView.findViewById(R.id.podcast_title);
            podcastDescriptionText = itemView.findViewById(R.id.podcast_description);
            podcastArtworkContainer = itemView.findViewById(R.id.podcast_artwork_container);
            podcastArtwork = itemView.findViewById(R.id.podcast_artwork);
        }

        /**
         * Starred and downloaded markers are hidden with GONE rather than INVISIBLE, so they take
         * no space when off.
         */
        public void setStarred(boolean starred) {
            podcastStarred.setVisibility((starred) ? View.VISIBLE: View.GONE);
        }

        public void setDownloaded(boolean downloaded) {
            podcastDownloaded.setVisibility((downloaded) ? View.VISIBLE: View.GONE);
        }
    }

}
