package com.galvinia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import com.galvinia.app.persistence.DataManager;
import com.galvinia.app.persistence.models.Podcast;
import com.galvinia.app.ui.activity.MainActivity;
import com.galvinia.app.ui.fragment.NerdCastFragment;
import com.galvinia.app.ui.fragment.NerdNewsFragment;
import com.galvinia.app.ui.fragment.NerdStoreFragment;
import com.galvinia.app.ui.fragment.PodcastDetailsFragment;
import com.galvinia.app.ui.fragment.PushNotificationSettingsFragment;
import com.galvinia.app.ui.fragment.SettingsFragment;
import com.galvinia.app.ui.fragment.VideoCastFragment;
import com.galvinia.app.utils.AppIntents;
import com.google.android.material.navigation.NavigationView;
import com.liulishuo.filedownloader.services.FileDownloadService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class AppStartTest extends AppTestCase {

    /** The host's part: runs FileDownloader's service for the app to bind. */
    @Before
    public void hostDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(name, Robolectric
                .buildService(FileDownloadService.SeparateProcessService.class).create().get()
                .onBind(new Intent().setComponent(name)));
    }

    @Test
    public void startShowsDrawerToolbarAndTheNewsSection() {
        MainActivity activity = launch().get();

        assertNotNull(GalviNiaApplication.getPlaylistManager());
        assertNotNull(GalviNiaApplication.getDownloadManager());
        assertNotNull(GalviNiaApplication.getAppPreferences());
        // the bundled podcast list was imported on the first start
        assertEquals(15, GalviNiaApplication.getAppPreferences().getPodcastSyncVersion());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("NerdNews", toolbar.getTitle().toString());
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals(5, nav.getMenu().size());
        // the drawer titles' markup is rendered, not shown
        assertEquals("NerdCast", nav.getMenu().findItem(R.id.nav_action_nerdcast).getTitle().toString());
        assertTrue(content(activity) instanceof NerdNewsFragment);
        assertTrue(content(activity).isResumed());
    }

    @Test
    public void drawerSwitchesSectionsAndLeavesNoStaleScreenBelow() {
        MainActivity activity = launch().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);

        choose(activity, R.id.nav_action_nerdcast);
        assertTrue(content(activity) instanceof NerdCastFragment);
        choose(activity, R.id.nav_action_nerdstore);
        assertTrue(content(activity) instanceof NerdStoreFragment);
        choose(activity, R.id.nav_action_videocast);
        assertTrue(content(activity) instanceof VideoCastFragment);
        choose(activity, R.id.nav_action_settings);
        assertTrue(content(activity) instanceof SettingsFragment);
        assertFalse(drawer.isDrawerOpen(nav(activity)));

        // drill into the push settings, then leave for the news from the drawer
        clickFragmentPreference((PreferenceFragmentCompat) content(activity));
        idle();
        assertTrue(content(activity) instanceof PushNotificationSettingsFragment);

        choose(activity, R.id.nav_action_nerdnews);
        assertTrue(content(activity) instanceof NerdNewsFragment);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deepLinkOpensTheStoredPodcast() {
        PodcastHandler.syncLocalPodcasts();
        grantPermissions();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("galvinia://nerdcast?id=1003"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        idle();

        assertTrue(content(activity) instanceof PodcastDetailsFragment);
        assertEquals(1003L, ((Podcast) content(activity).getArguments().getParcelable("PODCAST")).getId());
    }

    @Test
    public void showPodcastDetailsActionOpensDetailsOverTheCurrentSection() {
        ActivityController<MainActivity> controller = launch();
        Podcast podcast = DataManager.getData().findByKey(Podcast.class, 1003L).blockingGet();

        controller.newIntent(AppIntents.newPodcastDetailsIntent(controller.get(), podcast));
        idle();
        assertTrue(content(controller.get()) instanceof PodcastDetailsFragment);

        // Back returns to the section that was shown
        controller.get().onBackPressed();
        idle();
        assertTrue(content(controller.get()) instanceof NerdNewsFragment);
    }

    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /** Taps the settings entry that opens another preference screen. */
    static void clickFragmentPreference(PreferenceFragmentCompat settings) {
        List<PreferenceGroup> groups = new ArrayList<>();
        groups.add(settings.getPreferenceScreen());
        while (!groups.isEmpty()) {
            PreferenceGroup group = groups.remove(0);
            for (int i = 0; i < group.getPreferenceCount(); i++) {
                Preference preference = group.getPreference(i);
                if (preference.getFragment() != null) {
                    preference.performClick();
                    return;
                }
                if (preference instanceof PreferenceGroup) {
                    groups.add((PreferenceGroup) preference);
                }
            }
        }
        throw new AssertionError("no preference opens another screen");
    }

    private static View nav(MainActivity activity) {
        return activity.findViewById(R.id.nav_view);
    }

    private static void choose(MainActivity activity, int itemId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }
}
