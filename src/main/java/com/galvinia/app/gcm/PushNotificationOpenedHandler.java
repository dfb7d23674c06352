package com.galvinia.app.gcm;

import android.content.Intent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.galvinia.app.BaseApplication;
import com.galvinia.app.PodcastHandler;
import com.galvinia.app.http.dtos.NewsDTO;
import com.galvinia.app.http.dtos.VideoDTO;
import com.galvinia.app.persistence.DataManager;
import com.galvinia.app.persistence.models.Podcast;
import com.galvinia.app.utils.AppIntents;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

/**
 * Opens the screen named by the notification's "segment" extra over the app that OneSignal opens.
 * Notifications with no additional data get only the app.
 */
public class PushNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        JSONObject data = result.notification.payload.additionalData;

        if (data != null) {
            // Missing keys come back as null, not as empty strings.
            String segment = data.optString("segment", null);
            String id = data.optString("id", null);
            String url = data.optString("url", null);

            handleData(segment, id, url);
        }
    }

    private void handleData(String segment, String id, String url) {
        try {
            // A null segment throws NullPointerException, which the catch below turns into the
            // default screen. An unknown segment matches no case, so only the app opens.
            switch (segment) {
                case "nerdcast":
                    // The lookup runs inside the refresh callback, so the episode is searched
                    // after the podcast refresh ends, fails, or at once if one is already running.
                    PodcastHandler.refreshPodcasts(() -> {
                        // The id must be a decimal integer string.
                        DataManager.getData().findByKey(Podcast.class, Integer.valueOf(id)).subscribe(podcast -> {
                            // If no stored podcast has that id, nothing opens.
                            if (podcast != null)
                                BaseApplication.getApp().startActivity(AppIntents.newPodcastDetailsIntent(BaseApplication.getApp(), podcast).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        });
                        // The callback's type expects a return value, so null is returned.
                        return null;
                    });
                    break;
                case "nerdnews":
                    NewsDTO newsDTO = new NewsDTO();
                    newsDTO.setUrl(url);
                    // Starting from the application context requires FLAG_ACTIVITY_NEW_TASK.
                    // CLEAR_TASK replaces the existing back stack.
                    BaseApplication.getApp().startActivity(AppIntents.newNewsDetailsIntent(BaseApplication.getApp(), newsDTO).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    break;
                case "videocast":
                    VideoDTO videoDTO = new VideoDTO();
                    videoDTO.setUrl(url);
                    BaseApplication.getApp().startActivity(AppIntents.newVideoDetailsIntent(BaseApplication.getApp(), videoDTO).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    break;
            }
        } catch (Exception e) {
            // The failure is logged first, then the default screen opens.
            FirebaseCrashlytics.getInstance().recordException(e);
            BaseApplication.getApp().startActivity(AppIntents.defaultIntent(BaseApplication.getApp()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
