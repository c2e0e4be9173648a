/*
 * Plays a video resource on a SurfaceView and starts playback only once three conditions hold: the
 * player is prepared, the video size is known and the surface exists. onPrepared,
 * onVideoSizeChanged and surfaceCreated each set their flag and call startPlay, so whichever
 * arrives last actually starts playback. surfaceCreated creates the player through initPlayer and
 * binds it to the surface. release frees the player and the surface and nulls both, so they can be
 * built again.
 */
package com.talviren.bluervoice.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MediaPlayHelper implements MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback {

    private final String logTag = getClass().getCanonicalName();
    private Context context;
    private int resourceId;// 视频资源id
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder = null;
    private MediaPlayer mediaPlayer = null;
    private boolean prepared = false;
    private boolean videoSizeKnown = false;
    private boolean surfaceReady = false;
    private boolean isLoop = false;


    public MediaPlayHelper(Context context, SurfaceView surfaceView) {
        this.context = context;
        this.surfaceView = surfaceView;
    }

    /**
     * 开始播放视频
     *
     * @param from
     */
    private void startPlay(String from) {
        // Does nothing until all three flags are set, and nothing while already playing, so
        // repeated callbacks cannot restart playback.
        if (mediaPlayer != null && isReadyToPlay()) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                Log.d(logTag, "startPlay(): from=" + from);
            }
        }
    }

    /**
     * 是否可以播放
     *
     * @return
     */
    private boolean isReadyToPlay() {
        return prepared && videoSizeKnown && surfaceReady;
    }

    /**
     * 初始化播放器
     */
    private void initPlayer() {
        // The holder is fetched and this object registered as its callback only while no holder is
        // stored; release clears it, so the next call registers again.
        if (surfaceHolder == null) {
            //初始化界面
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
        }

        // MediaPlayer.create returns a player that is already prepared, or null on failure; with
        // null, prepared stays false and nothing can play.
        if (mediaPlayer == null) {
            //创建播放器并载入视频资源
            mediaPlayer = MediaPlayer.create(getContext(), resourceId);
            if (mediaPlayer != null) {
                Log.d(logTag, "创建播放器成功！");
                mediaPlayer.setOnVideoSizeChangedListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnPreparedListener(this);
                // create() has already prepared the player, so onPrepared will not be called.
                mediaPlayer.setLooping(isLoop);
                prepared = true;
            }
        }
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * 暂停播放器
     *
     * @param from
     */
    public void pausePlay(String from) {
        // A pause request is ignored unless playback could have started.
        if (mediaPlayer != null && isReadyToPlay()) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                Log.d(logTag, "pausePlay(): from=" + from);
            }
        }
    }

    /**
     * 释放播放器和界面
     */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (surfaceHolder != null) {
            // The surface is released along with the player, and both references are cleared.
            surfaceHolder.getSurface().release();
            surfaceHolder = null;
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.d(logTag, "onError(what=" + what + ", extra=" + extra + ")");
        // Returning false reports the error as not handled by this listener.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.setLooping(isLoop);
        prepared = true;
        startPlay("onPrepared()");
        Log.d(logTag, "onPrepared()");
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        videoSizeKnown = true;
        startPlay("onVideoSizeChanged");
        Log.d(logTag, "onVideoSizeChanged()");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        initPlayer();
        // The display is attached before startPlay so that the video renders onto this surface.
        mediaPlayer.setDisplay(surfaceHolder);
        startPlay("surfaceCreated()");
        Log.d(logTag, "surfaceCreated()");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
