/*
 * Shows a paged two-column grid of videos, sorted by newest or hottest, and opens the detail
 * screen for a tapped item. Refresh, load-more, the radio buttons and the empty view all go
 * through loadVideos, which cancels any pending request and then asks for one page of pageSize
 * items starting at pageOffset. Each response either replaces or extends the adapter data, moves
 * pageOffset to the number of items held, and updates the total count label. When the detail
 * screen returns result code 112, the item that was tapped is replaced with the returned copy.
 */
package com.talviren.bluervoice.home.video;

import android.content.Intent;
import android.support.annotation.IdRes;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.mine.collection.CollectVideoAdapter;
import com.talviren.bluervoice.refresh.MyRefresh;
import com.talviren.bluervoice.utils.ViewUtil;
import com.talviren.bluervoice.view.decoration.GridLayoutItemDecoration;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.VideoDto;
import com.talviren.httplib.own.response.AllVideoListResponse;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 微声音动画列表
 */

@ContentView(R.layout.activity_all_video)
public class AllVideoActivity extends BaseActivity {


    @ViewInject(R.id.all_video_rcv)
    LRecyclerView recyclerView;

    @ViewInject(R.id.empty_view)
    View emptyView;

    @ViewInject(R.id.all_album_count_tv)
    TextView albumCountTv;
    @ViewInject(R.id.all_album_rg)
    RadioGroup albumRadioGroup;
    @ViewInject(R.id.album_new_rb)
    RadioButton newRadioButton;
    @ViewInject(R.id.album_hot_rb)
    RadioButton hotRadioButton;

    /**
     * Wraps videoAdapter so LRecyclerView can add its refresh header and footer. Item clicks are
     * registered here, not on the inner adapter.
     */
    public LRecyclerViewAdapter recyclerAdapter;
    private CollectVideoAdapter videoAdapter;
    /**
     * Start index of the next page to request. It is reset to 0 on refresh and set to the number
     * of items held after each non-empty page, so each load-more continues where the last page
     * ended.
     */
    private int pageOffset = 0;
    private final int pageSize = 20;

    /**
     * Handle to the request in flight, kept so a newer load or onDestroy can cancel it before its
     * callback touches the list.
     */
    private Callback.Cancelable videoRequest = null;
    /**
     * Sent unchanged to fetchVideoList. A non-null intent extra can replace it with any string.
     */
    private String albumType = "1"; // 1-最新 2-最热

    // 记录当前点击的item, 界面返回时刷新当前item
    private int clickedPosition = -1;

    @Override
    public void initContent() {
        titleView.setText(getResources().getString(R.string.home_all_video_animate));
        rhythmView.setVisibility(View.GONE);

        // Shows a total of 0 until the first response supplies the server's count.
        albumCountTv.setText(getResources().getString(R.string.listen_total_video, 0));

        // Must run before initRadioGroup, which checks a button based on albumType, and before the
        // first load, which sends albumType.
        readAlbumType(getIntent());

        initRadioGroup();
        initRecyclerView();
    }

    private void readAlbumType(Intent intent) {
        String type = intent.getStringExtra("com.talviren.bluervoice.EXTRA_ALBUM_TYPE");
        if (type != null) {
            albumType = type;
        }
    }

    private void initRadioGroup() {
        // Any value other than "1" checks the hot button. The button is checked before the
        // listener is attached, so this does not start an extra refresh.
        if ("1".equals(albumType)) {
            newRadioButton.setChecked(true);
        } else {
            hotRadioButton.setChecked(true);
        }

        albumRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                // An id matching neither button leaves albumType unchanged but still refreshes.
                // The refresh reloads from the first page with the new sort.
                switch (i) {
                    case R.id.album_new_rb:
                        albumType = "1";
                        break;
                    case R.id.album_hot_rb:
                        albumType = "2";
                        break;
                }
                recyclerView.refresh();
            }
        });
    }

    private void initRecyclerView() {
        recyclerView.setEmptyView(emptyView);
        recyclerView.setRefreshHeader(new MyRefresh(this));

        videoAdapter = new CollectVideoAdapter(this);
        recyclerAdapter = new LRecyclerViewAdapter(videoAdapter);
        // Two columns, with a 10 dp gap between cells from the decoration below.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridLayoutItemDecoration(ViewUtil.dp2px(this, 10.0F)));
        recyclerView.setAdapter(recyclerAdapter);

        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadVideos(true);
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadVideos(false);
            }
        });
        // Starts the first load once both listeners are attached, so the refresh callback can
        // reach loadVideos.
        recyclerView.refresh();

        recyclerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Saved so onActivityResult can write the returned item back to the same slot.
                clickedPosition = position;
                VideoDto videoDto = (VideoDto) videoAdapter.getItem(position);
                Log.d(getClass().getCanonicalName(), "onActivityResult: 动画视频数据1111111 = " + videoDto);
                Intent intent = new Intent();
                intent.putExtra("com.talviren.bluervoice.EXTRA_VIDEO_DTO", videoDto);
                launchActivityForResult(VideoDetailActivity.class, intent, 0);
            }
        });
    }

    @Event(R.id.empty_view)
    private void onEmptyEvent(View view) {
        // Tapping the empty view reloads from the first page, as a pull-to-refresh does.
        loadVideos(true);
    }

    private void loadVideos(final boolean isRefresh) {
        // Cancelling first keeps a late response from an older page or the previous sort from
        // mixing into the new results.
        cancelVideoRequest();
        if (!UserManager.getInstance().checkLogin(this)) {
            // Without a login no request is made. This call still ends the refresh or load-more
            // indicator.
            recyclerView.refreshComplete(pageSize);
            return;
        }
        if (isRefresh) {
            // Load-more keeps the current offset. Refresh restarts at 0.
            pageOffset = 0;
        }
        videoRequest = HttpHelper.getContentRequest().fetchVideoList(UserManager.getInstance().getToken(),
                pageOffset, pageSize, albumType, new ResultCallback<AllVideoListResponse>(this) {
                    @Override
                    public boolean onResultStart() {
                        return true;
                    }

                    @Override
                    public void onResultFinished(boolean success) {
                        super.onResultFinished(success);
                        // Runs on both success and failure, so the indicator always stops.
                        recyclerView.refreshComplete(pageSize);
                    }

                    @Override
                    public void onResultSuccess(AllVideoListResponse response) {
                        List<VideoDto> videoList = response.getVideoList();

                        // A missing or empty page ends paging. On refresh it also clears the items
                        // already shown.
                        if (videoList == null || videoList.isEmpty()) {
                            if (isRefresh) {
                                videoAdapter.setData(new ArrayList<VideoDto>());
                                recyclerAdapter.notifyDataSetChanged();
                            }
                            recyclerView.setNoMore(true);
                        } else {
                            if (isRefresh) {
                                videoAdapter.setData(videoList);
                            } else {
                                videoAdapter.addData(videoList);
                            }
                            // Example: a first page of 20 sets the offset to 20. A second page of
                            // 7 makes it 27, and because 7 < 20 the check below also turns paging
                            // off.
                            pageOffset = videoAdapter.getData().size();
                            recyclerAdapter.notifyDataSetChanged();

                            // 未加载满，则禁止加载更多
                            if (videoList.size() < pageSize) {
                                recyclerView.setNoMore(true);
                            }
                        }
                        // Uses the server's total count, not the number of items loaded so far.
                        albumCountTv.setText(getResources().getString(R.string.listen_total_video, response.getTotalCount()));
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 112 is the code VideoDetailActivity.onBackPressed returns, with the video carrying its
        // latest collect state and other fields.
        if (resultCode == 112) {
            VideoDto videoDto = (VideoDto) data.getSerializableExtra("com.talviren.bluervoice.EXTRA_VIDEO_DTO");
            videoAdapter.setItem(clickedPosition, videoDto);
        }
    }

    private void cancelVideoRequest() {
        // Only a request that is still live is cancelled and cleared. An already cancelled handle
        // is left as it is.
        if (videoRequest != null && !videoRequest.isCancelled()) {
            videoRequest.cancel();
            videoRequest = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels before the base teardown so no callback updates views of a destroyed activity.
        cancelVideoRequest();
        super.onDestroy();
    }
}
