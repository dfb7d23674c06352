/*
 * Runs playback as a service on top of the app's single shared playlist manager, with a cast
 * player and a local audio player. onCreate adds both players to the manager and registers a
 * receiver for noisy-audio broadcasts. onDestroy unregisters that receiver, runs the base
 * teardown, then releases and clears the players. The playlist handler is built here with the
 * image, notification, session, controls and audio-focus providers. Cast connection changes, cast
 * media-info changes and finished image loads all reach the handler, which switches players or
 * refreshes its media controls. handleRemoteAction adds custom seek actions before deferring to
 * the base class.
 */
package br.com.solnevel.playcast.service;

import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;

import br.com.solnevel.playcast.MediaItem;
import br.com.solnevel.playcast.Playcast;
import br.com.solnevel.playcast.handler.PlaycastPlaylistHandler;
import br.com.solnevel.playcast.helper.AudioApi;
import br.com.solnevel.playcast.helper.MediaSessionProvider;
import br.com.solnevel.playcast.helper.PlaylistNotificationProvider;
import br.com.solnevel.playcast.helper.cast.CastMediaPlayer;
import br.com.solnevel.playcast.manager.PlaylistManager;

import com.devbrackets.android.playlistcore.api.MediaPlayerApi;
import com.devbrackets.android.playlistcore.components.audiofocus.DefaultAudioFocusProvider;
import com.devbrackets.android.playlistcore.components.mediacontrols.DefaultMediaControlsProvider;
import com.devbrackets.android.playlistcore.components.playlisthandler.PlaylistHandler;
import com.devbrackets.android.playlistcore.data.MediaProgress;
import com.devbrackets.android.playlistcore.data.PlaybackState;
import com.devbrackets.android.playlistcore.service.BasePlaylistService;

public class MediaService extends BasePlaylistService implements CastMediaPlayer.OnConnectionChangeListener, CastMediaPlayer.OnMediaInfoChangeListener, MusicIntentReceiver.OnMusicIntentListener {

    private MusicIntentReceiver mMusicIntentReceiver;

    @Override
    public void onCreate() {
        super.onCreate();

        // This service is passed as both the connection listener and the media-info listener of
        // the cast player.
        getPlaylistManager().getMediaPlayers().add(new CastMediaPlayer(getApplicationContext(), this, this));
        getPlaylistManager().getMediaPlayers().add(new AudioApi(getApplicationContext()));

        mMusicIntentReceiver = new MusicIntentReceiver(this);

        // The system sends this broadcast when audio output is about to move to the built-in
        // speaker, for example when headphones are unplugged.
        registerReceiver(mMusicIntentReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    }

    @Override
    public void onDestroy() {
        // Nulling the field keeps the receiver from being unregistered twice.
        if (mMusicIntentReceiver != null) {
            unregisterReceiver(mMusicIntentReceiver);
            mMusicIntentReceiver = null;
        }

        super.onDestroy();

        // The player list lives in the shared manager, which outlives this service. Releasing and
        // clearing it here stops the next onCreate from adding a second pair of players.
        for (MediaPlayerApi<MediaItem> mediaPlayer : getPlaylistManager().getMediaPlayers()) {
            mediaPlayer.release();
        }

        getPlaylistManager().getMediaPlayers().clear();
    }

    @Override
    protected PlaylistManager getPlaylistManager() {
        return Playcast.INSTANCE.getPlaylistManager();
    }

    @Override
    public PlaylistHandler<MediaItem> newPlaylistHandler() {
        // The callback reaches the handler through getPlaylistHandler, so image loads that finish
        // later refresh whatever handler is current.
        MediaImageProvider imageProvider = new MediaImageProvider(getApplicationContext(), new MediaImageProvider.OnImageUpdatedListener() {
            @Override
            public void onImageUpdated() {
                getPlaylistHandler().updateMediaControls();
            }
        });

        return new PlaycastPlaylistHandler(getApplicationContext(), getClass(),
                getPlaylistManager(), imageProvider,
                new PlaylistNotificationProvider(getApplicationContext()),
                new MediaSessionProvider(getApplicationContext(), getClass()),
                new DefaultMediaControlsProvider(getApplicationContext()),
                new DefaultAudioFocusProvider<>(getApplicationContext()), null);
    }

    @Override
    public void onCastMediaPlayerConnectionChange(CastMediaPlayer castMediaPlayer, MediaPlayerApi.RemoteConnectionState connectionState) {
        getPlaylistHandler().onRemoteMediaPlayerConnectionChange(castMediaPlayer, connectionState);
    }

    @Override
    public void onMediaInfoChange(CastMediaPlayer castMediaPlayer) {
        getPlaylistHandler().updateMediaControls();
    }

    /**
     * handleRemoteAction matches these action strings. SEEK_POSITION_EXTRA carries the target
     * position for ACTION_SEEK.
     */
    @SuppressWarnings("WeakerAccess")
    protected static final String ACTION_SEEK = "br.com.solnevel.playcast.seek";
    protected static final String ACTION_SEEK_FORWARD_15 = "br.com.solnevel.playcast.seek_forward_15";
    protected static final String ACTION_SEEK_BACKWARD_15 = "br.com.solnevel.playcast.seek_backward_15";
    protected static final String ACTION_SEEK_FORWARD_30 = "br.com.solnevel.playcast.seek_forward_30";

    protected static final String SEEK_POSITION_EXTRA = "br.com.solnevel.playcast.seek_position";

    /**
     * Each of the four seek actions is consumed and returns true, even when there is no progress
     * to seek from. Any other action, and any null or empty one, goes to the base class.
     */
    @Override
    protected boolean handleRemoteAction(String action, Bundle extras) {
        if (action != null && !action.isEmpty()) {
            MediaProgress progress = getPlaylistManager().getCurrentProgress();
            switch (action) {
                case ACTION_SEEK:
                    // If the extra is missing, the seek goes to position 0.
                    getPlaylistHandler().seek(extras.getInt(SEEK_POSITION_EXTRA, 0));
                    return true;
                case ACTION_SEEK_FORWARD_15:
                    if (progress != null) {
                        // The relative seeks add to the current position. For example, 40000 +
                        // 15000 seeks to 55000, and 40000 - 15000 seeks to 25000.
                        int seekAmount = (int) (progress.getPosition() + 15000);
                        getPlaylistHandler().seek(seekAmount);
                    }
                    return true;
                case ACTION_SEEK_BACKWARD_15:
                    if (progress != null) {
                        int seekAmount = (int) (progress.getPosition() - 15000);
                        getPlaylistHandler().seek(seekAmount);
                    }
                    return true;
                case ACTION_SEEK_FORWARD_30:
                    if (progress != null) {
                        int seekAmount = (int) (progress.getPosition() + 30000);
                        getPlaylistHandler().seek(seekAmount);
                    }
                    return true;
            }
        }

        return super.handleRemoteAction(action, extras);
    }

    @Override
    public void onAudioBecomingNoisyEvent() {
        // invokePausePlay toggles playback, so this check keeps the noisy event from restarting
        // paused playback.
        if (getPlaylistManager().getCurrentPlaybackState() == PlaybackState.PLAYING) {
            Log.d("MediaService", "onAudioBecomingNoisyEvent: ");
            getPlaylistManager().invokePausePlay();
        }
    }
}
