/*
 * Holds a stop_easylink flag and three fog_v3 identifiers, the same set SearchDeviceDto keeps
 * besides name, IP and port, though the flag has a shorter name here. Accessors store and return
 * values unchanged, and toString prints all four fields.
 */
package com.talviren.httplib.own.dto;

public class UdpSearchDataDto {

    /**
     * Primitive boolean, false until set, so a missing flag reads the same as an explicit false;
     * because it is a boolean, its getter is isStop_easylink.
     */
    private boolean stop_easylink;
    private String fog_v3_productid;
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


    public boolean isStop_easylink() {
        return stop_easylink;
    }

    public void setFog_v3_deviceid(String fog_v3_deviceid) {
        this.fog_v3_deviceid = fog_v3_deviceid;
    }

    public void setFog_v3_devicesn(String fog_v3_devicesn) {
        this.fog_v3_devicesn = fog_v3_devicesn;
    }

    public void setFog_v3_productid(String fog_v3_productid) {
        this.fog_v3_productid = fog_v3_productid;
    }

    public void setStop_easylink(boolean stop_easylink) {
        this.stop_easylink = stop_easylink;
    }

    @Override
    public String toString() {
        return "UdpSearchDataDto{" +
                "stop_easylink=" + stop_easylink +
                ", fog_v3_productid='" + fog_v3_productid + '\'' +
                ", fog_v3_devicesn='" + fog_v3_devicesn + '\'' +
                ", fog_v3_deviceid='" + fog_v3_deviceid + '\'' +
                '}';
    }
}
