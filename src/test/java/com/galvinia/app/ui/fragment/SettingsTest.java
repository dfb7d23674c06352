package com.galvinia.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import com.galvinia.app.gcm.PushNotificationOpenedHandler;
import com.galvinia.app.http.dtos.NewsDTO;
import com.galvinia.app.http.dtos.VideoDTO;
import com.galvinia.app.persistence.models.Podcast;
import com.galvinia.app.ui.activity.MainActivity;
import com.galvinia.app.ui.activity.NewsDetailActivity;
import com.galvinia.app.ui.activity.VideoDetailActivity;
import com.google.android.material.navigation.NavigationView;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;
import com.onesignal.OneSignalTags;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

public class SettingsTest extends AppTestCase {

    private static final String[] TOPICS = {"NerdcastNotification", "VideosNotification",
            "NerdNewsNotificationsGames", "NerdNewsNotificationsESports", "NerdNewsNotificationsCinema",
            "NerdNewsNotificationsSeries", "NerdNewsNotificationsHQLivros", "NerdNewsNotificationsTech"};

    private MainActivity activity;

    @Test
    public void storeShowsTheStorePageWithItsTitle() {
        activity = launch().get();
        choose(R.id.nav_action_nerdstore);

        NerdStoreFragment store = (NerdStoreFragment) content();
        WebView webView = store.getView().findViewById(R.id.webview);
        assertEquals("http://www.shop.example/", shadowOf(webView).getLastLoadedUrl());
        assertEquals("NerdStore", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void insertionSoundSwitchIsStoredWhereThePlayerReadsIt() {
        activity = launch().get();
        choose(R.id.nav_action_settings);
        SwitchPreferenceCompat sound = ((PreferenceFragmentCompat) content()).findPreference("pref_insertion_sound");

        assertTrue(sound.isChecked());
        sound.performClick();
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
        app.clearNextStartedActivities();

        settings.findPreference("bug_report").performClick();
        Intent bugs = shadowOf(activity).getNextStartedActivity();
        assertEquals(PxFeedbacksActivity.class.getName(), bugs.getComponent().getClassName());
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
            if (!topic.equals("NerdcastNotification")) {
                push.findPreference(topic).performClick();
            }
        }
        assertTrue(all.isChecked());
        assertEquals(8, OneSignalTags.local().length());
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
        assertFalse(((SwitchPreferenceCompat) push.findPreference("NerdNewsNotificationsTech")).isChecked());
        assertFalse(subscribed());
    }

    @Test
    public void tappedPushOpensTheEpisodeNewsOrVideoItNames() throws JSONException {
        PodcastHandler.syncLocalPodcasts();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        PushNotificationOpenedHandler handler = new PushNotificationOpenedHandler();

        handler.notificationOpened(push(new JSONObject().put("segment", "nerdcast").put("id", "1003")));
        waitUntil(() -> app.peekNextStartedActivity() != null);
        Intent details = app.getNextStartedActivity();
        assertEquals(MainActivity.ACTION_SHOW_PODCAST_DETAILS, details.getAction());
        assertEquals(1003L, ((Podcast) details.getParcelableExtra(MainActivity.EXTRA_PODCAST)).getId());

        handler.notificationOpened(push(new JSONObject().put("segment", "nerdnews").put("url", "http://news.example/1")));
        Intent news = app.getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("http://news.example/1", ((NewsDTO) news.getParcelableExtra(NewsDetailActivity.EXTRA_NEWS_DTO)).getUrl());

        handler.notificationOpened(push(new JSONObject().put("segment", "videocast").put("url", "http://video.example/1")));
        Intent video = app.getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://video.example/1", ((VideoDTO) video.getParcelableExtra(VideoDetailActivity.EXTRA_VIDEO_DTO)).getUrl());

        handler.notificationOpened(push(new JSONObject().put("id", "1")));
        assertEquals(MainActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
    }

    /** What OneSignal hands to the app's handler when a push is tapped. */
    private static OSNotificationOpenResult push(JSONObject additionalData) {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.additionalData = additionalData;
        result.action = new OSNotificationAction();
        result.action.type = OSNotificationAction.ActionType.Opened;
        return result;
    }

    private PushNotificationSettingsFragment openPushSettings() {
        activity = launch().get();
        choose(R.id.nav_action_settings);
        clickFragmentPreference((PreferenceFragmentCompat) content());
        idle();
        return (PushNotificationSettingsFragment) content();
    }

    /** Taps the settings entry that opens another preference screen. */
    private static void clickFragmentPreference(PreferenceFragmentCompat settings) {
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

    private static boolean subscribed() {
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
