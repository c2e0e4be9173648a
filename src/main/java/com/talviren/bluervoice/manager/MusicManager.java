/*
 * Singleton facade over MusicPlayerService. init stores an Activity, binds to the service and
 * starts it, and the ServiceConnection keeps the service taken from the binder. Playback calls are
 * forwarded only after that connection arrives. Before then they are silently ignored, and the
 * getters return null or false. unbind unbinds and stops the service through the same Activity and
 * swallows any exception it throws.
 */
package com.talviren.bluervoice.manager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.talviren.bluervoice.music_service.MusicPlayerService;
import com.talviren.bluervoice.music_service.OnPlayerChangedListener;
import com.talviren.bluervoice.music_service.OnPlayerStatusListener;
import com.talviren.bluervoice.music_service.PlayType;
import com.talviren.httplib.own.dto.MusicDto;

import java.util.List;

public class MusicManager {
    public static MusicManager instance = null;
    private Activity activity;
    private MusicPlayerService playerService;

    /**
     * Binding is asynchronous, so playerService stays null for some time after init returns.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName name, IBinder service) {
            MusicPlayerService.MediaBinder binder = (MusicPlayerService.MediaBinder) service;
            playerService = binder.getService();
        }

        // Disconnection leaves playerService holding the old reference.
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private MusicManager() {
    }

    public static MusicManager getInstance() {
        if (instance == null) {
            synchronized (MusicManager.class) {
                if (instance == null) {
                    instance = new MusicManager();
                }
            }
        }
        return instance;
    }

    private void bindPlayerService() {
        Intent intent = new Intent(getActivity(), MusicPlayerService.class);
        getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        // The service is started as well as bound; the stopService call in unbind pairs with this.
        getActivity().startService(intent);
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Must run before unbind, which needs the stored Activity. Calling it again binds again
     * through the new Activity.
     */
    public void init(Activity activity) {
        this.activity = activity;
        bindPlayerService();
    }

    /**
     * Listeners set before the connection arrives are dropped, not queued; the same holds for the
     * other forwarding methods.
     */
    public void setOnPlayerChangedListener(OnPlayerChangedListener listener) {
        Log.d("ContentValues", "音乐播放 setOnPlayerChangedListener mPlayerService = " + playerService);
        if (playerService != null) {
            playerService.setPlayerChangedListener(listener);
        }
    }

    public void setOnPlayerStatusListener(OnPlayerStatusListener listener) {
        Log.d("ContentValues", "音乐播放 setOnPlayerStatusListener mPlayerService = " + playerService);
        if (playerService != null) {
            playerService.setPlayerStatusListener(listener);
        }
    }

    public void setPlayType(PlayType playType) {
        if (playerService != null) {
            playerService.setPlayType(playType);
        }
    }


    public void play(MusicDto music) {
        if (playerService != null) {
            playerService.play(music);
        }
    }

    /**
     * url and position go unchanged to the service's seek under MediaType.ALBUM.
     */
    public void playAlbumAt(String url, int position) {
        if (playerService != null) {
            playerService.seekTo(MediaType.ALBUM, url, position);
        }
    }

    public void setPlaylist(List<MusicDto> musicList) {
        if (playerService != null) {
            playerService.playList(musicList);
        }
    }

    public void unbind() {
        try {
            Intent intent = new Intent(getActivity(), MusicPlayerService.class);
            // An exception here, such as one thrown by unbinding a connection that was never
            // bound, skips stopService and is only printed.
            getActivity().unbindService(serviceConnection);
            getActivity().stopService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取当前正在播放的音乐
     */
    public MusicDto getCurrentMusic() {
        MusicDto playingMusic = null;
        if (playerService != null) {
            playingMusic = playerService.getCurrentMusic();
        }
        return playingMusic;
    }

    /**
     * 播放器是否正在播放
     */
    public boolean isPlaying() {
        return playerService != null && playerService.isPlaying();
    }

    public void togglePlay() {
        if (playerService != null) {
            playerService.togglePlay();
        }
    }

    public void playNext() {
        if (playerService != null) {
            playerService.playNext();
        }
    }

    public void playPrevious() {
        if (playerService != null) {

            playerService.playPrevious();
        }
    }

    public void stopIfNoNext() {
        if (playerService != null) {
            playerService.stopIfNoNext();
        }
    }
}
