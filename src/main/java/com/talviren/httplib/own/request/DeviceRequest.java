/*
 * Builds and sends device and group requests: listing, binding, editing and unbinding devices, and
 * listing, messaging, inviting to, changing and leaving groups. Each method gets RequestParams for
 * its path from the inherited buildParams, adds form body parameters, and returns the
 * Callback.Cancelable that send produces with the typed callback. Group ids are longs and device
 * ids are ints. Several methods leave out optional values: null or empty strings, a null file, a
 * non-positive voice length or a lastMessageId of -1. The class keeps no fields, so calls are
 * independent.
 */
package com.talviren.httplib.own.request;

import android.text.TextUtils;

import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.http.core.BaseRequest;
import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.response.DeviceListResponse;
import com.talviren.httplib.own.response.GroupListResponse;
import com.talviren.httplib.own.response.GroupMsgListResponse;
import com.talviren.httplib.own.response.MemberListResponse;
import com.talviren.httplib.own.response.MessageInfoResponse;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * *****************************************************************************
 * Package: com.talviren.httplib.own.request
 * Class: DeviceRequest
 * Description:
 * 设备请求
 * <p>
 * *****************************************************************************
 */
public class DeviceRequest extends BaseRequest {
    /**
     * 获取设备列表
     *
     * @param token
     * @param start
     * @param limit
     * @param callback
     */
    public Callback.Cancelable fetchDeviceList(String token, int start, int limit, ResultCallback<DeviceListResponse> callback) {
        RequestParams params = buildParams("/app/device/list");
        // The token is added without a check in every method of this class.
        params.addBodyParameter("token", token);
        // Numbers become text by string concatenation here, which gives the same result as the
        // String.valueOf used elsewhere; for example, 20 becomes 20.
        params.addBodyParameter("start", "" + start);
        params.addBodyParameter("limit", "" + limit);
        return send(params, callback);
    }

    /**
     * 获取群组消息列表
     *
     * @param token
     * @param lastMessageId
     * @param groupId
     * @param start
     * @param limit
     * @param callback
     */
    public Callback.Cancelable fetchGroupMessages(String token, int lastMessageId, long groupId,
                                                  int start, int limit, ResultCallback<GroupMsgListResponse> callback) {
        RequestParams params = buildParams("/app/group/message");
        params.addBodyParameter("token", token);
        // A lastMessageId of -1 leaves the key out, so the request pages only by start and limit;
        // any other value, including 0, is sent.
        if (lastMessageId != -1) {
            params.addBodyParameter("lastMessageId", String.valueOf(lastMessageId));
        }
        // groupId is a long converted with String.valueOf, so an id beyond int range, such as
        // 3000000000, goes out in full.
        params.addBodyParameter("groupId", String.valueOf(groupId));
        params.addBodyParameter("start", String.valueOf(start));
        params.addBodyParameter("limit", String.valueOf(limit));
        return send(params, callback);
    }

    /**
     * 解除设备绑定
     *
     * @param token
     * @param deviceId
     * @param callback
     */
    public Callback.Cancelable unbindDevice(String token, int deviceId, ResultCallback<BaseResponse> callback) {
        RequestParams params = buildParams("/app/device/unbind");
        params.addBodyParameter("token", token);
        // deviceId is an int here, while groupId elsewhere in this class is a long.
        params.addBodyParameter("deviceId", String.valueOf(deviceId));
        return send(params, callback);
    }

    /**
     * 编辑设备
     *
     * @param token
     * @param deviceId
     * @param name
     * @param imgUrl
     * @param callback
     */
    public Callback.Cancelable editDevice(String token, int deviceId, String name, String imgUrl, ResultCallback<BaseResponse> callback) {
        RequestParams params = buildParams("/app/device/edit");
        params.addBodyParameter("token", token);
        params.addBodyParameter("deviceId", String.valueOf(deviceId));
        // name and imgUrl are always added with no empty checks, unlike modifyGroup, which skips
        // blank fields.
        params.addBodyParameter("name", name);
        params.addBodyParameter("imgUrl", imgUrl);
        return send(params, callback);
    }

    /**
     * 获取群组成员列表
     *
     * @param token
     * @param groupId
     * @param callback
     */
    public Callback.Cancelable fetchGroupMembers(String token, long groupId, ResultCallback<MemberListResponse> callback) {
        // Members are fetched for a single group with no paging keys, unlike fetchGroupMessages.
        RequestParams params = buildParams("/app/group/members");
        params.addBodyParameter("token", token);
        params.addBodyParameter("groupId", String.valueOf(groupId));
        return send(params, callback);
    }

    /**
     * 邀请加入群组
     *
     * @param token
     * @param groupId
     * @param phone
     * @param callback
     */
    public Callback.Cancelable inviteToGroup(String token, long groupId, String phone, ResultCallback<BaseResponse> callback) {
        RequestParams params = buildParams("/app/group/invite");
        params.addBodyParameter("token", token);
        params.addBodyParameter("groupId", String.valueOf(groupId));
        // The invitee is identified by the phone string exactly as given, with no formatting
        // applied here.
        params.addBodyParameter("phone", phone);
        return send(params, callback);
    }

    /**
     * 发送群组消息
     *
     * @param token
     * @param groupId
     * @param messageType
     * @param voiceFile
     * @param voiceLength
     * @param content
     * @param coverImg
     * @param musicUrl
     * @param musicId
     * @param callback
     */
    public Callback.Cancelable sendGroupMessage(String token, long groupId,
                                                String messageType,
                                                File voiceFile,
                                                int voiceLength,
                                                String content,
                                                String coverImg,
                                                String musicUrl,
                                                String musicId,
                                                ResultCallback<MessageInfoResponse> callback) {
        RequestParams params = buildParams("/app/group/message/send");
        params.addBodyParameter("token", token);
        params.addBodyParameter("groupId", String.valueOf(groupId));
        // messageType is always sent and is not checked against the optional fields that follow.
        params.addBodyParameter("messageType", messageType);
        // A File, not a string, is added under voiceFile; when voiceFile is null, the key is left
        // out.
        if (voiceFile != null) {
            params.addBodyParameter("voiceFile", voiceFile);
        }
        // voiceLength is sent only when it is above zero, so 5 is sent as 5 while 0 or a negative
        // length is dropped.
        if (voiceLength > 0) {
            params.addBodyParameter("voiceLength", String.valueOf(voiceLength));
        }
        // Each optional text field below is sent only when non-null and non-empty. The caller
        // therefore passes the fields its messageType needs and leaves the rest null or empty.
        if (content != null && !TextUtils.isEmpty(content)) {
            params.addBodyParameter("content", content);
        }
        if (coverImg != null && !TextUtils.isEmpty(coverImg)) {
            params.addBodyParameter("coverImg", coverImg);
        }
        if (musicUrl != null && !TextUtils.isEmpty(musicUrl)) {
            params.addBodyParameter("musicUrl", musicUrl);
        }
        if (musicId != null && !TextUtils.isEmpty(musicId)) {
            params.addBodyParameter("musicId", musicId);
        }

        return send(params, callback);
    }

    /**
     * 获取群组列表
     *
     * @param token
     * @param callback
     */
    public Callback.Cancelable fetchGroupList(String token, ResultCallback<GroupListResponse> callback) {
        // Takes only the token, with no paging keys.
        RequestParams params = buildParams("/app/group/list");
        params.addBodyParameter("token", token);
        return send(params, callback);
    }

    /**
     * 修改群组信息
     *
     * @param token
     * @param name
     * @param headImgUrl
     * @param groupId
     * @param callback
     */
    public Callback.Cancelable modifyGroup(String token,
                                           String name,
                                           String headImgUrl,
                                           long groupId,
                                           ResultCallback<BaseResponse> callback) {
        RequestParams params = buildParams("/app/group/modify");
        params.addBodyParameter("token", token);
        // name and headImgUrl are each optional, so a call can change just one of them; groupId is
        // always sent after them.
        if (name != null && !TextUtils.isEmpty(name)) {
            params.addBodyParameter("name", name);
        }
        if (headImgUrl != null && !TextUtils.isEmpty(headImgUrl)) {
            params.addBodyParameter("headImgUrl", headImgUrl);
        }
        params.addBodyParameter("groupId", String.valueOf(groupId));
        return send(params, callback);
    }

    /**
     * 绑定设备
     *
     * @param token
     * @param fogDeviceId
     * @param fogDeviceSn
     * @param fogProductId
     * @param ssid
     * @param password
     * @param deviceName
     * @param headImgUrl
     * @param callback
     */
    public Callback.Cancelable bindDevice(String token,
                                          String fogDeviceId,
                                          String fogDeviceSn,
                                          String fogProductId,
                                          String ssid,
                                          String password,
                                          String deviceName,
                                          String headImgUrl,
                                          ResultCallback<BaseResponse> callback) {
        RequestParams params = buildParams("/app/device/bind");
        params.addBodyParameter("token", token);
        // The body keys for the three ids are all lower case, unlike the camel-case argument
        // names, so renaming the arguments must not change these keys.
        params.addBodyParameter("fogdeviceid", fogDeviceId);
        params.addBodyParameter("fogdevicesn", fogDeviceSn);
        params.addBodyParameter("fogproductid", fogProductId);
        // ssid, password, deviceName and headImgUrl are each sent only when non-null and
        // non-empty, while the three ids above are always added.
        if (ssid != null && !TextUtils.isEmpty(ssid)) {
            params.addBodyParameter("ssid", ssid);
        }
        if (password != null && !TextUtils.isEmpty(password)) {
            params.addBodyParameter("password", password);
        }
        if (deviceName != null && !TextUtils.isEmpty(deviceName)) {
            params.addBodyParameter("deviceName", deviceName);
        }
        if (headImgUrl != null && !TextUtils.isEmpty(headImgUrl)) {
            params.addBodyParameter("headImgUrl", headImgUrl);
        }
        return send(params, callback);
    }

    /**
     * 退出群组
     *
     * @param token
     * @param groupId
     * @param callback
     */
    public Callback.Cancelable quitGroup(String token, long groupId, ResultCallback<BaseResponse> callback) {
        // Leaving a group sends only the token and groupId and replies with BaseResponse.
        RequestParams params = buildParams("/app/group/quit");
        params.addBodyParameter("token", token);
        params.addBodyParameter("groupId", String.valueOf(groupId));
        return send(params, callback);
    }
}
