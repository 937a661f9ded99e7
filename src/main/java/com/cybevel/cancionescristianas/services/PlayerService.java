/*
 * Plays Config's queue through one MediaPlayer and keeps NotificationHandler's notification in
 * step. playCurrent saves the queue and position, replaces any old player and prepares the song's
 * URL asynchronously; onPrepared then starts it. next, previous and song completion move
 * Config.mCurrentPosition with wraparound and call playCurrent again. Audio focus changes duck,
 * pause or resume playback.
 */
package com.cybevel.cancionescristianas.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.cybevel.cancionescristianas.Pojo.Song;
import com.cybevel.cancionescristianas.extras.Config;
import com.cybevel.cancionescristianas.extras.MusicFocusable;
import com.cybevel.cancionescristianas.extras.NotificationHandler;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Plays Config's current queue from its current position and keeps the notification in step.
 */
public class PlayerService extends Service implements MusicFocusable, AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    /** The running instance: set on create, cleared on destroy. */
    public static PlayerService mPlayerService;

    /**
     * Volume for both channels while another app may duck this one; onGainedAudioFocus restores
     * 1.0.
     */
    private static final float DUCK_VOLUME = 0.1f;

    private MediaPlayer mMediaPlayer;
    private AudioManager mAudioManager;
    /**
     * True only between onPrepared and the next release, so play and pause never reach a player
     * that is still preparing.
     */
    private boolean mPrepared = false;
    /**
     * Set only when a focus loss paused playback, so regaining focus resumes that case and not a
     * pause the user chose.
     */
    private boolean mPausedByFocusLoss = false;

    @Override
    public void onCreate() {
        super.onCreate();
        mPlayerService = this;
        Config.playerServiceStarted = true;
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first start command begins playback; later startService calls leave the current
        // song alone.
        if (mMediaPlayer == null)
            playCurrent();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        mPlayerService = null;
        Config.playerServiceStarted = false;
        super.onDestroy();
    }

    /**
     * Stores the queue and position, so that Config restores them after the process dies, shows the
     * song loading and prepares its stream.
     */
    private void playCurrent() {
        ArrayList<Song> data = Config.getCurrentData();
        int position = Config.getCurrentPosition();
        // Saved first, so the stored position matches the song being loaded.
        Config.getPreference().putListObject(Config.PLAYER_CURRENT_DATA, data);
        Config.getPreference().putInt(Config.PLAYER_CURRENT_POSITION, position);

        NotificationHandler.create();
        // Shows the loading state and hides the navigation until onPrepared calls create again.
        NotificationHandler.disableButtons();

        // Dropping the old player first keeps a single stream alive and clears mPrepared.
        releasePlayer();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        try {
            // Expects a non-empty queue and a position inside it; ActivityMain starts the service
            // only when the queue has songs.
            mMediaPlayer.setDataSource(data.get(position).getUrl());
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            // On an IOException the player is never prepared, so play and pause do nothing and the
            // buttons stay disabled.
            e.printStackTrace();
        }
    }

    private void releasePlayer() {
        mPrepared = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        // create() gives back the navigation that disableButtons() greyed while the song prepared.
        NotificationHandler.create();
        play();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        next();
    }

    public void play() {
        if (mPrepared && !mMediaPlayer.isPlaying()) {
            mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            mMediaPlayer.start();
            NotificationHandler.setPlay();
        }
    }

    public void pause() {
        if (mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            NotificationHandler.setPause();
        }
    }

    public void next() {
        // Wraps past the end: with three songs at position 2, (2 + 1) % 3 gives 0.
        Config.mCurrentPosition = (Config.getCurrentPosition() + 1) % Config.getCurrentData().size();
        playCurrent();
    }

    public void previous() {
        int position = Config.getCurrentPosition() - 1;
        // Wraps before the start: at position 0 with three songs, -1 becomes 2.
        Config.mCurrentPosition = position < 0 ? Config.getCurrentData().size() - 1 : position;
        playCurrent();
    }

    public void close() {
        NotificationHandler.delete();
        releasePlayer();
        mAudioManager.abandonAudioFocus(this);
        // onDestroy then calls releasePlayer again, which does nothing because mMediaPlayer is
        // already null.
        stopSelf();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Every change other than a gain, permanent loss included, is treated as a loss; only the
        // can-duck kind keeps playing.
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN)
            onGainedAudioFocus();
        else
            onLostAudioFocus(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
    }

    @Override
    public void onGainedAudioFocus() {
        if (mMediaPlayer != null)
            mMediaPlayer.setVolume(1.0f, 1.0f);
        if (mPausedByFocusLoss) {
            mPausedByFocusLoss = false;
            play();
        }
    }

    @Override
    public void onLostAudioFocus(boolean canDuck) {
        if (canDuck) {
            if (mMediaPlayer != null)
                mMediaPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);
        } else if (mPrepared && mMediaPlayer.isPlaying()) {
            pause();
            // Any non-duck loss, permanent ones too, sets this, so a later gain restarts playback.
            mPausedByFocusLoss = true;
        }
    }
}
