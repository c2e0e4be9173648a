/*
 * Callback that play() uses to report the musicId of each newly played track.
 */
package com.talviren.bluervoice.music_service;

/**
 * 播放歌曲切换监听器
 *
 */
public interface OnPlayerChangedListener {
    void onMusicChanged(int musicId);
}
