/*
 * Turns each notification button broadcast into the matching call on the running PlayerService,
 * comparing the intent action against Config's notification constants.
 */
package com.cybevel.cancionescristianas.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cybevel.cancionescristianas.extras.Config;
import com.cybevel.cancionescristianas.services.PlayerService;

/**
 * Takes the notification's buttons to the running PlayerService; with none running it does nothing.
 */
public class NotificationButtonsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The static instance is null before the service starts and after it is destroyed, so late
        // clicks, such as after close, are dropped.
        PlayerService player = PlayerService.mPlayerService;
        if (player == null)
            return;

        String action = intent.getAction();
        // An action that matches none of the constants is ignored.
        if (Config.NOTIFICATION_PLAY.equals(action))
            player.play();
        else if (Config.NOTIFICATION_PAUSE.equals(action))
            player.pause();
        else if (Config.NOTIFICATION_NEXT.equals(action))
            player.next();
        else if (Config.NOTIFICATION_PREVIOUS.equals(action))
            player.previous();
        else if (Config.NOTIFICATION_CLOSE.equals(action))
            player.close();
    }
}
