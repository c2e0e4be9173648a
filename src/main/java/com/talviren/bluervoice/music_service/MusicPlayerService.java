/*
 * Bound and started service that drives album playback through the shared MediaManager and holds
 * the current track, play mode and listeners. A start command publishes the static instance,
 * starts InnerService, registers for ALBUM media events and restores the last played track from
 * preferences. play, playList, playNext and playPrevious choose a MusicDto, save it in MusicDao
 * for the logged-in user and persist it as JSON. MediaManager callbacks then drive a one-second
 * progress loop in handler, local play-status broadcasts and the status listener, and onCompletion
 * picks the next track according to playType.
 */
package com.talviren.bluervoice.music_service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.talviren.bluervoice.manager.MediaManager;
import com.talviren.bluervoice.manager.MediaType;
import com.talviren.bluervoice.manager.OnMediaListener;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.utils.SharePreferenceUtils;
import com.talviren.httplib.own.dao.MusicDao;
import com.talviren.httplib.own.dto.MusicDto;
import com.google.gson.Gson;

import java.util.List;
import java.util.Random;

/**
 * 音乐播放服务
 *
 */
public class MusicPlayerService extends Service implements OnMediaListener {

    /**
     * Set on each start command and cleared in onDestroy only while it still points at this
     * object, so a different instance stored later survives this one's destruction.
     */
    public static MusicPlayerService instance;

    public class MediaBinder extends Binder {
        public MusicPlayerService getService() {
            return MusicPlayerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder per bind; each only returns this service.
        return new MediaBinder();
    }

    /**
     * Null until setPlayType is called; onCompletion and playNext then behave as for CYCLE, since
     * null is neither RAMDON nor SINGLE.
     */
    private PlayType      playType;
    /**
     * Last track given to play, or the one restored at start. play compares getMusicId(), while
     * findNext and findPrevious look up neighbours by getId().
     */
    private MusicDto      currentMusic;
    private MusicDao      musicDao;
    private OnPlayerStatusListener playerStatusListener;
    private OnPlayerChangedListener playerChangedListener;
    /**
     * Created lazily on the first random pick.
     */
    private Random        random;

    private Gson gson = new Gson();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        instance = this;

        // Started on every start command, so each one re-promotes this service to the foreground.
        startService(new Intent(this, InnerService.class));
        // Registering for ALBUM makes MediaManager deliver the OnMediaListener callbacks below;
        // onDestroy removes it.
        MediaManager.getInstance().addListener(MediaType.ALBUM, this);
        loadSavedMusic();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.d("ContentValues", "onDestroy: 服务销毁");
        currentMusic = null;
        stop();
        MediaManager.getInstance().removeListener(MediaType.ALBUM);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Self-rescheduling progress tick. While playing, each message 100 queues the next one a
     * second later and reports duration and position; once playback stops the chain ends until
     * something sends 100 again.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // 播放中每秒回调一次播放进度
                case 100:
                    // Clearing queued copies first keeps a single tick chain even when resume,
                    // onStart and onPrepared each send 100.
                    handler.removeMessages(100);

                    if (isPlaying()) {
                        handler.sendEmptyMessageDelayed(100, 1000);
                        // Milliseconds are truncated to whole seconds, e.g. 183500 and 61999
                        // become 183 and 61.
                        int duration = (int) (MediaManager.getInstance().getDuration() / 1000F);
                        int position = (int) (MediaManager.getInstance().getCurrentPosition() / 1000F);
                        Log.d("ContentValues", "音乐播放 play duration = " + duration + ",position=" + position);
                        if (playerStatusListener != null) {
                            playerStatusListener.onProgress(duration, position);
                        }
                    }

                    break;
            }
            return false;
        }
    });

    /**
     * 发送播放状态
     *
     * @param status 0：播放 1：暂停
     */
    private void broadcastStatus(String status) {
        // Sent through LocalBroadcastManager, so only receivers in this process get it; the same
        // string is both the action and the extra key.
        Intent intent = new Intent();
        intent.setAction("com.talviren.bluervoice.ACTION_MUSIC_PLAY_STATUS");
        intent.putExtra("com.talviren.bluervoice.ACTION_MUSIC_PLAY_STATUS", status);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    private void playUrl(String url) {
        // Unlike resume, this does not start the progress loop; onPrepared does. As in the other
        // control methods, the broadcast goes out only when a status listener is attached.
        boolean play = MediaManager.getInstance().play(MediaType.ALBUM, url);
        if (play && playerStatusListener != null) {
            broadcastStatus("0");
            playerStatusListener.onPlayStarted();
        }
        Log.d("ContentValues", "音乐播放 play url = " + play);
    }

    private void resume() {
        boolean resume = MediaManager.getInstance().start();
        if (resume) {
            handler.sendEmptyMessage(100);
        }
        if (resume && playerStatusListener != null) {
            broadcastStatus("0");
            playerStatusListener.onPlayStarted();
        }
        Log.d("ContentValues", "音乐播放 play = " + resume);
    }

    private void pause() {
        boolean pause = MediaManager.getInstance().pause();
        if (pause) {
            handler.removeMessages(100);
        }
        if (pause && playerStatusListener != null) {
            broadcastStatus("1");
            playerStatusListener.onPlayPaused();
        }
        Log.d("ContentValues", "音乐播放 pause = " + pause);
    }

    private void stop() {
        boolean stop = MediaManager.getInstance().stop();
        if (stop) {
            handler.removeMessages(100);
        }
        if (stop && playerStatusListener != null) {
            broadcastStatus("1");
            playerStatusListener.onPlayStopped();
        }
        Log.d("ContentValues", "音乐播放 stop = " + stop);
    }

    private void loadSavedMusic() {
        // Opened here on first start; play, playList and the next and previous lookups use
        // musicDao, so they rely on a prior start command.
        if (musicDao == null) {
            musicDao = new MusicDao(getApplicationContext());
        }
        try {
            String jsonStr = SharePreferenceUtils.getInstance(getApplicationContext()).getString(
                    "com.talviren.bluervoice.SHARE_MUSIC_DTO");
            // Malformed JSON is logged and leaves currentMusic unchanged.
            currentMusic = gson.fromJson(jsonStr, MusicDto.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前播放的音乐
     */
    public MusicDto getCurrentMusic() {
        return currentMusic;
    }

    @Override
    public void onStart() {
        // These MediaManager callbacks mirror the private control methods: start begins the tick
        // loop, while pause and stop end it, each notifying only when a status listener exists.
        handler.sendEmptyMessage(100);
        if (playerStatusListener != null) {
            broadcastStatus("0");
            playerStatusListener.onPlayStarted();
        }
    }

    @Override
    public void onPause2() {
        handler.removeMessages(100);
        if (playerStatusListener != null) {
            broadcastStatus("1");
            playerStatusListener.onPlayPaused();
        }
    }

    @Override
    public void onStop() {
        handler.removeMessages(100);
        if (playerStatusListener != null) {
            broadcastStatus("1");
            playerStatusListener.onPlayStopped();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts the progress loop once a URL is prepared; no status broadcast is sent here.
        handler.sendEmptyMessage(100);
        Log.d("ContentValues", "音乐播放 onPrepared mListener = " + playerStatusListener);
        if (playerStatusListener != null) {
            playerStatusListener.onPlayPrepared();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d("ContentValues", "音乐播放 完成 onCompletion ");
        if (playerStatusListener != null) {
            playerStatusListener.onPlayCompleted();
        }

        handler.removeMessages(100);

        // RAMDON picks any saved track for the user, possibly the one just finished. SINGLE
        // replays currentMusic, and anything else, including a null playType, advances with
        // playNext; an empty saved list ends playback here.
        if (PlayType.RAMDON == playType) {
            if (random == null) {
                random = new Random();
            }
            List<MusicDto> musicDtos = musicDao.findAll(
                    UserManager.getInstance().getUserInfo().getUserId());
            if (musicDtos == null || musicDtos.isEmpty()) {
                return;
            }
            play(musicDtos.get(random.nextInt(musicDtos.size())));
        } else if (PlayType.SINGLE == playType) {
            play(currentMusic);
        } else {
            playNext();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        Log.d("ContentValues", "音乐播放 缓存更新 onBufferingUpdate ");
        if (playerStatusListener != null) {
            playerStatusListener.onBuffering(percent);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d("ContentValues", "音乐播放 错误 onError ");
        // stop() can itself broadcast and notify onPlayStopped, so listeners may see a stop
        // followed by an error and two "1" broadcasts.
        stop();
        if (playerStatusListener != null) {
            broadcastStatus("1");
            playerStatusListener.onPlayError();
        }
        return false;
    }

    /**
     * 从指定位置开始播放
     */
    public void seekTo(MediaType mediaType, String url, int position) {
        // Requires a current track but plays the given url and media type, which need not match
        // it; currentMusic is left unchanged.
        if (currentMusic != null) {
            boolean play = MediaManager.getInstance().playFrom(mediaType, url, position);
            if (play && playerStatusListener != null) {
                broadcastStatus("0");
                playerStatusListener.onPlayStarted();
            }
            Log.d("ContentValues", "音乐播放 seekTo = " + play);
        }
    }

    public void setPlayerChangedListener(OnPlayerChangedListener playerChangedListener) {
        this.playerChangedListener = playerChangedListener;
    }

    public void setPlayerStatusListener(OnPlayerStatusListener l) {
        this.playerStatusListener = l;
    }

    /**
     * 设置播放类型
     */
    public void setPlayType(PlayType playType) {
        this.playType = playType;
    }

    /**
     * 播放指定音乐
     */
    public void play(MusicDto musicDto) {
        // Null is ignored. Otherwise the track is stamped with the current user's id and saved
        // before anything plays.
        if (musicDto != null) {
            Log.d("ContentValues", "play: 音乐播放111：musicDto=" + musicDto);
            musicDto.setUserId(UserManager.getInstance().getUserInfo().getUserId());
            musicDao.saveOrUpdate(musicDto);

            // The same musicId with a position past 0 counts as already loaded: a paused track
            // resumes and a playing one is left alone. Any other case restarts from the url, e.g.
            // calling play twice on track 7 mid-song leaves playback untouched.
            if (currentMusic != null && musicDto.getMusicId() == currentMusic.getMusicId()
                    && MediaManager.getInstance().getCurrentPosition() > 0) {
                if (!isPlaying()) {
                    resume();
                }
            } else {
                playUrl(musicDto.getMusicUrl());
            }

            // Updated only after playback starts so the comparison above sees the previous track;
            // the change listener and preferences both get the new one.
            currentMusic = musicDto;
            if (playerChangedListener != null) {
                playerChangedListener.onMusicChanged(currentMusic.getMusicId());
            }

            SharePreferenceUtils.getInstance(getApplicationContext()).
                    put("com.talviren.bluervoice.SHARE_MUSIC_DTO", gson.toJson(currentMusic));
        }
    }

    public void playList(List<MusicDto> dtos) {
        Log.d("ContentValues", "play: 音乐播放111：list=" + dtos);

        if (dtos != null && !dtos.isEmpty()) {
            // Every entry is saved for the current user, but only the first is played.
            for (int i = 0; i < dtos.size(); i++) {
                MusicDto musicDto = dtos.get(i);
                musicDto.setUserId(UserManager.getInstance().getUserInfo().getUserId());
                musicDao.saveOrUpdate(musicDto);
            }
            play(dtos.get(0));
        }
    }

    public boolean isPlaying() {
        return MediaManager.getInstance().isPlaying(MediaType.ALBUM);
    }

    /**
     * 切换播放状态（播放、暂停）
     */
    public void togglePlay() {
        // Playing pauses, paused resumes, and anything else starts currentMusic from its url, or
        // from an empty url when there is none.
        if (isPlaying())
            pause();
        else if (MediaManager.getInstance().isPaused(MediaType.ALBUM))
            resume();
        else
            playUrl(currentMusic == null ? "" : currentMusic.getMusicUrl());
    }

    /**
     * 播放下一首
     */
    public boolean playNext() {
        // Returns false when random mode finds no saved tracks, when other modes have no current
        // track, or when findNext returns null; true after play.
        MusicDto musicDto;
        if (PlayType.RAMDON == playType) {
            if (random == null) {
                random = new Random();
            }

            List<MusicDto> musicDtos = musicDao.findAll(
                    UserManager.getInstance().getUserInfo().getUserId());
            if (musicDtos != null && !musicDtos.isEmpty()) {
                musicDto = musicDtos.get(random.nextInt(musicDtos.size()));
            } else {
                return false;
            }
        } else {
            if (currentMusic == null) {
                return false;
            }
            musicDto = musicDao.findNext(
                    UserManager.getInstance().getUserInfo().getUserId(), currentMusic.getId());
        }

        if (musicDto == null) {
            return false;
        }

        play(musicDto);
        Log.d("ContentValues", "音乐播放 播放下一首 playNext: musicDto=" + musicDto
                + ",mPlayType=" + playType);

        return true;
    }

    public void stopIfNoNext() {
        // When nothing follows, the in-memory and saved track are cleared before stopping, so the
        // next start restores nothing.
        if (!playNext()) {
            currentMusic = null;
            SharePreferenceUtils.getInstance(this).remove("com.talviren.bluervoice.SHARE_MUSIC_DTO");
            stop();
        }
    }

    /**
     * 播放上一首
     */
    public void playPrevious() {
        // Mirrors playNext but returns nothing; a null from findPrevious reaches play, which
        // ignores it.
        MusicDto musicDto;
        if (PlayType.RAMDON == playType) {
            if (random == null) {
                random = new Random();
            }

            List<MusicDto> musicDtos = musicDao.findAll(
                    UserManager.getInstance().getUserInfo().getUserId());
            if (musicDtos != null && !musicDtos.isEmpty()) {
                musicDto = musicDtos.get(random.nextInt(musicDtos.size()));
            } else {
                return;
            }
        } else {
            if (currentMusic == null) {
                return;
            }
            musicDto = musicDao.findPrevious(
                    UserManager.getInstance().getUserInfo().getUserId(), currentMusic.getId());
        }
        play(musicDto);
        Log.d("ContentValues", "音乐播放 播放上一首 playPrevious: musicDto=" + musicDto
                + ",mPlayType=" + playType);
    }
}
