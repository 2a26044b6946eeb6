package cn.cyrenia.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The takeaway order comment under YYGYContants.TAKE_AWAY: writing it (a finished order of the
 * member's, once) and reading it. The comment is kept in the order under "comment".
 */
class TakeawayCommentApi {

    static void register(StubServer server) {
        server.soap(TakeawayApi.BASE, "addOrderComment", request -> {
            JsonObject order = TakeawayOrderListApi.memberOrder(server, request);
            if (order == null) {
                return StubServer.fail("订单不存在");
            }
            if (!"5".equals(StubServer.text(order, "orderStatus"))) {
                return StubServer.fail("订单完成后才能评价");
            }
            if ("1".equals(StubServer.text(order, "isComm"))) {
                return StubServer.fail("该订单已评价");
            }
            JsonObject comment = new JsonObject();
            comment.add("score", request.get("score"));
            comment.add("content", request.get("content"));
            comment.add("picList", request.get("picList"));
            order.add("comment", comment);
            order.addProperty("isComm", "1");
            return StubServer.ok();
        });

        server.soap(TakeawayApi.BASE, "getOrderComment", request -> {
            JsonObject order = TakeawayOrderListApi.memberOrder(server, request);
            if (order == null || !order.has("comment")) {
                return StubServer.fail("该订单还没有评价");
            }
            JsonObject reply = StubServer.ok();
            for (Map.Entry<String, JsonElement> field : order.getAsJsonObject("comment").entrySet()) {
                reply.add(field.getKey(), field.getValue());
            }
            return reply;
        });
    }
}
