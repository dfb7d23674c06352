package com.galvinia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.galvinia.app.persistence.DataManager;
import com.galvinia.app.persistence.models.Podcast;
import com.galvinia.app.ui.activity.MainActivity;
import com.galvinia.app.ui.fragment.NerdCastFragment;
import com.galvinia.app.ui.fragment.NerdNewsFragment;
import com.galvinia.app.ui.fragment.NerdStoreFragment;
import com.galvinia.app.ui.fragment.PodcastDetailsFragment;
import com.galvinia.app.ui.fragment.SettingsFragment;
import com.galvinia.app.ui.fragment.VideoCastFragment;
import com.galvinia.app.utils.AppIntents;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AppStartTest extends AppTestCase {

    @Test
    public void startShowsDrawerToolbarAndTheNewsSection() {
        // launch comes from AppTestCase and returns the controller of a created, resumed
        // MainActivity.
        MainActivity activity = launch().get();
        // the storage permission check for the stored queue runs in Dexter's activity
        Intent permissions = shadowOf(activity).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), permissions.getComponent().getClassName());
        // Dexter's activity, once set up, finishes itself right away.
        assertTrue(Robolectric.buildActivity(DexterActivity.class, permissions).setup().get().isFinishing());

        assertNotNull(GalviNiaApplication.getPlaylistManager());
        assertNotNull(GalviNiaApplication.getDownloadManager());
        assertNotNull(GalviNiaApplication.getAppPreferences());
        assertFalse(FirebaseApp.getApps(activity).isEmpty());
        // the bundled podcast list was imported on the first start
        assertEquals(15, GalviNiaApplication.getAppPreferences().getPodcastSyncVersion());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("NerdNews", toolbar.getTitle().toString());
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Five drawer items; each title is compared as plain text.
        assertEquals(5, nav.getMenu().size());
        // the drawer titles' markup is rendered, not shown
        assertEquals("NerdCast", nav.getMenu().findItem(R.id.nav_action_nerdcast).getTitle().toString());
        assertTrue(content(activity) instanceof NerdNewsFragment);
        assertTrue(content(activity).isResumed());
    }

    @Test
    public void drawerSwitchesSectionsAndLeavesNoStaleScreenUnderThem() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);

        choose(activity, R.id.nav_action_nerdcast);
        assertTrue(content(activity) instanceof NerdCastFragment);
        choose(activity, R.id.nav_action_nerdstore);
        assertTrue(content(activity) instanceof NerdStoreFragment);
        choose(activity, R.id.nav_action_videocast);
        assertTrue(content(activity) instanceof VideoCastFragment);
        choose(activity, R.id.nav_action_settings);
        assertTrue(content(activity) instanceof SettingsFragment);
        // Choosing an item also closes the drawer.
        assertFalse(drawer.isDrawerOpen(nav(activity)));

        // an episode opened with the show_podcast_details action goes over the section; the drawer
        // then leaves it for the podcasts
        Podcast podcast = DataManager.getData().findByKey(Podcast.class, 1003L).blockingGet();
        // newIntent delivers the intent to the running activity, as a second start would.
        controller.newIntent(AppIntents.newPodcastDetailsIntent(activity, podcast));
        idle();
        assertTrue(content(activity) instanceof PodcastDetailsFragment);
        choose(activity, R.id.nav_action_nerdcast);
        assertTrue(content(activity) instanceof NerdCastFragment);
        // Switching sections leaves no back stack, so the details screen is gone and back finishes
        // the activity.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deepLinkOpensTheStoredPodcast() {
        // Stores the local podcasts before the activity starts, so the link's id 1003 can be
        // found.
        PodcastHandler.syncLocalPodcasts();
        grantPermissions();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("galvinia://nerdcast?id=1003"));
        // The link is the launch intent itself; the activity opens the details with it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        idle();

        assertTrue(content(activity) instanceof PodcastDetailsFragment);
        // The fragment gets the podcast as a Parcelable under the key PODCAST, matching the link's
        // id.
        assertEquals(1003L, ((Podcast) content(activity).getArguments().getParcelable("PODCAST")).getId());

        // a link that reaches the running app goes over the screen shown; back returns to it
        ActivityController<MainActivity> running = launch();
        // Here the link reaches an activity already showing NerdNews; the details go on top, and
        // back returns to NerdNews.
        running.newIntent(link);
        idle();
        assertTrue(content(running.get()) instanceof PodcastDetailsFragment);
        running.get().onBackPressed();
        idle();
        assertTrue(content(running.get()) instanceof NerdNewsFragment);
    }

    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    private static View nav(MainActivity activity) {
        return activity.findViewById(R.id.nav_view);
    }

    private static void choose(MainActivity activity, int itemId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // performIdentifierAction calls the menu's listener as a tap would; idling lets the
        // fragment transaction run.
        nav.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }
}
