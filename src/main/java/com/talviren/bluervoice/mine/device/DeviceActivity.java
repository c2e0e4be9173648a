/*
 * Lists the account's bound devices 20 at a time, with pull-to-refresh and load-more, and lets the
 * user unbind, edit, add or buy devices. loadDevices fetches from pageOffset, which tracks how
 * many items are held, so the next page starts after the last shown item. Adding opens
 * ConfigWifiActivity and editing opens EditDeviceActivity. Results 102 or 104 trigger a reload
 * from the first page.
 */
package com.talviren.bluervoice.mine.device;

import android.content.Intent;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.home.toys.ToysMallActivity;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.refresh.MyRefresh;
import com.talviren.bluervoice.view.recyclerview.SwipeRecyclerView;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.DeviceDto;
import com.talviren.httplib.own.response.DeviceListResponse;
import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * DeviceActivity class.
 * 设备管理界面
 */
@ContentView(R.layout.activity_device)
public class DeviceActivity extends BaseActivity implements DeviceRecyclerAdapter.OnEditCallBack {
    @ViewInject(R.id.device_recyclerview)
    SwipeRecyclerView recyclerView;
    @ViewInject(R.id.empty_view)
    View emptyView;
    @ViewInject(R.id.add_tv)
    TextView addTv;
    @ViewInject(R.id.buy_tv)
    TextView buyTv;
    @ViewInject(R.id.tips_iv)
    ImageView tipsIv;

    private DeviceRecyclerAdapter deviceAdapter;
    private LRecyclerViewAdapter lRecyclerAdapter;
    /**
     * Offset for the next fetch. It is reset to 0 on refresh and set to the adapter's item count
     * after each non-empty page or unbind.
     */
    private int pageOffset = 0;
    private final int pageSize = 20;

    /***************************************************
     * 解绑设备
     *****************************************************/
    private void unbindDevice(final int position, int deviceID) {
        // The position and id come from the adapter's delete callback, and the item is removed
        // locally only after the server confirms.
        if (UserManager.getInstance().checkLogin(this)) {
            HttpHelper.getDeviceRequest().unbindDevice(UserManager.getInstance().getToken(), deviceID,
                    new ResultCallback<BaseResponse>(this) {
                        @Override
                        public void onResultSuccess(BaseResponse response) {
                            deviceAdapter.removeItem(position);
                            // Removing an item also shifts the server-side list, so the offset
                            // drops by one. For example, with 40 loaded and one unbound, the next
                            // page starts at 39 and no device is skipped.
                            pageOffset = deviceAdapter.getData().size();
                            showToastResource(R.string.device_config_unbind_success_title);
                            // Hides the add and buy buttons if the last device was just removed.
                            updateActionButtons();
                        }
                    });
        }
    }

    /**
     * Handle of the list request in flight, kept so that a new load or onDestroy can cancel it.
     */
    private Callback.Cancelable listCall = null;

    /**
     * The handle is cleared only when this call cancels it; a finished call's handle stays until
     * the next load replaces it.
     */
    private void cancelListCall() {
        if (listCall != null && !listCall.isCancelled()) {
            listCall.cancel();
            listCall = null;
        }
    }

    private void loadDevices(final boolean isRefresh) {
        // Cancelling first keeps an older response from landing after a newer request.
        cancelListCall();
        if (UserManager.getInstance().checkLogin(this)) {
            if (isRefresh) {
                pageOffset = 0;
            }
            // Example with 25 devices: refresh asks for offset 0, size 20, gets 20, and the offset
            // becomes 20. Load-more then asks for offset 20 and gets 5, which is fewer than 20, so
            // no-more is set.
            listCall = HttpHelper.getDeviceRequest().fetchDeviceList(UserManager.getInstance().getToken(),
                    pageOffset, pageSize, new ResultCallback<DeviceListResponse>(this) {
                        @Override
                        public boolean onResultStart() {
                            return true;
                        }

                        @Override
                        public void onResultSuccess(DeviceListResponse response) {
                            List<DeviceDto> deviceList = response.getDeviceList();
                            // An empty page marks the end; on a refresh it also clears the items
                            // shown.
                            if (deviceList == null || deviceList.isEmpty()) {
                                if (isRefresh) {
                                    deviceAdapter.setData(new ArrayList<DeviceDto>());
                                    lRecyclerAdapter.notifyDataSetChanged();
                                }
                                recyclerView.setNoMore(true);
                                return;
                            }
                            // A refresh replaces the list, while load-more appends to it.
                            if (isRefresh) {
                                deviceAdapter.setData(deviceList);
                            } else {
                                deviceAdapter.addData(deviceList);
                            }
                            pageOffset = deviceAdapter.getData().size();
                            lRecyclerAdapter.notifyDataSetChanged();
                            if (deviceList.size() < pageSize) {
                                recyclerView.setNoMore(true);
                            }
                        }

                        @Override
                        public void onResultFinished(boolean isSuccess) {
                            super.onResultFinished(isSuccess);
                            // Ends the refresh header or load-more footer whatever the outcome,
                            // then sets button visibility from the item count.
                            recyclerView.refreshComplete(pageSize);
                            updateActionButtons();
                        }
                    });
        } else {
            // Without a login no request runs, so the refresh state is ended here.
            recyclerView.refreshComplete(pageSize);
        }
    }

    /***************************************************
     * 初始化设备列表
     *****************************************************/
    private void initRecyclerView() {
        recyclerView.setEmptyView(emptyView);
        recyclerView.setRefreshHeader(new MyRefresh(this));
        deviceAdapter = new DeviceRecyclerAdapter(this);
        deviceAdapter.setEditCallBack(this);
        lRecyclerAdapter = new LRecyclerViewAdapter(deviceAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        DividerDecoration divider = new DividerDecoration.Builder(this)
                .setHeight(R.dimen.dp_066)
                .setColorResource(R.color.line_color)
                .build();
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(lRecyclerAdapter);
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDevices(true);
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadDevices(false);
            }
        });
        // Starts the initial load through the refresh listener set above.
        recyclerView.refresh();
    }

    /***************************************************
     * 有设备时显示添加和购买按钮，否则隐藏
     *****************************************************/
    private void updateActionButtons() {
        // Counts the unwrapped adapter's items, so only devices decide visibility.
        boolean hasDevice = deviceAdapter.getItemCount() != 0;
        addTv.setVisibility(hasDevice ? View.VISIBLE : View.GONE);
        buyTv.setVisibility(hasDevice ? View.VISIBLE : View.GONE);
    }

    @Event(value = {
            R.id.add_tv,
            R.id.buy_tv,
            R.id.bind_device_cdv,
            R.id.buy_device_cdv,
    })
    private void onClick(View v) {
        switch (v.getId()) {
            // add_tv and bind_device_cdv open the same screen, as do buy_tv and buy_device_cdv, so
            // these actions remain reachable while add_tv and buy_tv are hidden.
            case R.id.add_tv:
            case R.id.bind_device_cdv:
                launchActivityWithoutIntent(ConfigWifiActivity.class);
                break;
            case R.id.buy_tv:
            case R.id.buy_device_cdv:
                launchActivity(ToysMallActivity.class);
                break;
        }
    }

    @Override
    public void initContent() {
        titleView.setText(getResources().getString(R.string.mine_toys));
        ViewCompat.setElevation(tipsIv, 16);
        initRecyclerView();
    }

    /***************************************************
     * 删除设备
     *****************************************************/
    @Override
    public void onDeleteDevice(int position, int deviceId) {
        unbindDevice(position, deviceId);
    }

    /***************************************************
     * 修改设备相关属性
     *****************************************************/
    @Override
    public void onEditDevice(int position, DeviceDto deviceDto) {
        // Uses request code 0, so the edit screen's result comes back to onActivityResult.
        launchActivityForResult(EditDeviceActivity.class, new Intent().putExtra(
                "com.talviren.bluervoice.EXTRA_DEVICE_DTO", deviceDto), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results 102 and 104 reload from the first page; any other result leaves the list as it
        // is.
        if (resultCode == 102 || resultCode == 104) {
            loadDevices(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Any list request still running is cancelled before the activity is torn down.
        cancelListCall();
        super.onDestroy();
    }
}
