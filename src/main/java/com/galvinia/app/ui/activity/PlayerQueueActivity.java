/*
 * Shows the playback queue as one list split into section headers (earlier items, the current
 * item, and the items still to come), and lets the user drag, dismiss or pick items. The playlist
 * manager supplies the items and current position. A sectioned adapter wraps the plain queue
 * adapter and maps list positions to item indices. refreshSections rebuilds the headers whenever
 * the current item changes or an item is dismissed. Listeners are registered in onResume and
 * unregistered in onPause, and onResume replays the current state so the list catches up with
 * changes made while paused.
 */
package com.galvinia.app.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.solnevel.playcast.MediaItem;
import br.com.solnevel.playcast.manager.PlaylistManager;

import com.devbrackets.android.playlistcore.data.MediaProgress;
import com.devbrackets.android.playlistcore.data.PlaybackState;
import com.devbrackets.android.playlistcore.data.PlaylistItemChange;
import com.devbrackets.android.playlistcore.listener.PlaylistListener;
import com.devbrackets.android.playlistcore.listener.ProgressListener;
import com.galvinia.app.GalviNiaApplication;
import com.galvinia.app.R;
import com.galvinia.app.ui.adapter.PlayerQueueAdapter;
import com.galvinia.app.ui.adapter.SimpleSectionedRecyclerViewAdapter;
import com.galvinia.app.ui.fragment.OnItemSelectedListener;
import com.galvinia.app.ui.widget.recyclerview.OnStartDragListener;
import com.galvinia.app.ui.widget.recyclerview.helper.SimpleItemTouchHelperCallback;
import com.galvinia.app.utils.AnalyticsHelper;
import com.galvinia.app.utils.PlaylistExtensionKt;
import com.galvinia.app.utils.PodcastUtils;

import java.util.ArrayList;
import java.util.List;

public class PlayerQueueActivity extends AppCompatActivity
        implements PlaylistListener<MediaItem>,
        ProgressListener,
        OnItemSelectedListener<Integer>,
        OnStartDragListener {

    private static final String TAG = PlayerQueueActivity.class.getSimpleName();
    private static final String SCREEN_NAME = "Player - Queue";

    Toolbar mToolbar;
    RecyclerView mRecyclerView;

    private PlaylistManager playlistManager;
    private PlayerQueueAdapter mAdapter;
    private SimpleSectionedRecyclerViewAdapter mSectionedAdapter;
    private ItemTouchHelper mItemTouchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_queue);

        mToolbar = findViewById(R.id.toolbar);
        mRecyclerView = findViewById(R.id.recycler_view);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        playlistManager = GalviNiaApplication.getPlaylistManager();
        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new PlayerQueueAdapter(playlistManager, this);
        mAdapter.setOnItemSelectedListener(this);
        // Dismissing a row changes the item count, and the current index may shift, so the headers
        // are rebuilt right after the base adapter removes the item.
        mSectionedAdapter = new SimpleSectionedRecyclerViewAdapter(this, R.layout.item_player_queue_section, R.id.section_text, mAdapter) {
            @Override
            public void onItemDismiss(int position) {
                super.onItemDismiss(position);
                PlayerQueueActivity.this.refreshSections();
            }
        };

        // Sections must be set before the adapter is attached and scrolled, because
        // positionToSectionedPosition depends on them.
        refreshSections();

        mRecyclerView.setAdapter(mSectionedAdapter);
        mAdapter.setItems(playlistManager.getMediaItems());

        // The drag and swipe callback works on the sectioned adapter, so positions it reports
        // include header rows.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mSectionedAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        mSectionedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
            }
        });

        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
            }
        });

        // Converts the current item's index into a list position that counts headers, then steps
        // back one row so the row above the current item is also in view.
        layoutManager.scrollToPosition(mSectionedAdapter.positionToSectionedPosition(playlistManager.getCurrentPosition()) - 1);

        AnalyticsHelper.sendScreenView(this, SCREEN_NAME);
    }

    /**
     * Builds up to three headers from the current index and item count. Example: with current 2
     * and 5 items, headers go at 0, at 2, and at 3 (5 - 1 - 2 = 2 following, plural text). With
     * current 0 and 1 item, only the current header is added. With current -1, the first two are
     * skipped and remaining equals the item count, so one header at 0 covers everything.
     */
    private void refreshSections() {
        List<SimpleSectionedRecyclerViewAdapter.Section> sections = new ArrayList<>();
        int currentPosition = playlistManager.getCurrentPosition();

        // Items before the current one get a header only when at least one exists.
        if (currentPosition > 0) {
            sections.add(new SimpleSectionedRecyclerViewAdapter.Section(0, "Histórico"));
        }

        if (currentPosition != -1) {
            sections.add(new SimpleSectionedRecyclerViewAdapter.Section(currentPosition, "Reproduzindo agora"));
        }

        int remainingItems = playlistManager.getItemCount() - 1 - currentPosition;

        // The label picks singular or plural from the count, so exactly one remaining item reads
        // differently from two or more.
        if (remainingItems > 0) {
            String nextText = remainingItems > 1 ? "Seguintes: " + remainingItems + " episódios" : "Seguinte: " + remainingItems + " episódio";
            sections.add(new SimpleSectionedRecyclerViewAdapter.Section(currentPosition + 1, nextText));
        }

        // Section start indices are in raw item positions. The adapter inserts each header before
        // the item at that index.
        mSectionedAdapter.setSections(sections.toArray(new SimpleSectionedRecyclerViewAdapter.Section[sections.size()]));
    }

    @Override
    protected void onPause() {
        super.onPause();
        playlistManager.unRegisterPlaylistListener(this);
        playlistManager.unRegisterProgressListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The manager is fetched again on each resume, and listeners are attached here and
        // detached in onPause so callbacks reach only a visible activity.
        playlistManager = GalviNiaApplication.getPlaylistManager();
        playlistManager.registerPlaylistListener(this);
        playlistManager.registerProgressListener(this);
        updateCurrentPlaybackInformation();
    }

    /**
     * Pushes the manager's current item, state and progress through the same callbacks that live
     * events use, so the screen matches playback on resume.
     */
    private void updateCurrentPlaybackInformation() {
        PlaylistItemChange<MediaItem> currentItemChange = playlistManager.getCurrentItemChange();
        if (currentItemChange != null) {
            onPlaylistItemChanged(currentItemChange.getCurrentItem(), currentItemChange.getHasNext(), currentItemChange.getHasPrevious());
        }

        onPlaybackStateChanged(playlistManager.getCurrentPlaybackState());

        MediaProgress progress = playlistManager.getCurrentProgress();
        if (progress != null) {
            onProgressUpdated(progress);
        }
    }

    /**
     * Any change of the current item rebuilds both headers and rows from the manager's latest
     * list. Returning false leaves the event to other listeners.
     */
    @Override
    public boolean onPlaylistItemChanged(MediaItem currentItem, boolean hasNext, boolean hasPrevious) {
        refreshSections();
        mAdapter.setItems(playlistManager.getMediaItems());
        return false;
    }

    @Override
    public boolean onPlaybackStateChanged(PlaybackState playbackState) {
        switch (playbackState) {

        }
        return false;
    }

    @Override
    public boolean onProgressUpdated(MediaProgress mediaProgress) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onItemSelected(Integer sectionedPosition) {
        int newPosition = mSectionedAdapter.sectionedPositionToPosition(sectionedPosition);
        if (newPosition <= playlistManager.getCurrentPosition()) {
            return;
        }

        MediaItem item = playlistManager.getItem(newPosition);
        if (item != null) {
            // The picked item is removed from the queue and the remaining list is handed back to
            // the manager before playback starts with the item's podcast.
            List<MediaItem> items = GalviNiaApplication.getPlaylistManager().getMediaItems();
            items.remove(item);
            GalviNiaApplication.getPlaylistManager().setParameters(items);

            PlaylistExtensionKt.playPauseMedia(playlistManager, PodcastUtils.getPodcastForMedia(item), false);
        }
    }
}
