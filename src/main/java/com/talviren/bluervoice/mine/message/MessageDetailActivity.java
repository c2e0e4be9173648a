/*
 * Shows a paged, pull-to-refresh list of one kind of user message, with the kind read from the
 * EXTRA_MESSAGE_TYPE intent extra. initContent finishes the screen when the extra is missing;
 * otherwise it builds an LRecyclerView around a MessageAdapter and starts a refresh. Refresh and
 * load-more both go through loadMessages, which cancels any pending request, resets the offset on
 * refresh and fetches pageSize items starting at pageOffset. pageOffset, the adapter data and
 * requestCall are shared by these calls, and onDestroy cancels the pending request.
 */
package com.talviren.bluervoice.mine.message;

import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.refresh.MyRefresh;
import com.talviren.bluervoice.utils.ViewUtil;
import com.talviren.bluervoice.view.decoration.LinearItemDecoration;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.UserMessageDto;
import com.talviren.httplib.own.response.UserMessageListResponse;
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

@ContentView(R.layout.activity_message_detail)
public class MessageDetailActivity extends BaseActivity {

    @ViewInject(R.id.msg_list_rcv)
    LRecyclerView messageListRcv;
    @ViewInject(R.id.empty_view)
    View emptyView;
    @ViewInject(R.id.empty_tips_tv)
    TextView emptyTipsTv;

    /**
     * Count of items the adapter already holds, sent as the start of the next page; 0 asks for the
     * first page.
     */
    private int pageOffset = 0;
    private final int pageSize = 20;

    private String messageType;
    private MessageAdapter messageAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;

    /**
     * Handle of the latest list request, kept so cancelRequest can stop it.
     */
    private Callback.Cancelable requestCall = null;


    private void initRecyclerView() {
        // LRecyclerView shows this view when the list has no rows; tapping it reloads through
        // onEmptyEvent.
        messageListRcv.setEmptyView(emptyView);

        messageListRcv.setRefreshHeader(new MyRefresh(this));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        messageListRcv.setLayoutManager(linearLayoutManager);
        messageListRcv.addItemDecoration(new LinearItemDecoration(
                ViewUtil.dp2px(this, 14.0F)));
        messageListRcv.setItemAnimator(new DefaultItemAnimator());

        messageAdapter = new MessageAdapter(this);
        // Data is changed on messageAdapter but change notices go through this wrapper, because
        // the wrapper is the adapter the list uses.
        lRecyclerViewAdapter = new LRecyclerViewAdapter(messageAdapter);
        messageListRcv.setAdapter(lRecyclerViewAdapter);
        messageListRcv.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMessages(true);
            }
        });
        messageListRcv.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMessages(false);
            }
        });

        // Starts the refresh that the listener above turns into loadMessages(true), so the first
        // page loads as the screen opens.
        messageListRcv.refresh();   //自动刷新
    }


    private void loadMessages(boolean isRefresh) {
        // A request that is still pending is cancelled before a new one is sent, so a refresh and
        // a load-more never both run.
        cancelRequest();

        if (UserManager.getInstance().checkLogin(this)) {      //判断是否登录
            if (isRefresh) {
                // A refresh always asks again from the first item.
                pageOffset = 0;
            }

            requestCall = HttpHelper.getOtherRequest().getMessageList(
                    UserManager.getInstance().getToken(),
                    messageType, pageOffset, pageSize,
                    new ResultCallback<UserMessageListResponse>(this) {
                        @Override
                        public void onResultFinished(boolean success) {
                            super.onResultFinished(success);

                            // Called on success and on failure, so the loading header or footer is
                            // ended either way.
                            messageListRcv.refreshComplete(pageSize);
                        }

                        @Override
                        public boolean onResultStart() {
                            return true;
                        }

                        @Override
                        public void onResultSuccess(UserMessageListResponse response) {
                            List<UserMessageDto> messageList = response.getMessageList();

                            // A null or empty page ends paging; on a refresh the rows already
                            // shown are cleared.
                            if (messageList == null || messageList.isEmpty()) {
                                if (isRefresh) {
                                    messageAdapter.setData(new ArrayList<UserMessageDto>());
                                    lRecyclerViewAdapter.notifyDataSetChanged();
                                }
                                messageListRcv.setNoMore(true);
                                return;
                            }

                            if (isRefresh) {
                                // A refresh replaces the rows, while load-more appends the new
                                // page to them.
                                messageAdapter.setData(messageList);
                            } else {
                                messageAdapter.addData(messageList);
                            }

                            //获取当前最后一项
                            pageOffset = messageAdapter.getData().size();

                            // Example: a first page of 20 items sets pageOffset to 20, and the
                            // next load-more asks for items starting at 20.
                            lRecyclerViewAdapter.notifyDataSetChanged();

                            // A short page marks the end. For example, 20 items and then 7 gives
                            // an offset of 27 and no more pages. An exact 20 leaves load-more on,
                            // and the next call, if it returns empty, ends paging in the branch
                            // above.
                            if (messageList.size() < pageSize) {
                                messageListRcv.setNoMore(true);
                            }
                        }
                    });
        } else {
            // Without login, no request is sent, but refreshComplete still ends the loading state.
            messageListRcv.refreshComplete(pageSize);
        }
    }

    /**
     * Tapping the empty view reloads from the first page.
     */
    @Event(R.id.empty_view)
    private void onEmptyEvent(View view) {
        loadMessages(true);
    }

    private boolean readMessageType(Intent intent) {
        messageType = intent.getStringExtra("com.talviren.bluervoice.EXTRA_MESSAGE_TYPE");
        return messageType != null;
    }

    @Override
    public void initContent() {
        // The title is picked straight from the extra: "2" gives the system title, and any other
        // value, a missing one included, gives the order title. This runs before the missing-extra
        // check below.
        titleView.setText(getResources().getString("2".equals(getIntent().getStringExtra("com.talviren.bluervoice.EXTRA_MESSAGE_TYPE")) ? R.string.mine_system_message : R.string.mine_order_message));
        rhythmView.setVisibility(View.GONE);
        emptyTipsTv.setText(getResources().getString(R.string.mine_no_message));

        // A missing type finishes the screen before the list is set up, so loadMessages never
        // runs.
        if (!readMessageType(getIntent())) {
            finish();
        } else {
            initRecyclerView();
        }
    }

    /**
     * A handle is cancelled and cleared only if it exists and is not yet cancelled; otherwise it
     * stays as it is.
     */
    private void cancelRequest() {
        if (null != requestCall && !requestCall.isCancelled()) {
            requestCall.cancel();
            requestCall = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The pending request is cancelled before the activity is torn down, so its callback does
        // not reach released views.
        cancelRequest();
        super.onDestroy();
    }
}
