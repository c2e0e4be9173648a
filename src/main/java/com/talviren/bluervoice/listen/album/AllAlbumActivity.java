/*
 * Lists albums in a three-column grid, filtered by a content string and a category id from the
 * Intent and sorted by the checked radio button ("1" newest, "2" hottest). Each load asks for 20
 * albums from pageOffset, replaces the list on refresh, appends on load-more and updates the total
 * count shown. Changing the radio button or tapping the empty view reloads from the first page. A
 * tapped album opens AlbumDetailActivity, and when it returns result 113 the tapped grid item is
 * replaced by the album it sends back.
 */
package com.talviren.bluervoice.listen.album;

import android.content.Intent;
import android.support.annotation.IdRes;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.refresh.MyRefresh;
import com.talviren.bluervoice.utils.ViewUtil;
import com.talviren.bluervoice.view.decoration.GridLayoutItemDecoration;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.AlbumDto;
import com.talviren.httplib.own.response.AllAlbumListResponse;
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

@ContentView(R.layout.activity_all_album)
public class AllAlbumActivity extends BaseActivity {

    @ViewInject(R.id.all_album_rcv)
    LRecyclerView albumRecycler;

    @ViewInject(R.id.empty_view)
    View emptyView;

    @ViewInject(R.id.all_album_count_tv)
    TextView countText;

    @ViewInject(R.id.all_album_rg)
    RadioGroup typeGroup;

    @ViewInject(R.id.album_new_rb)
    RadioButton newRadio;

    @ViewInject(R.id.album_hot_rb)
    RadioButton hotRadio;

    public LRecyclerViewAdapter recyclerAdapter;

    private AllAlbumAdapter adapter;

    /**
     * 专辑内容
     */
    private String albumContent;

    /**
     * Offset of the next page, reset by a refresh and set to the adapter size after each non-empty
     * page.
     */
    private int pageOffset = 0;

    private final int pageSize = 20;

    /**
     * Handle of the album-list request in flight; it is cancelled before every load and in
     * onDestroy.
     */
    private Callback.Cancelable requestHandle = null;

    /**
     * 专辑排序方式
     * 1、最新；2、最热
     */
    private String albumType = "1";

    /**
     * 分类ID，默认为-1
     */
    private int categoryId = -1;

    /**
     * 点击的item位置
     */
    private int clickedPosition = -1;

    /**
     * For a logged-out user no request is sent, but refreshComplete still runs so the list leaves
     * its refreshing state. Pages of 20 and then 7 set pageOffset to 20 and then 27, and the short
     * page turns off load-more.
     */
    private void loadAlbums(final boolean isRefresh) {
        cancelRequest();
        if (UserManager.getInstance().checkLogin(this)) {
            if (isRefresh) {
                pageOffset = 0;
            }
            requestHandle = HttpHelper.getContentRequest().fetchAlbumList(
                    UserManager.getInstance().getToken(),
                    pageOffset,
                    pageSize,
                    albumType,
                    albumContent,
                    categoryId,
                    new ResultCallback<AllAlbumListResponse>(this) {
                        @Override
                        public void onResultFinished(boolean isSuccess) {
                            super.onResultFinished(isSuccess);
                            albumRecycler.refreshComplete(pageSize);
                        }

                        @Override
                        public boolean onResultStart() {
                            return true;
                        }

                        @Override
                        public void onResultSuccess(AllAlbumListResponse response) {
                            List<AlbumDto> recommendAlbumList = response.getAlbumList();
                            if (recommendAlbumList != null && !recommendAlbumList.isEmpty()) {
                                if (isRefresh) {
                                    adapter.setData(recommendAlbumList);
                                } else {
                                    adapter.addData(recommendAlbumList);
                                }
                                pageOffset = adapter.getData().size();
                                recyclerAdapter.notifyDataSetChanged();
                                if (recommendAlbumList.size() < pageSize) {
                                    albumRecycler.setNoMore(true);
                                }
                            } else {
                                // An empty first page clears the list so the empty view can show;
                                // an empty later page keeps what is already loaded.
                                if (isRefresh) {
                                    adapter.setData(new ArrayList<AlbumDto>());
                                    recyclerAdapter.notifyDataSetChanged();
                                }
                                albumRecycler.setNoMore(true);
                            }
                            // The total comes from the server on every success, not from the list
                            // size.
                            countText.setText(getResources().getString(
                                    R.string.listen_total_album, response.getTotalCount()));
                        }
                    });
        } else {
            albumRecycler.refreshComplete(pageSize);
        }
    }

    private void readIntent(Intent intent) {
        albumContent = intent.getStringExtra("com.talviren.bluervoice.EXTRA_ALBUM_CONTENT");
        // The category id comes from the EXTRA_ALBUM_ID int extra and defaults to -1. The sort
        // type stays "1" unless its extra is given.
        categoryId = intent.getIntExtra("com.talviren.bluervoice.EXTRA_ALBUM_ID", -1);
        String type = intent.getStringExtra("com.talviren.bluervoice.EXTRA_ALBUM_TYPE");
        if (type != null) {
            albumType = type;
        }
    }

    private void initRadioGroup() {
        // Checked before the listener is attached, so this initial state does not trigger a
        // reload; any type other than "1" checks the hot button.
        if ("1".equals(albumType)) {
            newRadio.setChecked(true);
        } else {
            hotRadio.setChecked(true);
        }
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.album_new_rb:
                        albumType = "1";
                        break;
                    case R.id.album_hot_rb:
                        albumType = "2";
                        break;
                }
                // Changing the sort reloads through refresh(). initRecyclerView also uses
                // refresh() for the first load and makes no direct loadAlbums call.
                albumRecycler.refresh();
            }
        });
    }

    private void initRecyclerView() {
        albumRecycler.setEmptyView(emptyView);
        albumRecycler.setRefreshHeader(new MyRefresh(this));
        adapter = new AllAlbumAdapter(this);
        recyclerAdapter = new LRecyclerViewAdapter(adapter);
        // Three columns with 10dp spacing between items.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        albumRecycler.setLayoutManager(layoutManager);
        albumRecycler.addItemDecoration(new GridLayoutItemDecoration(ViewUtil.dp2px(this, 10)));
        albumRecycler.setAdapter(recyclerAdapter);
        albumRecycler.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAlbums(true);
            }
        });
        albumRecycler.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadAlbums(false);
            }
        });
        albumRecycler.refresh();
        recyclerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Saved so onActivityResult knows which item to replace; the same position is used
                // for getItem here and for setItem there.
                clickedPosition = position;
                Intent intent = new Intent();
                intent.putExtra("com.talviren.bluervoice.EXTRA_ALBUM_DTO", adapter.getItem(position));
                launchActivityForResult(AlbumDetailActivity.class, intent, 0);
            }
        });
    }

    /**
     * xUtils binds this to clicks on the empty view, which retry from the first page.
     */
    @Event(R.id.empty_view)
    private void onEmptyEvent(View view) {
        loadAlbums(true);
    }
    
    private void cancelRequest() {
        if (requestHandle != null && !requestHandle.isCancelled()) {
            requestHandle.cancel();
            requestHandle = null;
        }
    }

    @Override
    public void initContent() {
        titleView.setText(getResources().getString(R.string.listen_all_album));
        rhythmView.setVisibility(View.GONE);
        countText.setText(getResources().getString(R.string.listen_total_album, 0));
        // The Intent is read before initRadioGroup so the first checked button reflects the sort
        // type that was passed in.
        readIntent(getIntent());
        initRadioGroup();
        initRecyclerView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 113, which AlbumDetailActivity sets on Back together with an album extra,
        // updates the grid.
        if (resultCode == 113) {
            AlbumDto albumDto = (AlbumDto) data.getSerializableExtra("com.talviren.bluervoice.EXTRA_ALBUM_DTO");
            adapter.setItem(clickedPosition, albumDto);
        }
    }

    @Override
    protected void onDestroy() {
        cancelRequest();
        // Cancels the pending list request before teardown.
        super.onDestroy();
    }
}
