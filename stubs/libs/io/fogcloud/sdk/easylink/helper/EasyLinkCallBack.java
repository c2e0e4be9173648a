// Stand-in for fogcloud EasyLink's EasyLinkCallBack: the result of starting or stopping a send.
package io.fogcloud.sdk.easylink.helper;

/**
 * Told whether a start or stop of the EasyLink send succeeded.
 */
public interface EasyLinkCallBack {

    void onSuccess(int code, String message);

    void onFailure(int code, String message);
}
