/*
 * Shows a list of podcasts in a RecyclerView, optionally with artwork and a banner ad row mixed in
 * every few rows, plus a trailing loading row marked by a null entry in mItems. When showImages is
 * on, adapter positions and mItems indexes differ, so getItem, getAdapterPosition and
 * getAdCountBefore translate between them and every notify call goes through that mapping. The
 * adapter also listens to the shared PlaylistManager. onResume registers it and replays the
 * current state, and onPause unregisters it. The callbacks redraw the row of the playing item so
 * its play button, loading spinner and progress ring stay in step with the player.
 */
package com.galvinia.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.solnevel.playcast.MediaItem;
import br.com.solnevel.playcast.manager.DownloadManager;
import br.com.solnevel.playcast.manager.PlaylistManager;

import com.bumptech.glide.Glide;
import com.devbrackets.android.playlistcore.data.MediaProgress;
import com.devbrackets.android.playlistcore.data.PlaybackState;
import com.devbrackets.android.playlistcore.data.PlaylistItemChange;
import com.devbrackets.android.playlistcore.listener.PlaylistListener;
import com.devbrackets.android.playlistcore.listener.ProgressListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.galvinia.app.R;
import com.galvinia.app.persistence.models.Podcast;
import com.galvinia.app.utils.PlaylistExtensionKt;
import com.galvinia.app.utils.PodcastUtils;
import com.galvinia.app.utils.Utils;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class PodcastAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PlaylistListener<MediaItem>, ProgressListener {

    private static final String TAG = PodcastAdapter.class.getSimpleName();

    /**
     * View types returned by getItemViewType; TYPE_FOOTER is the row for a null entry in mItems.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_AD = 2;
    private static final int TYPE_FOOTER = 3;
    /**
     * With images on, ad rows sit at adapter positions AD_START_INDEX + k * AD_OCCURENCE, that is
     * 1, 7, 13 and so on, which leaves AD_OCCURENCE - 1 podcasts between two ads.
     */
    public static final int AD_START_INDEX = 1;
    public static final int AD_OCCURENCE = 6;

    /**
     * Podcasts in display order; a trailing null, added by setLoading, stands for the footer row.
     */
    private final List<Podcast> mItems;
    private final OnPodcastAdapterEvent mListener;

    /**
     * Turns on both the artwork in each row and the ad rows; changing it shifts every position
     * after the first item.
     */
    private boolean showImages;

    /**
     * Last whole percent of playback progress that caused a row redraw; -1 makes the next progress
     * update redraw.
     */
    int lastProgressPercent = -1;
    private final PlaylistManager playlistManager;

    public PodcastAdapter(PlaylistManager playlistManager, OnPodcastAdapterEvent listener) {
        super();
        this.playlistManager = playlistManager;
        mItems = new ArrayList<>();
        mListener = listener;
    }

    /**
     * Replaces the contents with the given list's entries and redraws everything, so a footer null
     * has to be added again through setLoading.
     */
    public void setItems(List<Podcast> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Appends at the end and reports one insertion at the new item's adapter position.
     */
    public void add(Podcast item) {
        mItems.add(mItems.size(), item);
        notifyItemInserted(getAdapterPosition(mItems.size() - 1));
    }

    /**
     * Takes an mItems index; the change is reported at its adapter position.
     */
    public void remove(int position) {
        mItems.remove(position);
        // getAdapterPosition depends only on the index and showImages, so it is still correct
        // after the entry is gone.
        notifyItemRemoved(getAdapterPosition(position));
    }

    private Podcast getItem(int position) {
        // Maps an adapter position to an mItems index by dropping the ad rows before it. For
        // example, position 13 maps to 13 - 2 = 11.
        return mItems.get(position - getAdCountBefore(position));
    }

    /**
     * Ad rows before an adapter position: 0 without images, else one for each of the positions
     * 1, 7, 13… below it.
     */
    private int getAdCountBefore(int position) {
        // (position - 1 + 5) / 6 counts the ad positions 1, 7, 13… strictly below position:
        // position 7 gives 11 / 6 = 1, and position 8 gives 12 / 6 = 2.
        return showImages ? (position - AD_START_INDEX + AD_OCCURENCE - 1) / AD_OCCURENCE : 0;
    }

    /**
     * The adapter position of an mItems index: with images, the first item is followed by an ad
     * row and then one more after every AD_OCCURENCE - 1 items, so index 6 is at position 8.
     */
    private int getAdapterPosition(int index) {
        // Index 0 stays at position 0; for other indexes, (index - 1) / 5 adds the ads after the
        // first one, so index 1 is at 2, index 5 at 6 and index 6 at 8. Negative indexes, such as
        // -1 from an empty list, pass through unchanged.
        return showImages && index > 0 ? index + 1 + (index - 1) / (AD_OCCURENCE - 1) : index;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is never an ad, because Java's remainder of -1 by 6 is -1 rather than 5.
        if (showImages && (position - PodcastAdapter.AD_START_INDEX) % PodcastAdapter.AD_OCCURENCE == 0) {
            return TYPE_AD;
        } else if (getItem(position) != null) {
            return TYPE_ITEM;
        } else {
            return TYPE_FOOTER;
        }
    }

    /**
     * All rows are rebuilt because adding or removing ad rows shifts positions.
     */
    public void setShowImages(boolean isPremium) {
        this.showImages = isPremium;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_AD) {
            // Ad rows are built in code as a medium rectangle banner that loads immediately with a
            // custom targeting pair.
            PublisherAdView adView = new PublisherAdView(parent.getContext());
            adView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
            adView.setAdUnitId(parent.getContext().getString(R.string.banner_ad_unit_id));
            final float scale = parent.getContext().getResources().getDisplayMetrics().density;
            // Converts the ad height from dp to pixels with rounding: 250 dp at density 2.0 gives
            // 500.5, which truncates to 500.
            int pixels = (int) (adView.getAdSize().getHeight() * scale + 0.5f);
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, pixels);
            int margins = parent.getContext().getResources().getDimensionPixelSize(R.dimen.banner_margin);
            lp.setMargins(0, margins, 0, margins);
            adView.setLayoutParams(lp);
            adView.loadAd(new PublisherAdRequest.Builder()
                    .addCustomTargeting("siteare", "nerdcast")
                    .build());
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the ad
            // view; the footer below uses the same pattern.
            return new RecyclerView.ViewHolder(adView) {
            };
        } else if (viewType == TYPE_FOOTER) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_more_progress, parent, false)) {
            };
        }

        // Any other view type gets a podcast row.
        return new PodcastViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_podcast, parent, false));
    }

    @Override
    public long getItemId(int position) {
        // The footer row's null entry has no id, so it falls back to the default id.
        if (getItem(position) != null)
            return getItem(position).getId();
        else
            return super.getItemId(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final Context context = holder.itemView.getContext();

        // Ad and footer rows need no binding; only podcast rows are filled in.
        if (holder instanceof PodcastViewHolder) {
            PodcastViewHolder viewHolder = (PodcastViewHolder) holder;
            Podcast podcast = getItem(position);

            // Artwork loads only when images are on. Otherwise any Glide image is cleared, so a
            // recycled row does not keep an old picture.
            viewHolder.podcastArtworkContainer.setVisibility(showImages ? View.VISIBLE : View.GONE);
            if (showImages) {
                Glide.with(context)
                        .load(podcast.getImageLarge())
                        .error(R.drawable.placeholder)
                        .centerCrop()
                        .into(viewHolder.podcastArtwork);
            } else
                Glide.with(context).clear(viewHolder.podcastArtwork);

            // Playback controls follow the player only when this row's id matches the current
            // media item. PREPARING shows the spinner and disables the button, and PLAYING shows
            // the pause icon and its description.
            final MediaItem currentMedia = playlistManager.getCurrentItem();
            boolean isCurrentPodcast = currentMedia != null && podcast.getId() == currentMedia.getId();
            final PlaybackState currentState = playlistManager.getCurrentPlaybackState();
            boolean isPlaying = isCurrentPodcast && currentState == PlaybackState.PLAYING;
            boolean isPreparing = isCurrentPodcast && currentState == PlaybackState.PREPARING;
            viewHolder.mPodcastPlayerLoading.setVisibility(isPreparing ? View.VISIBLE : View.GONE);
            viewHolder.mPodcastPlayerPlayPauseImage.setVisibility(isPreparing ? View.GONE : View.VISIBLE);
            viewHolder.mPodcastPlayerPlayPauseImage.setImageResource(isPlaying ? R.drawable.ic_pause : R.drawable.ic_play);
            viewHolder.mPodcastPlayerPlayPause.setContentDescription(context.getString(isPlaying ? R.string.label_pause_podcast : R.string.label_play_podcast, podcast.getTitle()));
            viewHolder.mPodcastPlayerPlayPause.setEnabled(!isPreparing);

            MediaProgress currentProgress = playlistManager.getCurrentProgress();
            // For the current item with a known duration, live progress is used: position 30000 of
            // duration 120000 draws 25 percent. Otherwise the stored played duration is used, and
            // a zero duration draws 0 instead of dividing by zero.
            if (currentProgress != null && isCurrentPodcast && currentProgress.getDuration() > 0) {
                viewHolder.mPodcastPlayerProgress.setProgress(((float) currentProgress.getPosition() / (float) currentProgress.getDuration()) * 100.f);
            } else {
                viewHolder.mPodcastPlayerProgress.setProgress(podcast.getDuration() > 0 ? ((float) podcast.getPlayedDuration() / (float) podcast.getDuration()) * 100.f : 0);
            }

            viewHolder.podcastDescriptionText.setText(PodcastUtils.getPodcastSubtitle(context, podcast));
            viewHolder.setStarred(podcast.isStarred());
            viewHolder.setDownloaded(podcast.getDownloaded());

            // While the download manager reports this podcast as downloading, the title carries
            // the progress scaled by 100 and truncated, so 0.426 shows as 42.
            if (DownloadManager.isReady() && DownloadManager.isDownloadingMedia(podcast)) {
                int progress = (int) (podcast.getDownloadProgress() * 100);
                viewHolder.podcastTitleText.setText(context.getString(R.string.download_manager_status_progress, progress, Utils.fromHtml(podcast.getTitle())));
            } else {
                viewHolder.podcastTitleText.setText(Utils.fromHtml(podcast.getTitle()));
            }

            viewHolder.podcastMoreOptions.setContentDescription(context.getString(R.string.label_podcast_options, podcast.getTitle()));
        }
    }

    @Override
    public int getItemCount() {
        // The count ends at the last entry's position, so no ad row follows the last item. Two
        // items with images give item 0, ad 1 and item 2, a count of 3, while an empty list gives
        // -1 + 1 = 0.
        return getAdapterPosition(mItems.size() - 1) + 1;
    }

    /**
     * Adds or removes the null footer entry at the end of mItems. Calling it twice with the same
     * value changes nothing, and an empty list never gets a footer.
     */
    public void setLoading(boolean enabled) {
        if (mItems.isEmpty()) {
            return;
        }

        Podcast lastItem = mItems.get(mItems.size() - 1);
        if (enabled && lastItem != null) {
            mItems.add(mItems.size(), null);
            notifyItemInserted(getAdapterPosition(mItems.size() - 1));
        } else if (!enabled && lastItem == null) {
            remove(mItems.size() - 1);
        }
    }

    /**
     * Returns the adapter position of the podcast with the id, skipping null entries, or -1 when
     * no podcast has it.
     */
    public int getPositionForId(long id) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i) != null && id == mItems.get(i).getId()) {
                return getAdapterPosition(i);
            }
        }

        return -1;
    }

    /**
     * Replays the player's current item, state and progress through the listener callbacks, so the
     * rows match a player that changed while the adapter was not registered.
     */
    private void updateCurrentPlaybackInformation() {
        PlaylistItemChange<MediaItem> itemChange = playlistManager.getCurrentItemChange();
        //Check for active media item
        if (itemChange != null) {
            onPlaylistItemChanged(itemChange.getCurrentItem(), itemChange.getHasNext(), itemChange.getHasPrevious());
        }

        //Get the current playback state
        onPlaybackStateChanged(playlistManager.getCurrentPlaybackState());

        //Get the current progress
        MediaProgress currentProgress = playlistManager.getCurrentProgress();
        if (currentProgress != null) {
            onProgressUpdated(currentProgress);
        }
    }

    @Override
    public boolean onPlaylistItemChanged(MediaItem currentItem, boolean hasNext, boolean hasPrevious) {
        // A new current item changes both the old and the new current rows, so the whole list is
        // redrawn.
        if (currentItem != null) {
            notifyDataSetChanged();
        }
        return false;
    }

    @Override
    public boolean onPlaybackStateChanged(PlaybackState playbackState) {

        // Resetting the last percent makes the next progress update redraw the row even if the
        // percent is unchanged.
        lastProgressPercent = -1;

        final MediaItem currentMediaItem = playlistManager.getCurrentItem();
        if (currentMediaItem != null) {
            notifyItemChanged(getPositionForId(currentMediaItem.getId()));
        }
        return false;
    }

    @Override
    public boolean onProgressUpdated(MediaProgress mediaProgress) {

        // Progress only matters for a current item, because that item's row is the one redrawn.
        if (playlistManager.getCurrentItem() == null)
            return false;

        // Rows are redrawn only when the whole percent changes, so ticks at 41.2 and 41.8 percent
        // cause one redraw. With a zero duration the float division gives NaN or infinity, which
        // the int cast turns into 0 or Integer.MAX_VALUE.
        int progressPercent = (int) (((float) mediaProgress.getPosition() / (float) mediaProgress.getDuration()) * 100.f);
        if (lastProgressPercent != progressPercent) {
            notifyItemChanged(getPositionForId(playlistManager.getCurrentItem().getId()));
            lastProgressPercent = progressPercent;
        }

        return false;
    }

    /**
     * onPause and onResume form a pair: callbacks arrive only between onResume and the following
     * onPause.
     */
    public void onPause() {
        playlistManager.unRegisterPlaylistListener(this);
        playlistManager.unRegisterProgressListener(this);
    }

    public void onResume() {
        playlistManager.registerPlaylistListener(this);
        playlistManager.registerProgressListener(this);

        updateCurrentPlaybackInformation();
    }

    /**
     * Callbacks for a row tap and for the more-options button; each receives the podcast of the
     * tapped row.
     */
    public interface OnPodcastAdapterEvent {
        void onItemSelected(Podcast item);

        void onShowMoreOptions(Podcast item);
    }

    /**
     * Holds the views of one podcast row and wires its three click targets. Positions are read at
     * click time and checked against NO_POSITION, which RecyclerView returns while a row is being
     * removed or not yet laid out.
     */
    public class PodcastViewHolder extends RecyclerView.ViewHolder {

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

        public PodcastViewHolder(View itemView) {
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

            mPodcastPlayerPlayPause.setOnClickListener(v -> {
                if (isValidPosition(getAdapterPosition())) {
                    // PodcastUtils turns the row's podcast into a media item, and the playlist
                    // manager then plays or pauses it.
                    PlaylistExtensionKt.playPauseMedia(playlistManager, PodcastUtils.getPodcastForMedia(getItem(getAdapterPosition())), false);
                }
            });

            podcastMoreOptions.setOnClickListener(v -> {
                if (isValidPosition(getAdapterPosition())) {
                    mListener.onShowMoreOptions(getItem(getAdapterPosition()));
                }
            });

            itemView.setOnClickListener(v -> {
                if (isValidPosition(getAdapterPosition())) {
                    mListener.onItemSelected(getItem(getAdapterPosition()));
                }
            });
        }

        public void setStarred(boolean isStarred) {
            podcastStarred.setVisibility(isStarred ? View.VISIBLE : View.GONE);
        }

        public void setDownloaded(boolean isDownloaded) {
            podcastDownloaded.setVisibility(isDownloaded ? View.VISIBLE : View.GONE);
        }

        private boolean isValidPosition(int position) {
            return position != RecyclerView.NO_POSITION;
        }

    }
}
