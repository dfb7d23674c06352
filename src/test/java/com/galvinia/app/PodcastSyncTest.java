/*
 * Checks how PodcastHandler fills the requery store: importing the bundled list on a first start,
 * paged refreshes against the content stub server, refreshing playlists, keeping the stored
 * episodes when the server fails or no network is active, and reading dates with no zone. Each
 * test starts from the fresh host that AppTestCase sets up. Results are read back through
 * DataManager queries, so they show what is stored, not an entity the test already holds.
 */
package com.galvinia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.galvinia.app.persistence.DataManager;
import com.galvinia.app.persistence.models.PlaylistEntity;
import com.galvinia.app.persistence.models.Podcast;
import com.galvinia.app.utils.GsonUTCDateAdapter;
import com.google.gson.JsonPrimitive;

import java.util.Date;

import org.junit.Test;

public class PodcastSyncTest extends AppTestCase {

    @Test
    public void firstStartImportsTheBundledList() {
        // Only the bundled import runs here, with no refresh, so the three episodes and the stored
        // sync version come from that list alone.
        PodcastHandler.syncLocalPodcasts();

        assertEquals(3, podcastCount());
        Podcast podcast = podcast(1003);
        assertEquals("Bota uma cachaça aí", podcast.getPodcastTitle());
        assertEquals(4965000L, podcast.getDuration());
        // "2019-10-26T11:01:00-03:00"
        assertEquals(1572098460000L, podcast.getPublishedAt().getTime());
        assertEquals(15, GalviNiaApplication.getAppPreferences().getPodcastSyncVersion());
    }

    @Test
    public void refreshWalksEveryPageAndFetchesOnlyWhatChangedSinceTheLastOne() {
        // refreshPodcasts idles the main looper until the refresh's callback has run, for at most
        // ten seconds, so the store is final when the asserts read it.
        refreshPodcasts();

        // 12 episodes on two pages; the one without audio is left out
        assertEquals(11, podcastCount());
        assertNull(podcast(1012));
        assertTrue(podcast(1001).getAudioHigh().startsWith("http://127.0.0.1:"));
        // The second refresh below depends on this time being stored: it is what lets the server
        // leave out episodes that have not changed.
        assertNotNull(GalviNiaApplication.getAppPreferences().getPodcastLastUpdate(null));

        // Episode 1011 becomes the one changed episode. Episode 1005 is deleted only locally: if
        // the server sent every episode again, 1005 would reappear.
        TestGalviNiaApplication.CONTENT_SERVER.setPodcastTitle(1011, "Vulcões, parte 2");
        DataManager.getData().delete(podcast(1005)).blockingAwait();
        refreshPodcasts();

        assertEquals("Vulcões, parte 2", podcast(1011).getPodcastTitle());
        // unchanged since the last refresh, so not sent again
        assertNull(podcast(1005));
    }

    @Test
    public void refreshPlaylistsStoresThemWithTheirEpisodes() {
        // as at start: the episodes first, then the playlists
        refreshPodcasts();
        // refreshPlaylists takes no callback, so the test waits for the playlist last-update
        // preference to be set instead.
        PodcastHandler.refreshPlaylists();
        waitUntil(() -> GalviNiaApplication.getAppPreferences().getPlaylistLastUpdate(null) != null);

        // Playlist 2 links four episodes, which the refreshPodcasts call above must already have
        // stored.
        PlaylistEntity playlist = DataManager.getData().findByKey(PlaylistEntity.class, 2).blockingGet();
        assertEquals("Ciência em casa", playlist.getTitle());
        assertEquals(4, playlist.getPodcasts().size());
    }

    @Test
    public void aFailedRefreshKeepsTheStoredEpisodes() {
        PodcastHandler.syncLocalPodcasts();

        TestGalviNiaApplication.CONTENT_SERVER.setFailureStatus(500);
        try {
            refreshPodcasts();
        } finally {
            // The stub server is a static shared by every test in the sandbox. Resetting the
            // status in finally keeps later tests from getting 500 responses, even when the
            // refresh's wait fails.
            TestGalviNiaApplication.CONTENT_SERVER.setFailureStatus(0);
        }
        ConnectivityManager connectivity = (ConnectivityManager) GalviNiaApplication.getApp()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network covers the second failure path: a refresh with no
        // connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        refreshPodcasts();

        // Both failed refreshes leave the three bundled episodes untouched, and no last-update
        // time is stored.
        assertEquals(3, podcastCount());
        assertEquals("Bota uma cachaça aí", podcast(1003).getPodcastTitle());
        assertNull(GalviNiaApplication.getAppPreferences().getPodcastLastUpdate(null));
    }

    @Test
    public void datesWithoutAZoneAreUtc() {
        GsonUTCDateAdapter adapter = new GsonUTCDateAdapter();

        // The expected value is that wall-clock time taken as UTC. An empty string must yield null
        // rather than an exception.
        assertEquals(1463136721000L, adapter.deserialize(new JsonPrimitive("2016-05-13 10:52:01"), Date.class, null).getTime());
        assertNull(adapter.deserialize(new JsonPrimitive(""), Date.class, null));
    }

    /** As the screens read it: a query, which refreshes requery's cached copy. */
    private static Podcast podcast(long id) {
        // firstOrNull returns null once the row is gone, which is what the assertNull checks rely
        // on.
        return DataManager.getData().select(Podcast.class).where(Podcast.PODCAST_ID.eq(id)).get().firstOrNull();
    }

    private static int podcastCount() {
        return DataManager.getData().count(Podcast.class).get().value();
    }
}
