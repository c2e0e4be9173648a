/*
 * Shows one video's details and its episode list, and handles collecting, rewarding, buying and
 * opening the player. The video passed by the list screen is shown at once and then rebound from
 * fetchVideoDetail. The BuyHelper callbacks either open VideoPlayActivity with the video, the
 * selected episode and the full episode list as JSON, or mark every episode as bought. On back,
 * the current video goes back to the list with result code 112, so collect and purchase changes
 * made here reach the list.
 */
package com.talviren.bluervoice.home.video;

import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.base.BaseRecyclerAdapter;
import com.talviren.bluervoice.listen.reward.RecordActivity;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.utils.BuyHelper;
import com.talviren.bluervoice.utils.ViewUtil;
import com.talviren.bluervoice.view.decoration.GridLayoutItemDecoration;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.image.ImageHelper;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.VideoDetailDto;
import com.talviren.httplib.own.dto.VideoDto;
import com.talviren.httplib.own.response.VideoInfoResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 视频动画详情
 */

@ContentView(R.layout.activity_video_detail)
public class VideoDetailActivity extends BaseActivity implements BuyHelper.OnBuyCallBack {


    @ViewInject(R.id.scroll_view)
    ScrollView scrollView;
    @ViewInject(R.id.video_img_iv)
    ImageView coverImageView;
    @ViewInject(R.id.video_title_tv)
    TextView titleTv;
    @ViewInject(R.id.desc_tv)
    TextView descTv;
    @ViewInject(R.id.video_playcount_tv)
    TextView playCountTv;
    @ViewInject(R.id.video_recyclerview)
    RecyclerView setRecyclerView;

    @ViewInject(R.id.video_all_count_tv)
    TextView allCountTv;

    @ViewInject(R.id.video_collect_tv)
    TextView collectTv;

    private VideoDto videoDto;
    private VideoDetailRecyclerAdapter setAdapter;

    /**
     * Stays null until an episode is tapped. It is passed to the player as is.
     */
    private VideoDetailDto selectedSet;

    @Override
    public void initContent() {
        rhythmView.setVisibility(View.GONE);

        // A missing video extra closes the screen before any view or request uses videoDto.
        if (!readVideoDto(getIntent())) {
            finish();
            return;
        }

        startBuy("2", videoDto.getVideoId(), this);
        // Must come before bindVideo, which writes the episode list into setAdapter.
        initSetRecyclerView();
        bindVideo(videoDto);
        // Posted so the scroll runs after layout. Filling the grid could otherwise leave the page
        // scrolled down.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });

        // 加载详情
        loadVideoInfo();
    }

    // 加载详情

    private void loadVideoInfo() {
        // Without a login the screen keeps the data passed in the intent.
        if (!UserManager.getInstance().checkLogin(this)) {
            return;
        }
        HttpHelper.getContentRequest().fetchVideoDetail(
                UserManager.getInstance().getToken(),
                videoDto.getVideoId(),
                new ResultCallback<VideoInfoResponse>(this) {
                    @Override
                    public void onResultSuccess(VideoInfoResponse response) {
                        super.onResultSuccess(response);
                        // Replaces the whole object, so the collect flag and set list now come
                        // from the server. A null result keeps the current object.
                        VideoDto info = response.getVideoInfo();
                        if (info != null) {
                            videoDto = info;
                        }
                        Log.d(getClass().getCanonicalName(), "onActivityResult: 动画视频数据22222222 = " + videoDto);
                        bindVideo(videoDto);
                    }
                });
    }

    private void initSetRecyclerView() {
        // Six columns, so each cell gets the width computed below.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 6);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        setRecyclerView.setLayoutManager(layoutManager);

        setRecyclerView.addItemDecoration(new GridLayoutItemDecoration(ViewUtil.dp2px(this, 10.0F)));
        setRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Measured at the screen width before the adapter is set (an unspecified width would give
        // only the padding). The measured width, minus six 10 dp gaps and divided by 6, gives each
        // cell's width. Example: width 360 px with 10 dp = 30 px gives (360 - 180) / 6 = 30 px.
        int w = View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels,
                View.MeasureSpec.EXACTLY);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        setRecyclerView.measure(w, h);
        int width = setRecyclerView.getMeasuredWidth();
        setAdapter = new VideoDetailRecyclerAdapter(this, (width - ViewUtil.dp2px(this, 10.0F) * 6) / 6.0F);
        setRecyclerView.setAdapter(setAdapter);

        View headView = LayoutInflater.from(this).inflate(R.layout.item_video_set_list_head_view, null);
        // Binds any of this activity's annotated views that sit in the header layout. They exist
        // only after this inflation, so this must precede bindVideo.
        x.view().inject(this, headView);
        setAdapter.setHeaderView(headView);

        setAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object item) {
                // Highlights the tapped episode and keeps it for onAlreadyPurchased. The price
                // shown comes from the video, while the free flag and status come from the
                // episode.
                setAdapter.setSelectedPosition(position);
                selectedSet = (VideoDetailDto) setAdapter.getItem(position);
                if (selectedSet != null) {
                    refreshPrice(
                            selectedSet.getIsFree(),
                            selectedSet.getStatus(),
                            videoDto != null ? videoDto.getTitle() : null,
                            videoDto != null ? videoDto.getPrice() : -1.0);
                }
            }
        });
    }

    @Event({R.id.video_reward_tv, R.id.video_collect_tv})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.video_reward_tv:
                Intent intent = new Intent();
                // Uses the same "2" type string that is passed to startBuy and collect for
                // this video.
                intent.putExtra("com.talviren.bluervoice.EXTRA_RECORD_ID", videoDto.getVideoId());
                intent.putExtra("com.talviren.bluervoice.EXTRA_RECORD_TYPE", "2");
                launchActivityForResult(RecordActivity.class, intent, 0);
                break;

            case R.id.video_collect_tv://收藏与取消
                // In this code isCollect "0" means collected: it shows the cancel text and sends
                // status "2" to remove it. Any other value sends "1" to add it.
                if ("0".equals(videoDto.getIsCollect())) {
                    updateCollect("2");
                } else {
                    updateCollect("1");
                }
                break;
        }
    }

    private void updateCollect(final String status) {
        if (!UserManager.getInstance().checkLogin(this)) {
            return;
        }
        HttpHelper.getUserRequest().collect(
                UserManager.getInstance().getToken(),
                videoDto.getVideoId(),
                "2",
                status,
                new ResultCallback<BaseResponse>(this) {
                    @Override
                    public void onResultSuccess(BaseResponse response) {
                        super.onResultSuccess(response);
                        // After a successful request the local flag flips to match: "1" adds the
                        // video and sets isCollect to "0", "2" removes it and sets it to "1". A
                        // failure leaves the flag and text unchanged.
                        if ("1".equals(status)) {
                            showToastResource(R.string.listen_collect_success);
                            videoDto.setIsCollect("0");
                        } else {
                            videoDto.setIsCollect("1");
                        }
                        refreshCollectText();
                    }
                }
        );
    }

    // 读取视频数据

    private boolean readVideoDto(Intent intent) {
        // The list screen puts a VideoDto under this key, and the cast relies on that.
        videoDto = (VideoDto) intent.getSerializableExtra("com.talviren.bluervoice.EXTRA_VIDEO_DTO");

        return videoDto != null;
    }

    private void bindVideo(VideoDto videoDto) {
        // A null video is ignored so the views keep what they show.
        if (videoDto == null) {
            return;
        }
        Log.d(getClass().getCanonicalName(), "initView: videoDto=" + videoDto);
        ImageHelper.getInstance().loadImage(this, videoDto.getCoverImgUrl(),
                R.mipmap.goods_detail_img_icon, coverImageView);

        titleView.setText(videoDto.getTitle());
        titleTv.setText(videoDto.getTitle());
        descTv.setText(videoDto.getDesc());
        playCountTv.setText(String.valueOf(videoDto.getPlayCount()));
        List<VideoDetailDto> videoDetailList = videoDto.getVideoDetailList();
        // The episode count falls back to 0 when the list is null.
        setAdapter.setData(videoDetailList);
        allCountTv.setText(getResources().getString(R.string.home_total_set,
                videoDetailList == null ? 0 : videoDetailList.size()));

        refreshCollectText();
    }

    private void refreshCollectText() {
        if ("0".equals(videoDto.getIsCollect())) {
            collectTv.setText(getResources().getString(R.string.listen_cancel_collect));
        } else {
            collectTv.setText(getResources().getString(R.string.listen_collect));
        }
    }

    @Override
    public void onDismissed(boolean isManual) {

    }

    @Override
    public void onAlreadyPurchased() {
        // Opens the player with the whole episode list as JSON. The player returns it in
        // onActivityResult with the same key.
        Intent intent = new Intent();
        intent.putExtra("com.talviren.bluervoice.EXTRA_VIDEO_DTO", videoDto);
        intent.putExtra("com.talviren.bluervoice.EXTRA_VIDEO_DETAIL_DTO", selectedSet);

        String videoDetailListJson = new Gson().toJson(setAdapter.getData());
        intent.putExtra("com.talviren.bluervoice.EXTRA_VIDEO_DETAIL_LIST", videoDetailListJson);
        launchActivityForResult(VideoPlayActivity.class, intent, 0);
    }

    @Override
    public void onBuySuccess() {
        List<VideoDetailDto> videoDetailList = setAdapter.getData();
        // An empty or null list changes nothing, not even the video status. Otherwise each episode
        // is set to "0" in place and a new list is handed to the adapter.
        if (videoDetailList != null && videoDetailList.size() > 0) {
            List<VideoDetailDto> newList = new ArrayList<>();
            for (int i = 0; i < videoDetailList.size(); i++) {
                VideoDetailDto dto = videoDetailList.get(i);
                dto.setStatus("0");
                newList.add(dto);
            }
            setAdapter.setData(newList);
            videoDto.setStatus("3");
        }
    }

    // 播放页回传的数据，刷新个别字段

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 112) {
            // Parse errors, a null list or an empty list throw and are only printed. The list is
            // set before the first item is read, so an empty list still clears the grid.
            String json = data.getStringExtra("com.talviren.bluervoice.EXTRA_VIDEO_DETAIL_LIST");
            try {
                List<VideoDetailDto> list = new Gson().fromJson(
                        json, new TypeToken<List<VideoDetailDto>>() {

                        }.getType());
                setAdapter.setData(list);
                // Bought in the player: its episodes come back with status "0".
                if ("0".equals(list.get(0).getStatus())) {
                    videoDto.setStatus("3");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (109 == resultCode) {
            // Result 109 from the started screen starts a purchase here.
            purchase();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("com.talviren.bluervoice.EXTRA_VIDEO_DTO", videoDto);
        // The collect flag is also sent on its own, next to the full object, for screens that need
        // only the flag.
        intent.putExtra("com.talviren.bluervoice.EXTRA_IS_SUBSCRIBE", videoDto.getIsCollect());
        setResult(112, intent);
        finish();
    }
}
