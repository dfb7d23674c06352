/*
 * Robolectric tests for screens reached from the drawer and for push notifications: the store web
 * page, the insertion-sound switch, the feedback forms, the push topic switches kept in step with
 * OneSignal tags and subscription, and the screen a tapped push opens. The activity field holds
 * each test's MainActivity, and choose and content act on it, so a test must launch first. tap
 * feeds a built payload to OneSignal.handleNotificationOpen. started then drains
 * ShadowApplication's started intents in start order, and screenOverTheApp expects a launcher
 * intent followed by the target screen.
 */
package com.galvinia.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreferenceCompat;

import br.com.solnevel.pxfeedbacks.ui.screen.PxFeedbacksActivity;

import com.galvinia.app.AppTestCase;
import com.galvinia.app.GalviNiaApplication;
import com.galvinia.app.PodcastHandler;
import com.galvinia.app.R;
import com.galvinia.app.http.dtos.NewsDTO;
import com.galvinia.app.http.dtos.VideoDTO;
import com.galvinia.app.persistence.models.Podcast;
import com.galvinia.app.ui.activity.MainActivity;
import com.galvinia.app.ui.activity.NewsDetailActivity;
import com.galvinia.app.ui.activity.VideoDetailActivity;
import com.google.android.material.navigation.NavigationView;
import com.onesignal.OneSignal;
import com.onesignal.OneSignalTags;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

public class SettingsTest extends AppTestCase {

    /**
     * Preference keys of the eight topic switches, which are also the OneSignal tag names checked
     * below; eight is why 8 tags are expected when every topic is on.
     */
    private static final String[] TOPICS = {"NerdcastNotification", "VideosNotification",
            "NerdNewsNotificationsGames", "NerdNewsNotificationsESports", "NerdNewsNotificationsCinema",
            "NerdNewsNotificationsSeries", "NerdNewsNotificationsHQLivros", "NerdNewsNotificationsTech"};

    /**
     * Assigned at the start of each test before choose or content use it.
     */
    private MainActivity activity;

    @Test
    public void storeShowsTheStorePageWithItsTitle() {
        activity = launch().get();
        choose(R.id.nav_action_nerdstore);

        NerdStoreFragment store = (NerdStoreFragment) content();
        WebView webView = store.getView().findViewById(R.id.webview);
        assertEquals("https://www.shop.example/", shadowOf(webView).getLastLoadedUrl());
        // The toolbar title switches to the store's name.
        assertEquals("NerdStore", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void insertionSoundSwitchIsStoredWhereThePlayerReadsIt() {
        activity = launch().get();
        choose(R.id.nav_action_settings);
        SwitchPreferenceCompat sound = ((PreferenceFragmentCompat) content()).findPreference("pref_insertion_sound");

        // The switch starts checked.
        assertTrue(sound.isChecked());
        sound.performClick();
        // The argument is the default returned when nothing is stored. Passing the opposite of the
        // expected value proves that the stored value is read and not the default.
        assertFalse(GalviNiaApplication.getAppPreferences().isInsertionSoundEnabled(true));
        sound.performClick();
        assertTrue(GalviNiaApplication.getAppPreferences().isInsertionSoundEnabled(false));
    }

    @Test
    public void bugReportAndSuggestionOpenTheirFeedbackForms() {
        activity = launch().get();
        choose(R.id.nav_action_settings);
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) content();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Drops the launch and navigation starts, so the next started intent is the feedback form.
        app.clearNextStartedActivities();

        settings.findPreference("bug_report").performClick();
        Intent bugs = shadowOf(activity).getNextStartedActivity();
        assertEquals(PxFeedbacksActivity.class.getName(), bugs.getComponent().getClassName());
        // Both forms open the same activity class and differ only by action.
        assertEquals("ACTION_FORM_BUGS", bugs.getAction());

        settings.findPreference("send_suggest").performClick();
        assertEquals("ACTION_FORM_FEATURES", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void topicSwitchesSendTheirTagsAndTheMasterSwitchFollowsThem() throws JSONException {
        PushNotificationSettingsFragment push = openPushSettings();
        SwitchPreferenceCompat all = push.findPreference("pref_all_notification");

        // all off: every tag deleted and the device unsubscribed
        all.performClick();
        assertFalse(all.isChecked());
        for (String topic : TOPICS) {
            assertFalse(topic, ((SwitchPreferenceCompat) push.findPreference(topic)).isChecked());
        }
        // An empty local tag object means every topic tag was deleted.
        assertEquals(0, OneSignalTags.local().length());
        assertFalse(subscribed());

        // one topic on: its tag is sent and the device subscribed again
        push.findPreference("NerdcastNotification").performClick();
        assertEquals("true", OneSignalTags.local().getString("NerdcastNotification"));
        assertEquals(1, OneSignalTags.local().length());
        assertTrue(subscribed());
        assertFalse(all.isChecked());

        // every topic on turns the master switch on; one off turns it off and deletes its tag
        for (String topic : TOPICS) {
            // The test skips the topic that is already on, since clicking it again would turn it
            // off.
            if (!topic.equals("NerdcastNotification")) {
                push.findPreference(topic).performClick();
            }
        }
        assertTrue(all.isChecked());
        assertEquals(8, OneSignalTags.local().length());
        // Turning any one topic off turns the master switch off and deletes only that topic's tag.
        push.findPreference("VideosNotification").performClick();
        assertFalse(all.isChecked());
        assertFalse(OneSignalTags.local().has("VideosNotification"));
    }

    @Test
    public void aPreferenceWrittenElsewhereLeavesThePushScreenWorking() {
        PushNotificationSettingsFragment push = openPushSettings();

        // a podcast refresh ends while the screen is open
        GalviNiaApplication.getAppPreferences().setPodcastLastUpdate(new Date());

        push.findPreference("pref_all_notification").performClick();
        // The master switch still drives every topic, down to the last one in TOPICS.
        assertFalse(((SwitchPreferenceCompat) push.findPreference("NerdNewsNotificationsTech")).isChecked());
        assertFalse(subscribed());
    }

    @Test
    public void tappedPushOpensTheAppWithTheEpisodeNewsOrVideoItNamesOnTop() throws JSONException {
        // Fills the local podcast store so that episode ids in pushes can be found.
        PodcastHandler.syncLocalPodcasts();

        tap(new JSONObject().put("segment", "nerdcast").put("id", "1003"));
        Intent details = screenOverTheApp();
        // An episode push goes to MainActivity with the show-details action and the Podcast as an
        // extra.
        assertEquals(MainActivity.ACTION_SHOW_PODCAST_DETAILS, details.getAction());
        assertEquals(1003L, ((Podcast) details.getParcelableExtra(MainActivity.EXTRA_PODCAST)).getId());

        // A news push carries only a URL, and the opened NewsDTO holds that URL.
        tap(new JSONObject().put("segment", "nerdnews").put("url", "http://news.example/1"));
        Intent news = screenOverTheApp();
        assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("http://news.example/1", ((NewsDTO) news.getParcelableExtra(NewsDetailActivity.EXTRA_NEWS_DTO)).getUrl());

        tap(new JSONObject().put("segment", "videocast").put("url", "http://video.example/1"));
        Intent video = screenOverTheApp();
        assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://video.example/1", ((VideoDTO) video.getParcelableExtra(VideoDetailActivity.EXTRA_VIDEO_DTO)).getUrl());

        // no data, or a segment the app has no screen for: the app at its first screen, and nothing on top
        tap(null);
        tap(new JSONObject().put("segment", "loja"));
        // Runs pending main-looper work so that both taps have started their activities.
        idle();
        // Two taps give exactly two starts, both launcher intents, so no detail screen was started
        // for either one.
        List<Intent> started = started(2);
        assertEquals(2, started.size());
        for (Intent intent : started) {
            assertTrue(intent.hasCategory(Intent.CATEGORY_LAUNCHER));
        }
    }

    @Test
    public void aPushForAStoredEpisodeOpensItOfflineAndDuringARefresh() throws JSONException {
        PodcastHandler.syncLocalPodcasts();
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The current network is saved so it can be restored before the refresh; here, with no
        // network, the episode still opens from storage.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(new JSONObject().put("segment", "nerdcast").put("id", "1003"));
        assertEquals(1003L, ((Podcast) screenOverTheApp().getParcelableExtra(MainActivity.EXTRA_PODCAST)).getId());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        PodcastHandler.refreshPodcasts(null);
        // The next tap happens while the refresh is still running.
        assertTrue(PodcastHandler.isRefreshingPodcasts());
        tap(new JSONObject().put("segment", "nerdcast").put("id", "1002"));
        assertEquals(1002L, ((Podcast) screenOverTheApp().getParcelableExtra(MainActivity.EXTRA_PODCAST)).getId());
    }

    /** A push with this additional data, tapped: what OneSignal's notification hands to OneSignal. */
    private static void tap(JSONObject additionalData) throws JSONException {
        // Each call has a fresh notification id. The payload's "custom" value is a JSON string,
        // not an object, and the push data is nested under "a" only when it is given.
        JSONObject custom = new JSONObject().put("i", UUID.randomUUID().toString());
        if (additionalData != null) {
            custom.put("a", additionalData);
        }
        JSONObject notification = new JSONObject().put("alert", "Novo episódio").put("custom", custom.toString());
        OneSignal.handleNotificationOpen(RuntimeEnvironment.getApplication(),
                new JSONArray().put(notification), false, custom.getString("i"));
    }

    /** The screen a tap started on top of the app that OneSignal opened first. */
    private static Intent screenOverTheApp() {
        // OneSignal first starts the app's launcher activity, and the tapped screen is started
        // second.
        List<Intent> started = started(2);
        assertEquals(2, started.size());
        assertTrue(started.get(0).hasCategory(Intent.CATEGORY_LAUNCHER));
        return started.get(1);
    }

    /** The activities started since the last call, in order, once there are at least this many. */
    private static List<Intent> started(int count) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        List<Intent> started = new ArrayList<>();
        waitUntil(() -> {
            // the shadow hands out the latest first
            int end = started.size();
            for (Intent intent; (intent = app.getNextStartedActivity()) != null; ) {
                started.add(end, intent);
            }
            // The list may hold more than count, and callers that check the exact size catch extra
            // starts.
            return started.size() >= count;
        });
        return started;
    }

    private PushNotificationSettingsFragment openPushSettings() {
        activity = launch().get();
        choose(R.id.nav_action_settings);
        // This opens the push settings screen from the main settings screen. idle lets the
        // fragment transaction finish before the cast.
        clickFragmentPreference((PreferenceFragmentCompat) content());
        idle();
        return (PushNotificationSettingsFragment) content();
    }

    /** Taps the settings entry that opens another preference screen. */
    private static void clickFragmentPreference(PreferenceFragmentCompat settings) {
        // Breadth-first search through nested groups: the first preference that names a fragment
        // is clicked. If none is found, an AssertionError fails the test.
        List<PreferenceGroup> groups = new ArrayList<>();
        groups.add(settings.getPreferenceScreen());
        while (!groups.isEmpty()) {
            // Taking from the front makes the list a queue, so top-level entries are checked
            // before nested ones.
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

    private static boolean subscribed() {
        // Reads the user's subscription choice, which the topic switches turn on and off.
        return OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserSubscriptionSetting();
    }

    private Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    private void choose(int itemId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }
}
