/*
 * Holds what is known about one discovered device: its name, IP address and port, a stop flag, and
 * three fog_v3 identifiers for product, serial and device. Values are filled in through setters
 * and read back unchanged, and toString prints them all for logging.
 */
package com.talviren.httplib.own.dto;

/**
 * UDP检测方式时  检测到的数据
 */
public class SearchDeviceDto {
    /**
     * Name, IP and Port start with capitals, so setName and setPort assign them directly while
     * their lowercase parameters avoid shadowing; getName, getIP and getPort return them.
     */
    private String Name;
    private String IP;
    private int Port;
    private boolean fog_v3_is_need_stop_easylink;//是否需要停止
    private String fog_v3_productid;//产品的ID
    private String fog_v3_devicesn;
    private String fog_v3_deviceid;

    public String getFog_v3_deviceid() {
        return fog_v3_deviceid;
    }

    public String getFog_v3_devicesn() {
        return fog_v3_devicesn;
    }

    public String getFog_v3_productid() {
        return fog_v3_productid;
    }

    public String getIP() {
        return IP;
    }

    public String getName() {
        return Name;
    }

    public int getPort() {
        return Port;
    }

    public boolean isFog_v3_is_need_stop_easylink() {
        return fog_v3_is_need_stop_easylink;
    }

    public void setFog_v3_deviceid(String fog_v3_deviceid) {
        this.fog_v3_deviceid = fog_v3_deviceid;
    }

    public void setFog_v3_devicesn(String fog_v3_devicesn) {
        this.fog_v3_devicesn = fog_v3_devicesn;
    }

    public void setFog_v3_is_need_stop_easylink(boolean fog_v3_is_need_stop_easylink) {
        this.fog_v3_is_need_stop_easylink = fog_v3_is_need_stop_easylink;
    }

    public void setFog_v3_productid(String fog_v3_productid) {
        this.fog_v3_productid = fog_v3_productid;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setPort(int port) {
        Port = port;
    }

    @Override
    public String toString() {
        // The boolean is quoted too, so it prints as fog_v3_is_need_stop_easylink='true', while
        // UdpSearchDataDto prints stop_easylink=true.
        return "SearchDeviceDto{" +
                "Name='" + Name + '\'' +
                ", IP='" + IP + '\'' +
                ", Port=" + Port +
                ", fog_v3_is_need_stop_easylink='" + fog_v3_is_need_stop_easylink + '\'' +
                ", fog_v3_productid='" + fog_v3_productid + '\'' +
                ", fog_v3_devicesn='" + fog_v3_devicesn + '\'' +
                ", fog_v3_deviceid='" + fog_v3_deviceid + '\'' +
                '}';
    }
}
