/*
 * Shows the video described by a VideoDetailDto from the intent in a full-screen layout, and
 * finishes at once if that extra is missing. When the surface is created, it hands the holder and
 * the video URL to the shared VideoManager, and it clears the holder when the surface is
 * destroyed. The screen is a VideoManager status listener from setup until onDestroy. The play
 * icon starts from VideoManager's current playing state, and the full-screen button just closes
 * the screen.
 */
package com.talviren.bluervoice.home.video;

import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.View;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.manager.VideoManager;
import com.talviren.httplib.own.dto.VideoDetailDto;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_video_full_play)
public class VideoFullPlayActivity extends BaseVideoPlayActivity implements SurfaceHolder.Callback {

    @Override
    public void initContent() {
        super.initContent();
        if (!readDetailFromIntent(getIntent())) {
            finish();
        } else {
            initSurfaceView();
            playStatusIv.setImageResource(VideoManager.getInstance().isPlaying() ? R.mipmap.icon_stop : R.mipmap.home_play_icon);
            // Posts the same message that a tap sends while controlsVisible is set, delayed by 500
            // ms.
            uiHandler.sendEmptyMessageDelayed(101, 500);
        }
    }

    @Event(value = {R.id.fill_screen_iv})
    private void onEvent(View view) {
        switch (view.getId()) {
            case R.id.fill_screen_iv:
                // 全屏
                finish();
                break;
        }
    }

    private boolean readDetailFromIntent(Intent intent) {
        videoDetail = (VideoDetailDto) intent.getSerializableExtra("com.talviren.bluervoice.EXTRA_VIDEO_DETAIL_DTO");
        return videoDetail != null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only removes the listener and does not call stop, so VideoManager is left running as it
        // was.
        VideoManager.getInstance().removeStatusListener(this);
    }

    private void initSurfaceView() {
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        VideoManager.getInstance().addStatusListener(this);
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlsVisible) {
                    // Message 101 is sent while controlsVisible is set and 100 otherwise, so
                    // repeated taps alternate between the two.
                    uiHandler.sendEmptyMessage(101);
                } else {
                    uiHandler.sendEmptyMessage(100);
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        VideoManager.getInstance().play(this, surfaceHolder, videoDetail.getVideoUrl());
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Clears the surface given to VideoManager; playback itself is not stopped here.
        VideoManager.getInstance().setSurfaceHolder(null);
    }
}
