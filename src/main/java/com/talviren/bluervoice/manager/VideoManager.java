/*
 * Plays one video at a time through a single shared MediaPlayer that draws onto a SurfaceHolder.
 * When play() or playAt() gets a new link, the player is reset and prepared asynchronously;
 * onPrepared then starts playback and seeks to any stored position. Playing the current link again
 * only resumes it. start(), pause() and stop() keep the paused flag, the once-a-second progress
 * messages and audio focus in step with the player, and every player event is forwarded to the
 * registered OnPlayerStatusListener list. stop() releases the player, so the next play() builds a
 * fresh one.
 */
package com.talviren.bluervoice.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.SurfaceHolder;

import com.talviren.bluervoice.music_service.OnPlayerStatusListener;
import com.raizlabs.android.dbflow.config.FlowLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频管理器
 */

public class VideoManager implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    /**
     * Created lazily by getInstance; every caller shares this one manager and its player.
     */
    private static VideoManager instance = null;

    /**
     * Null until initPlayer runs, and null again after stop releases it.
     */
    private MediaPlayer player;
    /**
     * Link last handed to the player; play compares the incoming link with it to choose between
     * loading a source and simply resuming.
     */
    private String url;
    /**
     * Display last bound to the player, so play calls setDisplay only when a different holder
     * arrives.
     */
    private SurfaceHolder surfaceHolder;
    private boolean paused;

    //播放监听
    private List<OnPlayerStatusListener> listeners = new ArrayList<>();

    //准备完成后跳转到的播放位置
    private int seekPosition = 0;

    private VideoManager() {
    }

    public static VideoManager getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // building a manager.
            synchronized (VideoManager.class) {
                if (instance == null) {
                    instance = new VideoManager();
                }
            }
        }

        return instance;
    }

    //调试
    private void logMessage(String message) {
        Log.d(getClass().getCanonicalName(), "视频播放器  " + message);
    }

    private void setPaused(boolean paused) {
        this.paused = paused;
    }

    //初始化播放器
    private void initPlayer() {
        // The player is built only while none exists, and this manager is registered for all four
        // callbacks it implements.
        if (player == null) {
            player = new MediaPlayer();
            player.setOnBufferingUpdateListener(this);
            player.setOnPreparedListener(this);
            player.setOnErrorListener(this);
            player.setOnCompletionListener(this);
            // A new player has no display yet, so the next play() binds its holder.
            surfaceHolder = null;
        }
    }

    //开始播放
    public void play(Context context, SurfaceHolder holder, String link) {
        if (link == null || holder == null) {
            return;
        }

        logMessage("play start 开始播放 surfaceHolder=" + holder + ",url=" + link + "," + !link.equals(this.url) + "," + holder.isCreating());

        initPlayer();

        // A different link, or any link after stop cleared url, clears the old source so that
        // setDataSource may be called again.
        if (!link.equals(this.url)) {
            player.reset();
        }

        try {
            if (!holder.equals(this.surfaceHolder)) {
                player.setDisplay(holder);
            }

            // A new link starts only when onPrepared fires; the same link skips preparation and
            // resumes at once.
            if (!link.equals(this.url)) {
                player.setDataSource(context, Uri.parse(link));
                player.prepareAsync();
            } else {
                start();
            }

            // Recorded only after the calls succeed; an IOException from setDataSource leaves url
            // and surfaceHolder as they were.
            url = link;
            surfaceHolder = holder;
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    //指定播放位置
    public void playAt(Context context, SurfaceHolder holder, String link, int msec) {
        // Does nothing until some earlier play has created the player.
        if (player == null) {
            return;
        }

        // Seeks in place only for the link already playing; otherwise the position waits in
        // seekPosition for onPrepared. Example: playAt with a new link and 30000 resets, prepares,
        // then onPrepared seeks to 30000 ms. For the same link while paused, play only resumes,
        // and the stored position waits for a later onPrepared.
        if (player.isPlaying() && link != null && link.equals(this.url)) {
            player.seekTo(msec);
        } else {
            seekPosition = msec;
            play(context, holder, link);
        }

        logMessage("play 指定位置播放 msec=" + msec);
    }

    //设置SurfaceHolder并暂停播放
    public void setSurfaceHolder(SurfaceHolder holder) {
        // Binds the new display and then leaves playback paused.
        this.surfaceHolder = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
        pause();
    }

    //增加播放监听
    public void addStatusListener(@NonNull OnPlayerStatusListener l) {
        // Duplicates are ignored, so each listener hears each event once.
        if (!listeners.contains(l)) {
            listeners.add(l);
            logMessage("play 添加播放回调监听 " + l);
        }
    }

    //移除播放监听
    public void removeStatusListener(@NonNull OnPlayerStatusListener l) {
        if (listeners.contains(l)) {
            listeners.remove(l);
            logMessage("play 移除播放回调监听 " + l);
        }
    }

    //是否调用暂停
    public boolean isPaused() {
        return paused;
    }

    //是否正在播放
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    //开始/继续播放
    public void start() {
        if (player != null) {
            // The music manager is paused and full audio focus taken before the video starts, so
            // the two sources do not sound together.
            MediaManager.getInstance().pause();
            AudiosManager.getInstance().requestFocus(AudioManager.AUDIOFOCUS_GAIN);
            player.start();

            logMessage("play start 开始播放");

            setPaused(false);
            // Starts the progress loop; the handler reposts itself every second while playing.
            progressHandler.sendEmptyMessage(100);

            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onPlayStarted();
            }
        }
    }

    //暂停播放
    public void pause() {
        // Acts only while playing, so repeated calls do not fire onPlayPaused again.
        if (player != null && player.isPlaying()) {
            player.pause();

            logMessage("play pause 暂停播放");

            setPaused(true);
            progressHandler.removeMessages(100);

            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onPlayPaused();
            }
        }
    }

    //停止播放
    public void stop() {
        if (player != null) {
            // Releasing frees the native player; initPlayer constructs a new one on the next play.
            player.stop();
            player.release();
            player = null;
            // The next play() of any link, the same one too, sets its source on the new player.
            url = null;

            // Drops any pending playAt position so it is not applied to a later link.
            seekPosition = 0;
            setPaused(false);
            progressHandler.removeMessages(100);

            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onPlayStopped();
            }

            AudiosManager.getInstance().abandonFocus();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        logMessage("play onBufferingUpdate 缓冲播放进度");

        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onBuffering(percent);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        logMessage("play onCompletion 播放完成");

        // Playback has ended, so audio focus is given back.
        AudiosManager.getInstance().abandonFocus();
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onPlayCompleted();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        logMessage("play onError 播放出错 what=" + what + ",extra=" + extra);

        AudiosManager.getInstance().abandonFocus();
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onPlayError();
        }
        // Returning false makes MediaPlayer also call onCompletion, so listeners get onPlayError
        // followed by onPlayCompleted.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        logMessage("play onPrepared 准备播放 mList = " + listeners.toString());

        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onPlayPrepared();
        }

        // start runs before the seek; a seekPosition of 0 seeks to the beginning, where prepared
        // playback starts anyway.
        start();
        if (player != null) {
            player.seekTo(seekPosition);
            // Cleared so the stored position applies to this one preparation only.
            seekPosition = 0;
        }
    }

    //播放进度，每秒通知一次
    private Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The handler runs on the looper of the thread that first called getInstance, since it
            // is built with the manager and given no Looper.
            switch (msg.what) {
                case 100: {
                    // Removing first keeps at most one message 100 queued, even when start sends
                    // another while the loop is running.
                    progressHandler.removeMessages(100);
                    // The loop ends by itself once the player stops playing, because nothing is
                    // reposted.
                    if (player.isPlaying()) {
                        progressHandler.sendEmptyMessageDelayed(100, 1000);

                        // Milliseconds are truncated to whole seconds: a duration of 125400 ms
                        // reports 125, and a position of 999 ms reports 0.
                        int duration = (int) ((float) player.getDuration() / 1000);
                        int progress = (int) ((float) player.getCurrentPosition() / 1000);

                        Log.d(FlowLog.TAG, "音乐播放 play" + " duration = " + duration + ",position=" + progress);
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onProgress(duration, progress);
                        }
                    }
                }
                break;
            }

            return false;
        }
    });
}
