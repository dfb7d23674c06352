/*
 * Shows the videos already carried in a parcelled VideoPlaylistDTO, with no network request.
 * onCreate reads the playlist from the arguments set by newInstance. onCreateView fills a
 * FastAdapter with one VideoItem per video and toggles the empty view, and onResume puts the
 * playlist title on the activity.
 */
package com.galvinia.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvinia.app.R;
import com.galvinia.app.http.dtos.VideoDTO;
import com.galvinia.app.http.dtos.VideoPlaylistDTO;
import com.galvinia.app.ui.adapter.viewholder.VideoItem;
import com.galvinia.app.utils.AnalyticsHelper;
import com.galvinia.app.utils.AppIntents;
import com.galvinia.app.utils.Utils;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.adapters.ItemAdapter;

/**
 * The videos of one playlist, as the playlist response carries them.
 */
public class VideoPlaylistFragment extends Fragment {

    private static final String SCREEN_NAME = "VideoCast - Playlist";
    private static final String KEY_PLAYLIST = "playlist";

    private VideoPlaylistDTO mPlaylist;

    public static Fragment newInstance(VideoPlaylistDTO playlist) {
        VideoPlaylistFragment fragment = new VideoPlaylistFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PLAYLIST, playlist);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance must be used, since the playlist is read here from its arguments.
        mPlaylist = getArguments().getParcelable(KEY_PLAYLIST);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        // The shared layout's spinner is hidden at once, as nothing loads.
        view.findViewById(R.id.progress_bar).setVisibility(View.GONE);

        ItemAdapter<VideoItem> itemAdapter = new ItemAdapter<>();
        FastAdapter<VideoItem> adapter = FastAdapter.with(itemAdapter);
        adapter.withOnClickListener((v, a, item, position) -> {
            // Every row is a video, so each tap opens its details and is reported as handled.
            startActivity(AppIntents.newVideoDetailsIntent(getContext(), item.video));
            return true;
        });
        // A null video list is treated like an empty one and ends with the empty view shown.
        if (mPlaylist.getVideocasts() != null) {
            for (VideoDTO video : mPlaylist.getVideocasts()) {
                itemAdapter.add(new VideoItem(video));
            }
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
        view.findViewById(R.id.empty_view).setVisibility(itemAdapter.getAdapterItemCount() == 0 ? View.VISIBLE : View.GONE);

        // Sent each time the view is created, not once per fragment.
        AnalyticsHelper.sendScreenView(getActivity(), SCREEN_NAME);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so the playlist title returns after another screen has changed the
        // activity title.
        Utils.setActivityTitle(getActivity(), mPlaylist.getTitle());
    }
}
