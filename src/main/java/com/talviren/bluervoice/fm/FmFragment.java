/*
 * Shows the day's FM item and controls its playback through the shared MediaManager player.
 * initData loads the item, the success callback keeps it in fmDto and shows its title, and the
 * play button then pauses, resumes or starts it based on the player's FM state. Player events come
 * in through mediaListener, which onResume attaches and onPause detaches; most of them only redraw
 * the button and tip text, but completion fetches the next item with fetchNextFm and plays it.
 * Both requests are held as Cancelable handles so that a new load or onDestroy can cancel them.
 */
package com.talviren.bluervoice.fm;

import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseFragment;
import com.talviren.bluervoice.manager.MediaManager;
import com.talviren.bluervoice.manager.MediaType;
import com.talviren.bluervoice.manager.OnMediaListener;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.push.PushActivity;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.FmDayDto;
import com.talviren.httplib.own.response.FmInfoResponse;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 功能：FM页
 */
@ContentView(R.layout.fragment_fm)
public class FmFragment extends BaseFragment {

    @ViewInject(R.id.fm_playing_tips_tv)
    TextView playingTipsTv;
    @ViewInject(R.id.fm_play_music_name_tv)
    TextView musicNameTv;
    @ViewInject(R.id.fm_play_iv)
    ImageView playIv;

    /**
     * 整个页面公用一个播放器
     */
    private MediaManager mediaManager;

    /**
     * The current item, null until the first successful fetch. While it is null the play button
     * loads it again, and playFm and playNextFm do nothing.
     */
    private FmDayDto fmDto;

    /**
     * These two flags decide whether a loaded item plays at once. resultFinished holds whether the
     * last info request succeeded, and autoPlayPending is true from initData until the first
     * request finishes.
     */
    private boolean resultFinished = false;
    private boolean autoPlayPending = false;

    /**
     * Handles to the info and next-item requests, kept only so cancelRequests can stop them. A
     * handle stays set after its request completes.
     */
    private Callback.Cancelable infoCall = null;
    private Callback.Cancelable nextCall = null;

    /**
     * A null item hides both texts rather than clearing them, so no old title stays visible.
     */
    private void showFmInfo(FmDayDto fm) {
        if (fm == null) {
            playingTipsTv.setVisibility(View.INVISIBLE);
            musicNameTv.setVisibility(View.INVISIBLE);
        } else {
            playingTipsTv.setVisibility(View.VISIBLE);
            musicNameTv.setVisibility(View.VISIBLE);
            musicNameTv.setText(fm.getTitle());
        }
    }

    /**
     * Sets the icon and the tip string from one flag. The button handler and every player callback
     * go through here, so the icon and the text stay in step.
     */
    private void updatePlayState(boolean playing) {
        playIv.setImageResource(playing ? R.drawable.fm_play_selector : R.drawable.fm_pause_selector);
        playingTipsTv.setText(getResources().getString(playing ? R.string.fm_playing_tips : R.string.fm_pause_tips));
    }

    /**
     * Does nothing while no item is loaded. The URL is played under MediaType.FM, the same type
     * that onEvent passes to isPlaying and isPaused.
     */
    private void playFm() {
        if (fmDto != null) {
            mediaManager.play(MediaType.FM, fmDto.getFmUrl());
        }
    }

    /**
     * Cancels only handles that exist and are not already cancelled. It runs before each info
     * load, so a late reply from an earlier fetchFm or fetchNextFm cannot overwrite fmDto, and it
     * runs again in onDestroy.
     */
    private void cancelRequests() {
        if (infoCall != null && !infoCall.isCancelled()) {
            infoCall.cancel();
        }
        if (nextCall != null && !nextCall.isCancelled()) {
            nextCall.cancel();
        }
    }

    private void loadFmInfo() {
        cancelRequests();
        // When checkLogin fails no request is sent, and fmDto and both flags keep their values.
        if (UserManager.getInstance().checkLogin(getActivity())) {
            infoCall = HttpHelper.getContentRequest().fetchFm(UserManager.getInstance().getToken(), new ResultCallback<FmInfoResponse>(getActivity()) {
                @Override
                public boolean onResultStart() {
                    return true;
                }

                @Override
                public void onResultSuccess(FmInfoResponse result) {
                    super.onResultSuccess(result);
                    fmDto = result.getFmInfo();
                    showFmInfo(fmDto);
                    // Plays only once an earlier request has finished, which clears the init flag,
                    // and only if that request failed. The first load after init shows the title
                    // without playing.
                    if (!resultFinished && !autoPlayPending) {
                        playFm();
                    }
                }

                @Override
                public void onResultFinished(boolean success) {
                    super.onResultFinished(success);
                    // Records whether this request succeeded and clears the init flag. Both
                    // values gate auto-play on the next load.
                    resultFinished = success;
                    autoPlayPending = false;
                }
            });
        }
    }

    /**
     * Asks for the item that follows the current fmDto id. On success the reply replaces fmDto and
     * plays at once, with none of the gating loadFmInfo applies. Nothing is sent without a current
     * item or a login.
     */
    private void playNextFm() {
        if (fmDto != null && UserManager.getInstance().checkLogin(getActivity())) {
            nextCall = HttpHelper.getContentRequest().fetchNextFm(UserManager.getInstance().getToken(), fmDto.getFmId(), new ResultCallback<FmInfoResponse>(getActivity()) {
                @Override
                public boolean onResultStart() {
                    return true;
                }

                @Override
                public void onResultSuccess(FmInfoResponse result) {
                    super.onResultSuccess(result);
                    fmDto = result.getFmInfo();
                    Log.d("ContentValues", "onResultSuccess: 播放下一首=" + fmDto);
                    showFmInfo(fmDto);
                    playFm();
                }
            });
        }
    }

    @Event({R.id.fm_push_iv, R.id.fm_play_iv})
    private void onEvent(View v) {
        switch (v.getId()) {
            case R.id.fm_push_iv:
                Intent toPush = new Intent();
                toPush.setClass(getActivity(), PushActivity.class);
                toPush.putExtra("com.talviren.bluervoice.EXTRA_PUSH_TYPE", "4");
                startActivity(toPush);
                break;
            // The play button works in this order: with no item it loads one, if playing it
            // pauses, if paused it resumes, and otherwise it starts a fresh play. The icon changes
            // before the player call, so the button responds even while the stream is still
            // preparing.
            case R.id.fm_play_iv:
                if (fmDto == null) {
                    loadFmInfo();
                    return;
                }
                boolean playing = mediaManager.isPlaying(MediaType.FM);
                if (playing) {
                    updatePlayState(false);
                    mediaManager.pause();
                    return;
                }
                boolean pause = mediaManager.isPaused(MediaType.FM);
                if (pause) {
                    updatePlayState(true);
                    mediaManager.start();
                    return;
                }
                // 停止状态
                updatePlayState(true);
                playFm();
                break;
        }
    }

    /**
     * OnMediaListener's onStart()/onStop() would be taken by the Fragment's own lifecycle methods,
     * so the player's events reach this fragment through this forwarder.
     */
    private OnMediaListener mediaListener = new OnMediaListener() {
        @Override
        public void onStart() {
            onMediaPlay();
        }

        @Override
        public void onPause2() {
            onMediaPause();
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            FmFragment.this.onPrepared(mp);
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            FmFragment.this.onBufferingUpdate(mp, percent);
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return FmFragment.this.onError(mp, what, extra);
        }

        @Override
        public void onStop() {
            onMediaStop();
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            FmFragment.this.onCompletion(mp);
        }
    };

    /**
     * Called by mediaListener when the player reports a start.
     */
    public void onMediaPlay() {
        updatePlayState(true);
    }

    public void onMediaPause() {
        updatePlayState(false);
    }

    // ******************************************** 生命周期 ********************************************

    @Override
    public void initData() {
        // Set before loadFmInfo so the first reply only shows the title; onResultFinished clears
        // it.
        autoPlayPending = true;
        // The first assignment of mediaManager. onResume, onPause and onDestroy all dereference
        // it.
        mediaManager = MediaManager.getInstance();
        loadFmInfo();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A true flag runs onPause(), which detaches the FM listener; a false flag runs onResume(),
        // which attaches it and resyncs the button.
        if (hidden) {
            onPause();
        } else {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attaching the listener and then reading isPlaying brings the button in line with any
        // playback change made while the fragment was paused or hidden.
        mediaManager.addListener(MediaType.FM, mediaListener);
        updatePlayState(mediaManager.isPlaying(MediaType.FM));
    }

    @Override
    public void onPause() {
        super.onPause();
        mediaManager.removeListener(MediaType.FM);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests are cancelled first so no reply reaches the views. The listener is then
        // detached and stop() is called on the shared instance.
        cancelRequests();
        mediaManager.removeListener(MediaType.FM);
        mediaManager.stop();
    }

    // ******************************************** 播放回调监听 ********************************************

    public void onPrepared(MediaPlayer mp) {
        updatePlayState(true);
    }

    public void onBufferingUpdate(MediaPlayer mp, int percent) {}

    /**
     * Resets the button and returns false to the listener, reporting the error as not handled
     * here.
     */
    public boolean onError(MediaPlayer mp, int what, int extra) {
        updatePlayState(false);
        return false;
    }

    /**
     * Each finished item leads into playNextFm, so playback moves through the server's sequence
     * for as long as each next fetch succeeds.
     */
    public void onCompletion(MediaPlayer mp) {
        updatePlayState(false);
        // 播放下一个
        playNextFm();
    }

    public void onMediaStop() {
        updatePlayState(false);
    }
}
