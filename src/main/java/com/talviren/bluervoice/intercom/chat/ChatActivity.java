/*
 * Chat screen for one group, whose GroupDto arrives in the launching intent. Messages are held
 * newest first in ChatRecyclerAdapter and shown with a reversed layout. Older pages load through
 * swipe refresh, and single new messages load when a local push broadcast names this group.
 * Recorded voice clips are uploaded and added at the front on success. The group is returned to
 * the caller on back and is replaced when the settings screen reports a change.
 */
package com.talviren.bluervoice.intercom.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.intercom.record.AudioFinishedListener;
import com.talviren.bluervoice.intercom.setting.GroupSetActivity;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.view.AudioTextView;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.GetuiPushDto;
import com.talviren.httplib.own.dto.GroupDto;
import com.talviren.httplib.own.dto.GroupMessageDto;
import com.talviren.httplib.own.response.GroupMsgListResponse;
import com.talviren.httplib.own.response.MessageInfoResponse;

import java.io.File;
import java.util.LinkedList;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Description：聊天界面
 */
@ContentView(R.layout.activity_chat)
public class ChatActivity extends BaseActivity {

    // ===========Fields===========
    @ViewInject(R.id.swipe_layout)
    SwipeRefreshLayout swipeLayout;
    @ViewInject(R.id.chat_rcv)
    RecyclerView chatRecycler;
    @ViewInject(R.id.btn_record)
    AudioTextView recordButton;
    private ChatRecyclerAdapter adapter;
    private GroupDto group;
    /**
     * Number of messages held by the adapter, used as the offset of the next older page; it is
     * refreshed from the adapter after each load or send.
     */
    private int messageCount = 0;
    private final int pageSize = 20; // pageSize默认20
    /**
     * request tracks the current page load (messageId -1) and pushRequest the current
     * push-triggered fetch, so each kind can be cancelled separately.
     */
    private Callback.Cancelable request = null;
    private Callback.Cancelable pushRequest = null;
    /**
     * Main-thread handler used to delay the upload after recording ends.
     */
    private Handler handler = new Handler(Looper.getMainLooper());


    // ===========Function===========
    private void loadMessages(int messageId, int offset, int size) {
        // Only one page load runs at a time, and a push-triggered fetch cancels a page load still
        // in flight. A page load leaves a push-triggered fetch running.
        cancelRequest();
        if (messageId != -1 && pushRequest != null) {
            pushRequest.cancel();
        }
        // Without a login no request is made, and the spinner is stopped here because no callback
        // will stop it.
        if (UserManager.getInstance().checkLogin(this)) {
            Callback.Cancelable call = HttpHelper.getDeviceRequest().fetchGroupMessages(UserManager.getInstance().getToken(),
                    messageId, group.getGroupId(), offset, size, new ResultCallback<GroupMsgListResponse>(this) {

                        @Override
                        public boolean onResultStart() {
                            return true;
                        }

                        @Override
                        public void onResultSuccess(GroupMsgListResponse response) {
                            LinkedList<GroupMessageDto> messageList = response.getMessageList();
                            if (messageList != null && !messageList.isEmpty()) {
                                // A page load (id -1) adds the whole page through addData, while a
                                // push fetch asked for one message and places only the first
                                // returned one at the front, the newest end.
                                if (messageId == -1) {
                                    adapter.addData(messageList);
                                } else {
                                    adapter.addItemFirst(messageList.get(0));
                                }

                                // For example, after two pages of 20 the count is 40, so the next
                                // refresh asks for offset 40.
                                messageCount = adapter.getData().size();
                                adapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onResultFinished(boolean success) {
                            super.onResultFinished(success);
                            // Stops the spinner once the request finishes, after the base callback
                            // has handled the success flag.
                            swipeLayout.setRefreshing(false);
                        }
                    });
            // The call is stored by kind, so a later load of the same kind or onDestroy can cancel
            // it.
            if (messageId == -1) {
                request = call;
            } else {
                pushRequest = call;
            }
        } else {
            swipeLayout.setRefreshing(false);
        }
    }

    private void sendVoice(File file, int length) {
        if (UserManager.getInstance().checkLogin(this)) {
            // Uploads the recorded file with its length in whole seconds to this group; on success
            // the message returned by the server is added at the front of the list.
            HttpHelper.getDeviceRequest().sendGroupMessage(UserManager.getInstance().getToken(), group.getGroupId(), "1", file,
                    length, null, null, null, null, new ResultCallback<MessageInfoResponse>(this) {

                        @Override
                        public boolean onResultStart() {
                            return true;
                        }

                        @Override
                        public void onResultSuccess(MessageInfoResponse response) {
                            GroupMessageDto messageInfo = response.getMessageInfo();
                            if (messageInfo != null) {
                                adapter.addItemFirst(messageInfo);
                                messageCount = adapter.getData().size();
                            }
                        }
                    });
        }
    }

    private boolean readGroupExtra(Intent intent) {
        group = (GroupDto) intent.getSerializableExtra("com.talviren.bluervoice.EXTRA_GROUP_DTO");
        return group != null;
    }

    private void setupRefresh() {
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMessages(-1, messageCount, pageSize);
            }
        });
        // The spinner is shown by hand because setRefreshing does not call the listener, so the
        // first page is loaded directly.
        swipeLayout.setRefreshing(true);
        loadMessages(-1, messageCount, pageSize);
    }

    private void setupRecordListener() {
        // The listener is attached only when recording audio and writing storage are both already
        // granted; otherwise the button gets no listener from here.
        if (!getPermissionManager().lacksPermissions("android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE")) {
            recordButton.setAudioFinishedListener(new AudioFinishedListener() {
                @Override
                public void onRecordFinished(final float duration, final String path) {
                    // A null path means there is no file to send, so nothing is scheduled.
                    if (path != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                File file = new File(path);
                                Log.d(ChatActivity.this.getClass().getCanonicalName(), "录音结束  onFinish: file=" + file);
                                // The cast drops the fraction, so a duration of 3.8 is sent as 3.
                                sendVoice(file, (int) duration);
                            }
                        }, 50);
                    }
                }
            });
        }
    }

    @Event({R.id.chat_setting_iv})
    private void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.chat_setting_iv:
                // Opens group settings with the current group; its result code is handled in
                // onActivityResult.
                launchActivityForResult(GroupSetActivity.class, new Intent().putExtra("com.talviren.bluervoice.EXTRA_GROUP_DTO", group), 0);
                break;
        }
    }

    private void setupRecycler() {
        adapter = new ChatRecyclerAdapter(this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL); // 设置为垂直布局，这也是默认的
        // The reversed layout draws adapter index 0 at the bottom, so the newest message sits at
        // the bottom and older pages appear above it.
        manager.setReverseLayout(true);
        manager.setStackFromEnd(false);
        chatRecycler.setLayoutManager(manager);
        chatRecycler.setAdapter(adapter);
    }

    private void cancelRequest() {
        if (request != null) {
            if (!request.isCancelled()) {
                request.cancel();
                request = null;
            }
        }
    }

    private void registerReceiver() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Only broadcasts sent through LocalBroadcastManager with this action, inside this app's
        // process, reach the receiver.
        IntentFilter intentFilter = new IntentFilter("com.talviren.bluervoice.ACTION_GETUIPUSHDTO");
        localBroadcastManager.registerReceiver(receiver, intentFilter);
    }

    private void unregisterReceiver() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(receiver);
    }
    // ===========Override===========

    @Override
    public void initContent() {
        if (!readGroupExtra(getIntent())) {
            finish();
        } else {
            // The order matters: the adapter must exist before setupRefresh starts the first load
            // and before the receiver can read item 0.
            titleView.setText(group.getGroupName());
            setupRecycler();
            setupRefresh();
            setupRecordListener();
            registerReceiver();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 106 from the settings screen carries an updated GroupDto whose name replaces the
        // title. Code 107 is passed on to this screen's caller, and this screen closes.
        if (106 == resultCode) {
            group = (GroupDto) data.getSerializableExtra("com.talviren.bluervoice.EXTRA_GROUP_DTO");
            titleView.setText(group.getGroupName());
        } else if (107 == resultCode) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns 106 with the current group, so the caller receives any change made in
        // settings.
        Intent intent = new Intent();
        intent.putExtra("com.talviren.bluervoice.EXTRA_GROUP_DTO", group);
        setResult(106, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Both pending requests are cancelled and the receiver is removed, so that no callback or
        // broadcast touches this destroyed screen's views.
        cancelRequest();
        if (pushRequest != null) {
            pushRequest.cancel();
        }
        unregisterReceiver();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // adapter is null when initContent finished early for a missing group, hence the check.
        if (adapter != null) {
            adapter.stopAllVoice();
        }
    }
    // ===========Inner Class===========

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.talviren.bluervoice.ACTION_GETUIPUSHDTO".equals(intent.getAction())) {
                GetuiPushDto dto = (GetuiPushDto) intent.getSerializableExtra("com.talviren.bluervoice.ACTION_GETUIPUSHDTO");
                // Pushes for other groups are ignored. For this group one message is requested
                // after the newest held item (index 0), using id 0 when there is none.
                if (dto != null && group.getGroupId() == dto.getGroupId()) {
                    GroupMessageDto lastMessage = (GroupMessageDto) adapter.getItem(0);
                    int messageId = lastMessage == null ? 0 : lastMessage.getMessageId();
                    loadMessages(messageId, 0, 1);
                }
            }
        }

    };
}
