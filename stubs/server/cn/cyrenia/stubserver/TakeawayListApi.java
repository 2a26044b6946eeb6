package cn.cyrenia.stubserver;

import cn.cyrenia.ckj11017712.YYGYContants;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The lists the takeaway order's sub-screens pick from, under YYGYContants.TAKE_AWAY: the member's
 * invoice titles, delivery addresses (each marked by whether the shop delivers there) and coupons
 * at a shop; and the self-pickup agreement page.
 */
class TakeawayListApi {

    static final String AGREEMENT = "agreement.html";

    static void register(StubServer server) {
        server.serve(AGREEMENT, ("<html><head><meta charset=\"utf-8\"><title>到店自取协议</title></head><body>"
                + "<h3>到店自取协议</h3><p>下单后请凭手机号在约定时间内到店取餐，超时未取的餐品商家不再保留。</p>"
                + "</body></html>").getBytes(StandardCharsets.UTF_8));

        server.soap(YYGYContants.TAKE_AWAY, "getTakeawayInvoiceList", request -> {
            JsonObject reply = StubServer.ok();
            reply.add("invoiceList", mine(server.data.getAsJsonObject("takeawayInvoices"), "invoiceId", request, false));
            return reply;
        });
        server.soap(YYGYContants.TAKE_AWAY, "getTakeawayCouponList", request -> {
            JsonObject reply = StubServer.ok();
            reply.add("couponList", mine(server.data.getAsJsonObject("takeawayCoupons"), "couponId", request, true));
            return reply;
        });
    }

    /** The entries of the member's (and, when asked, at the request's shop), each with its key as idName. */
    private static JsonArray mine(JsonObject entries, String idName, JsonObject request, boolean atShop) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonElement> entry : entries.entrySet()) {
            JsonObject item = entry.getValue().getAsJsonObject();
            if (item.get("memberId").equals(request.get("memberId"))
                    && (!atShop || item.get("shopId").equals(request.get("shopId")))) {
                JsonObject copy = item.deepCopy();
                copy.addProperty(idName, entry.getKey());
                list.add(copy);
            }
        }
        return list;
    }
}
