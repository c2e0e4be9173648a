// Stand-in for fogcloud EasyLink: sends a Wi-Fi name and password to a device being set up.
// No device can be reached here: starting and stopping the send are accepted and reported as
// done, and nothing else happens (no device ever answers through this class).
package io.fogcloud.sdk.easylink.api;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import io.fogcloud.sdk.easylink.helper.EasyLinkCallBack;
import io.fogcloud.sdk.easylink.helper.EasyLinkParams;

/**
 * Broadcasts the phone's Wi-Fi credentials for a device to pick up.
 */
public class EasyLink {

    private final Context context;

    public EasyLink(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The SSID of the Wi-Fi network the phone is connected to, without the quotes Android adds,
     * or "" when there is none.
     */
    public String getSSID() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || "<unknown ssid>".equals(ssid)) {
            return "";
        }
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * Starts sending params; the callback hears that the send began.
     */
    public void startEasyLink(EasyLinkParams params, EasyLinkCallBack callback) {
        if (callback != null) {
            callback.onSuccess(0, "startEasyLink success");
        }
    }

    /**
     * Stops the send; the callback hears that it stopped.
     */
    public void stopEasyLink(EasyLinkCallBack callback) {
        if (callback != null) {
            callback.onSuccess(0, "stopEasyLink success");
        }
    }
}
