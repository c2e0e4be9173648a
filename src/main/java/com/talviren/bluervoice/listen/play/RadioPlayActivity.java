/*
 * Plays one radio program and drives its playback screen, reading the ProgramDto and RadioDto from
 * the launching intent and finishing at once if either is missing. The play/pause button picks
 * among pausing, resuming, and a fresh play of the program's audio URL, going by the shared
 * MediaManager's RADIO state. Player events come in through mediaListener, which is registered in
 * initContent and removed in onDestroy. They update the play icon, cover, buffering bar and
 * progress ticker. The ticker is a Handler message 100 that reposts itself each second while RADIO
 * is playing. onPause stops it and onResume restarts it.
 */
package com.talviren.bluervoice.listen.play;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.manager.MediaManager;
import com.talviren.bluervoice.manager.MediaType;
import com.talviren.bluervoice.manager.OnMediaListener;
import com.talviren.httplib.image.ImageHelper;
import com.talviren.httplib.own.dto.ProgramDto;
import com.talviren.httplib.own.dto.RadioDto;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_radio_play)
public class RadioPlayActivity extends BasePlayActivity {
    @ViewInject(R.id.music_play_lyt) View playLayout;
    @ViewInject(R.id.music_not_play_lyt) View notPlayLayout;
    @ViewInject(R.id.music_head_img_civ) ImageView headImage;
    @ViewInject(R.id.music_name_tv)TextView nameText;
    @ViewInject(R.id.music_auther_tv) TextView autherText;

    private ProgramDto program;
    private RadioDto radio;

    /**
     * Both extras are required; a false result makes initContent finish the activity.
     */
    private boolean loadExtras(Intent intent) {

        program = (ProgramDto) intent.getSerializableExtra("com.talviren.bluervoice.EXTRA_PROGRAM_DTO");
        radio = (RadioDto) intent.getSerializableExtra("com.talviren.bluervoice.EXTRA_RADIO_DTO");

        return program != null && radio != null;
    }

    private void updateCover() {
        loadBackground(radio.getHeadImgUrl());
    }
    private void showProgramInfo() {
        playLayout.setVisibility(View.VISIBLE);
        notPlayLayout.setVisibility(View.GONE);

        // Shows the station's head image, with a gray placeholder while it loads, beside the
        // program title and the station's anchor.
        ImageHelper.getInstance().loadImage(this, radio.getHeadImgUrl(), R.color.gray_e0, headImage);
        nameText.setText(program.getTitle());
        autherText.setText(radio.getAnchor());
    }

    @Event({R.id.play_style_iv, R.id.play_previous_iv, R.id.play_playOrPause, R.id.play_next_iv, R.id.play_push_iv})
    private void onEvent(View view) {
        switch (view.getId()) {
            case R.id.play_style_iv: // 模式
            case R.id.play_previous_iv:
            case R.id.play_next_iv:
            case R.id.play_push_iv: // 推送
                // The mode, previous, next and push buttons share one toast and have no other
                // effect.
                showToast("暂无此功能");
                break;
            case R.id.play_playOrPause: // 播放暂停
                // Three cases: playing pauses, paused resumes from the same spot, and anything
                // else (stopped or never started) starts the program URL from the beginning.
                if (MediaManager.getInstance().isPlaying(MediaType.RADIO)) {
                    updatePlayIcon(false);
                    MediaManager.getInstance().pause();
                } else if (MediaManager.getInstance().isPaused(MediaType.RADIO)) {
                    updatePlayIcon(true);
                    MediaManager.getInstance().start();
                } else {
                    updatePlayIcon(true);
                    MediaManager.getInstance().play(MediaType.RADIO, program.getAudioUrl());
                }
                break;
        }
    }

    /**
     * OnMediaListener's onStart()/onStop() would clash with the Activity's own lifecycle methods,
     * so the player's events reach this activity through this forwarder.
     */
    private OnMediaListener mediaListener = new OnMediaListener() {
        @Override
        public void onStart() {
            onMediaStart();
        }

        @Override
        public void onPause2() {
            RadioPlayActivity.this.onPause2();
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            RadioPlayActivity.this.onPrepared(mp);
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            RadioPlayActivity.this.onBufferingUpdate(mp, percent);
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return RadioPlayActivity.this.onError(mp, what, extra);
        }

        @Override
        public void onStop() {
            onMediaStop();
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            RadioPlayActivity.this.onCompletion(mp);
        }
    };

    public void onMediaStop() {
        updatePlayIcon(false);
        updateCover();

        // Resets both the buffered and played progress to zero and stops the ticker, so no stale
        // tick repaints the bar.
        progressSeekBar.setSecondaryProgress(0);
        progressSeekBar.setProgress(0);

        handler.removeMessages(100);
    }

    public void onMediaStart() {
        updatePlayIcon(true);
        // Kicks off the once-a-second progress chain at once instead of waiting a second.
        handler.sendEmptyMessage(100);
    }

    public void onPause2() {
        updatePlayIcon(false);
        handler.removeMessages(100);
    }

    public void onCompletion(MediaPlayer mp) {
        updatePlayIcon(false);
        handler.removeMessages(100);
    }

    /**
     * Once the stream is ready, starts the ticker and fills in the cover, icon, total time and
     * program info.
     */
    public void onPrepared(MediaPlayer mp) {
        handler.sendEmptyMessage(100);
        updateCover();
        updatePlayIcon(true);
        updateTotalTime(program.getAudioLength());
        showProgramInfo();
    }

    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Turns a buffering percentage into seek bar units: with max 1000 and 40 percent, the
        // secondary progress becomes 400.
        progressSeekBar.setSecondaryProgress(progressSeekBar.getMax() * percent / 100);
    }

    public boolean onError(MediaPlayer mp, int what, int extra) {
        updatePlayIcon(false);
        // Only resets the icon; false is handed back through the listener's onError.
        return false;
    }

    // message 100: refresh the play progress once a second while playing
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // Drops any queued tick first, so repeated sendEmptyMessage(100) calls keep a
                    // single chain instead of stacking several.
                    handler.removeMessages(100);
                    if (MediaManager.getInstance().isPlaying(MediaType.RADIO)) {
                        // Reposts only while RADIO is playing, so the chain ends by itself after a
                        // pause or stop.
                        handler.sendEmptyMessageDelayed(100, 1000);

                        // Converts milliseconds to whole seconds by truncation: 125400 ms gives
                        // 125.
                        int total = (int) (MediaManager.getInstance().getDuration() / 1000.0f);
                        int current = (int) (MediaManager.getInstance().getCurrentPosition() / 1000.0f);
                        Log.d(getClass().getCanonicalName(), "音乐播放 play duration = " + total + ",position=" + current);
                        updateProgress(total, current);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    public void initContent() {
        super.initContent();
        // Nothing is registered when the extras are missing; the activity just finishes.
        if (!loadExtras(getIntent())) {
            finish();
        } else {
            MediaManager.getInstance().addListener(MediaType.RADIO, mediaListener);
            showProgramInfo();
            updateCover();
            updateTotalTime(program.getAudioLength());
            // Shows the program's full length with zero played before any playback event arrives.
            updateProgress(program.getAudioLength(), 0);
            // Sets the icon from the shared player, so reopening the screen during playback shows
            // the pause state.
            updatePlayIcon(MediaManager.getInstance().isPlaying(MediaType.RADIO));
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        super.onStopTrackingTouch(seekBar);

        // 获取当前播放进度，跳转到相应位置进行播放
        float maxValue = seekBar.getMax();
        float value = seekBar.getProgress();

        // Maps the thumb to a millisecond offset using the program length in seconds: length 300,
        // max 100 and progress 25 give 300*1000*25/100 = 75000 ms.
        int msec = (int) (program.getAudioLength() * 1000 * value / maxValue);
        int max = program.getAudioLength();
        // Restarts the program URL at that offset through playFrom, and the display jumps to 75 of
        // 300 seconds right away.
        MediaManager.getInstance().playFrom(MediaType.RADIO, program.getAudioUrl(), msec);
        updateProgress(max, (int) (value / maxValue * max));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters RADIO's listener after the base teardown, so player events stop calling into
        // this finished screen.
        MediaManager.getInstance().removeListener(MediaType.RADIO);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The ticker only runs while the screen is in the foreground.
        handler.removeMessages(100);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the ticker on return only when RADIO is still playing; otherwise the last
        // progress stays shown.
        if (MediaManager.getInstance().isPlaying(MediaType.RADIO)) {
            handler.sendEmptyMessage(100);
        }
    }
}
