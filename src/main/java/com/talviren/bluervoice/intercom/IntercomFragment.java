package com.talviren.bluervoice.intercom;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseFragment;
import com.talviren.bluervoice.intercom.chat.ChatActivity;
import com.talviren.bluervoice.listen.play.PlayActivity;
import com.talviren.bluervoice.manager.MediaManager;
import com.talviren.bluervoice.manager.MediaType;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.refresh.MyRefresh;
import com.talviren.bluervoice.utils.ImmerseModeUtils;
import com.talviren.bluervoice.utils.ViewUtil;
import com.talviren.bluervoice.view.SpectrumBar;
import com.talviren.bluervoice.view.decoration.IntercomItemDecoration;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.GetuiPushDto;
import com.talviren.httplib.own.dto.GroupDto;
import com.talviren.httplib.own.response.GroupListResponse;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Description：对讲界面
 */
@ContentView(R.layout.fragment_intercom)
public class IntercomFragment extends BaseFragment {

    // ===========FindView===========
    @ViewInject(R.id.top_title_rlt)
    View topTitle;
    @ViewInject(R.id.intercom_rcv)
    LRecyclerView recyclerView;
    @ViewInject(R.id.empty_view)
    View emptyView;
    @ViewInject(R.id.rhythm_iv)
    SpectrumBar rhythmBar;

    // ===========Fields===========
    IntercomRecyclerAdapter adapter;
    private LRecyclerViewAdapter wrappedAdapter;
    private Callback.Cancelable request = null;
    private int selectedPosition = -1;

    // ===========Function===========
    private void initView() {
        // The empty view stays visible when no groups load, and tapping it retries through
        // onClickEvent.
        recyclerView.setEmptyView(emptyView);
        recyclerView.setRefreshHeader(new MyRefresh(getActivity()));
        adapter = new IntercomRecyclerAdapter(getContext());
        wrappedAdapter = new LRecyclerViewAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new IntercomItemDecoration(ViewUtil.dp2px(getContext(), 14.0F)));
        recyclerView.setAdapter(wrappedAdapter);
        // Pull-to-refresh reloads the whole group list. The list has no paging, so load-more is
        // off.
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadGroups();
            }
        });
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.refresh();
        wrappedAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Stored so onActivityResult and onGetuiPush know which row the open chat belongs
                // to. onResume() resets it to -1.
                selectedPosition = position;
                GroupDto dto = adapter.getData().get(position);
                // Opening a chat clears its unread badge locally before the chat screen starts.
                dto.setNewMsgCount(0L);
                adapter.setItem(position, dto);
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("com.talviren.bluervoice.EXTRA_GROUP_DTO", adapter.getItem(position));
                startActivityForResult(intent, 0);
            }
        });
    }

    /**
     * Keeps at most one group-list request outstanding. Every load and the teardown in onDestroy() go
     * through here first.
     */
    private void cancelRequest() {
        if (request != null) {
            if (!request.isCancelled()) {
                request.cancel();
                request = null;
            }
        }
    }

    private void loadGroups() {
        cancelRequest();
        // The request is sent only when the user is logged in, so otherwise the list keeps what it
        // showed.
        if (UserManager.getInstance().checkLogin(getContext())) {
            request = HttpHelper.getDeviceRequest().fetchGroupList(UserManager.getInstance().getToken(), new ResultCallback<GroupListResponse>(getActivity()) {

                @Override
                public boolean onResultStart() {
                    return true;
                }

                @Override
                public void onResultSuccess(GroupListResponse response) {
                    List<GroupDto> groupList = response.getGroupList();
                    // A null response leaves the previously shown groups in place; an empty one
                    // clears them.
                    if (groupList != null) {
                        adapter.setData(groupList);
                        wrappedAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onResultFinished(boolean success) {
                    // Runs whether the request succeeded or failed.
                    super.onResultFinished(success);
                    // 请求完成
                    recyclerView.refreshComplete(0);
                }
            });
        } else {
            recyclerView.refreshComplete(0);
        }
    }

    @Event({R.id.rhythm_iv, R.id.empty_view})
    private void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.rhythm_iv:
                startActivity(new Intent(getActivity(), PlayActivity.class));
                break;
            case R.id.empty_view:
                loadGroups();
                break;
        }
    }

    public void onPlayStart() {
        rhythmBar.startAnimation();
    }

    public void onPlayStop() {
        rhythmBar.stopAnimation();
    }

    // ===========Override===========
    @Override
    public void initData() {
        ImmerseModeUtils.applyTopMargin(getActivity(), topTitle);
        initView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 106 returns the chat's current GroupDto and replaces the selected row. 107 removes that
        // row. ChatActivity sends 107 after GroupSetActivity returns it.
        if (106 == resultCode) {
            GroupDto serializableExtra = (GroupDto) data.getSerializableExtra("com.talviren.bluervoice.EXTRA_GROUP_DTO");
            adapter.setItem(selectedPosition, serializableExtra);
        } else if (107 == resultCode) {
            adapter.removeItem(selectedPosition);
        }
    }

    public void onGetuiPush(final GetuiPushDto push) {
        if (push == null) {
            return;
        }
        // The adapter is changed only on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<GroupDto> list = adapter.getData();
                for (int i = 0; i < list.size(); i++) {
                    GroupDto dto = list.get(i);
                    // Only the first row with a matching group id is bumped. The row whose chat is
                    // open is skipped because that chat fetches the message itself. For example, a
                    // count of 2 becomes 3.
                    if (selectedPosition != i && push.getGroupId() == dto.getGroupId()) {
                        dto.setNewMsgCount(dto.getNewMsgCount() + 1L);
                        adapter.setItem(i, dto);
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // 重新显示时刷新
        if (!hidden) {
            // Showing the fragment again goes through the same path as onResume(): the selection is
            // reset, the list reloads and the rhythm state is resynced.
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        selectedPosition = -1;
        loadGroups();

        // The rhythm bar animates only while album media is playing.
        if (MediaManager.getInstance().isPlaying(MediaType.ALBUM)) {
            onPlayStart();
        } else {
            onPlayStop();
        }
    }

    @Override
    public void onDestroy() {
        // The pending list request is cancelled first so its callback does not touch views after
        // teardown.
        cancelRequest();
        super.onDestroy();
    }
}
