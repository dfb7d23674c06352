/*
 * Lists the player's queue of MediaItems and lets the user reorder or remove the items that come
 * after the one now playing. Each row binds the title, the album and the starred and downloaded
 * marks. getItemViewType marks the current item and everything before it as inactive, which hides
 * their reorder handle. A touch on a handle asks mDragStartListener to start a drag; the drag
 * helper then calls onItemMove or onItemDismiss, which change mItems and hand the list to
 * playlistManager. A click passes the row position, not the item, to the listener.
 */
package com.galvinia.app.ui.adapter;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.solnevel.playcast.MediaItem;
import br.com.solnevel.playcast.manager.PlaylistManager;

import com.devbrackets.android.playlistcore.data.MediaProgress;
import com.devbrackets.android.playlistcore.data.PlaybackState;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.galvinia.app.R;
import com.galvinia.app.ui.fragment.OnItemSelectedListener;
import com.galvinia.app.ui.widget.recyclerview.OnStartDragListener;
import com.galvinia.app.ui.widget.recyclerview.helper.ItemTouchHelperAdapter;
import com.galvinia.app.ui.widget.recyclerview.helper.ItemTouchHelperViewHolder;
import com.galvinia.app.utils.PodcastUtils;

import java.util.ArrayList;
import java.util.List;

public class PlayerQueueAdapter extends RecyclerView.Adapter<PlayerQueueAdapter.PlaylistViewHolder> implements ItemTouchHelperAdapter {

    @SuppressWarnings("unused")
    private static final String TAG = PlayerQueueAdapter.class.getSimpleName();

    /**
     * View type 0 matches what the base getItemViewType returns, so rows that are not inactive
     * compare equal to VIEW_TYPE_DEFAULT.
     */
    private static final int VIEW_TYPE_DEFAULT = 0;
    private static final int VIEW_TYPE_INACTIVE = 1;

    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    private final List<MediaItem> mItems;
    private final PlaylistManager playlistManager;

    private final OnStartDragListener mDragStartListener;
    /**
     * Receives the adapter position of a clicked row; it starts as a no-op so that clicks need no
     * null check.
     */
    private OnItemSelectedListener<Integer> mListener;

    public PlayerQueueAdapter(PlaylistManager playlistManager, OnStartDragListener mDragStartListener) {
        this.playlistManager = playlistManager;
        this.mDragStartListener = mDragStartListener;
        mItems = new ArrayList<>();
        mListener = position -> {
            // Do nothing
        };
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<Integer> listener) {
        mListener = listener;
    }

    public void setItems(List<MediaItem> items) {
        mItems.clear();
        mItems.addAll(items);

        notifyDataSetChanged();
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlaylistViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_player_queue, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // Set items that won't be moved to VIEW_TYPE_INACTIVE
        if (position < playlistManager.getCurrentPosition() + 1) {
            // For example, with current position 2, rows 0, 1 and 2 are inactive and rows 3
            // onwards show a handle.
            return VIEW_TYPE_INACTIVE;
        }

        // Otherwise default
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return mItems.get(position).getId();
    }

    @Override
    public void onBindViewHolder(PlaylistViewHolder holder, int position) {
        // Guards against a position outside mItems, which would make get throw.
        if (position < 0 || position >= getItemCount()) {
            return;
        }

        MediaItem item = mItems.get(position);
        MediaItem current = playlistManager.getCurrentItem();
        PlaybackState playbackState = playlistManager.getCurrentPlaybackState();
        boolean isMediaItemPlaying = current != null && item.getId() == current.getId() &&
                playbackState == PlaybackState.PLAYING;

        MediaProgress progress = playlistManager.getCurrentProgress();
        if (progress != null && isMediaItemPlaying) {
            progress.getDuration();
        }

        holder.podcastTitleText.setText(item.getTitle());
        holder.podcastDescriptionText.setText(item.getAlbum());
        // Looks up the podcast for this media item through PodcastUtils in order to read its
        // starred flag.
        holder.setStarred(PodcastUtils.getPodcastForMedia(item).isStarred());
        holder.setDownloaded(item.getDownloaded());

        holder.reorderHandle.setVisibility(getItemViewType(position) == VIEW_TYPE_DEFAULT ? View.VISIBLE : View.GONE);
        // Only ACTION_DOWN starts the drag, and returning false leaves the touch event to the
        // other handlers.
        holder.reorderHandle.setOnTouchListener((v, event) -> {
            if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                mDragStartListener.onStartDrag(holder);
            }
            return false;
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Scans the list in order and returns the first index whose media id matches, or -1 when no
     * item has that id.
     */
    public int getPositionForId(int id) {
        for (int i = 0; i < mItems.size(); i++) {
            if (id == mItems.get(i).getId()) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // The item is removed first and then inserted. When it moves down, the insert index is
        // reduced by one because the removal shifted the later items. For example, in [A,B,C,D],
        // moving from 1 to 3 removes B to give [A,C,D] and then inserts at 2, giving [A,C,B,D].
        MediaItem item = mItems.remove(fromPosition);
        mItems.add(toPosition > fromPosition ? toPosition - 1 : toPosition, item);
        // After each move the playlist manager is given the updated list.
        playlistManager.setParameters(mItems);
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes the dismissed row and passes the shortened list to the playlist manager, the
        // same way as a move.
        mItems.remove(position);
        playlistManager.setParameters(mItems);
    }

    public class PlaylistViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        ImageView podcastDownloaded;
        ImageView podcastStarred;
        ImageView reorderHandle;
        TextView podcastTitleText;
        TextView podcastDescriptionText;

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            podcastDownloaded = itemView.findViewById(R.id.podcast_downloaded);
            podcastStarred = itemView.findViewById(R.id.podcast_starred);
            reorderHandle = itemView.findViewById(R.id.reorder_handle);
            podcastTitleText = itemView.findViewById(R.id.podcast_title_text);
            podcastDescriptionText = itemView.findViewById(R.id.podcast_description_text);

            // A TextView runs marquee scrolling only while it is selected.
            podcastTitleText.setSelected(true);
            itemView.setOnClickListener(v -> {
                if (isValidPosition(getAdapterPosition())) {
                    mListener.onItemSelected(getAdapterPosition());
                }
            });
        }

        public void setStarred(boolean starred) {
            podcastStarred.setVisibility(starred ? View.VISIBLE : View.GONE);
        }

        public void setDownloaded(boolean downloaded) {
            podcastDownloaded.setVisibility(downloaded ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onItemSelected() {
            // Highlights the row while the drag helper holds it; onItemClear resets the background
            // to color 0, which is fully transparent.
            itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.colorControlHighlight));
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);
        }

        /**
         * NO_POSITION arrives while the row is being removed or a layout is pending, and such
         * clicks are dropped.
         */
        private boolean isValidPosition(int position) {
            return position != RecyclerView.NO_POSITION;
        }
    }
}
