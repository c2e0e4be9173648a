package com.talviren.bluervoice.manager;

import android.media.MediaPlayer;

/**
 * Callbacks that MediaManager sends to the listener registered for the current type; onPause2 also
 * reaches the album listener when another type prepares.
 */
public interface OnMediaListener {
    public void onStart();

    public void onPause2();

    public void onPrepared(MediaPlayer mp);

    public void onBufferingUpdate(MediaPlayer mp, int percent);

    public boolean onError(MediaPlayer mp, int what, int extra);

    public void onStop();

    public void onCompletion(MediaPlayer mp);
}
