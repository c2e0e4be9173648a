/*
 * Wraps the system AudioManager as a process-wide singleton that requests and abandons
 * music-stream audio focus and reacts to focus changes by pausing or resuming both MediaManager's
 * player and VideoManager. init must run before requestFocus or abandonFocus, because both
 * dereference the AudioManager that init fetches. On a transient loss or duck the listener records
 * whether each player was already paused. On regaining focus it restarts only the players that
 * were running before the loss.
 */
package com.talviren.bluervoice.manager;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

public class AudiosManager {
    private static AudiosManager instance = null;
    private AudioManager audioManager;
    /**
     * Snapshot taken on a transient loss or duck and read on AUDIOFOCUS_GAIN, so a track the user
     * had paused is not restarted.
     */
    private boolean pausedBeforeFocusLoss;   // 焦点丢失前是否播放器暂停中
    private boolean videoPausedBeforeFocusLoss;   // 焦点丢失前视频是否暂停中

    private AudioManager.OnAudioFocusChangeListener focusListener = (AudioManager.OnAudioFocusChangeListener) focusChange -> {
        switch (focusChange) {
            // Permanent loss gives focus up and pauses both players without updating either
            // paused-before flag.
            case AudioManager.AUDIOFOCUS_LOSS:
                Log.d(AudiosManager.this.getClass().getCanonicalName(), "onAudioFocusChange: 长时间失去焦点");
                abandonFocus();
                MediaManager.getInstance().pause();
                VideoManager.getInstance().pause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Log.d(AudiosManager.this.getClass().getCanonicalName(), "onAudioFocusChange: 短暂性丢失焦点");
                pausedBeforeFocusLoss = MediaManager.getInstance().isPaused(MediaManager.getInstance().getCurrentType());
                videoPausedBeforeFocusLoss = VideoManager.getInstance().isPaused();
                MediaManager.getInstance().pause();
                VideoManager.getInstance().pause();
                break;
            // Ducking only records state; neither player is paused or lowered in this branch.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Log.d(AudiosManager.this.getClass().getCanonicalName(), "onAudioFocusChange: 短暂性丢失焦点并作降音处理");
                pausedBeforeFocusLoss = MediaManager.getInstance().isPaused(MediaManager.getInstance().getCurrentType());
                videoPausedBeforeFocusLoss = VideoManager.getInstance().isPaused();
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                Log.d(AudiosManager.this.getClass().getCanonicalName(), "onAudioFocusChange: \u5f53\u5176\u4ed6\u5e94\u7528\u7533\u8bf7\u7126\u70b9\u4e4b\u540e\u53c8\u91ca\u653e\u7126\u70b9\u4f1a\u89e6\u53d1\u6b64\u56de\u8c03");
                boolean musicPaused = MediaManager.getInstance().isPaused(MediaManager.getInstance().getCurrentType());
                // Restart only if music was playing before the loss (flag false) and is paused
                // now, for example because the transient-loss branch paused it.
                if (!pausedBeforeFocusLoss && musicPaused) {
                    MediaManager.getInstance().start();
                }

                // Video resume uses its own flag, which was taken from the video's state, not
                // from MediaManager's.
                boolean videoPaused = VideoManager.getInstance().isPaused();
                if (!videoPausedBeforeFocusLoss && videoPaused) {
                    VideoManager.getInstance().start();
                }
                break;
        }
    };

    private AudiosManager() {
    }

    /**
     * Double-checked lazy creation under the class lock.
     */
    public static AudiosManager getInstance() {
        if (instance == null) {
            synchronized (AudiosManager.class) {
                if (instance == null) {
                    instance = new AudiosManager();
                }
            }
        }
        return instance;
    }

    /**
     * durationHint is passed through unchanged; MediaManager passes AUDIOFOCUS_GAIN from start and
     * playFrom.
     */
    public void requestFocus(int durationHint) {
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, durationHint);
    }

    public void init(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void abandonFocus() {
        audioManager.abandonAudioFocus(focusListener);
    }
}
