package com.cybevel.cancionescristianas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cybevel.cancionescristianas.extras.Config;
import com.cybevel.cancionescristianas.services.PlayerService;

public class ActivityMain extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The activity sets no layout here; its only work in onCreate is starting the player.
        super.onCreate(savedInstanceState);

        // Sets the player going on the stored queue, unless it already runs or has nothing to play.
        if (!Config.playerServiceStarted && Config.getCurrentData().size() > 0) {
            // The flag turns true only in PlayerService.onCreate. A repeated start before then
            // reaches onStartCommand, which keeps any player it already has.
            Config.serviceIntent = new Intent(this, PlayerService.class);
            startService(Config.serviceIntent);
        }
    }
}
