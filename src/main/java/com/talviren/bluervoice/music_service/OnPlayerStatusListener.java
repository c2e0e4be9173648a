package com.talviren.bluervoice.music_service;

/**
 * What a player (MusicPlayerService, VideoManager) tells the screen that shows it. Each method
 * does nothing unless the screen overrides it.
 */
public interface OnPlayerStatusListener {
    default void onPlayPrepared() {
    }

    default void onPlayStarted() {
    }

    default void onPlayPaused() {
    }

    default void onPlayStopped() {
    }

    default void onPlayCompleted() {
    }

    default void onPlayError() {
    }

    /**
     * @param percent how much of the stream is buffered, 0 to 100
     */
    default void onBuffering(int percent) {
    }

    default void onProgress(int duration, int position) {
    }
}
