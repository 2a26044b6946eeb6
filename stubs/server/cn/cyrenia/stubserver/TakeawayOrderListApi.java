package cn.cyrenia.stubserver;

import static cn.cyrenia.stubserver.StubServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The takeaway order list's calls under YYGYContants.TAKE_AWAY: the member's orders, delete,
 * the refund request and a new cart made from an order. Orders live in data "orders".
 */
class TakeawayOrderListApi {

    static void register(StubServer server) {
        server.soap(TakeawayApi.BASE, "getTakeawayOrderList", request -> {
            String memberId = request.get("memberId").getAsString();
            JsonArray list = new JsonArray();
            if (server.data.has("orders")) {
                for (Map.Entry<String, JsonElement> e : server.data.getAsJsonObject("orders").entrySet()) {
                    JsonObject order = e.getValue().getAsJsonObject();
                    // 未付款的在线支付订单（支付宝 "1"、微信 "2"）不在列表里
                    String payType = text(order, "payType");
                    boolean unpaid = "0".equals(text(order, "paid")) && ("1".equals(payType) || "2".equals(payType));
                    if ("takeaway".equals(text(order, "kind")) && memberId.equals(text(order, "memberId")) && !unpaid) {
                        list.add(row(server, order));
                    }
                }
            }
            // 新的在前
            JsonArray newestFirst = new JsonArray();
            for (int i = list.size() - 1; i >= 0; i--) {
                newestFirst.add(list.get(i));
            }
            JsonObject reply = StubServer.ok();
            reply.add("orderList", newestFirst);
            return reply;
        });

        server.soap(TakeawayApi.BASE, "deleteTakeawayOrder", request -> {
            JsonObject order = memberOrder(server, request);
            if (order == null) {
                return StubServer.fail("订单不存在");
            }
            String status = text(order, "orderStatus");
            if (!"5".equals(status) && !"6".equals(status)) {
                return StubServer.fail("订单未完成，不能删除");
            }
            server.data.getAsJsonObject("orders").remove(text(order, "orderId"));
            return StubServer.ok();
        });

        server.soap(TakeawayApi.BASE, "applyTakeawayRefund", request -> {
            JsonObject order = memberOrder(server, request);
            if (order == null) {
                return StubServer.fail("订单不存在");
            }
            String refund = text(order, "refundStatus");
            if ("1".equals(refund) || "2".equals(refund) || "5".equals(refund)) {
                return StubServer.fail("该订单已申请退单");
            }
            order.addProperty("refundStatus", "1");
            return StubServer.ok();
        });

        server.soap(TakeawayApi.BASE, "takeawayOneMoreOrder", request -> {
            JsonObject order = memberOrder(server, request);
            if (order == null) {
                return StubServer.fail("订单不存在");
            }
            JsonArray items = new JsonArray();
            StringBuilder productIds = new StringBuilder();
            for (JsonElement p : order.getAsJsonArray("productList")) {
                String productId = text(p.getAsJsonObject(), "productId");
                JsonObject product = TakeawayApi.product(server, productId);
                if (product == null || "0".equals(text(product, "stock"))) {
                    continue; // 已下架或售罄
                }
                JsonObject item = new JsonObject();
                item.addProperty("productId", productId);
                item.addProperty("count", Math.min(count(p.getAsJsonObject()),
                        Integer.parseInt(text(product, "stock"))));
                items.add(item);
                productIds.append(productIds.length() == 0 ? "" : ",").append(productId);
            }
            if (items.size() == 0) {
                return StubServer.fail("订单中的商品已售罄");
            }
            JsonObject cart = new JsonObject();
            cart.addProperty("memberId", text(order, "memberId"));
            cart.addProperty("shopId", text(order, "shopId"));
            cart.add("items", items);
            String shopCartId = "c" + server.newId();
            server.data.getAsJsonObject("takeawayCarts").add(shopCartId, cart);
            JsonObject reply = StubServer.ok();
            reply.addProperty("shopId", text(order, "shopId"));
            reply.addProperty("shopCartId", shopCartId);
            reply.addProperty("productIds", productIds.toString());
            return reply;
        });
    }

    /** One row of the list, and the order detail: the order's own fields, the shop's name, the item count and the paid price. */
    static JsonObject row(StubServer server, JsonObject order) {
        JsonObject row = order.deepCopy();
        JsonElement shop = server.data.getAsJsonObject("takeawayShops").get(text(order, "shopId"));
        row.addProperty("shopName", shop == null ? "" : text(shop.getAsJsonObject(), "shopName"));
        int total = 0;
        for (JsonElement p : order.getAsJsonArray("productList")) {
            total += count(p.getAsJsonObject());
        }
        row.addProperty("totalNumber", String.valueOf(total));
        row.addProperty("orderPrice", text(order, "amount"));
        return row;
    }

    /** The request's takeaway order when it is the requesting member's, else null. */
    static JsonObject memberOrder(StubServer server, JsonObject request) {
        JsonObject order = server.order(text(request, "orderId"));
        if (order == null || !"takeaway".equals(text(order, "kind"))
                || !text(order, "memberId").equals(text(request, "memberId"))) {
            return null;
        }
        return order;
    }

    private static int count(JsonObject line) {
        return Integer.parseInt(text(line, "productNumber"));
    }
}
