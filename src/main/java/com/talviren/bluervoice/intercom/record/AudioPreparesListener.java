/*
 * Callback pair that tells a caller whether recorder setup succeeded or failed.
 */
package com.talviren.bluervoice.intercom.record;

/**
 * 录音准备监听器
 */
public interface AudioPreparesListener {

    public void onPrepared();

    public void onPrepareFailed();

}
