/*
 * Draws the notification that FileDownloader's notification support shows for a transfer. show
 * appends a status text to the item's description, then sets the title, icon and progress bar. It
 * posts the notification under the item's id, so each call replaces the previous notification for
 * that download.
 */
package com.galvinia.app.ui.adapter;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.galvinia.app.R;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.notification.BaseNotificationItem;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

public class NotificationItem extends BaseNotificationItem {

    public NotificationItem(int id, String title, String desc) {
        super(id, title, desc);

    }

    @Override
    public void show(boolean statusChanged, int status, boolean isShowProgress) {
        final Notification.Builder builder = new Notification.Builder(FileDownloadHelper.getAppContext());

        String desc = getDesc();

        switch (status) {
            case FileDownloadStatus.pending:
                desc += " Transfer\u00eancia Pendente";
                break;
            case FileDownloadStatus.progress:
                // The float cast avoids integer division. For example, 250 of 1000 bytes gives
                // 0.25 * 100, which is shown as 25%.
                desc += " Transferindo " + ((int) ((float) getSofar() / getTotal() * 100)) + "%";
                break;
            case FileDownloadStatus.completed:
                desc += " Transfer\u00eancia finalizada";
                break;
            case FileDownloadStatus.paused:
                desc += " Transfer\u00eancia pausada";
                break;
            case FileDownloadStatus.error:
                desc += " Erro na transfer\u00eancia";
                break;
        }

        // Ongoing keeps the user from swiping the notification away, and minimum priority keeps it
        // low in the shade.
        builder.setDefaults(Notification.DEFAULT_LIGHTS)
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_MIN)
                .setContentTitle(getTitle())
                .setContentText(desc)
                .setSmallIcon(R.drawable.placeholder_small);

        if (statusChanged) {
            // The ticker text is set only when the status changes, not on every progress update.
            builder.setTicker(desc);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification needs a channel; creating a channel again with an
            // existing id does not add a second one.
            getManager().createNotificationChannel(new NotificationChannel("downloads",
                    FileDownloadHelper.getAppContext().getString(R.string.action_downloads), NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId("downloads");
        }

        // When isShowProgress is false, the bar is indeterminate instead of showing sofar out of
        // total.
        builder.setProgress(getTotal(), getSofar(), !isShowProgress);
        getManager().notify(getId(), builder.build());

    }

}
