package com.cybevel.cancionescristianas.extras;

/**
 * Interface to be implemented by any class that wants to respond to
 * audio focus changes.
 */
public interface MusicFocusable {
    /** Signals that audio focus was gained. */
    public void onGainedAudioFocus();

    /** Signals that audio focus was lost. If canDuck is true, audio can continue
     * in "ducked" mode (low volume). Otherwise, all audio must stop. */
    public void onLostAudioFocus(boolean canDuck);
}
