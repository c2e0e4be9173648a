/*
 * Process-wide singleton around one MediaPlayer that plays a URL for one MediaType at a time and
 * forwards player events to the listener registered for that type. play resets the player and
 * prepares it asynchronously; onPrepared then starts playback, applies any pending seek and
 * notifies listeners. start and playFrom request audio focus through AudiosManager, while stop,
 * completion and errors abandon it. stop releases the player and nulls it. play recreates it,
 * while playFrom, start, pause and the position getters treat a null player as nothing to do.
 */
package com.talviren.bluervoice.manager;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.talviren.bluervoice.MyApplication;
import com.talviren.bluervoice.utils.ToastUtil;

import java.io.IOException;
import java.util.HashMap;

public class MediaManager implements
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    private static MediaManager instance = null;
    /**
     * Holds at most one listener per type. Events go only to the entry for currentType, except
     * that onPrepared also sends onPause2 to the ALBUM listener.
     */
    private HashMap<MediaType, OnMediaListener> listeners = new HashMap<>();
    /**
     * Set only by a successful play. While it is null, no listener is called and isPlaying and
     * isPaused return false.
     */
    private MediaType currentType;

    /**
     * Consumed and reset to 0 in onPrepared, so a seek requested before preparation applies once.
     */
    private int seekPosition = 0; // 准备播放之后，滚动至指定位置

    private void log(String msg) {
        Log.d(getClass().getCanonicalName(), "音频播放器  " + msg);
    }

    private MediaPlayer player;
    /**
     * True from pause() until the next start(), stop() or player creation; the player's own state
     * is not consulted.
     */
    private boolean paused;

    private MediaManager() {
        initPlayer();
    }

    public static MediaManager getInstance() {
        if (instance == null) {
            synchronized (MediaManager.class) {
                if (instance == null) {
                    instance = new MediaManager();
                }
            }
        }
        return instance;
    }

    private void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Creates and wires a player only when none exists, so calling it on every play keeps a single
     * instance.
     */
    private void initPlayer() {
        try {
            if (player == null) {
                player = new MediaPlayer();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setOnBufferingUpdateListener(this);
                player.setOnPreparedListener(this);
                player.setOnErrorListener(this);
                player.setOnCompletionListener(this);
                setPaused(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除音频播放器的播放回调监听
     */
    public void removeListener(@NonNull MediaType type) {

        if (listeners.containsKey(type)) {
            listeners.remove(type);
            log("play 移除播放回调监听 " + type + ", mHashMap =" + listeners.toString());
        }

    }

    /**
     * 添加音频播放器的播放回调监听
     */
    public void addListener(@NonNull MediaType type, @NonNull OnMediaListener onMediaListener) {

        // An existing listener for the type is kept; a second add for the same type is ignored
        // until removeListener runs.
        if (!listeners.containsKey(type)) {
            listeners.put(type, onMediaListener);
            log("play 添加播放回调监听 " + type + ", mHashMap =" + listeners.toString());
        }
    }

    /**
     * 开始播放
     */
    public boolean play(MediaType type, String playUrl) {
        boolean isSuccess = false;
        // A null or empty URL returns false without touching the player.
        if (playUrl != null && !TextUtils.isEmpty(playUrl)) {

            initPlayer();
            try {
                // reset returns the player to idle, so setDataSource is allowed even while a
                // previous track is loaded.
                player.reset();
                player.setDataSource(playUrl);
                player.prepareAsync();  //prepare 准备之后，触发OnPrepared 回调，可开始播放
                // true means preparation was started, not that playback began; preparation
                // failures arrive later through onError.
                isSuccess = true;
                currentType = type;
                log("play 初始化播放 url=" + playUrl);
            } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    /**
     * 开始播放，指定位置,seek后播放
     *
     * @param type        播放类型
     * @param url         当前课程 地址
     * @param currentTime 拖动的进按条进度时间点
     */
    public boolean playFrom(MediaType type, String url, int currentTime) {
        // A player nulled by stop makes this return false; only play recreates it.
        if (player == null) {
            return false;
        }
        AudiosManager.getInstance().requestFocus(AudioManager.AUDIOFOCUS_GAIN);
        // A playing track of the same type is sought directly. A paused one counts as not playing
        // and is reloaded from url. For example, playFrom(BOOK, url, 30000) while stopped loads
        // url, and onPrepared then seeks to 30000 ms.
        if (isPlaying(type)) {  // 播放器已经准备好了，可以开始播放
            player.seekTo(currentTime);
        } else {
            this.seekPosition = currentTime;
            play(type, url);
        }
        log("play 指定位置播放 msec=" + currentTime);
        return true;
    }


    public MediaType getCurrentType() {
        return currentType;
    }

    /**
     * 播放器是否正在播放
     */
    public boolean isPlaying(MediaType type) {
        // type must equal currentType, so a query for another type returns false even while audio
        // plays.
        return currentType != null && currentType == type && player != null && player.isPlaying();
    }

    public int getDuration() {
        if (player == null) {
            return 0;
        }
        return player.getDuration();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        log("play onBufferingUpdate 缓冲播放进度");
        if (currentType != null && listeners != null && !listeners.isEmpty() && listeners.containsKey(currentType)) {
            listeners.get(currentType).onBufferingUpdate(mp, percent);
        }
    }

    public boolean isPaused(MediaType type) {
        return currentType != null && currentType == type && paused;
    }

    public int getCurrentPosition() {
        if (player == null) {
            return 0;
        }
        return player.getCurrentPosition();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        log("play onCompletion 播放完成");
        if (currentType != null && listeners != null && !listeners.isEmpty() && listeners.containsKey(currentType)) {
            AudiosManager.getInstance().abandonFocus();
            listeners.get(currentType).onCompletion(mp);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        ToastUtil.show(MyApplication.instance.getApplicationContext(), "播放出错 what = " + what + ",extra=" + extra);
        log("play onError 播放出错 what=" + what + ",extra=" + extra);
        // Returning false lets MediaPlayer go on to call onCompletion after the error.
        boolean flag = false;
        if (currentType != null && listeners != null && !listeners.isEmpty() && listeners.containsKey(currentType)) {
            AudiosManager.getInstance().abandonFocus();
            listeners.get(currentType).onError(mp, what, extra);
        }
        return flag;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        log("play onPrepared 准备播放 mHashMap = " + listeners.toString());
        // Playback starts before the pending seek is applied.
        start();

        if (player != null) {
            player.seekTo(seekPosition);
            seekPosition = 0;
        }

        if (currentType != null && listeners != null && !listeners.isEmpty()) {
            if (listeners.containsKey(currentType)) {
                listeners.get(currentType).onPrepared(mp);
            }
            // When a non-album type prepares, the album listener is told it is paused, whether or
            // not album audio was playing.
            if (currentType != MediaType.ALBUM && listeners.containsKey(MediaType.ALBUM)) {
                listeners.get(MediaType.ALBUM).onPause2();
            }
        }
    }

    public boolean start() {
        boolean isSuccess = false;
        if (player != null) {
            // Focus is requested on every start, including the automatic start from onPrepared.
            AudiosManager.getInstance().requestFocus(AudioManager.AUDIOFOCUS_GAIN);
            player.start();
            log("play start 开始播放");
            setPaused(false);
            if (currentType != null && listeners != null && !listeners.isEmpty()) {
                if (listeners.containsKey(currentType)) {
                    listeners.get(currentType).onStart();
                }
                // Returns true whenever a player exists, whether or not a listener was notified.
                isSuccess = true;
            } else {
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    /**
     * 暂停播放
     */
    public boolean pause() {
        boolean isSuccess = false;
        // Only a player that is actually playing is paused; otherwise the method returns false and
        // paused is unchanged.
        if (player != null && player.isPlaying()) {

            player.pause();
            log("play pause 暂停播放");
            setPaused(true);
            if (currentType != null && listeners != null && !listeners.isEmpty()) {
                if (listeners.containsKey(currentType)) {
                    listeners.get(currentType).onPause2();
                }
                isSuccess = true;
            } else {
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    /**
     * 停止播放
     */
    public boolean stop() {
        boolean isSuccess = false;
        if (player != null) {
            // After release the player is nulled, and only play recreates it.
            AudiosManager.getInstance().abandonFocus();
            player.stop();
            player.release();
            log("play stop 停止播放，释放资源 mHashMap = " + listeners.toString());
            player = null;
            setPaused(false);
            if (currentType != null && listeners != null && !listeners.isEmpty()) {
                if (listeners.containsKey(currentType)) {
                    listeners.get(currentType).onStop();
                }
                isSuccess = true;
            } else {
                isSuccess = true;
            }
        }
        return isSuccess;
    }
}
