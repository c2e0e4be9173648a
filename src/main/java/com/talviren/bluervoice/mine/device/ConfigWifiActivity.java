/*
 * Sends the entered Wi-Fi name and password to a device over EasyLink, listens for the device's
 * UDP reply, then binds the replying device to the logged-in account. Tapping connect starts two
 * things at once: a handler loop that broadcasts for 10 seconds and pauses for 3, and a UDP search
 * behind a waiting dialog. The search has a 63-second timeout that opens BindFailerActivity. A
 * reply flagged stop_easylink ends broadcasting, and any other reply stops the search and calls
 * bindDevice. Result 102 finishes this screen with 102, and result 103 restarts the loop and the
 * search.
 */
package com.talviren.bluervoice.mine.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.utils.SearchDialogUtils;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.UdpSearchDataDto;

import io.fogcloud.sdk.easylink.api.EasyLink;
import io.fogcloud.sdk.easylink.helper.EasyLinkCallBack;
import io.fogcloud.sdk.easylink.helper.EasyLinkParams;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 添加设备配置wifi名称和密码
 */
@ContentView(R.layout.activity_config_wifi)
public class ConfigWifiActivity extends BaseActivity implements SearchDialogUtils.OnDismissListener {

    @ViewInject(R.id.wifi_name_et)
    TextView wifiNameTv;
    @ViewInject(R.id.wifi_password_et)
    EditText wifiPasswordEt;
    @ViewInject(R.id.password_visible_iv)
    ImageView passwordVisibleIv;
    /**
     * Obtained from the application context in openWifi and read by both the Wi-Fi receiver and
     * isSecuredNetwork.
     */
    private WifiManager wifiManager = null;
    /***************************************************
     * EasyLink：通过手机向设备发送Wifi名称和密码，完成连网
     *****************************************************/
    private EasyLink easyLink = null;
    /**
     * Created in initContent, and created again by startUdpSearch if it is null. stopUdpSearch
     * stops it but keeps the instance for reuse.
     */
    private UdpManager udpManager = null;
    /**
     * Waiting dialog shown during the search. This activity is registered as its dismiss listener,
     * so a reported dismissal runs onDismiss.
     */
    private SearchDialogUtils searchDialogUtils;
    /***************************************************
     * EasyLink+不可能一直发送数据，应该先发送一段时间，停止一段一段，再次发送
     *****************************************************/
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message codes: 100 and 101 alternate to form the broadcast cycle, 102 ends the
            // cycle, and 103 is the pairing timeout. Each cycle case removes queued copies of its
            // own code before scheduling the other one.
            switch (msg.what) {
                // Starts broadcasting and schedules the pause 10 s later. For example, connecting
                // at t=0 broadcasts from 0 to 10 s, pauses from 10 to 13 s, and broadcasts again
                // from 13 s.
                case 100:
                    handler.removeMessages(100);
                    handler.sendEmptyMessageDelayed(101, 10000);
                    startEasyLink();
                    break;
                // Pauses broadcasting and schedules the next start 3 s later.
                case 101:
                    handler.removeMessages(101);
                    handler.sendEmptyMessageDelayed(100, 3000);
                    stopEasyLink();
                    break;
                // Both cycle codes are removed before stopping, because stopping alone would be
                // undone by the next queued 100.
                case 102:
                    handler.removeMessages(100);
                    handler.removeMessages(101);
                    stopEasyLink();
                    break;
                // Posted 63 s after each search start. It is removed when a bind request finishes
                // or the activity is destroyed. Reaching here closes the waiting dialog before the
                // failure screen opens.
                case 103:  //配对超时
                    if (searchDialogUtils != null) {
                        searchDialogUtils.dismiss();
                    }
                    launchActivityWithoutIntent(BindFailerActivity.class);
                    break;
            }
            return false;
        }
    });
    /**
     * Keeps the Wi-Fi name field in step with the phone's connection. On connect it shows the
     * current SSID. On disconnect it restores the placeholder text, which bindDevice later treats
     * as having no network name.
     */
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info != null) {
                    switch (info.getState()) {
                        case CONNECTED:
                            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                            // Android reports a named SSID wrapped in double quotes, so for
                            // example "Home" is shown as Home. An SSID without quote characters
                            // leaves the field unchanged.
                            if (wifiInfo != null && wifiInfo.getSSID().contains("\"")) {
                                wifiNameTv.setText(wifiInfo.getSSID().replace("\"", ""));
                            }
                            break;
                        case DISCONNECTED:
                            wifiNameTv.setText(getResources().getString(R.string.device_config_wifi_name));
                            break;
                    }
                }
            }
        }
    };

    /**
     * Returns false only when a configured network marked CURRENT matches the connected SSID and
     * allows key management bit 0 (KeyMgmt.NONE, an open network). Every other outcome, including
     * missing data, returns true, so a password is required. Connection info comes from the field,
     * and the configured list comes from the parameter.
     */
    public boolean isSecuredNetwork(WifiManager wifiManager) {
        WifiInfo connectionInfo = this.wifiManager.getConnectionInfo();
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        String ssid = connectionInfo.getSSID();

        if (ssid == null) {
            return true;
        }

        // A value of two characters or fewer cannot hold a quoted name with content, so the answer
        // defaults to secured.
        if (ssid != null && ssid.length() <= 2) {
            return true;
        }

        // The surrounding quotes are stripped so this name compares with the stored SSID, which is
        // unquoted the same way below.
        if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }

        if (configuredNetworks == null || configuredNetworks.size() <= 0) {
            return true;
        }

        for (WifiConfiguration config : configuredNetworks) {
            if (config == null) {
                continue;
            }
            if (config.status == WifiConfiguration.Status.CURRENT) {
                String str = null;
                if (!TextUtils.isEmpty(config.SSID)) {
                    str = config.SSID;
                    if (config.SSID.startsWith("\"") && config.SSID.endsWith("\"")) {
                        str = config.SSID.substring(1, config.SSID.length() - 1);
                    }
                }
                // An empty connected name matches the first CURRENT entry; otherwise the names are
                // compared ignoring case.
                if (TextUtils.isEmpty(ssid) || ssid.equalsIgnoreCase(str)) {
                    return !config.allowedKeyManagement.get(0);
                }
            }
        }
        return true;
    }

    /**
     * 绑定设备， 适用于新添加的设备
     *
     * @param deviceData 搜索到的设备数据
     */
    private void bindDevice(UdpSearchDataDto deviceData) {
        // The bind request is sent only when the user is logged in. The device id, serial and
        // product id come from the UDP reply, and the Wi-Fi name and password come from the form.
        if (UserManager.getInstance().checkLogin(this)) {
            String wifiName = wifiNameTv.getText().toString();
            String wifiPassword = wifiPasswordEt.getText().toString();
            // The placeholder text means no network is connected, so the name is sent as null.
            if (getResources().getString(R.string.device_config_wifi_name).equals(wifiName)) {
                wifiName = null;
            }
            HttpHelper.getDeviceRequest().bindDevice(UserManager.getInstance().getToken(),
                    deviceData.getFog_v3_deviceid(), deviceData.getFog_v3_devicesn(),
                    deviceData.getFog_v3_productid(), wifiName, wifiPassword, null, null,
                    new ResultCallback<BaseResponse>(ConfigWifiActivity.this) {
                        @Override
                        public boolean onResultStart() {
                            return true;
                        }

                        @Override
                        public void onResultSuccess(BaseResponse response) {
                            launchActivityWithoutIntent(BindSuccessActivity.class);
                        }

                        // Runs after success or failure. The timeout is cancelled so
                        // BindFailerActivity cannot open late, and the waiting dialog is closed.
                        @Override
                        public void onResultFinished(boolean isSuccess) {
                            super.onResultFinished(isSuccess);
                            handler.removeMessages(103);
                            searchDialogUtils.dismiss();
                        }
                    });
        }
    }

    @Override
    public void initContent() {
        titleView.setText(getResources().getString(R.string.device_connect_internet));
        easyLink = new EasyLink(this);
        udpManager = new UdpManager();
        // openWifi must run before registerWifiReceiver, because the receiver reads wifiManager as
        // soon as a network broadcast arrives.
        openWifi();
        registerWifiReceiver();
        searchDialogUtils = new SearchDialogUtils(this);
        searchDialogUtils.setOnDismissListener(this);
    }

    @Override
    public void onDismiss() {
        // When the waiting dialog reports dismissal, broadcasting and the UDP search both stop. A
        // queued 103 timeout is not removed here.
        handler.sendEmptyMessage(102);
        stopUdpSearch();
    }

    private void openWifi() {
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Turns Wi-Fi on if it is off, so the phone can join a network whose SSID the form then
        // shows.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    @Event({
            R.id.connect_internet_tv,
            R.id.password_visible_iv
    })
    private void onEvent(View v) {
        switch (v.getId()) {
            //开始配对设备
            case R.id.connect_internet_tv:
                String wifiName = wifiNameTv.getText().toString().trim();
                String wifiPassword = wifiPasswordEt.getText().toString();
                // The trimmed name must equal the SSID that EasyLink reads from the phone, because
                // startEasyLink sends that SSID and not the text field.
                if (!wifiName.equals(easyLink.getSSID())) {
                    showToastResource(R.string.device_config_wifi_name_inconformity);
                    return;
                }
                // An empty password is allowed only on a network that isSecuredNetwork judges to
                // be open.
                if (isSecuredNetwork(wifiManager) && TextUtils.isEmpty(wifiPassword)) {
                    showToastResource(R.string.device_config_wifi_password_not_empty);
                    return;
                }
                // The broadcast cycle and the UDP search start together; the handler's messages
                // time the 10 s on, 3 s off loop.
                handler.sendEmptyMessage(100);
                startUdpSearch();
                break;
            case R.id.password_visible_iv:
                // The icon's selected state tracks whether the password is shown, and each tap
                // swaps between the visible and hidden password input types.
                if (!passwordVisibleIv.isSelected()) {
                    passwordVisibleIv.setSelected(true);
                    wifiPasswordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordVisibleIv.setSelected(false);
                    wifiPasswordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;
        }
    }

    /**
     * 开始配对设备
     */
    private void startEasyLink() {
        // The password is read at each cycle start, so an edit made during pairing is used by the
        // next broadcast. The SSID comes from EasyLink, not from the form.
        String wifiPassword = wifiPasswordEt.getText().toString();

        EasyLinkParams easyLinkParams = new EasyLinkParams();
        easyLinkParams.ssid = easyLink.getSSID();
        easyLinkParams.password = wifiPassword;
        easyLink.startEasyLink(easyLinkParams, new EasyLinkCallBack() {
            @Override
            public void onSuccess(int code, String message) {
                Log.d(getClass().getCanonicalName(), "发送数据包成功 code=" + code + ",message=" + message);
            }

            @Override
            public void onFailure(int code, String message) {
                Log.d(getClass().getCanonicalName(), "发送数据包失败 code=" + code + ",message=" + message);
            }
        });
    }

    /**
     * 停止配对
     */
    private void stopEasyLink() {
        easyLink.stopEasyLink(new EasyLinkCallBack() {
            @Override
            public void onSuccess(int code, String message) {
                Log.d(getClass().getCanonicalName(),
                        "停止发送数据包成功 code=" + code + ",message=" + message);
            }

            // If stopping fails, the cycle and the UDP search end. The dialog and the 103 timeout
            // are left in place, so the failure screen still opens when the timeout expires.
            @Override
            public void onFailure(int code, String message) {
                Log.d(getClass().getCanonicalName(),
                        "停止发送数据包失败 code=" + code + ",message=" + message);
                handler.removeMessages(100);
                handler.removeMessages(101);
                stopUdpSearch();
            }
        });
    }

    private void startUdpSearch() {
        if (udpManager == null) {
            udpManager = new UdpManager();
        }
        udpManager.setSearchCallBack(new UdpManager.OnSearchCallBack() {
            @Override
            public void onSearchResult(UdpSearchDataDto searchData) {
                // A reply flagged stop_easylink only ends broadcasting and keeps listening. Any
                // other reply stops the search and binds that device, on the UI thread (this
                // callback runs on the UDP thread, where the bind's loading dialog can't be made).
                if (searchData.isStop_easylink()) {
                    handler.sendEmptyMessage(102);
                } else {
                    stopUdpSearch();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            bindDevice(searchData);
                        }
                    });
                }
            }
        });
        searchDialogUtils.show();         //显示等配对窗口
        udpManager.start();
        // Each search start queues its own 63-second timeout. It is removed when a bind finishes,
        // and onDestroy also removes it.
        handler.sendEmptyMessageDelayed(103, 63 * 1000);
    }

    /**
     * Checks for a null manager, so onDismiss, onDestroy and the reply callback can all call it
     * directly.
     */
    private void stopUdpSearch() {
        if (udpManager != null) {
            udpManager.stop();
        }
    }

    /**
     * Registered in initContent and unregistered in onDestroy, so the field stays live for the
     * whole screen.
     */
    private void registerWifiReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wifiStateReceiver, filter);
    }

    private void unregisterWifiReceiver() {
        if (wifiStateReceiver != null) {
            unregisterReceiver(wifiStateReceiver);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(getClass().getCanonicalName(), "onActivityResult: resultCode=" + resultCode);
        // 102 is the result BindSuccessActivity sets. It is passed on and this screen closes, so
        // the caller sees that the bind succeeded.
        if (resultCode == 102) {
            setResult(resultCode);
            finish();
        } else if (resultCode == 103) {
            // 103 is the result BindFailerActivity sets. The broadcast cycle and the search
            // restart, with a new 63-second timeout.
            handler.sendEmptyMessage(100);
            startUdpSearch();
        }
    }

    @Override
    protected void onDestroy() {
        // Tears down everything this screen started: the receiver, the broadcast cycle, the UDP
        // search and the pending timeout.
        super.onDestroy();
        unregisterWifiReceiver();
        handler.sendEmptyMessage(102);
        stopUdpSearch();
        handler.removeMessages(103);
    }
}
