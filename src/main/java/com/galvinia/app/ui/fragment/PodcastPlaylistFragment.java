/*
 * Fragment showing the podcasts of a playlist passed in as a parcelable argument. Each new view
 * reloads the playlist from the data store, sorts its podcasts newest first and gives that list to
 * both the adapter and the play button, so playback order matches the screen. The options dialog
 * rebuilds the same sorted order to find the chosen podcast and mark those before or after it as
 * played. While resumed it listens to the shared playlist manager, so the player-queue menu item
 * is checked again when the playing item changes.
 */
package com.galvinia.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.solnevel.playcast.MediaItem;

import com.devbrackets.android.playlistcore.data.PlaybackState;
import com.devbrackets.android.playlistcore.listener.PlaylistListener;
import com.galvinia.app.GalviNiaApplication;
import com.galvinia.app.R;
import com.galvinia.app.persistence.DataManager;
import com.galvinia.app.persistence.models.PlaylistEntity;
import com.galvinia.app.persistence.models.Podcast;
import com.galvinia.app.ui.activity.PlayerQueueActivity;
import com.galvinia.app.ui.adapter.PodcastAdapter;
import com.galvinia.app.ui.widget.PodcastOptionsDialog;
import com.galvinia.app.utils.AnalyticsHelper;
import com.galvinia.app.utils.PodcastUtils;
import com.galvinia.app.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PodcastPlaylistFragment extends Fragment implements PodcastAdapter.OnPodcastAdapterEvent,
        PlaylistListener<MediaItem> {
    private static final String KEY_PLAYLIST = "PLAYLIST";

    /**
     * Name reported to analytics each time the view is created.
     */
    private static final String SCREEN_NAME = "Playlist - Interna";
    /** The order of the list on screen, newest published first. */
    private static final Comparator<Podcast> NEWEST_FIRST = (item1, item2) -> item2.getPublishedAt().compareTo(item1.getPublishedAt());

    RecyclerView mRecyclerView;
    Button mPlayButton;

    private PodcastAdapter mAdapter;

    private LinearLayoutManager mLayoutManager;

    private PlaylistEntity mPlaylist;

    public static PodcastPlaylistFragment newInstance(PlaylistEntity playlist) {

        PodcastPlaylistFragment fragment = new PodcastPlaylistFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_PLAYLIST, playlist);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for onCreateOptionsMenu to be called.
        setHasOptionsMenu(true);

        // Arguments must come from newInstance; without them this line throws a
        // NullPointerException.
        mPlaylist = getArguments().getParcelable(KEY_PLAYLIST);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getContext().getTheme().applyStyle(R.style.AppTheme_NerdCast, true);
        View view = inflater.inflate(R.layout.fragment_podcast_playlist, container, false);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mPlayButton = view.findViewById(R.id.play_button);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mRecyclerView.setClipChildren(false);
        mAdapter = new PodcastAdapter(GalviNiaApplication.getPlaylistManager(), this);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setShowImages(true);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(null);

        // Reload the playlist from the data store
        mPlaylist = DataManager.getData().refresh(mPlaylist).blockingGet();

        // Copies the refreshed podcasts so sorting leaves the playlist's own collection in its
        // order.
        List<Podcast> podcasts = new ArrayList<Podcast>(mPlaylist.getPodcasts());

        Collections.sort(podcasts, NEWEST_FIRST);

        mPlayButton.setOnClickListener((View v) -> {
            // Uses the sorted list captured here, so later playlist changes do not reach the
            // button until the view is recreated.
            PodcastUtils.startPlaylist(getActivity(), mPlaylist.getId(), podcasts);
        });

        mAdapter.setItems(podcasts);

        AnalyticsHelper.sendScreenView(getActivity(), SCREEN_NAME);
    }

    @Override
    public void onPause() {
        super.onPause();

        mAdapter.onPause();

        // Paired with the registration in onResume so the manager stops calling back into a paused
        // fragment.
        GalviNiaApplication.getPlaylistManager().unRegisterPlaylistListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Title and description are set again on every resume.
        Utils.setActivityTitleAndSubtitle(
                getActivity(),
                mPlaylist.getTitle(),
                PodcastUtils.getPlaylistDescription(getContext(), mPlaylist)
        );
        mAdapter.onResume();

        GalviNiaApplication.getPlaylistManager().registerPlaylistListener(this);
    }

    @Override
    public void onItemSelected(Podcast podcast) {
        // The details screen replaces this fragment in fragment_content and is added to the back
        // stack, so Back returns here.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_content, PodcastDetailsFragment.newInstance(podcast))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onShowMoreOptions(Podcast podcast) {
        // Indices here follow the date-sorted list on screen, newest first.
        ArrayList<Podcast> podcasts = new ArrayList<>(mPlaylist.getPodcasts());
        // Sorting again with the same comparator gives the on-screen order, so the indices match
        // what the user sees.
        Collections.sort(podcasts, NEWEST_FIRST);
        int podcastIndex = -1;
        // Matches by ID; if the ID appears more than once the last match wins, and if it is absent
        // no dialog is shown.
        for (int i = 0; i < podcasts.size(); i++) {
            if (podcasts.get(i).getId() == podcast.getId()) {
                podcastIndex = i;
            }
        }
        if (podcastIndex != -1) {
            // Copied into a variable that is never reassigned, since the anonymous class may only
            // capture effectively final locals.
            int _podcastIndex = podcastIndex;
            PodcastOptionsDialog.OnEventCallback callback = new PodcastOptionsDialog.OnEventCallback() {
                @Override
                public void setAbovePodcastsAsPlayed() {
                    // Marks every podcast above the chosen one; for index 2 that is the first two.
                    // The subList is a view of the sorted copy, but its elements are the
                    // playlist's own Podcast objects.
                    List<Podcast> podcastsToMark = podcasts.subList(0, _podcastIndex);
                    for (Podcast podcastToMark: podcastsToMark) {

                        // Marks the podcast as played so it is saved to the DB
                        podcastToMark.setPlayedDuration(podcastToMark.getDuration());
                        podcastToMark.setPlayed(true);
                    }
                    DataManager.getData().update(podcastsToMark).subscribe();
                }

                @Override
                public void setBelowPodcastsAsPlayed() {
                    // For index 2 of 5 this covers indices 3 and 4.
                    List<Podcast> podcastsToMark = podcasts.subList(_podcastIndex + 1, podcasts.size());
                    for (Podcast podcastToMark: podcastsToMark) {

                        // Marks the podcast as played so it is saved to the DB
                        podcastToMark.setPlayedDuration(podcastToMark.getDuration());
                        podcastToMark.setPlayed(true);
                    }
                    DataManager.getData().update(podcastsToMark).subscribe();
                }
            };
            // Mark-above is offered only when a podcast comes before this one, and mark-below only
            // when one comes after it.
            PodcastOptionsDialog optionsDialog = new PodcastOptionsDialog(
                    getActivity(),
                    podcast,
                    callback,
                    podcastIndex > 0,
                    podcastIndex < podcasts.size() - 1
            );
            optionsDialog.show();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_playlist, menu);
        // The queue action is shown only when the playlist manager holds items.
        menu.findItem(R.id.action_player_queue).setVisible(GalviNiaApplication.getPlaylistManager().getItemCount() != 0);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_player_queue){
            startActivity(new Intent(getContext(), PlayerQueueActivity.class));
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPlaylistItemChanged(MediaItem currentItem, boolean hasNext, boolean hasPrevious) {
        // Rebuilds the menu so the queue action's visibility follows the manager's current items.
        getActivity().invalidateOptionsMenu();
        return false;
    }

    @Override
    public boolean onPlaybackStateChanged(PlaybackState playbackState) {
        return false;
    }
}
