package br.com.solnevel.playcast.interfaces;

import android.app.PendingIntent;

/**
 * Gives the intent that a tap on the player notification sends; null for none.
 */
public interface PlayerNotificationClickIntentProvider {

    PendingIntent onPlayerNotificationClickIntentProvider();
}
