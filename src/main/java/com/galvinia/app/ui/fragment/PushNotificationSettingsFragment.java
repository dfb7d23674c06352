/*
 * Builds a screen of push-notification switches from an XML resource and mirrors each switch into
 * OneSignal tags. A master switch, "pref_all_notification", sets all eight topic switches at once.
 * Flipping a single topic updates the master, which is on only when every topic is on. The change
 * listener is registered in onResume and removed in onPause. While it handles a change, it
 * unregisters itself so that the switch writes it makes do not call back into it. After each
 * change, the OneSignal subscription is on exactly when at least one topic switch is on.
 */
package com.galvinia.app.ui.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.galvinia.app.R;
import com.galvinia.app.utils.AnalyticsHelper;
import com.galvinia.app.utils.Utils;
import com.onesignal.OneSignal;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationSettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = PushNotificationSettingsFragment.class.getSimpleName();
    private static final String SCREEN_NAME = "Configurações - Notificações push";

    /**
     * Assigned in onCreatePreferences. The listener code instead reaches the store through
     * getPreferenceScreen().getSharedPreferences().
     */
    SharedPreferences sharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // PreferenceFragmentCompat resolves its preference theme from the context theme inside
        // super.onCreate, so the style must be applied before that call.
        getContext().getTheme().applyStyle(R.style.AppTheme, true);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.push_notifications_preference);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Passing null removes the divider lines between preference rows.
        setDivider(null);

        AnalyticsHelper.sendScreenView(getActivity(), SCREEN_NAME);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getListView()
                .setNestedScrollingEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so changes are handled only while the screen is
        // in the foreground.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        Utils.setActivityTitle(getActivity(), getString(R.string.pref_notification_push));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Keys written elsewhere while this screen is open (such as the podcast last-update date)
        // have no switch here.
        if (!(findPreference(key) instanceof SwitchPreferenceCompat)) {
            return;
        }
        // The setChecked calls below write to SharedPreferences, which would re-enter this method
        // for each switch; listening resumes once all of those writes are done.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

        SwitchPreferenceCompat preference = findPreference(key);

        // The master switch copies its new state to every topic switch, and the tags are synced in
        // one bulk call.
        if (key.equals("pref_all_notification")) {
            setAllPreferencesCheck(preference.isChecked());
        } else {
            ((SwitchPreferenceCompat) findPreference("pref_all_notification")).setChecked(isAllPreferencesChecked());

            if (preference.isChecked()) {
                // A topic that is on is sent as the tag value "true". Turning it off deletes the
                // tag instead of sending "false".
                OneSignal.sendTag(key, "true");
            } else {
                OneSignal.deleteTag(key);
            }
        }

        // If all eight topics end up off, this passes false; if any one is on, it passes true. The
        // master switch is not counted.
        OneSignal.setSubscription(!isNonePreferencesChecked());

        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Returns true only when all eight topic switches are off. Each key must exist in the XML as a
     * SwitchPreferenceCompat, or the cast or the isChecked call fails.
     */
    private boolean isNonePreferencesChecked() {
        if (((SwitchPreferenceCompat) findPreference("NerdcastNotification")).isChecked() ||
                ((SwitchPreferenceCompat) findPreference("VideosNotification")).isChecked() ||
                ((SwitchPreferenceCompat) findPreference("NerdNewsNotificationsGames")).isChecked() ||
                ((SwitchPreferenceCompat) findPreference("NerdNewsNotificationsESports")).isChecked() ||
                ((SwitchPreferenceCompat) findPreference("NerdNewsNotificationsCinema")).isChecked() ||
                ((SwitchPreferenceCompat) findPreference("NerdNewsNotificationsSeries")).isChecked() ||
                ((SwitchPreferenceCompat) findPreference("NerdNewsNotificationsHQLivros")).isChecked() ||
                ((SwitchPreferenceCompat) findPreference("NerdNewsNotificationsTech")).isChecked()) {
            return false;
        }

        return true;
    }

    /**
     * Returns true only when each of the same eight switches is on; a single off switch makes it
     * false.
     */
    private boolean isAllPreferencesChecked() {
        if (((SwitchPreferenceCompat) findPreference("NerdcastNotification")).isChecked() &&
                ((SwitchPreferenceCompat) findPreference("VideosNotification")).isChecked() &&
                ((SwitchPreferenceCompat) findPreference("NerdNewsNotificationsGames")).isChecked() &&
                ((SwitchPreferenceCompat) findPreference("NerdNewsNotificationsESports")).isChecked() &&
                ((SwitchPreferenceCompat) findPreference("NerdNewsNotificationsCinema")).isChecked() &&
                ((SwitchPreferenceCompat) findPreference("NerdNewsNotificationsSeries")).isChecked() &&
                ((SwitchPreferenceCompat) findPreference("NerdNewsNotificationsHQLivros")).isChecked() &&
                ((SwitchPreferenceCompat) findPreference("NerdNewsNotificationsTech")).isChecked()) {
            return true;
        }

        return false;
    }

    /**
     * The same eight keys appear here, in the two check methods and in the XML, and all must stay
     * in step. Turning on sends one JSON object with eight "true" entries; turning off deletes
     * those eight tags in one call.
     */
    private void setAllPreferencesCheck(boolean check) {
        ((SwitchPreferenceCompat) findPreference("NerdcastNotification")).setChecked(check);
        ((SwitchPreferenceCompat) findPreference("VideosNotification")).setChecked(check);
        ((SwitchPreferenceCompat) findPreference("NerdNewsNotificationsGames")).setChecked(check);
        ((SwitchPreferenceCompat) findPreference("NerdNewsNotificationsESports")).setChecked(check);
        ((SwitchPreferenceCompat) findPreference("NerdNewsNotificationsCinema")).setChecked(check);
        ((SwitchPreferenceCompat) findPreference("NerdNewsNotificationsSeries")).setChecked(check);
        ((SwitchPreferenceCompat) findPreference("NerdNewsNotificationsHQLivros")).setChecked(check);
        ((SwitchPreferenceCompat) findPreference("NerdNewsNotificationsTech")).setChecked(check);

        if (check) {
            JSONObject tags = new JSONObject();
            try {
                tags.put("NerdcastNotification", "true");
                tags.put("VideosNotification", "true");
                tags.put("NerdNewsNotificationsGames", "true");
                tags.put("NerdNewsNotificationsESports", "true");
                tags.put("NerdNewsNotificationsCinema", "true");
                tags.put("NerdNewsNotificationsSeries", "true");
                tags.put("NerdNewsNotificationsHQLivros", "true");
                tags.put("NerdNewsNotificationsTech", "true");
            } catch (JSONException e) {
                // If a put fails, the error is printed and the tags added so far are still sent.
                e.printStackTrace();
            }

            OneSignal.sendTags(tags);
        } else {
            OneSignal.deleteTags(Arrays.asList(new String[]{"NerdcastNotification", "VideosNotification",
                    "NerdNewsNotificationsGames", "NerdNewsNotificationsESports", "NerdNewsNotificationsCinema",
                    "NerdNewsNotificationsSeries", "NerdNewsNotificationsHQLivros", "NerdNewsNotificationsTech"}));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the register call in onResume, so changes written while the screen is paused are
        // not handled here.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
}
