package com.talviren.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static com.talviren.stubserver.Call.fail;
import static com.talviren.stubserver.Views.with;

/**
 * The paths of GoodsRequest: the shop. An order goes 1 (unpaid) -> 2 (paid, by the test's markPaid)
 * -> 5 (shipped, by the test's shipOrder, with logistics) -> 6 (received, by /app/order/submit);
 * each step leaves an order message.
 */
final class GoodsApi {

    private GoodsApi() {
    }

    static void register(Map<String, Call.Route> r) {
        r.put("/app/goods/list", c -> with("goodsList", Views.arr(c.store.goods)));
        r.put("/app/order/add", GoodsApi::add);
        r.put("/app/order/list", c -> {
            Store.User u = c.user();
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject o : c.store.orders) {
                if (o.get("_owner").getAsInt() == u.id()) {
                    mine.add(0, o);
                }
            }
            return with("orderList", Views.arr(Views.page(mine, c.start(), c.limit())));
        });
        r.put("/app/order/detail", c -> with("orderInfo", myOrder(c)));
        r.put("/app/order/pay", GoodsApi::pay);
        r.put("/app/order/logistic", c -> {
            JsonObject order = myOrder(c);
            if (!order.has("_logistic")) {
                throw fail("订单尚未发货");
            }
            return with("logisticInfo", order.get("_logistic"));
        });
        r.put("/app/order/submit", GoodsApi::submit);
    }

    private static JsonObject add(Call c) {
        Store.User u = c.user();
        Store s = c.store;
        JsonObject goods = Store.find(s.goods, "goodsId", c.integer("goodsId", -1));
        if (goods == null) {
            throw fail("商品不存在");
        }
        int count = c.integer("count", 0);
        if (count < 1) {
            throw fail("购买数量有误");
        }
        int orderId = s.nextId();
        JsonObject order = new JsonObject();
        order.addProperty("orderId", orderId);
        order.addProperty("orderNo", new SimpleDateFormat("yyyyMMdd").format(new Date()) + orderId);
        order.addProperty("goodsTitle", goods.get("title").getAsString());
        order.addProperty("coverImg", goods.get("coverImg").getAsString());
        order.addProperty("addTime", Store.now());
        order.addProperty("status", "1");
        order.addProperty("amount", Store.round(goods.get("price").getAsDouble() * count));
        order.addProperty("count", count);
        order.addProperty("userName", c.need("userName", "请填写收货人"));
        order.addProperty("userPhone", c.need("phone", "请填写联系电话"));
        order.addProperty("address", c.need("address", "请填写收货地址"));
        order.addProperty("_owner", u.id());
        s.orders.add(order);
        s.message(u, "1", "您的订单" + order.get("orderNo").getAsString() + "已提交，请尽快支付");
        return with("orderInfo", order);
    }

    private static JsonObject myOrder(Call c) {
        Store.User u = c.user();
        JsonObject order = c.store.order(c.integer("orderId", -1));
        if (order == null || order.get("_owner").getAsInt() != u.id()) {
            throw fail("订单不存在");
        }
        return order;
    }

    /** Answers unpaid pay info; the order stays unpaid until the test's markPaid. */
    private static JsonObject pay(Call c) {
        JsonObject order = myOrder(c);
        if (!"1".equals(order.get("status").getAsString())) {
            throw fail("该订单无需支付");
        }
        String payType = c.str("payType");
        if (!"1".equals(payType) && !"2".equals(payType)) {
            throw fail("请选择支付方式");
        }
        return UserApi.payInfo(payType, order.get("orderNo").getAsString(), order.get("amount").getAsDouble(),
                order.get("goodsTitle").getAsString());
    }

    private static JsonObject submit(Call c) {
        JsonObject order = myOrder(c);
        if (!"5".equals(order.get("status").getAsString())) {
            throw fail("订单尚未发货，无法确认收货");
        }
        order.addProperty("status", "6");
        JsonObject logistic = order.getAsJsonObject("_logistic");
        logistic.addProperty("state", "已签收");
        logistic.getAsJsonArray("traces").add(trace("已签收，感谢使用"));
        c.store.message(c.user(), "1", "您的订单" + order.get("orderNo").getAsString() + "已确认收货");
        return with("orderInfo", order);
    }

    /** Test hook: the payment of an unpaid order came through. */
    static void markPaid(Store s, int orderId) {
        JsonObject order = hookOrder(s, orderId, "1");
        order.addProperty("status", "2");
        s.message(s.users.get(order.get("_owner").getAsInt()), "1",
                "您的订单" + order.get("orderNo").getAsString() + "已支付成功，等待发货");
    }

    /** Test hook: a paid order is shipped and gets its logistics. */
    static void ship(Store s, int orderId) {
        JsonObject order = hookOrder(s, orderId, "2");
        order.addProperty("status", "5");
        JsonObject logistic = new JsonObject();
        logistic.addProperty("company", "顺丰速运");
        logistic.addProperty("logisticCode", "SF" + (1000000000L + orderId));
        logistic.addProperty("state", "运输中");
        JsonArray traces = new JsonArray();
        traces.add(trace("卖家已发货"));
        traces.add(trace("快件已揽收，正在发往目的地"));
        logistic.add("traces", traces);
        order.add("_logistic", logistic);
        s.message(s.users.get(order.get("_owner").getAsInt()), "1",
                "您的订单" + order.get("orderNo").getAsString() + "已发货");
    }

    private static JsonObject hookOrder(Store s, int orderId, String status) {
        JsonObject order = s.order(orderId);
        if (order == null) {
            throw new IllegalArgumentException("no order " + orderId);
        }
        if (!status.equals(order.get("status").getAsString())) {
            throw new IllegalStateException("order " + orderId + " has status " + order.get("status").getAsString());
        }
        return order;
    }

    private static JsonObject trace(String station) {
        JsonObject t = new JsonObject();
        t.addProperty("acceptTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        t.addProperty("acceptStation", station);
        return t;
    }
}
