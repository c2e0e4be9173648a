/*
 * Lists all radio items as a vertical list with pull-to-refresh and load-more paging backed by an
 * offset-based request. initRecyclerView wires both gestures to loadRadios. loadRadios cancels any
 * pending request, checks login and fetches pageSize items from currentOffset. It then either
 * replaces or appends the adapter data. A tapped item opens the radio detail screen for result,
 * and result code 114 writes the returned RadioDto back into the tapped row. The request handle is
 * shared state, cancelled before each new load and on destroy.
 */
package com.talviren.bluervoice.home.radio;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.refresh.MyRefresh;
import com.talviren.bluervoice.utils.ViewUtil;
import com.talviren.bluervoice.view.decoration.LinearItemDecoration;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.RadioDto;
import com.talviren.httplib.own.response.AllRadioListResponse;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_all_radio)
public class AllRadioActivity extends BaseActivity {

    @ViewInject(R.id.all_radio_rcv)
    LRecyclerView recyclerView;
    @ViewInject(R.id.empty_view)
    View emptyView;

    public LRecyclerViewAdapter recyclerAdapter;
    private RadioRecyclerAdapter radioAdapter;
    /**
     * Number of items already loaded; sent as the request offset and reset to 0 on refresh.
     */
    private int currentOffset = 0;
    private final int pageSize = 20;
    /**
     * Handle of the last started list request; cancelRequest uses it to stop a pending load.
     */
    private org.xutils.common.Callback.Cancelable requestHandle = null;
    private int selectedPosition = -1;

    private void loadRadios(final boolean isRefresh) {

        // Dropping the previous request keeps a late response from an earlier refresh or load-more
        // from also changing the list.
        cancelRequest();

        if (UserManager.getInstance().checkLogin(this)) {
            if (isRefresh) {
                currentOffset = 0;
            }
            requestHandle = HttpHelper.getContentRequest().fetchRadioList(UserManager.getInstance().getToken(), currentOffset, pageSize, new ResultCallback<AllRadioListResponse>(this) {
                @Override
                public boolean onResultStart() {
                    return true;
                }

                @Override
                public void onResultSuccess(AllRadioListResponse allRadioListResponse) {

                    List<RadioDto> radioList = allRadioListResponse.getRadioList();
                    // A null or empty page ends paging; on refresh it also clears the current
                    // list.
                    if (radioList == null || radioList.isEmpty()) {
                        if (isRefresh) {
                            radioAdapter.setData(new ArrayList<RadioDto>());
                            recyclerAdapter.notifyDataSetChanged();
                        }
                        // 加载完毕
                        recyclerView.setNoMore(true);
                        return;
                    }

                    if (isRefresh) {
                        radioAdapter.setData(radioList);
                    } else {
                        radioAdapter.addData(radioList);
                    }

                    // The offset is taken from the adapter's size rather than by adding the page
                    // size. After a refresh returning 20 items it is 20, and a following load-more
                    // returning 7 makes it 27.
                    currentOffset = radioAdapter.getData().size();
                    recyclerAdapter.notifyDataSetChanged();
                    // A short page means no more data: with pageSize 20, a page of 7 items stops
                    // load-more.
                    if (radioList.size() < pageSize) {
                        // 加载完毕
                        recyclerView.setNoMore(true);
                    }
                }

                @Override
                public void onResultFinished(boolean succeed) {
                    super.onResultFinished(succeed);
                    // Ends the header or footer loading state once the request finishes.
                    recyclerView.refreshComplete(pageSize);
                }
            });
        } else {
            // Without a login no request starts, so the loading state is ended here directly.
            recyclerView.refreshComplete(pageSize);
        }
    }

    private void initRecyclerView() {

        // The list shows the empty view when it has no rows; tapping it reloads from offset 0 via
        // onEmptyEvent.
        recyclerView.setEmptyView(emptyView);
        recyclerView.setRefreshHeader(new MyRefresh(this));       // 设置下拉刷新Header
        radioAdapter = new RadioRecyclerAdapter(this);
        recyclerAdapter = new LRecyclerViewAdapter(radioAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new LinearItemDecoration(ViewUtil.dp2px(this, 14.0F)));
        recyclerView.setAdapter(recyclerAdapter);

        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRadios(true);
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadRadios(false);
            }
        });

        // Called after both listeners are set so the first automatic refresh reaches
        // loadRadios(true).
        recyclerView.refresh();
        recyclerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                selectedPosition = position;
                Intent intent = new Intent();
                intent.putExtra("com.talviren.bluervoice.EXTRA_RADIO_DTO", (Serializable) radioAdapter.getItem(position));
                launchActivityForResult(RadioDetailActivity.class, intent, 0);

            }
        });
    }

    private void cancelRequest() {

        // Only a handle that is not yet cancelled is cancelled and cleared; a handle already
        // cancelled is left as it is.
        if (requestHandle != null && !requestHandle.isCancelled()) {
            requestHandle.cancel();
            requestHandle = null;
        }
    }

    @Event(R.id.empty_view)
    private void onEmptyEvent(View view) {
        loadRadios(true);
    }

    @Override
    public void initContent() {
        titleView.setText(getResources().getString(R.string.home_all_radio));
        initRecyclerView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked; result code 114 with the program extra replaces the row
        // at selectedPosition.
        if (resultCode == 114) {
            RadioDto radioDto = (RadioDto) data.getSerializableExtra("com.talviren.bluervoice.EXTRA_PROGRAM_DTO");
            radioAdapter.setItem(selectedPosition, radioDto);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a pending request so its callback doesn't update views of a destroyed activity.
        cancelRequest();
        super.onDestroy();
    }
}
