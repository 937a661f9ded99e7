package com.cybevel.cancionescristianas;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cybevel.cancionescristianas.Pojo.Song;
import com.cybevel.cancionescristianas.extras.Config;
import com.cybevel.cancionescristianas.extras.NotificationHandler;
import com.cybevel.cancionescristianas.services.PlayerService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

/** Test helper: a stored queue, and the player started on it from ActivityMain. */
public final class TestQueue {
    public static ShadowMediaPlayer player;

    /** Clears the static state that outlives Robolectric's Application of one test. */
    public static void reset() throws Exception {
        // Config's private static Preference is cleared so it is not reused from an earlier test's
        // Application.
        Field preference = Config.class.getDeclaredField("Preference");
        preference.setAccessible(true);
        preference.set(null, null);
        forget();
        Config.playerServiceStarted = false;
        NotificationHandler.mNotification = null;
        NotificationHandler.mNotificationBuilder = null;
        NotificationHandler.mNotificationManager = null;
        PlayerService.mPlayerService = null;
        // The field always holds the shadow of the newest MediaPlayer, which is the one
        // playCurrent made last.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
    }

    /** Drops the in-memory queue and position, as a new process has them. */
    public static void forget() {
        Config.mCurrentData = new ArrayList<>();
        Config.mCurrentPosition = -1;
    }

    /** Stores songs as the player does, each "title|album|id|image", its stream registered with the shadow player. */
    public static void store(int position, String... songs) {
        StringBuilder json = new StringBuilder("[");
        for (String song : songs) {
            // A limit of -1 keeps trailing empty fields, so "A||" gives three fields; f[3] exists
            // only when an image is given.
            String[] f = song.split("\\|", -1);
            String url = "http://localhost/" + f[0] + ".mp3";
            // Each stream lasts 60000 ms and takes 100 ms to prepare.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 100));
            // Values go in unescaped, so titles must hold no quotes or backslashes.
            json.append(String.format("{\"id\":\"%s\",\"song\":\"%s\",\"album\":\"%s\",\"artist\":\"Artist %s\",\"image\":\"%s\",\"url\":\"%s\"},",
                    f[2], f[0], f[1], f[0], f.length > 3 ? f[3] : "", url));
        }
        // This replaces the trailing comma. With no songs it would overwrite the "[", so at least
        // one song is needed.
        json.setCharAt(json.length() - 1, ']');
        // Parsing with Gson and storing through putListObject writes the same JSON the player
        // writes.
        ArrayList<Song> list = new Gson().fromJson(json.toString(), new TypeToken<ArrayList<Song>>() {}.getType());
        Config.getPreference().putListObject(Config.PLAYER_CURRENT_DATA, list);
        Config.getPreference().putInt(Config.PLAYER_CURRENT_POSITION, position);
    }

    /** Launches ActivityMain and runs the PlayerService that it starts, until the song plays. */
    public static ServiceController<PlayerService> start() {
        Robolectric.buildActivity(ActivityMain.class).setup();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The command has flags 0 and start id 1.
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class, started).create().startCommand(0, 1);
        idle();
        return service;
    }

    public static void idle() {
        // One second covers the 100 ms preparation and any posted notification updates.
        idle(Duration.ofSeconds(1));
    }

    public static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }
}
