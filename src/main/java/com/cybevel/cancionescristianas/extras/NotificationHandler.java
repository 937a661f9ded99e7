/*
 * Builds and updates one ongoing media-player notification for the current song, with custom small
 * and big RemoteViews whose buttons send broadcasts to NotificationButtonsReceiver. The built
 * Notification, its builder, both RemoteViews and the manager sit in static fields, created lazily
 * and rebuilt when a recreate flag is passed. A flag kept through Config.getPreference() records
 * whether the notification should exist. create() builds it and puts PlayerService in the
 * foreground; setPlay, setPause and disableButtons switch button visibility and repost it, and
 * delete clears the flag and removes it. Song data comes from Config's current list and position,
 * and artwork is loaded asynchronously by Glide.
 */
package com.cybevel.cancionescristianas.extras;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.NotificationTarget;
import com.cybevel.cancionescristianas.ActivityMain;
import com.cybevel.cancionescristianas.MainApplication;
import com.cybevel.cancionescristianas.Pojo.Song;
import com.cybevel.cancionescristianas.R;
import com.cybevel.cancionescristianas.receiver.NotificationButtonsReceiver;
import com.cybevel.cancionescristianas.services.PlayerService;

public class NotificationHandler {

    /**
     * Preference key for the created flag, e.g. a BASENAME of "app" gives
     * "NOTIFICATION.APP.CREATE".
     */
    private static final String NOTIFICATION_CREATE = "NOTIFICATION." + Config.BASENAME.toUpperCase() + ".CREATE";

    /**
     * Passed to startForeground, notify, cancel and each NotificationTarget, so every post, image
     * update and removal addresses the same notification.
     */
    public static final Integer NOTIFICATION_ID = 1;

    private static int PRIORITY_HIGH = 1;

    /**
     * Cached built notification; getNotification(true) replaces it with a fresh build from a fresh
     * builder.
     */
    public static Notification mNotification;

    /**
     * Holds the Glide target of the most recent image load; each load replaces it.
     */
    private static NotificationTarget notificationTarget;

    /**
     * Collapsed layout, given to the builder through setContent; its visibility changes persist
     * across rebuilds because the builder reuses this cached instance.
     */
    private static RemoteViews mSmallRemoteViews;
    /**
     * Expanded layout, only given handlers and content on Jelly Bean and later, where it is
     * assigned to bigContentView.
     */
    private static RemoteViews mBigRemoteViews;

    public static NotificationCompat.Builder mNotificationBuilder;

    public static NotificationManagerCompat mNotificationManager;

    private static boolean create = false;

    /**
     * Channel id registered on Android O and later in createNotificationBuilder and passed to
     * every builder.
     */
    private static String CHANNEL_ID = "com.cybevel.cancionescristianas.01";


    /**
     * setPause and disableButtons do nothing unless this flag reads true; create and setPlay set
     * it, delete clears it.
     */
    private static void setCreate(boolean create) {
        Config.getPreference().putBoolean(NOTIFICATION_CREATE, create);
    }

    private static boolean getCreate() {
        return Config.getPreference().getBoolean(NOTIFICATION_CREATE, false);
    }

    private static Notification getNotification() {
        return getNotification(false);
    }

    /**
     * With recreate true the builder is recreated too, so title, text and ticker are reread from
     * the current song before building.
     */
    private static Notification getNotification(boolean recreate) {
        if (mNotification == null || recreate) {
            mNotification = getNotificationBuilder(recreate).build();
        }
        return mNotification;
    }

    private static NotificationCompat.Builder getNotificationBuilder() {
        return getNotificationBuilder(false);
    }

    /**
     * A recreated builder reruns channel registration and the pending intent setup, but reuses the
     * cached small views without resetting them.
     */
    private static NotificationCompat.Builder getNotificationBuilder(boolean recreate) {
        if (mNotificationBuilder == null || recreate)
            mNotificationBuilder = createNotificationBuilder();

        return mNotificationBuilder;
    }

    /**
     * Obtained once from the application context and reused for notify and cancel.
     */
    private static NotificationManagerCompat getNotificationManager() {
        if (mNotificationManager == null)
            mNotificationManager = NotificationManagerCompat.from(MainApplication.getAppContext());
        return mNotificationManager;
    }

    private static RemoteViews getSmallRemoteViews() {
        return getSmallRemoteViews(false);
    }

    /**
     * initSmallRemoteViews calls getSmallRemoteViews() without the flag; because the field is
     * already assigned here, that returns this same instance rather than recursing.
     */
    private static RemoteViews getSmallRemoteViews(boolean recreate) {
        if (mSmallRemoteViews == null || recreate) {
            mSmallRemoteViews = new RemoteViews(MainApplication.getAppContext().getPackageName(), R.layout.notification_small_player);
            initSmallRemoteViews();
        }
        return mSmallRemoteViews;
    }

    private static RemoteViews getBigRemoteViews() {
        return getBigRemoteViews(false);
    }

    /**
     * Like the small view, the big layout is inflated fresh only when missing or when recreate is
     * true; create() re-initializes the cached one instead.
     */
    private static RemoteViews getBigRemoteViews(boolean recreate) {
        if (mBigRemoteViews == null || recreate) {
            mBigRemoteViews = new RemoteViews(MainApplication.getAppContext().getPackageName(), R.layout.notification_big_player);
            initBigRemoteViews();
        }
        return mBigRemoteViews;
    }

    private static void initSmallRemoteViews() {
        // Each button gets a broadcast PendingIntent to NotificationButtonsReceiver. All share
        // request code 0 and are told apart only by their action, which PendingIntent matching
        // takes into account.
        getSmallRemoteViews().setOnClickPendingIntent(R.id.not_close, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                .setAction(Config.NOTIFICATION_CLOSE), 0));

        getSmallRemoteViews().setOnClickPendingIntent(R.id.not_play, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                .setAction(Config.NOTIFICATION_PLAY), 0));

        getSmallRemoteViews().setOnClickPendingIntent(R.id.not_pause, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                .setAction(Config.NOTIFICATION_PAUSE), 0));

        getSmallRemoteViews().setOnClickPendingIntent(R.id.not_next, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                .setAction(Config.NOTIFICATION_NEXT), 0));

        getSmallRemoteViews().setOnClickPendingIntent(R.id.not_prev, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                .setAction(Config.NOTIFICATION_PREVIOUS), 0));


        // Starting state shows the loading indicator and hides both play and pause until setPlay
        // or setPause chooses one.
        getSmallRemoteViews().setViewVisibility(R.id.not_loading_song, View.VISIBLE);
        getSmallRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
        getSmallRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
        getSmallRemoteViews().setViewVisibility(R.id.not_prev, View.VISIBLE);
        getSmallRemoteViews().setViewVisibility(R.id.not_prev_disabled, View.GONE);

        // Fills in the song texts and starts the image load, which needs the notification built or
        // buildable at this point.
        setupUIPlayer(getSmallRemoteViews());
    }

    /**
     * Below Jelly Bean the big layout is inflated but given no handlers or content.
     */
    private static void initBigRemoteViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getBigRemoteViews().setOnClickPendingIntent(R.id.not_close, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                    .setAction(Config.NOTIFICATION_CLOSE), 0));

            getBigRemoteViews().setOnClickPendingIntent(R.id.not_play, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                    .setAction(Config.NOTIFICATION_PLAY), 0));

            getBigRemoteViews().setOnClickPendingIntent(R.id.not_pause, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                    .setAction(Config.NOTIFICATION_PAUSE), 0));

            getBigRemoteViews().setOnClickPendingIntent(R.id.not_next, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                    .setAction(Config.NOTIFICATION_NEXT), 0));

            getBigRemoteViews().setOnClickPendingIntent(R.id.not_prev, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                    .setAction(Config.NOTIFICATION_PREVIOUS), 0));


            getBigRemoteViews().setViewVisibility(R.id.not_loading_song, View.VISIBLE);
            getBigRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
            getBigRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
            // Unlike the small view, the big one also resets next and its disabled twin, undoing
            // disableButtons.
            getBigRemoteViews().setViewVisibility(R.id.not_next, View.VISIBLE);
            getBigRemoteViews().setViewVisibility(R.id.not_next_disabled, View.GONE);
            getBigRemoteViews().setViewVisibility(R.id.not_prev, View.VISIBLE);
            getBigRemoteViews().setViewVisibility(R.id.not_prev_disabled, View.GONE);

            setupUIPlayer(getBigRemoteViews());
        }
    }

    private static void setupUIPlayer(RemoteViews remoteViews) {
        // Throws if the current position is outside the current list; create() has no catch, so it
        // fails there, while the other public methods catch and print it.
        Song song = Config.getCurrentData().get(Config.getCurrentPosition());
        remoteViews.setTextViewText(R.id.not_song, song.getSong());
        // The album row is hidden when album is null or empty, and its text is cleared so a
        // previous song's album is not left behind.
        if(song.getAlbum()!= null && song.getAlbum().length()!=0){
            remoteViews.setViewVisibility(R.id.not_album, View.VISIBLE);
            remoteViews.setTextViewText(R.id.not_album,  song.getAlbum());
        }else{
            remoteViews.setViewVisibility(R.id.not_album, View.GONE);
            remoteViews.setTextViewText(R.id.not_album, "");
        }

        remoteViews.setTextViewText(R.id.not_artist, song.getArtist());

        // An empty id selects the bundled default image; any other id loads the song's image URL.
        if (!song.getId().equals(""))
            putImageRemoteView(MainApplication.getAppContext(), remoteViews, song.getImage());
        else
            putDefaultImageRemoteView(MainApplication.getAppContext(), remoteViews);
    }

    private static void putDefaultImageRemoteView(Context context, RemoteViews remoteView) {
        try {
            // NotificationTarget keeps the views, the notification cached at this moment and the
            // id, so when Glide delivers the bitmap it sets it into not_image and reposts under
            // NOTIFICATION_ID.
            notificationTarget =
                    new NotificationTarget(
                            context,
                            R.id.not_image,
                            remoteView,
                            getNotification(),
                            NOTIFICATION_ID);
            Glide
                    .with(context.getApplicationContext())
                    .asBitmap()
                    .load(R.drawable.ic_music_default)
                    .into(notificationTarget);
        } catch (Exception e) {
            // Failures are only printed; the notification keeps whatever image it had.
            e.printStackTrace();
        }
    }

    private static void putImageRemoteView(Context context, RemoteViews remoteView, String url) {
        try {
            notificationTarget =
                    new NotificationTarget(
                            context,
                            R.id.not_image,
                            remoteView,
                            getNotification(),
                            NOTIFICATION_ID);
            // The placeholder shows the default icon while the URL loads.
            Glide
                    .with(context.getApplicationContext())
                    .asBitmap()
                    .load(url)
                    .apply(new RequestOptions().placeholder(R.drawable.ic_music_default))
                    .into(notificationTarget);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static NotificationCompat.Builder createNotificationBuilder() {
        // Song read here only for title, text and ticker; the image and custom texts come from
        // setupUIPlayer.
        Song song = Config.getCurrentData().get(Config.getCurrentPosition());
        Intent notifyIntent = new Intent(MainApplication.getAppContext(), ActivityMain.class);
        notifyIntent.putExtra(Config.SHOWBIGPLAYER, true);
        // CLEAR_TOP with SINGLE_TOP brings an existing ActivityMain to the top and hands it the
        // intent instead of stacking another copy.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_UPDATE_CURRENT makes an existing PendingIntent with request code 0 take this
        // intent's extras.
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(
                MainApplication.getAppContext(),
                0,
                notifyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Android O and later require a channel; recreating one with the same id is allowed on
        // each rebuild, and a null sound keeps every repost silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "cristiana_chanel_name", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("cristiana_chanel_description");
            channel.setSound(null, null);
            NotificationManager notificationManager = MainApplication.getAppContext().getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        // setWhen receives the id value 1 as a timestamp, so the time is the same on every
        // rebuild; ongoing and no auto-cancel keep a tap or swipe from removing it.
        return new NotificationCompat.Builder(MainApplication.getAppContext(), CHANNEL_ID)
                .setWhen(NOTIFICATION_ID)
                .setContent(getSmallRemoteViews())
                .setContentText(song.getSong() + " - " + song.getArtist())
                .setContentTitle(song.getSong() + " - " + song.getArtist())
                .setSmallIcon(R.drawable.ic_music_box)
                .setAutoCancel(false)
                .setOngoing(true)
                .setTicker(song.getSong() + " - " + song.getArtist())
                .setContentIntent(notifyPendingIntent);
    }


    public static Notification create() {
        // Sets Config.imageToLoad to 2 before the notification is built.
        Config.imageToLoad = 2;
        setCreate(true);

        // Builds a fresh notification for the current song; FLAG_NO_CLEAR keeps a clear-all action
        // from dismissing it.
        getNotification(true).flags |= Notification.FLAG_NO_CLEAR;

        // Runs after the rebuild so both views are reset to the loading state, rebound to the
        // current song and their image targets pick up the new notification.
        initSmallRemoteViews();
        initBigRemoteViews();
        // bigContentView is set on the built Notification, not the builder, so every path that
        // rebuilds must assign it again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            getNotification().bigContentView = getBigRemoteViews();
        // Posting through startForeground ties the notification to PlayerService; mPlayerService
        // must already be set or this throws.
        PlayerService.mPlayerService.startForeground(NOTIFICATION_ID, getNotification());

        return getNotification();
    }

    /**
     * Leaves play visible and pause hidden, then reposts a rebuilt notification; skipped when the
     * created flag is false.
     */
    public static void setPause() {
        try {
            if (getCreate()) {
                getNotification(true).flags |= Notification.FLAG_NO_CLEAR;

                getSmallRemoteViews().setViewVisibility(R.id.not_play, View.VISIBLE);
                getSmallRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_loading_song, View.GONE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getBigRemoteViews().setViewVisibility(R.id.not_play, View.VISIBLE);
                    getBigRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_loading_song, View.GONE);
                    getNotification().bigContentView = getBigRemoteViews();
                }

                // Calling startForeground again with the same id updates the shown notification in
                // place.
                PlayerService.mPlayerService.startForeground(NOTIFICATION_ID, getNotification());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setPlay() {
        try {
            // Sets the flag before checking it, so unlike setPause it can post even after delete()
            // or without create().
            setCreate(true);
            if (getCreate()) {
                getNotification(true).flags |= Notification.FLAG_NO_CLEAR;

                getSmallRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_pause, View.VISIBLE);
                getSmallRemoteViews().setViewVisibility(R.id.not_loading_song, View.GONE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getBigRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_pause, View.VISIBLE);
                    getBigRemoteViews().setViewVisibility(R.id.not_loading_song, View.GONE);
                    getNotification().bigContentView = getBigRemoteViews();
                }

                PlayerService.mPlayerService.startForeground(NOTIFICATION_ID, getNotification());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the loading indicator and hides prev, play and pause; the big view instead swaps next
     * and prev for their disabled twins.
     */
    public static void disableButtons() {
        try {
            if (getCreate()) {
                getNotification(true).flags |= Notification.FLAG_NO_CLEAR;

                getSmallRemoteViews().setViewVisibility(R.id.not_prev, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_prev_disabled, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_loading_song, View.VISIBLE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getBigRemoteViews().setViewVisibility(R.id.not_next, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_next_disabled, View.VISIBLE);
                    getBigRemoteViews().setViewVisibility(R.id.not_prev, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_prev_disabled, View.VISIBLE);
                    getBigRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_loading_song, View.VISIBLE);
                    getNotification().bigContentView = getBigRemoteViews();
                }

                // stopForeground(false) ends foreground state but leaves the notification up, and
                // notify then posts the updated views under the same id.
                PlayerService.mPlayerService.stopForeground(false);
                getNotificationManager().notify(NOTIFICATION_ID, getNotification());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the flag first so later setPause and disableButtons calls do nothing; if
     * mPlayerService is null, the resulting exception is caught and printed and cancel is skipped.
     */
    public static void delete() {
        try {
            setCreate(false);
            // stopForeground(true) removes the foreground notification; cancel then removes it by
            // id as well.
            PlayerService.mPlayerService.stopForeground(true);
            if (MainApplication.getAppContext() != null) {
                getNotificationManager().cancel(NOTIFICATION_ID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
