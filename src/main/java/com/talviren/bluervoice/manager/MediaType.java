package com.talviren.bluervoice.manager;

/**
 * Playback categories that MediaManager uses to key listeners and to track the current source.
 */
public enum MediaType {
    ALBUM("0"),
    BOOK("1"),
    RADIO("2"),
    FM("3"),
    VOICE("4");

    private String value;

    MediaType(String t) {
        this.value = t;
    }
}
