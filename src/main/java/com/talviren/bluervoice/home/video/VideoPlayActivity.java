/*
 * Plays one video entry and lists the related VideoDetailDto entries below the player. The intent
 * must carry a VideoDto, the current VideoDetailDto and a JSON array of details, or the screen
 * finishes at once. It starts a purchase check for the video id and keeps the cover visible until
 * VideoManager reports the player prepared. Playback starts on surface creation and again when the
 * purchase check reports an existing purchase. Tapping an entry switches the current detail and
 * refreshes the price. A successful purchase marks every entry paid, and Back returns the list as
 * JSON with result code 112.
 */
package com.talviren.bluervoice.home.video;

import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseRecyclerAdapter;
import com.talviren.bluervoice.manager.VideoManager;
import com.talviren.bluervoice.push.PushActivity;
import com.talviren.bluervoice.utils.BuyHelper;
import com.talviren.bluervoice.utils.DateStampUtils;
import com.talviren.bluervoice.view.decoration.DividerItemDecoration;
import com.talviren.httplib.image.ImageHelper;
import com.talviren.httplib.own.dto.VideoDetailDto;
import com.talviren.httplib.own.dto.VideoDto;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_video_play)
public class VideoPlayActivity extends BaseVideoPlayActivity implements SurfaceHolder.Callback, BuyHelper.OnBuyCallBack {
    @ViewInject(R.id.video_detail_rcv)
    RecyclerView detailRcv;
    /**
     * Parsed from EXTRA_VIDEO_DETAIL_LIST and then owned by the adapter, whose data is what Back
     * returns.
     */
    private List<VideoDetailDto> detailList;
    private VideoPlayAdapter adapter;

    /**
     * Holder from the latest surfaceCreated, reused by onAlreadyPurchased to start playback.
     */
    private SurfaceHolder surfaceHolder2;
    @ViewInject(R.id.nor_img_view)
    ImageView coverImg;
    @ViewInject(R.id.video_title_tv)
    TextView titleTv;
    @ViewInject(R.id.desc_tv)
    TextView descTv;
    @ViewInject(R.id.video_time_tv)
    TextView timeTv;
    private VideoDto videoDto = null;

    @Override
    public void initContent() {
        super.initContent();
        if (!readExtrasFromIntent(getIntent())) {
            finish();
        } else {
            // 检测购买
            startBuy("2", videoDto.getVideoId(), this);
            rhythmView.setVisibility(View.GONE);
            setupPlayer();
            initDetailList();
            showDetails();
        }
    }

    @Override
    public void onDismissed(boolean isManual) {

    }

    private void showDetails() {
        // 标题
        titleView.setText(videoDetail.getTitle());
        titleTv.setText(videoDetail.getTitle());
        // A null or empty description is written as empty text, so text from an earlier detail is
        // not left behind.
        if (videoDetail.getDesc() != null && !TextUtils.isEmpty(videoDetail.getDesc())) {
            descTv.setText(videoDetail.getDesc());
        } else {
            descTv.setText("");
        }
        // 时长
        timeTv.setText(
                DateStampUtils.formatDurationMs(videoDetail.getVideoLength().intValue()));
    }

    @Event(value = {R.id.fill_screen_iv, R.id.video_push_tv})
    private void onEvent(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.fill_screen_iv:
                // 全屏
                intent = new Intent();
                intent.putExtra("com.talviren.bluervoice.EXTRA_VIDEO_DETAIL_DTO", videoDetail);
                // Both launches use request code 0, so onActivityResult tells the results apart
                // only by result code.
                launchActivityForResult(VideoFullPlayActivity.class, intent, 0);
                break;
            case R.id.video_push_tv:
                // 投屏
                intent = new Intent();
                // PushActivity gets type "2", the detail's title, the cover from videoDto rather
                // than from the detail, and the video URL under the music URL key.
                intent.putExtra("com.talviren.bluervoice.EXTRA_PUSH_TYPE", "2");
                intent.putExtra("com.talviren.bluervoice.EXTRA_PUSH_CONTENT", videoDetail.getTitle());
                intent.putExtra("com.talviren.bluervoice.EXTRA_PUSH_COVER_IMG", videoDto.getCoverImgUrl());
                intent.putExtra("com.talviren.bluervoice.EXTRA_PUSH_MUSIC_URL", videoDetail.getVideoUrl());
                launchActivityForResult(PushActivity.class, intent, 0);
                break;
        }
    }

    private boolean readExtrasFromIntent(Intent intent) {
        videoDto = (VideoDto) intent.getSerializableExtra("com.talviren.bluervoice.EXTRA_VIDEO_DTO");
        videoDetail = (VideoDetailDto) intent.getSerializableExtra("com.talviren.bluervoice.EXTRA_VIDEO_DETAIL_DTO");
        String detailJson = intent.getStringExtra("com.talviren.bluervoice.EXTRA_VIDEO_DETAIL_LIST");
        try {
            // Gson returns null for a null string, and a parse failure is caught. In both cases
            // detailList stays null, so the check below returns false.
            detailList = new Gson().fromJson(detailJson, new TypeToken<List<VideoDetailDto>>() {}.getType());
        }catch (Exception e) {
            e.printStackTrace();
        }
        return videoDto != null && videoDetail != null && detailList != null;
    }

    private void initDetailList() {
        detailRcv.setLayoutManager(new LinearLayoutManager(this));
        detailRcv.setItemAnimator(new DefaultItemAnimator());
        detailRcv.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        adapter = new VideoPlayAdapter(this);
        detailRcv.setAdapter(adapter);
        View view = LayoutInflater.from(this).inflate(R.layout.item_video_play_head_view, null);
        // The header is inflated without a parent, so it is given explicit full-width, wrap-height
        // params.
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Binds this activity's ViewInject fields to matching views inside the header, so those
        // fields refer to the header's views from here on.
        x.view().inject(this, view);
        adapter.setHeaderView(view);
        adapter.setData(detailList);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object itemData) {
                Log.d(getClass().getCanonicalName(), "onItemClick: position=" + position);
                // Replaces the current detail but does not restart playback; only the price
                // display is refreshed, using -1 as the price when videoDto is null.
                videoDetail = adapter.getItem(position);
                if (videoDetail != null) {
                    refreshPrice(videoDetail.getIsFree(),
                            videoDetail.getStatus(),
                            videoDto != null ? videoDto.getTitle() : null,
                            videoDto != null ? videoDto.getPrice() : -1);
                }
            }
        });
    }

    private void setupPlayer() {
        ImageHelper.getInstance().displayImage(this, videoDetail.getCoverImgUrl(),
                R.mipmap.goods_detail_img_icon, coverImg);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        VideoManager.getInstance().addStatusListener(this);
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlsVisible) {
                    // Message 101 is sent while controlsVisible is set and 100 otherwise, so taps
                    // alternate between the two.
                    uiHandler.sendEmptyMessage(101);
                } else {
                    uiHandler.sendEmptyMessage(100);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VideoManager.getInstance().removeStatusListener(this);
        // Unlike the full-screen screen, leaving this one stops the shared player.
        VideoManager.getInstance().stop();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        this.surfaceHolder2 = surfaceHolder;
        Log.d(getClass().getCanonicalName(), "surfaceCreated: 创建完成");
        VideoManager.getInstance().play(this, surfaceHolder, videoDetail.getVideoUrl());
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Clears the surface given to VideoManager without stopping playback.
        VideoManager.getInstance().setSurfaceHolder(null);
        Log.d(getClass().getCanonicalName(), "surfaceDestroyed: 已销毁");
    }

    @Override
    public void onPlayPrepared() {
        super.onPlayPrepared();
        // The cover stays over the player until VideoManager reports it prepared.
        coverImg.setVisibility(View.GONE);
    }

    @Override
    public void onAlreadyPurchased() {
        showDetails();
        // Uses the holder saved by surfaceCreated, not surfaceHolder.
        VideoManager.getInstance().play(this, surfaceHolder2, videoDetail.getVideoUrl());
    }

    @Override
    public void onBuySuccess() {
        // Marks every entry paid by setting status "0" and passing the list back to the adapter,
        // which then shows the paid label on each row. For example, three entries with status "1"
        // all become "0". A null or empty list is left untouched.
        List<VideoDetailDto> list = adapter.getData();
        if (list != null && list.size() > 0) {
            List<VideoDetailDto> newList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                VideoDetailDto dto = list.get(i);
                dto.setStatus("0");
                newList.add(dto);
            }
            adapter.setData(newList);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 109 from either launched screen calls purchase, whatever the request code.
        if (109 == resultCode) {
            purchase();
        }
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        // Returns the adapter's list, including statuses changed by onBuySuccess, under the key it
        // was read from. setResult runs before super.onBackPressed so the result is set before the
        // activity finishes.
        i.putExtra("com.talviren.bluervoice.EXTRA_VIDEO_DETAIL_LIST", new Gson().toJson(adapter.getData()));
        setResult(112, i);
        super.onBackPressed();
    }
}
