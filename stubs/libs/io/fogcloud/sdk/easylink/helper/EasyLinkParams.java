// Stand-in for fogcloud EasyLink's EasyLinkParams: the Wi-Fi name and password to send.
package io.fogcloud.sdk.easylink.helper;

/**
 * What EasyLink sends to the device: the network's name and password.
 */
public class EasyLinkParams {

    public String ssid;
    public String password;
}
