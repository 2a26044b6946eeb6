package cn.cyrenia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The lists the takeaway order's sub-screens pick from, under YYGYContants.TAKE_AWAY: the member's
 * invoice titles, delivery addresses (each with isOutRange "1" when the shop delivers there) and
 * coupons at a shop. The self-pickup agreement page is served by TakeawayApi.
 */
class TakeawayListApi {

    static void register(StubServer server) {
        server.soap(TakeawayApi.BASE, "getTakeawayInvoiceList", request -> {
            JsonObject reply = StubServer.ok();
            reply.add("invoiceList", mine(server, "takeawayInvoices", "invoiceId", request, false));
            return reply;
        });
        server.soap(TakeawayApi.BASE, "getTakeawayCouponList", request -> {
            JsonObject reply = StubServer.ok();
            reply.add("couponList", mine(server, "takeawayCoupons", "couponId", request, true));
            return reply;
        });
        server.soap(TakeawayApi.BASE, "getTakeawayAddressList", request -> {
            JsonElement shop = server.data.getAsJsonObject("takeawayShops").get(request.get("shopId").getAsString());
            if (shop == null) {
                return StubServer.fail("商家不存在");
            }
            JsonArray list = new JsonArray();
            for (JsonElement address : mine(server, "takeawayAddresses", "addressId", request, false)) {
                JsonObject item = new JsonObject();
                TakeawayApi.addressReply(item, address.getAsJsonObject(), shop.getAsJsonObject());
                list.add(item);
            }
            JsonObject reply = StubServer.ok();
            reply.add("addressList", list);
            return reply;
        });
    }

    /** The entries of data key that are the member's (and at the request's shop when atShop), each with its key as idName. */
    private static JsonArray mine(StubServer server, String key, String idName, JsonObject request, boolean atShop) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonElement> entry : server.data.getAsJsonObject(key).entrySet()) {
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
