/*
 * Provides the playback controls shared by video player screens: a play/pause button, time labels
 * and a seek bar, shown and hidden with slide and fade animations. VideoManager reports playback
 * through the OnPlayerStatusListener methods, which refresh the progress, the buffered amount and
 * the play icon. uiHandler sequences visibility: message 100 shows the controls and 101 hides
 * them, and each animation cancels the opposite pending message. Seeking reads the public
 * videoDetail and surfaceHolder fields, so a subclass must set both before the user drags the seek
 * bar.
 */
package com.talviren.bluervoice.home.video;

import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.manager.VideoManager;
import com.talviren.bluervoice.music_service.OnPlayerStatusListener;
import com.talviren.bluervoice.utils.DateStampUtils;
import com.talviren.httplib.own.dto.VideoDetailDto;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class BaseVideoPlayActivity extends BaseActivity implements OnPlayerStatusListener{


    @ViewInject(R.id.surface_view)
    SurfaceView surfaceView;

    @ViewInject(R.id.control_lyt)
    View controlLayout;
    @ViewInject(R.id.play_status_iv)
    ImageView playStatusIv;
    @ViewInject(R.id.play_current_time_tv)
    TextView currentTimeTv;
    @ViewInject(R.id.play_all_time_tv)
    TextView allTimeTv;
    @ViewInject(R.id.play_music_progress_sb)
    SeekBar progressSeekBar;

    /**
     * Changes only when a slide animation ends, so the handler checks it to avoid restarting an
     * animation that is already in the requested state.
     */
    public boolean controlsVisible = true;

    public SurfaceHolder surfaceHolder;
    public VideoDetailDto videoDetail;

    /**
     * Message 100 shows the controls and 101 hides them. Each message does nothing if the controls
     * are already in that state.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    if (controlsVisible) {
                        hideControls();
                    }
                    break;
                case 100:
                    if (!controlsVisible) {
                        showControls();
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    public void initContent() {
        initSeekBar();
    }

    // 更新当前进度

    private void updateProgress(int duration, int position) {
        currentTimeTv.setText(DateStampUtils.formatDurationHms(position));

        // Maps the position onto the seek bar's range. Example: max 100, position 30000, duration
        // 120000 gives progress 25.
        int progress = (int) ((float) progressSeekBar.getMax() * position / duration);
        progressSeekBar.setProgress(progress);
        allTimeTv.setText(DateStampUtils.formatDurationHms(duration));
    }

    @Override
    public void onProgress(int duration, int position) {
        updateProgress(duration, position);
    }

    @Override
    public void onBuffering(int percent) {
        // Percent 0–100 is scaled to the bar's range. Example: max 1000 and 40 % gives 400.
        progressSeekBar.setSecondaryProgress(progressSeekBar.getMax() * percent / 100);
    }

    @Override
    public void onPlayCompleted() {
        // Brings the controls back so the user can replay after playback ends, as onPlayError also
        // does.
        uiHandler.sendEmptyMessage(100);
        updatePlayStatus(false);
    }

    @Override
    public void onPlayPrepared() {
        controlLayout.setVisibility(View.VISIBLE);
        updatePlayStatus(true);
        // The controls appear once playback is ready and slide away after 500 ms.
        uiHandler.sendEmptyMessageDelayed(101, 500);
    }

    @Override
    public void onPlayError() {
        uiHandler.sendEmptyMessage(100);
        updatePlayStatus(false);
    }

    @Override
    public void onPlayStarted() {
        updatePlayStatus(true);
    }

    @Override
    public void onPlayPaused() {
        updatePlayStatus(false);
    }

    @Override
    public void onPlayStopped() {
        updatePlayStatus(false);
    }

    private void updatePlayStatus(final boolean isPlaying) {
        // Posted to the UI thread, so the player callbacks may call it from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playStatusIv.setImageResource(isPlaying ? R.mipmap.icon_stop : R.mipmap.home_play_icon);
            }
        });
    }

    private void hideControls() {
        controlLayout.clearAnimation();
        // Slides down by the layout's own height. setFillAfter keeps it off screen after the
        // animation ends.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, controlLayout.getHeight());
        animation.setFillAfter(true);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Drops a pending show request so it cannot run during the hide.
                uiHandler.removeMessages(100);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                controlsVisible = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        controlLayout.startAnimation(animation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(500);
        playStatusIv.startAnimation(alphaAnimation);
        playStatusIv.setVisibility(View.GONE);
    }

    private void showControls() {
        controlLayout.clearAnimation();
        TranslateAnimation animation = new TranslateAnimation(0, 0, controlLayout.getHeight(), 0);
        animation.setFillAfter(true);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                uiHandler.removeMessages(101);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                controlsVisible = true;
                // After showing, the controls hide again after 1.5 s unless a later event cancels
                // it.
                uiHandler.sendEmptyMessageDelayed(101, 1500);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        controlLayout.startAnimation(animation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(500);
        playStatusIv.startAnimation(alphaAnimation);
        playStatusIv.setVisibility(View.VISIBLE);
    }

    @Event({R.id.play_status_iv})
    private void onEvent(View view) {
        switch (view.getId()) {
            case R.id.play_status_iv:
                // Toggles playback through VideoManager. The icon then changes through the
                // onPlayStarted and onPlayPaused callbacks.
                if (VideoManager.getInstance().isPaused()) {
                    VideoManager.getInstance().start();
                } else {
                    VideoManager.getInstance().pause();
                }
                break;
        }
    }

    private void initSeekBar() {
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float max = seekBar.getMax();
                float current = seekBar.getProgress();
                // Seek target is the video length times 1000, scaled by the thumb's fraction.
                // Example: length 120 and progress 50 of 100 gives 60000, and updateProgress gets
                // (120, 60).
                int time = (int) (videoDetail.getVideoLength() * 1000 * current / max);
                int duration = videoDetail.getVideoLength();
                // Playback restarts at the target through playAt, using the subclass's
                // surfaceHolder and video URL.
                VideoManager.getInstance().playAt(BaseVideoPlayActivity.this, surfaceHolder, videoDetail.getVideoUrl(), time);
                updateProgress(duration, (int) (current / max * duration));
            }
        });
    }

}
