/*
 * Lists the reward records for one item, identified by a record id and type that arrive as intent
 * extras, in a pull-to-refresh list that pages 20 records at a time. A refresh or a load-more both
 * go through loadRecords, which replaces or appends the adapter data and sets the next page offset
 * from the adapter's size. A button opens RewardActivity with the same id and type. When that
 * screen returns result code 111, which it sets after a successful payment, the list is reloaded
 * from the first page.
 */
package com.talviren.bluervoice.listen.reward;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.listen.play.PlayActivity;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.refresh.MyRefresh;
import com.talviren.bluervoice.utils.ViewUtil;
import com.talviren.bluervoice.view.decoration.IntercomItemDecoration;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.OrderRewardDto;
import com.talviren.httplib.own.response.RecordListResponse;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback.Cancelable;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_record)
public class RecordActivity extends BaseActivity {
    @ViewInject(R.id.record_rcv)
    LRecyclerView recyclerView;
    @ViewInject(R.id.empty_view)
    View emptyView;
    private RecordRecyclerAdapter recordAdapter;
    private LRecyclerViewAdapter wrapperAdapter;
    private String recordType;
    /**
     * Count of records already held; sent as the paging offset of the next load-more request.
     */
    private int pageOffset = 0;
    private final int pageSize = 20;
    /**
     * The one fetch in flight, if any; cancelRequest uses it so overlapping loads do not both
     * write into the adapter.
     */
    private Cancelable request = null;
    /**
     * -1 means the extra was absent, and readIntentExtras treats it as invalid.
     */
    private int recordId = -1;


    private void loadRecords(final boolean refresh) {
        // Cancelling first means a load-more answer that arrives late cannot append to data that a
        // newer refresh has just replaced.
        cancelRequest();
        if (UserManager.getInstance().checkLogin(this)) {
            if (refresh) {
                pageOffset = 0;
            }
            // Sends the offset and page size, so the server returns the slice that follows what
            // the adapter already holds.
            request = HttpHelper.getContentRequest().fetchRewardList(UserManager.getInstance().getToken(), recordId, recordType, pageOffset, pageSize, new ResultCallback<RecordListResponse>(this) {

                @Override
                public boolean onResultStart() {
                    return true;
                }

                @Override
                public void onResultFinished(boolean isSuccess) {
                    super.onResultFinished(isSuccess);
                    // Runs on success and on failure alike, so the refresh or load-more indicator
                    // always stops.
                    recyclerView.refreshComplete(0);
                }

                @Override
                public void onResultSuccess(RecordListResponse response) {
                    List<OrderRewardDto> records = response.getRewardList();
                    if (records != null && !records.isEmpty()) {
                        if (refresh) {
                            recordAdapter.setData(records);
                        } else {
                            recordAdapter.addData(records);
                        }
                        // The offset is taken from the adapter rather than incremented. For
                        // example, a refresh returning 20 gives offset 20, and a following page of
                        // 7 gives 27.
                        pageOffset = recordAdapter.getData().size();
                        wrapperAdapter.notifyDataSetChanged();
                        // A short page, such as 7 of 20, ends paging. A full last page leaves
                        // paging open until the next request comes back empty.
                        if (records.size() < pageSize) {
                            recyclerView.setNoMore(true);
                        }
                    } else {
                        // Null or empty also ends paging. On a refresh the adapter's old records
                        // are cleared.
                        if (refresh) {
                            recordAdapter.setData(new ArrayList<OrderRewardDto>());
                            wrapperAdapter.notifyDataSetChanged();
                        }
                        recyclerView.setNoMore(true);
                    }
                }
            });
        } else {
            // Without a login no request is sent, but the indicator must still be stopped.
            recyclerView.refreshComplete(0);
        }
    }

    private boolean readIntentExtras(Intent intent) {
        recordType = intent.getStringExtra("com.talviren.bluervoice.EXTRA_RECORD_TYPE");
        recordId = intent.getIntExtra("com.talviren.bluervoice.EXTRA_RECORD_ID", -1);
        // Both extras are required, and a missing one makes initContent close the screen.
        return recordType != null && recordId != -1;
    }

    private void initRecyclerView() {
        recyclerView.setEmptyView(emptyView);
        recyclerView.setRefreshHeader(new MyRefresh(this));
        recordAdapter = new RecordRecyclerAdapter(this);
        // The wrapper is what the list displays, so data changes are announced on wrapperAdapter
        // rather than on recordAdapter.
        wrapperAdapter = new LRecyclerViewAdapter(recordAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new IntercomItemDecoration(ViewUtil.dp2px(this, 14.0F)));
        recyclerView.setAdapter(wrapperAdapter);

        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecords(true);
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadRecords(false);
            }
        });
        // Placed after both listeners are registered, so this first refresh reaches
        // loadRecords(true).
        recyclerView.refresh(); // 自动刷新
    }

    private void cancelRequest() {
        // A request that is already cancelled is left as it is; only a live one is cancelled and
        // cleared.
        if (request != null && !request.isCancelled()) {
            request.cancel();
            request = null;
        }
    }

    @Event(value = {R.id.rhythm_iv, R.id.empty_view, R.id.record_bottom_tv})
    private void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.rhythm_iv:
                launchActivity(PlayActivity.class);
                break;
            case R.id.empty_view:
                // Tapping the empty view retries from the first page.
                loadRecords(true);
                break;
            case R.id.record_bottom_tv:
                Intent intent = new Intent();
                intent.putExtra("com.talviren.bluervoice.EXTRA_RECORD_ID", recordId);
                intent.putExtra("com.talviren.bluervoice.EXTRA_RECORD_TYPE", recordType);
                // Request code 0 is not checked on return; onActivityResult looks only at the
                // result code.
                launchActivityForResult(RewardActivity.class, intent, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void initContent() {
        titleView.setText(getResources().getString(R.string.listen_reward_record));
        // When the extras are invalid the list is never set up and no request is made.
        if (!readIntentExtras(getIntent())) {
            finish();
        } else {
            initRecyclerView();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111: 打赏成功后返回, 刷新记录
        if (resultCode == 111) {
            loadRecords(true);
        }
    }

    @Override
    public void onDestroy() {
        // Stops any pending fetch before the activity tears down its views.
        cancelRequest();
        super.onDestroy();
    }

}
