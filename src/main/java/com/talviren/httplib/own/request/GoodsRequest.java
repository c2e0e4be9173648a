/*
 * Builds and sends shop and order requests: the goods list, creating, submitting and paying
 * orders, and order lists, details and logistics. Each method gets RequestParams for its path from
 * the inherited buildParams, adds form body parameters, and returns the Callback.Cancelable that
 * send produces with the typed callback. The calls share no state. Order ids are ints, and
 * createOrder, submitOrder and fetchOrderDetail all reply with OrderInfoResponse.
 */
package com.talviren.httplib.own.request;

import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.http.core.BaseRequest;
import com.talviren.httplib.own.response.GoodsListResponse;
import com.talviren.httplib.own.response.LogisticInfoResponse;
import com.talviren.httplib.own.response.OrderInfoResponse;
import com.talviren.httplib.own.response.OrderListResponse;
import com.talviren.httplib.own.response.PayResponse;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * *****************************************************************************
 * Package: com.talviren.httplib.own.request
 * Class: GoodsRequest
 * Description:
 * 物品请求
 * <p>
 * *****************************************************************************
 */
public class GoodsRequest extends BaseRequest {
    /**
     * 获取订单列表
     *
     * @param token
     * @param start
     * @param limit
     * @param callback
     */
    public Callback.Cancelable fetchOrderList(String token, int start, int limit, ResultCallback<OrderListResponse> callback) {
        // Paged like the content lists, with start and limit sent as text; for example, 0 and 10.
        RequestParams params = buildParams("/app/order/list");
        params.addBodyParameter("token", token);
        params.addBodyParameter("start", String.valueOf(start));
        params.addBodyParameter("limit", String.valueOf(limit));
        return send(params, callback);
    }

    /**
     * 提交订单
     *
     * @param token
     * @param orderId
     * @param callback
     */
    public Callback.Cancelable submitOrder(String token, int orderId, ResultCallback<OrderInfoResponse> callback) {
        // Needs an existing orderId; createOrder is the call in this class that creates an order
        // and replies with an OrderInfoResponse.
        RequestParams params = buildParams("/app/order/submit");
        params.addBodyParameter("token", token);
        params.addBodyParameter("orderId", String.valueOf(orderId));
        return send(params, callback);
    }

    /**
     * 支付
     *
     * @param token
     * @param orderId
     * @param payType
     * @param callback
     */
    public Callback.Cancelable payOrder(String token, int orderId, String payType, ResultCallback<PayResponse> callback) {
        // payType is a free string passed through unchecked, and the reply is the dedicated
        // PayResponse rather than an order response.
        RequestParams params = buildParams("/app/order/pay");
        params.addBodyParameter("token", token);
        params.addBodyParameter("orderId", String.valueOf(orderId));
        params.addBodyParameter("payType", payType);
        return send(params, callback);
    }

    /**
     * 创建订单
     *
     * @param token
     * @param goodsId
     * @param userName
     * @param phone
     * @param address
     * @param count
     * @param callback
     */
    public Callback.Cancelable createOrder(String token, int goodsId, String userName,
                                           String phone, String address, int count,
                                           ResultCallback<OrderInfoResponse> callback) {
        // All six fields are always sent; count is an int converted with String.valueOf, so 2
        // becomes 2, and no check keeps it above zero.
        RequestParams params = buildParams("/app/order/add");
        params.addBodyParameter("token", token);
        params.addBodyParameter("goodsId", String.valueOf(goodsId));
        params.addBodyParameter("userName", userName);
        params.addBodyParameter("phone", phone);
        // userName, phone and address are added as given, without the empty checks used in
        // DeviceRequest.
        params.addBodyParameter("address", address);
        params.addBodyParameter("count", String.valueOf(count));
        return send(params, callback);
    }

    /**
     * 获取物品列表
     *
     * @param token
     * @param callback
     */
    public Callback.Cancelable fetchGoodsList(String token, ResultCallback<GoodsListResponse> callback) {
        // The goods list takes no paging, unlike fetchOrderList.
        RequestParams params = buildParams("/app/goods/list");
        params.addBodyParameter("token", token);
        return send(params, callback);
    }

    /**
     * 获取物流信息
     *
     * @param token
     * @param orderId
     * @param callback
     */
    public Callback.Cancelable fetchOrderLogistics(String token, int orderId, ResultCallback<LogisticInfoResponse> callback) {
        // The logistics and detail calls send the same two keys and differ only in path and
        // response type.
        RequestParams params = buildParams("/app/order/logistic");
        params.addBodyParameter("token", token);
        params.addBodyParameter("orderId", String.valueOf(orderId));
        return send(params, callback);
    }

    /**
     * 获取订单详情
     *
     * @param token
     * @param orderId
     * @param callback
     */
    public Callback.Cancelable fetchOrderDetail(String token, int orderId, ResultCallback<OrderInfoResponse> callback) {
        RequestParams params = buildParams("/app/order/detail");
        params.addBodyParameter("token", token);
        params.addBodyParameter("orderId", String.valueOf(orderId));
        return send(params, callback);
    }
}
