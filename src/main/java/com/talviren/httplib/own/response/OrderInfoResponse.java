/*
 * Holds one OrderDto on top of BaseResponse, stored and returned through a plain getter and setter
 * pair.
 */
package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.dto.OrderDto;

public class OrderInfoResponse extends BaseResponse {
    private OrderDto orderInfo;

    public OrderDto getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderDto orderInfo) {
        this.orderInfo = orderInfo;
    }
}
