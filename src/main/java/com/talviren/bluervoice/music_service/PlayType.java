/*
 * Playback modes, each with a string id from getValue; MusicPlayerService checks RAMDON and SINGLE
 * and treats others as list order.
 */
package com.talviren.bluervoice.music_service;

/**
 * 描述：播放类型
 *
 */
public enum PlayType {
    /** 列表循环 */
    CYCLE("0"),
    /** 列表随机 */
    RAMDON("1"),
    /** 单曲 */
    SINGLE("2");

    PlayType(String typeId) {
        this.value = typeId;
    }

    private final String value;

    public String getValue() {
        return value;
    }
}
