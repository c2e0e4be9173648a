package com.talviren.bluervoice.constants;

/**
 * 功能：全局广播
 */
public class BroadcastConstants {

}
