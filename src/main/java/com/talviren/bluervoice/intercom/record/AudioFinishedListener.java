/*
 * Callback contract for reporting a finished recording's duration and file path.
 */
package com.talviren.bluervoice.intercom.record;

/**
 * 录音完成结束监听器
 */
public interface AudioFinishedListener {

    public void onRecordFinished(float audioTime, String filePath);

}
