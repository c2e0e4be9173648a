/*
 * Hands out one shared instance per request type, each built lazily on the first call to its
 * getter and then kept in a static field for the life of the process. Callers that reach a request
 * object through these getters all share one object and whatever state it holds.
 */
package com.talviren.httplib.own;

import com.talviren.httplib.own.request.ContentRequest;
import com.talviren.httplib.own.request.DeviceRequest;
import com.talviren.httplib.own.request.GoodsRequest;
import com.talviren.httplib.own.request.OtherRequest;
import com.talviren.httplib.own.request.RadioRequest;
import com.talviren.httplib.own.request.UserRequest;

public class HttpHelper {
    private static UserRequest userRequest;
    private static ContentRequest contentRequest;
    private static DeviceRequest deviceRequest;
    private static OtherRequest otherRequest;
    private static RadioRequest radioRequest;
    private static GoodsRequest goodsRequest;

    /**
     * The null check is the only guard. The first call creates the instance, every later call
     * returns that same one, and nothing in this class ever clears the field.
     */
    public static UserRequest getUserRequest() {
        if (userRequest == null) {
            userRequest = new UserRequest();
        }
        return userRequest;
    }

    public static ContentRequest getContentRequest() {
        if (contentRequest == null) {
            contentRequest = new ContentRequest();
        }
        return contentRequest;
    }

    public static DeviceRequest getDeviceRequest() {
        if (deviceRequest == null) {
            deviceRequest = new DeviceRequest();
        }
        return deviceRequest;
    }

    public static OtherRequest getOtherRequest() {
        if (otherRequest == null) {
            otherRequest = new OtherRequest();
        }
        return otherRequest;
    }

    public static RadioRequest getRadioRequest() {
        if (radioRequest == null) {
            radioRequest = new RadioRequest();
        }
        return radioRequest;
    }

    public static GoodsRequest getGoodsRequest() {
        if (goodsRequest == null) {
            goodsRequest = new GoodsRequest();
        }
        return goodsRequest;
    }
}
