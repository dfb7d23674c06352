/*
 * Declares typed accessors for stored app settings, with Storebox supplying the implementation.
 * Each method is tied to a storage key by @KeyByString, so a getter and setter that share a key
 * read and write the same value. A getter that takes a parameter gets that argument back when
 * nothing is stored under its key. The podcast list view type also lets callers register for
 * changes to it.
 */
package com.galvinia.app.preferences;

import com.galvinia.app.R;

import java.util.Date;

import net.orange_box.storebox.annotations.method.DefaultValue;
import net.orange_box.storebox.annotations.method.KeyByString;
import net.orange_box.storebox.annotations.method.RegisterChangeListenerMethod;
import net.orange_box.storebox.annotations.method.UnregisterChangeListenerMethod;
import net.orange_box.storebox.listeners.OnPreferenceValueChangedListener;

public interface AppPreferences {

    /**
     * These string values are the stored keys themselves, so changing one leaves anything saved
     * under the old key unreachable through these methods.
     */
    String PREF_PLAYLIST_LAST_UPDATE = "pref_playlist_last_update";
    String PREF_PODCAST_LIST_VIEW_TYPE = "pref_podcast_list_view_type";
    String PREF_PODCAST_LAST_UPDATE = "pref_podcast_last_update";
    String PREF_PODCAST_PATH_UPDATED = "pref_podcast_path_updated_v2";
    String PREF_PUSH_REGISTERED = "pref_push_registered";
    String PREF_PODCAST_SYNC_VERSION = "pref_podcast_sync_version";
    String PREF_NEWS_NIGHT_MODE = "pref_news_night_mode";

    String PREF_INSERTION_SOUND = "pref_insertion_sound";
    String PREF_ALL_NOTIFICATION = "pref_all_notification";
    String PREF_NERDCAST_NOTIFICATION = "NerdcastNotification";
    String PREF_VIDEOS_NOTIFICATION = "VideosNotification";
    String PREF_NEWS_GAMES_NOTIFICATION = "NerdNewsNotificationsGames";
    String PREF_NEWS_SERIES_NOTIFICATION = "NerdNewsNotificationsSeries";
    String PREF_NEWS_ESPORTS_NOTIFICATION = "NerdNewsNotificationsESports";
    String PREF_NEWS_CINEMA_NOTIFICATION = "NerdNewsNotificationsCinema";
    String PREF_NEWS_HQLIVROS_NOTIFICATION = "NerdNewsNotificationsHQLivros";
    String PREF_NEWS_TECH_NOTIFICATION = "NerdNewsNotificationsTech";

    /**
     * Reads the same key that setInsertionSoundEnabled writes; a default is supplied both by the
     * boolean resource and by the caller's argument.
     */
    @DefaultValue(R.bool.insertion_sound_preference_default)
    @KeyByString(PREF_INSERTION_SOUND)
    boolean isInsertionSoundEnabled(boolean defaultValue);

    @DefaultValue(R.bool.default_all_notification)
    @KeyByString(PREF_ALL_NOTIFICATION)
    boolean isAllNotificationsEnabled(boolean defaultValue);

    @KeyByString(PREF_INSERTION_SOUND)
    void setInsertionSoundEnabled(boolean enabled);

    @KeyByString(PREF_PUSH_REGISTERED)
    void setPushRegistered(boolean registered);

    @KeyByString(PREF_PUSH_REGISTERED)
    boolean isPushRegistered();

    @KeyByString(PREF_PODCAST_PATH_UPDATED)
    void setPodcastPathUpdated(boolean updated);

    @KeyByString(PREF_PODCAST_PATH_UPDATED)
    boolean isPodcastPathUpdated();

    /**
     * Written and read as an int under its own key; getPodcastSyncVersion takes no fallback
     * argument.
     */
    @KeyByString(PREF_PODCAST_SYNC_VERSION)
    void setPodcastSyncVersion(int version);

    @KeyByString(PREF_PODCAST_SYNC_VERSION)
    int getPodcastSyncVersion();

    @KeyByString(PREF_PODCAST_LIST_VIEW_TYPE)
    void setPodcastListViewType(PODCAST_VIEW_TYPE viewType);

    /**
     * Returns the caller's defaultValue when no view type has been stored yet, for example on a
     * first run.
     */
    @KeyByString(PREF_PODCAST_LIST_VIEW_TYPE)
    PODCAST_VIEW_TYPE getPodcastListViewType(PODCAST_VIEW_TYPE defaultValue);

    /**
     * Registers a listener for changes under PREF_PODCAST_LIST_VIEW_TYPE only; the caller owns the
     * listener and pairs this with unregisterPodcastListViewTypeListener.
     */
    @KeyByString(PREF_PODCAST_LIST_VIEW_TYPE)
    @RegisterChangeListenerMethod
    void registerPodcastListViewTypeListener(OnPreferenceValueChangedListener<PODCAST_VIEW_TYPE> listener);

    @KeyByString(PREF_PODCAST_LIST_VIEW_TYPE)
    @UnregisterChangeListenerMethod
    void unregisterPodcastListViewTypeListener(OnPreferenceValueChangedListener<PODCAST_VIEW_TYPE> listener);

    @KeyByString(PREF_PODCAST_LAST_UPDATE)
    void setPodcastLastUpdate(Date calendar);

    /**
     * Podcast and playlist last-update dates use separate keys, so updating one leaves the other's
     * stored Date unchanged.
     */
    @KeyByString(PREF_PODCAST_LAST_UPDATE)
    Date getPodcastLastUpdate(Date defaultValue);

    @KeyByString(PREF_PLAYLIST_LAST_UPDATE)
    void setPlaylistLastUpdate(Date date);

    @KeyByString(PREF_PLAYLIST_LAST_UPDATE)
    Date getPlaylistLastUpdate(Date defaultValue);

    @KeyByString(PREF_NEWS_NIGHT_MODE)
    void setNewsNightMode(boolean nightModeEnabled);

    @KeyByString(PREF_NEWS_NIGHT_MODE)
    boolean isNewsNightMode();

    /**
     * The two layouts offered for the podcast list; the constant in use is stored under
     * PREF_PODCAST_LIST_VIEW_TYPE.
     */
    enum PODCAST_VIEW_TYPE {
        LIST,
        IMAGES
    }

}
