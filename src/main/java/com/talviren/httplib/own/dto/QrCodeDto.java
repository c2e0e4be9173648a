package com.talviren.httplib.own.dto;

/**
 * What a QR code of the app holds: its type, and the id or URL it points at.
 */
public class QrCodeDto {
    private String type;
    private int id;
    private String url;

    public String getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
