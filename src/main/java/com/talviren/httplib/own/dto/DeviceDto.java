/*
 * Describes one registered device: a numeric id, a display name, the fogdeviceid, fogdevicesn and
 * fogproductid strings, an image, an online flag, and network settings. It is a plain Serializable
 * bean with no logic beyond its accessors.
 */
package com.talviren.httplib.own.dto;

import java.io.Serializable;

public class DeviceDto implements Serializable {
    /**
     * Primitive int, so an unset id reads as 0 and cannot be told apart from a real id of 0.
     */
    private int deviceId;//	int		主键id
    private String deviceName;//String	Y	设备名称
    /**
     * These String identifiers are kept apart from the numeric deviceId, and this class neither
     * checks nor links them.
     */
    private String fogdeviceid;//String	Y	设备id
    private String fogdevicesn;//String	Y	设备序列号
    private String fogproductid;//String	Y	设备productid
    private String imgUrl;//	String	Y	设备图片
    /**
     * Only "Y" marks the device online, so test with "Y".equals(isOnline), which treats null as
     * not online.
     */
    private String isOnline;//	String	N	设备是否在线Y表示在线
    private String password;//	String	N	设备密码
    private String ssid;//String	N	设备ssid

    public int getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getFogdeviceid() {
        return fogdeviceid;
    }

    public String getFogdevicesn() {
        return fogdevicesn;
    }

    public String getFogproductid() {
        return fogproductid;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getIsOnline() {
        return isOnline;
    }

    public String getPassword() {
        return password;
    }

    public String getSsid() {
        return ssid;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setFogdeviceid(String fogdeviceid) {
        this.fogdeviceid = fogdeviceid;
    }

    public void setFogdevicesn(String fogdevicesn) {
        this.fogdevicesn = fogdevicesn;
    }

    public void setFogproductid(String fogproductid) {
        this.fogproductid = fogproductid;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setIsOnline(String isOnline) {
        this.isOnline = isOnline;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
}
