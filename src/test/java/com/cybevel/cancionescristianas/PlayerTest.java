/*
 * Robolectric tests run the player end to end: TestQueue stores a queue, launches ActivityMain and
 * runs the PlayerService it starts on ShadowMediaPlayer, whose registered media info lets
 * preparation finish and songs end as the main looper advances. The notification's RemoteViews are
 * inflated into real views to check titles and button visibility, and clicks on them go through
 * the broadcast receiver to the service. setUp resets static state first, since it outlives each
 * test's Application.
 */
package com.cybevel.cancionescristianas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.cybevel.cancionescristianas.extras.Config;
import com.cybevel.cancionescristianas.extras.NotificationHandler;
import com.cybevel.cancionescristianas.services.PlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Reset comes first because Config, NotificationHandler and PlayerService keep statics
        // across tests while the Application is new each time.
        TestQueue.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private Notification shown() {
        // Null once the notification has been deleted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(NotificationHandler.NOTIFICATION_ID);
    }

    private View view(RemoteViews remoteViews) {
        // Inflating the RemoteViews gives a real view tree whose text and visibility can be read.
        return remoteViews.apply(app, new FrameLayout(app));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static boolean visible(View view, int id) {
        return view.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void click(RemoteViews remoteViews, int id) {
        View button = view(remoteViews).findViewById(id);
        // A click on a hidden button would prove nothing, so the button must be visible first.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // Lets the click's broadcast and any new song's asynchronous preparation run on the main
        // looper.
        TestQueue.idle();
    }

    @Test
    public void startPlaysTheStoredSong() {
        // Position 1 selects the second song, B, whose artist store derives as Artist B.
        TestQueue.store(1, "A|Album A|", "B|Album B|");
        ServiceController<PlayerService> service = TestQueue.start();

        assertTrue(app instanceof MainApplication);
        assertTrue(Config.playerServiceStarted);
        View small = view(shown().contentView);
        assertEquals("B", text(small, R.id.not_song));
        assertEquals("Album B", text(small, R.id.not_album));
        assertEquals("Artist B", text(small, R.id.not_artist));
        assertTrue(visible(small, R.id.not_pause));
        assertFalse(visible(small, R.id.not_play));
        assertEquals(ShadowMediaPlayer.State.STARTED, TestQueue.player.getState());
        assertEquals(DataSource.toDataSource("http://localhost/B.mp3"), TestQueue.player.getDataSource());
        // The service's foreground notification must be the one posted under NOTIFICATION_ID.
        assertEquals(shadowOf(service.get()).getLastForegroundNotification(), shown());
    }

    @Test
    public void emptyQueueStartsNothing() {
        Robolectric.buildActivity(ActivityMain.class).setup();
        // Nothing stored means an empty queue, so ActivityMain starts no service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void notificationShowsTheSongAndItsStates() {
        TestQueue.store(0, "A||");
        TestQueue.start();
        View small = view(shown().contentView);
        // An empty album leaves its view hidden with empty text.
        assertFalse(visible(small, R.id.not_album));
        assertEquals("", text(small, R.id.not_album));

        NotificationHandler.disableButtons();
        small = view(shown().contentView);
        View big = view(shown().bigContentView);
        assertTrue(visible(small, R.id.not_loading_song));
        // While loading, the small view shows the loading marker and hides previous, play and
        // pause; the big view swaps next and previous for disabled copies.
        assertFalse(visible(small, R.id.not_prev) || visible(small, R.id.not_play) || visible(small, R.id.not_pause));
        assertTrue(visible(big, R.id.not_next_disabled) && visible(big, R.id.not_prev_disabled));
        assertFalse(visible(big, R.id.not_next) || visible(big, R.id.not_prev));

        NotificationHandler.setPause();
        small = view(shown().contentView);
        assertTrue(visible(small, R.id.not_play));
        assertFalse(visible(small, R.id.not_pause) || visible(small, R.id.not_loading_song));

        NotificationHandler.delete();
        // After delete, setPause and disableButtons post nothing, but setPlay shows the
        // notification again.
        assertNull(shown());
        NotificationHandler.setPause();
        NotificationHandler.disableButtons();
        assertNull(shown());
        NotificationHandler.setPlay();
        assertTrue(visible(view(shown().contentView), R.id.not_pause));
    }

    @Test
    public void buttonsDriveThePlayer() {
        TestQueue.store(0, "A||", "B||", "C||");
        ServiceController<PlayerService> service = TestQueue.start();

        // Previous from position 0 wraps to the last song, C.
        click(shown().contentView, R.id.not_prev);
        assertEquals("C", text(view(shown().contentView), R.id.not_song));
        assertEquals(DataSource.toDataSource("http://localhost/C.mp3"), TestQueue.player.getDataSource());

        // Next from C wraps to A, then the small view's next gives B, so both layouts carry
        // working buttons.
        click(shown().bigContentView, R.id.not_next);
        assertEquals("A", text(view(shown().bigContentView), R.id.not_song));
        click(shown().contentView, R.id.not_next);
        assertEquals("B", text(view(shown().contentView), R.id.not_song));
        assertEquals(ShadowMediaPlayer.State.STARTED, TestQueue.player.getState());

        // With memory cleared, Config reads back position 1 and the three songs that playCurrent
        // saved.
        TestQueue.forget();
        assertEquals(1, Config.getCurrentPosition());
        assertEquals(3, Config.getCurrentData().size());

        click(shown().contentView, R.id.not_pause);
        assertEquals(ShadowMediaPlayer.State.PAUSED, TestQueue.player.getState());
        assertTrue(visible(view(shown().contentView), R.id.not_play));
        click(shown().contentView, R.id.not_play);
        assertEquals(ShadowMediaPlayer.State.STARTED, TestQueue.player.getState());
        assertTrue(visible(view(shown().contentView), R.id.not_pause));

        // Close removes the notification, stops the service and releases the player, leaving it in
        // END.
        click(shown().contentView, R.id.not_close);
        assertNull(shown());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(ShadowMediaPlayer.State.END, TestQueue.player.getState());
    }

    @Test
    public void finishedSongGoesOnToTheNext() {
        TestQueue.store(1, "A||", "B||");
        TestQueue.start();
        // Each stored song lasts 60000 ms, so 61 seconds finish B, the last song, and completion
        // wraps to A.
        TestQueue.idle(Duration.ofSeconds(61));
        assertEquals("A", text(view(shown().contentView), R.id.not_song));
    }

    @Test
    public void tapOpensTheBigPlayer() throws Exception {
        TestQueue.store(0, "A||");
        TestQueue.start();
        // Sending the content intent must open ActivityMain with the SHOWBIGPLAYER extra set.
        shown().contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra(Config.SHOWBIGPLAYER, false));
    }

    @Test
    public void audioFocusPausesDucksAndResumes() {
        TestQueue.store(0, "A||");
        TestQueue.start();
        // The listener passed with the service's last focus request, which is the PlayerService
        // itself.
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;

        // A can-duck loss keeps playing at DUCK_VOLUME, 0.1.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(ShadowMediaPlayer.State.STARTED, TestQueue.player.getState());
        assertEquals(0.1f, TestQueue.player.getLeftVolume(), 0.001f);

        // A transient loss pauses and shows the play button.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(ShadowMediaPlayer.State.PAUSED, TestQueue.player.getState());
        assertTrue(visible(view(shown().contentView), R.id.not_play));

        // Regaining focus restores full volume and resumes, because the pause came from a focus
        // loss.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(ShadowMediaPlayer.State.STARTED, TestQueue.player.getState());
        assertEquals(1f, TestQueue.player.getLeftVolume(), 0.001f);
        assertTrue(visible(view(shown().contentView), R.id.not_pause));
    }

    /** Waits for Glide to put a cover of the expected width into the notification, or gives up. */
    private int coverWidth(int expected) throws InterruptedException {
        int width = 0;
        // At most 100 tries 50 ms apart, about five seconds, since the cover arrives
        // asynchronously.
        for (int i = 0; i < 100 && width != expected; i++) {
            Thread.sleep(50);
            TestQueue.idle();
            width = ((ImageView) view(shown().contentView).findViewById(R.id.not_image)).getDrawable().getIntrinsicWidth();
        }
        return width;
    }

    @Test
    public void coverComesFromTheImageUrlOrIsTheDefaultArt() throws Exception {
        File cover = File.createTempFile("cover", ".png");
        cover.deleteOnExit();
        // A 5 by 3 PNG on disk gives a cover whose width, 5, is easy to tell apart.
        Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(cover));
        // Both songs point at the file, but only A has an id, 7; B's id is empty.
        TestQueue.store(0, "A||7|" + cover.getPath(), "B|||" + cover.getPath());
        TestQueue.start();
        assertEquals(5, coverWidth(5));

        PlayerService.mPlayerService.next();
        // With an empty id the test expects the 64-pixel-wide default art instead of the file.
        assertEquals(64, coverWidth(64));
    }
}
