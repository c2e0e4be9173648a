/*
 * Builds the listen tab: a two-column grid of album categories under a header that holds an
 * all-albums card and a horizontal row of hot labels. initData sets the title margin and calls
 * initRecycler, which wires both adapters and the header, registers loadAlbumData as the
 * pull-to-refresh action and starts a first refresh. One response from loadAlbumData feeds both
 * the grid and the label row. Taps open AllAlbumActivity with either a label title or a category
 * id, and the spectrum bar follows album playback whenever the fragment resumes or is shown again.
 */
package com.talviren.bluervoice.listen;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseFragment;
import com.talviren.bluervoice.listen.album.AllAlbumActivity;
import com.talviren.bluervoice.listen.play.PlayActivity;
import com.talviren.bluervoice.manager.MediaManager;
import com.talviren.bluervoice.manager.MediaType;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.refresh.MyRefresh;
import com.talviren.bluervoice.utils.ImmerseModeUtils;
import com.talviren.bluervoice.utils.ViewUtil;
import com.talviren.bluervoice.view.SpectrumBar;
import com.talviren.bluervoice.view.decoration.GridLayoutItemDecoration;
import com.talviren.bluervoice.view.decoration.ListenLableItemDecoration;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.CategoryDto;
import com.talviren.httplib.own.dto.HotLabelDto;
import com.talviren.httplib.own.response.ListenDataResponse;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_listen)
public class ListenFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(R.id.top_title_rlt)
    View topTitleLayout;
    @ViewInject(R.id.listen_recyclerview)
    LRecyclerView listenRecyclerView;
    @ViewInject(R.id.rhythm_iv)
    SpectrumBar rhythmBar;

    private ListenRecyclerAdapter albumAdapter;//专辑数据adapter
    private LablesGridAdapter labelAdapter;//专辑标签adapter
    private LRecyclerViewAdapter headerAdapter;//加了头标签的适配器
    /**
     * Lives inside the inflated header, not the fragment layout, so it stays null until
     * initRecycler finds it.
     */
    private RecyclerView hotLabelRecycler;//热门标签


    /**
     * Needs hotLabelRecycler to be set already, which is why initRecycler calls it only after
     * finding the view in the header.
     */
    private void initHotLabels() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        hotLabelRecycler.setLayoutManager(linearLayoutManager);
        // Label spacing is 10dp, converted to pixels for the current screen density.
        hotLabelRecycler.addItemDecoration(new ListenLableItemDecoration(ViewUtil.dp2px(getContext(), 10.0F)));
        labelAdapter = new LablesGridAdapter(getActivity());
        hotLabelRecycler.setAdapter(labelAdapter);
        // Keeps the horizontal row out of nested scrolling with the outer list it sits in.
        hotLabelRecycler.setNestedScrollingEnabled(false);
        labelAdapter.setOnItemClickListener(new LablesGridAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent();
                // Sends the label title rather than an id, under the content extra.
                String content = labelAdapter.getItem(position).getTitle();
                intent.putExtra("com.talviren.bluervoice.EXTRA_ALBUM_CONTENT", content);
                intent.setClass(getActivity(), AllAlbumActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initRecycler() {
        listenRecyclerView.setRefreshHeader(new MyRefresh(getActivity()));
        // Two albums per grid row.
        listenRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // Grid spacing is 10dp, converted to pixels.
        listenRecyclerView.addItemDecoration(new GridLayoutItemDecoration(ViewUtil.dp2px(getActivity(), 10.0F)));
        albumAdapter = new ListenRecyclerAdapter(getActivity());
        // The list is given this wrapper, not albumAdapter, so the header can sit above the album
        // items.
        headerAdapter = new LRecyclerViewAdapter(albumAdapter);
        listenRecyclerView.setAdapter(headerAdapter);
        // Inflated with no parent, so it gets no layout params from its parent; they are set by
        // hand before it is added.
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.item_listen_recycler_head_view, null);
        View allAlbumView = headView.findViewById(R.id.all_album_cv);
        allAlbumView.setOnClickListener(this);
        hotLabelRecycler = (RecyclerView) headView.findViewById(R.id.listen_hotlabel_rcv);
        initHotLabels();
        // Makes the header span the full list width and wrap its content height.
        headView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Added after initHotLabels, so the header already holds a wired label row.
        headerAdapter.addHeaderView(headView);
        listenRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAlbumData();
            }
        });
        // Called after the refresh listener is set, so the first refresh can reach loadAlbumData.
        listenRecyclerView.refresh();
        headerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent();
                // Sends the category id under the id extra, unlike the label tap, which sends a
                // title.
                intent.putExtra("com.talviren.bluervoice.EXTRA_ALBUM_ID", albumAdapter.getItem(position).getCategoryId());
                intent.setClass(getActivity(), AllAlbumActivity.class);
                startActivity(intent);
            }
        });

    }

    private void loadAlbumData() {
        // Without a login no request is made, and the else branch ends the refresh at once.
        if (UserManager.getInstance().checkLogin(getActivity())) {
            HttpHelper.getContentRequest().fetchListenData(
                    new ResultCallback<ListenDataResponse>(getActivity(), "CACHE_KEY_LISTEN_DATA") {
                        @Override
                        public boolean onResultStart() {
                            return true;
                        }

                        @Override
                        public void onResultSuccess(ListenDataResponse response, boolean fromCache) {
                            Log.d("ContentValues", "onResultSuccess: 是否是缓存返回:fromCache=" + fromCache);
                            List<CategoryDto> categoryDtoList = response.getCategoryList();
                            // A null or empty list leaves the grid as it was, so a response with
                            // no categories keeps the albums already shown.
                            if (categoryDtoList != null && !categoryDtoList.isEmpty()) {
                                albumAdapter.setData(categoryDtoList);
                                // Notifies the wrapper, because the RecyclerView is bound to
                                // headerAdapter rather than albumAdapter.
                                headerAdapter.notifyDataSetChanged();
                            }
                            List<HotLabelDto> labelDtoList = response.getLabelList();
                            // Uses the same null-or-empty rule, so earlier labels stay when none
                            // arrive.
                            if (labelDtoList != null && !labelDtoList.isEmpty()) {
                                labelAdapter.setData(labelDtoList);
                            }
                        }

                        @Override
                        public void onResultFinished(boolean isOkResult) {
                            // Runs whatever isOkResult is, so refreshComplete(0) is called after a failure as
                            // well.
                            super.onResultFinished(isOkResult);
                            listenRecyclerView.refreshComplete(0);
                        }
                    });


        } else {
            // Ends the pull-to-refresh indicator without loading anything, with the same argument
            // 0 used in the callback.
            listenRecyclerView.refreshComplete(0);
        }
    }

    /**
     * xUtils binds this method to clicks on the spectrum bar, which open the player screen.
     */
    @Event(value = {
            R.id.rhythm_iv,
    })
    private void onEvent(View view) {
        switch (view.getId()) {
            case R.id.rhythm_iv:
                startActivity(new Intent(getActivity(), PlayActivity.class));
                break;
            default:
                break;
        }
    }

    /*播放动画*/
    public void onPlayStart() {
        // onResume() calls this while album media is playing, so the bar animates.
        if (rhythmBar != null) {
            rhythmBar.startAnimation();
        }
    }

    /*停止动画*/
    public void onPlayStop() {
        // onResume() calls this in every other case, so the bar stops.
        if (rhythmBar != null) {
            rhythmBar.stopAnimation();
        }
    }

    @Override
    public void initData() {
        /*添加状态栏*/
        ImmerseModeUtils.applyTopMargin(getActivity(), topTitleLayout);
        /*初始化RecyclerView*/
        initRecycler();
    }

    /*首页切换后判断 动画状态*/

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Calling onResume again on re-show brings the bar back in line with current playback.
        if (!hidden) {
            onResume();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all_album_cv:
                // The header's all-albums card opens AllAlbumActivity with no extras.
                startActivity(new Intent(getActivity(), AllAlbumActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only album playback counts, so playback of any other MediaType stops the bar.
        if (MediaManager.getInstance().isPlaying(MediaType.ALBUM)) {
            this.onPlayStart();
        } else {
            this.onPlayStop();
        }
    }
}
