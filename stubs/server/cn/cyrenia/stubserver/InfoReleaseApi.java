package cn.cyrenia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.util.Map;

/**
 * The info release calls under YYGYContants.INFO_RELEASE_BASE, and the pay posts of its orders.
 */
class InfoReleaseApi {

    static final String BASE = "/services/InfoReleaseService";

    static void register(StubServer server) {
        JsonObject releases = server.data.getAsJsonObject("infoReleases");
        JsonObject categories = server.data.getAsJsonObject("infoReleaseCategories");
        JsonArray complaints = new JsonArray();
        server.data.add("complaints", complaints);

        server.soap(BASE, "infoComplain", request -> {
            String infoReleaseId = request.get("infoReleaseId").getAsString();
            if (!releases.has(infoReleaseId)) {
                return StubServer.fail("该信息不存在或已删除");
            }
            JsonObject complaint = new JsonObject();
            complaint.add("memberId", request.get("memberId"));
            complaint.addProperty("infoReleaseId", infoReleaseId);
            complaint.add("reason", request.get("reason"));
            complaints.add(complaint);
            return StubServer.ok();
        });

        // The release and refresh prices of the release's category (the plus card's prices for a
        // member who has it), and the pay methods that category takes.
        server.soap(BASE, "infoReleasePayDetail", request -> {
            JsonObject release = releases.getAsJsonObject(request.get("infoReleaseId").getAsString());
            if (release == null) {
                return StubServer.fail("该信息不存在或已删除");
            }
            JsonObject category = categories.getAsJsonObject(release.get("categoryId").getAsString());
            boolean plus = hasPlusCard(server, request);
            JsonObject prices = category.getAsJsonObject(plus ? "plusPrices" : "prices");
            JsonObject reply = StubServer.ok();
            reply.addProperty("orderName", category.get("name").getAsString() + "：" + release.get("title").getAsString());
            reply.add("releasePrice", prices.get("release"));
            reply.add("refleshPrice", prices.get("refresh"));
            reply.add("haveZhifubao", category.get("haveZhifubao"));
            reply.add("haveWeixin", category.get("haveWeixin"));
            reply.addProperty("isPlus", plus ? "1" : "0");
            if (plus) {
                reply.addProperty("priceTagUrl", server.picture("plusTag", new Color(0xB8860B), "PLUS"));
            }
            return reply;
        });

        // type "1" is a paid release, anything else a refresh.
        server.soap(BASE, "commitInfoReleaseOrder", request -> {
            JsonObject release = releases.getAsJsonObject(request.get("infoReleaseId").getAsString());
            if (release == null) {
                return StubServer.fail("该信息不存在或已删除");
            }
            boolean isRelease = "1".equals(request.get("type").getAsString());
            JsonObject prices = categories.getAsJsonObject(release.get("categoryId").getAsString())
                    .getAsJsonObject(hasPlusCard(server, request) ? "plusPrices" : "prices");
            JsonObject order = server.newOrder(isRelease ? "信息付费发布" : "信息刷新", request.get("memberId").getAsString(),
                    prices.get(isRelease ? "release" : "refresh").getAsString());
            order.add("infoReleaseId", request.get("infoReleaseId"));
            order.add("type", request.get("type"));
            JsonObject reply = StubServer.ok();
            reply.add("orderId", order.get("orderId"));
            return reply;
        });

        server.soap(BASE, "infoReleaseDetail", request -> {
            JsonObject release = releases.getAsJsonObject(request.get("infoReleaseId").getAsString());
            if (release == null) {
                return StubServer.fail("该信息不存在或已删除");
            }
            JsonObject reply = StubServer.ok();
            reply.add("title", release.get("title"));
            reply.add("content", release.get("content"));
            return reply;
        });

        server.soap(BASE, "infoCategoryList", request -> {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonElement> entry : categories.entrySet()) {
                JsonObject category = new JsonObject();
                category.add("name", entry.getValue().getAsJsonObject().get("name"));
                list.add(category);
            }
            JsonObject reply = StubServer.ok();
            reply.add("categoryList", list);
            return reply;
        });

        PayApi.register(server, "/pay/infoRelease/alipaySign", "/pay/infoRelease/weixinSign",
                "/pay/infoRelease/orderState");
    }

    static boolean hasPlusCard(StubServer server, JsonObject request) {
        JsonObject member = server.member(request.get("memberId").getAsString());
        return member != null && "1".equals(member.get("plusCard").getAsString());
    }
}
