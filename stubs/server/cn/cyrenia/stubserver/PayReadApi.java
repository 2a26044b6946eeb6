package cn.cyrenia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.util.Map;

/**
 * The pay-to-read calls under YYGYContants.PAY_READ_BASE (the items on sale for a source and
 * their orders), and the pay posts of those orders.
 */
class PayReadApi {

    static final String BASE = "/services/PayReadService";

    static void register(StubServer server) {
        JsonObject sources = server.data.getAsJsonObject("payReadSources");

        // The source's items with the member's prices: the plus price, with its tag, for a member
        // who has the plus card where the item has one.
        server.soap(BASE, "getPayOrderDetail", request -> {
            JsonObject source = sources.getAsJsonObject(request.get("sourceId").getAsString());
            if (source == null || !source.get("sourceType").equals(request.get("sourceType"))) {
                return StubServer.fail("该内容不存在或已下架");
            }
            boolean plus = InfoReleaseApi.hasPlusCard(server, request);
            JsonArray payItem = new JsonArray();
            for (JsonElement element : source.getAsJsonArray("items")) {
                JsonObject item = element.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.add("id", item.get("id"));
                row.add("sourceType", source.get("sourceType"));
                row.add("name", item.get("name"));
                row.add("subtitle", item.get("subtitle"));
                row.addProperty("price", price(item, plus));
                if (plus && item.has("plusPrice")) {
                    row.addProperty("isPlus", "1");
                    row.addProperty("priceTagUrl", server.picture("plusTag", new Color(0xB8860B), "PLUS"));
                } else {
                    row.addProperty("isPlus", "0");
                }
                payItem.add(row);
            }
            JsonObject reply = StubServer.ok();
            reply.add("payTip", source.get("payTip"));
            reply.add("haveZhifubao", source.get("haveZhifubao"));
            reply.add("haveWeixin", source.get("haveWeixin"));
            reply.add("payItem", payItem);
            return reply;
        });

        // sourceId is the chosen item's id, type the kind of its source.
        server.soap(BASE, "payReadCommitOrder", request -> {
            for (Map.Entry<String, JsonElement> entry : sources.entrySet()) {
                JsonObject source = entry.getValue().getAsJsonObject();
                if (!source.get("sourceType").equals(request.get("type"))) {
                    continue;
                }
                for (JsonElement element : source.getAsJsonArray("items")) {
                    JsonObject item = element.getAsJsonObject();
                    if (item.get("id").equals(request.get("sourceId"))) {
                        JsonObject order = server.newOrder("付费阅读：" + item.get("name").getAsString(),
                                request.get("memberId").getAsString(),
                                price(item, InfoReleaseApi.hasPlusCard(server, request)));
                        order.addProperty("sourceId", entry.getKey());
                        order.add("itemId", item.get("id"));
                        JsonObject reply = StubServer.ok();
                        reply.add("orderId", order.get("orderId"));
                        return reply;
                    }
                }
            }
            return StubServer.fail("购买项目不存在或已下架");
        });

        PayApi.register(server, "/pay/payRead/alipaySign", "/pay/payRead/weixinSign", "/pay/payRead/orderState");
    }

    private static String price(JsonObject item, boolean plus) {
        return item.get(plus && item.has("plusPrice") ? "plusPrice" : "price").getAsString();
    }
}
