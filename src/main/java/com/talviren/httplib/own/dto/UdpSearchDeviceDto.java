/*
 * Holds a number, a stop_easylink flag and a data string, with plain accessors and a toString that
 * prints data last.
 */
package com.talviren.httplib.own.dto;

/**
 * UDP检测方式
 */
public class UdpSearchDeviceDto {

    /**
     * Kept as raw text and not parsed here, so any structure inside it is left to the caller;
     * toString prints it without quotes.
     */
    private String data;
    private int number;
    private boolean stop_easylink;

    public String getData() {
        return data;
    }

    public int getNumber() {
        return number;
    }

    public boolean isStop_easylink() {
        return stop_easylink;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setStop_easylink(boolean stop_easylink) {
        this.stop_easylink = stop_easylink;
    }

    @Override
    public String toString() {
        return "UdpSearchDeviceDto{" +
                "number=" + number +
                ", stop_easylink=" + stop_easylink +
                ", data=" + data +
                '}';
    }
}
