package com.talviren.bluervoice.constants;

/**
 * 功能：缓存KEY
 */
public class CacheKeyConstants {

    /**
     * 首页数据缓存
     */
    public final static String CACHE_KEY_HOME_DATA = "CACHE_KEY_HOME_DATA";
}
