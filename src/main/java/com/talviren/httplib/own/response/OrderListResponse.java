/*
 * Adds a list of OrderDto to BaseResponse; the getter returns the field itself, not a copy.
 */
package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.dto.OrderDto;
import java.util.List;

/**
 * One page of the user's orders.
 */
public class OrderListResponse extends BaseResponse {
    private List<OrderDto> orderList;

    public List<OrderDto> getOrderList() {
        return orderList;
    }
}
