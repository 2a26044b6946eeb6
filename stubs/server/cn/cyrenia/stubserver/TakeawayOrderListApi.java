package cn.cyrenia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The takeaway order list's calls under YYGYContants.TAKE_AWAY: the member's orders, delete,
 * the refund request and a new cart made from an order. Orders live in data "orders".
 */
class TakeawayOrderListApi {

    static final String BASE = "/services/TakeawayService";

    static void register(StubServer server) {
        server.soap(BASE, "getTakeawayOrderList", request -> {
            String memberId = request.get("memberId").getAsString();
            JsonArray list = new JsonArray();
            if (server.data.has("orders")) {
                for (Map.Entry<String, JsonElement> e : server.data.getAsJsonObject("orders").entrySet()) {
                    JsonObject order = e.getValue().getAsJsonObject();
                    if ("takeaway".equals(text(order, "kind")) && memberId.equals(text(order, "memberId"))
                            && order.has("orderStatus")) {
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

        server.soap(BASE, "deleteTakeawayOrder", request -> {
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

        server.soap(BASE, "applyTakeawayRefund", request -> {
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

        server.soap(BASE, "takeawayOneMoreOrder", request -> {
            JsonObject order = memberOrder(server, request);
            if (order == null) {
                return StubServer.fail("订单不存在");
            }
            JsonArray items = new JsonArray();
            StringBuilder productIds = new StringBuilder();
            for (JsonElement p : order.getAsJsonArray("productList")) {
                String productId = text(p.getAsJsonObject(), "productId");
                JsonObject product = product(server, productId);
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

    /** One row of the list: the order's own fields, the shop's name, the item count and the paid price. */
    private static JsonObject row(StubServer server, JsonObject order) {
        JsonObject row = order.deepCopy();
        JsonElement shop = server.data.getAsJsonObject("takeawayShops").get(text(order, "shopId"));
        row.addProperty("shopName", shop == null ? "" : text(shop.getAsJsonObject(), "shopName"));
        int total = 0;
        JsonArray products = new JsonArray();
        for (JsonElement p : order.getAsJsonArray("productList")) {
            JsonObject product = p.getAsJsonObject().deepCopy();
            product.addProperty("productNumber", String.valueOf(count(product)));
            total += count(product);
            products.add(product);
        }
        row.add("productList", products);
        row.addProperty("totalNumber", String.valueOf(total));
        row.addProperty("orderPrice", text(order, "amount"));
        return row;
    }

    private static JsonObject memberOrder(StubServer server, JsonObject request) {
        JsonObject order = server.order(text(request, "orderId"));
        if (order == null || !"takeaway".equals(text(order, "kind"))
                || !text(order, "memberId").equals(text(request, "memberId"))) {
            return null;
        }
        return order;
    }

    private static JsonObject product(StubServer server, String productId) {
        for (JsonElement p : server.data.getAsJsonArray("takeawayProducts")) {
            if (p.getAsJsonObject().get("productId").getAsString().equals(productId)) {
                return p.getAsJsonObject();
            }
        }
        return null;
    }

    /** An order line's count, whether it was written as productNumber or count. */
    private static int count(JsonObject line) {
        String n = line.has("productNumber") ? text(line, "productNumber") : text(line, "count");
        return n.isEmpty() ? 0 : Integer.parseInt(n);
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
