/*
 * Lets a logged-in user pick a group to send a prepared push message to. initContent first reads
 * the push fields from the launching intent and closes the screen if they are incomplete;
 * otherwise it hides the base rhythm view, sets the title and builds the pull-to-refresh list,
 * whose refresh runs loadGroupList. The group list request is kept so a new load or onDestroy can
 * cancel it. Tapping a group sends the stored fields to that group, and the activity closes once
 * the server reports success.
 */
package com.talviren.bluervoice.push;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.refresh.MyRefresh;
import com.talviren.bluervoice.view.decoration.DividerItemDecoration;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.GroupDto;
import com.talviren.httplib.own.response.GroupListResponse;
import com.talviren.httplib.own.response.MessageInfoResponse;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 选择要推送的电台页面
 */
@ContentView(R.layout.activity_push)
public class PushActivity extends BaseActivity {

    @ViewInject(R.id.push_rcv)
    LRecyclerView recyclerView;
    @ViewInject(R.id.empty_view)
    View emptyView;

    private PushListAdapter pushListAdapter;
    private LRecyclerViewAdapter wrapperAdapter;
    /**
     * Set only by checkIntentData and reused unchanged by every sendPush call.
     */
    private String pushType, pushContent, coverImgUrl, musicUrl, musicId;
    /**
     * The in-flight group-list request, or null; cancelRequest clears it.
     */
    private Callback.Cancelable requestCancelable = null;

    /**
     * 发送推送请求
     */
    private void sendPush(long groupId) {
        if (UserManager.getInstance().checkLogin(this)) {
            // The push type, content, cover, music URL and music ID go out exactly as read from
            // the intent; null and -1 fill two parameters this screen does not use.
            HttpHelper.getDeviceRequest().sendGroupMessage(UserManager.getInstance().getToken(),
                    groupId, pushType, null, -1, pushContent, coverImgUrl, musicUrl, musicId,
                    new ResultCallback<MessageInfoResponse>(this) {
                        @Override
                        public boolean onResultStart() {
                            return true;
                        }

                        @Override
                        public void onResultSuccess(MessageInfoResponse response) {
                            // The screen closes only on success, so a send that does not succeed
                            // leaves the list open for another tap.
                            showToastResource(R.string.push_success_tips);
                            finish();
                        }
                    });
        }
    }

    /**
     * 检查数据格式是否正常
     */
    private boolean checkIntentData(Intent intent) {
        // Stores every extra in the fields first, so sendPush can use them later even if this
        // returns false.
        boolean success = true;
        pushType = intent.getStringExtra("com.talviren.bluervoice.EXTRA_PUSH_TYPE");
        pushContent = intent.getStringExtra("com.talviren.bluervoice.EXTRA_PUSH_CONTENT");
        coverImgUrl = intent.getStringExtra("com.talviren.bluervoice.EXTRA_PUSH_COVER_IMG");
        musicUrl = intent.getStringExtra("com.talviren.bluervoice.EXTRA_PUSH_MUSIC_URL");
        musicId = intent.getStringExtra("com.talviren.bluervoice.EXTRA_PUSH_MUSIC_ID");
        Log.d(getClass().getCanonicalName(), "getDataForIntent: 推送内容：mPushType=" + pushType
                + ",mContent=" + pushContent + ",mCoverImg=" + coverImgUrl + ",mMusicUrl="
                + musicUrl + ",mMusicId=" + musicId);
        // A null or empty type fails. Type "2" needs content, cover image and music URL; type "3"
        // also needs the music ID. For example, type "3" without a music ID returns false and
        // initContent finishes the activity. Any other non-empty type passes with no field checks.
        if (pushType != null && !TextUtils.isEmpty(pushType)) {
            if ("2".equals(pushType)) {
                if (pushContent == null || TextUtils.isEmpty(pushContent)
                        || coverImgUrl == null || TextUtils.isEmpty(coverImgUrl)
                        || musicUrl == null || TextUtils.isEmpty(musicUrl)) {
                    success = false;
                }
            } else if ("3".equals(pushType)) {
                if (pushContent == null || TextUtils.isEmpty(pushContent)
                        || coverImgUrl == null || TextUtils.isEmpty(coverImgUrl)
                        || musicUrl == null || TextUtils.isEmpty(musicUrl)
                        || musicId == null || TextUtils.isEmpty(musicId)) {
                    success = false;
                }
            }
        } else {
            success = false;
        }
        return success;
    }

    /**
     * 初始化分组列表
     */
    private void initRecyclerView() {
        // The empty view is shown while the adapter has no rows.
        recyclerView.setEmptyView(emptyView);
        recyclerView.setRefreshHeader(new MyRefresh(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        pushListAdapter = new PushListAdapter(this);
        wrapperAdapter = new LRecyclerViewAdapter(pushListAdapter);
        recyclerView.setAdapter(wrapperAdapter);
        // Only pull-to-refresh is used; the list has no paging.
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadGroupList();
            }
        });

        // Starts the first load through the refresh listener registered just above.
        recyclerView.refresh();
        wrapperAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped row supplies only the group ID; all other push fields come from the
                // intent.
                GroupDto dto = pushListAdapter.getItem(position);
                sendPush(dto.getGroupId());
            }
        });
    }

    /**
     * 取消正在进行的分组列表请求
     */
    private void cancelRequest() {
        // Only a request that is still running is cancelled and dropped; a finished one stays
        // referenced until the next load replaces it.
        if (requestCancelable != null && !requestCancelable.isCancelled()) {
            requestCancelable.cancel();
            requestCancelable = null;
        }
    }

    /**
     * 加载分组列表
     */
    private void loadGroupList() {
        // Cancels any earlier load so two quick refreshes do not both deliver into the adapter.
        cancelRequest();
        if (UserManager.getInstance().checkLogin(this)) {
            requestCancelable = HttpHelper.getDeviceRequest().fetchGroupList(UserManager.getInstance()
                            .getToken(),
                    new ResultCallback<GroupListResponse>(this) {
                        @Override
                        public void onResultFinished(boolean isEmpty) {
                            super.onResultFinished(isEmpty);
                            // Stops the refresh header once the callback reports that the request
                            // has finished.
                            recyclerView.refreshComplete(0);
                        }

                        @Override
                        public boolean onResultStart() {
                            return true;
                        }

                        @Override
                        public void onResultSuccess(GroupListResponse response) {
                            List<GroupDto> list = response.getGroupList();
                            // A null list leaves the previous rows in place.
                            if (list != null) {
                                pushListAdapter.setData(list);
                                wrapperAdapter.notifyDataSetChanged();
                            }
                        }
                    });
        } else {
            // Without login no request runs, so the header is stopped here; otherwise it would
            // keep spinning.
            recyclerView.refreshComplete(0);
        }
    }

    @Override
    public void initContent() {
        // Validation runs before any view setup, so an invalid intent closes the screen without
        // loading groups.
        if (!checkIntentData(getIntent())) {
            finish();
        } else {
            // rhythmView and titleView come from BaseActivity.
            rhythmView.setVisibility(View.GONE);
            titleView.setText(getResources().getString(R.string.push_title));
            initRecyclerView();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling before super stops a late group-list callback from touching the list after
        // the activity is destroyed.
        cancelRequest();
        super.onDestroy();
    }
}
