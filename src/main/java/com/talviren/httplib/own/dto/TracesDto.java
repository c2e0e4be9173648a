/*
 * Holds one step of a parcel's tracking history, as listed in LogisticDto's traces: the time as a
 * string and the station, with plain accessors.
 */
package com.talviren.httplib.own.dto;

public class TracesDto {
    // 接收时间
    private String acceptTime;
    // 接收站
    private String acceptStation;

    public String getAcceptStation() {
        return acceptStation;
    }

    public String getAcceptTime() {
        return acceptTime;
    }

    public void setAcceptStation(String acceptStation) {
        this.acceptStation = acceptStation;
    }

    public void setAcceptTime(String acceptTime) {
        this.acceptTime = acceptTime;
    }
}
