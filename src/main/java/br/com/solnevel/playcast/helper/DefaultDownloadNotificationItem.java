package br.com.solnevel.playcast.helper;

import com.galvinia.app.ui.adapter.NotificationItem;

/**
 * The download notification: the title, and the description with the download's state.
 */
public class DefaultDownloadNotificationItem extends NotificationItem {

    public DefaultDownloadNotificationItem(int downloadId, String title, String desc) {
        super(downloadId, title, desc);
    }
}
