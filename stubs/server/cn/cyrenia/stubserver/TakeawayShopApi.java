package cn.cyrenia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.math.BigDecimal;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The shop's product list under YYGYContants.TAKE_AWAY: seed takeawayProducts of the shop, category
 * by category (each padded to an even count so that it starts a two-column row), with the member's
 * cart counts from takeawayCarts, sold-out from stock and sale hours from saleTime ("HH:mm-HH:mm");
 * and the add and reduce buttons' change of the member's cart, kept between 0 and the stock.
 */
class TakeawayShopApi {

    static void register(StubServer server) {
        server.soap(TakeawayApi.BASE, "getTakeawayShopProduct", request -> {
            String shopId = request.get("shopId").getAsString();
            JsonElement shop = server.data.getAsJsonObject("takeawayShops").get(shopId);
            if (shop == null) {
                return StubServer.fail("店铺不存在");
            }
            String memberId = request.get("memberId").getAsString();
            Map<String, List<JsonObject>> categories = new LinkedHashMap<String, List<JsonObject>>();
            for (JsonElement element : server.data.getAsJsonArray("takeawayProducts")) {
                JsonObject product = element.getAsJsonObject();
                if (shopId.equals(product.get("shopId").getAsString())) {
                    categories.computeIfAbsent(product.get("categoryName").getAsString(), c -> new ArrayList<JsonObject>())
                            .add(row(server, product, cartCount(server, memberId, shopId, product)));
                }
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<String, List<JsonObject>> category : categories.entrySet()) {
                category.getValue().forEach(list::add);
                if (category.getValue().size() % 2 == 1) {
                    JsonObject empty = new JsonObject();
                    empty.addProperty("emptyData", true);
                    empty.addProperty("categoryName", category.getKey());
                    empty.add("standardList", new JsonArray());
                    list.add(empty);
                }
            }
            JsonObject reply = StubServer.ok();
            reply.add("shopName", shop.getAsJsonObject().get("shopName"));
            reply.add("productList", list);
            return reply;
        });

        server.soap(TakeawayApi.BASE, "updateTakeawayShopCart", request -> {
            String memberId = request.get("memberId").getAsString();
            String shopId = request.get("shopId").getAsString();
            JsonElement productId = request.get("productId");
            JsonObject product = TakeawayApi.product(server, productId.getAsString());
            if (product == null || !shopId.equals(product.get("shopId").getAsString())) {
                return StubServer.fail("商品不存在");
            }
            int number = request.get("number").getAsInt();
            int count = cartCount(server, memberId, shopId, product) + number;
            if (count < 0) {
                return StubServer.fail("购物车里没有该商品");
            }
            if (count > Integer.parseInt(product.get("stock").getAsString())) {
                return StubServer.fail("库存不足");
            }
            // the member's cart at the shop that holds the product, else its first cart there, else a new one
            JsonObject carts = server.data.getAsJsonObject("takeawayCarts");
            JsonObject cart = null;
            JsonObject item = null;
            for (Map.Entry<String, JsonElement> entry : carts.entrySet()) {
                JsonObject each = entry.getValue().getAsJsonObject();
                if (memberId.equals(each.get("memberId").getAsString()) && shopId.equals(each.get("shopId").getAsString())) {
                    cart = cart == null ? each : cart;
                    for (JsonElement element : each.getAsJsonArray("items")) {
                        if (productId.equals(element.getAsJsonObject().get("productId"))) {
                            cart = each;
                            item = element.getAsJsonObject();
                        }
                    }
                }
            }
            if (cart == null) {
                cart = new JsonObject();
                cart.addProperty("memberId", memberId);
                cart.addProperty("shopId", shopId);
                cart.add("items", new JsonArray());
                carts.add("c" + server.newId(), cart);
            }
            if (item == null) {
                item = new JsonObject();
                item.add("productId", productId);
                item.addProperty("count", 0);
                cart.getAsJsonArray("items").add(item);
            }
            item.addProperty("count", item.get("count").getAsInt() + number);
            if (item.get("count").getAsInt() == 0) {
                cart.getAsJsonArray("items").remove(item);
            }
            JsonObject reply = StubServer.ok();
            reply.add("productId", productId);
            reply.addProperty("shopCartCount", count);
            return reply;
        });
    }

    private static JsonObject row(StubServer server, JsonObject product, int inCart) {
        JsonObject row = product.deepCopy();
        String id = product.get("productId").getAsString();
        row.addProperty("prePicUrl", server.picture("product" + id, new Color(0xE0, 0x8A, 0x3C), id));
        row.addProperty("shopCartCount", inCart);
        // "0": the product has specs (what the shop list's first column reads)
        row.addProperty("haveStandard", product.getAsJsonArray("standardList").size() > 0 ? "0" : "1");
        row.addProperty("isSoldOut", "0".equals(product.get("stock").getAsString()) ? "1" : "0");
        row.addProperty("isSoldTime", inSaleTime(product.get("saleTime")) ? "1" : "0");
        // "0": no struck-through original price
        BigDecimal original = new BigDecimal(product.get("originalPrice").getAsString());
        if (original.compareTo(new BigDecimal(product.get("price").getAsString())) <= 0) {
            row.addProperty("originalPrice", "0");
        }
        return row;
    }

    private static boolean inSaleTime(JsonElement saleTime) {
        if (saleTime == null) {
            return true;
        }
        String[] hours = saleTime.getAsString().split("-");
        LocalTime now = LocalTime.now();
        return !now.isBefore(LocalTime.parse(hours[0])) && now.isBefore(LocalTime.parse(hours[1]));
    }

    private static int cartCount(StubServer server, String memberId, String shopId, JsonObject product) {
        int count = 0;
        for (Map.Entry<String, JsonElement> entry : server.data.getAsJsonObject("takeawayCarts").entrySet()) {
            JsonObject cart = entry.getValue().getAsJsonObject();
            if (memberId.equals(cart.get("memberId").getAsString()) && shopId.equals(cart.get("shopId").getAsString())) {
                for (JsonElement item : cart.getAsJsonArray("items")) {
                    if (product.get("productId").equals(item.getAsJsonObject().get("productId"))) {
                        count += item.getAsJsonObject().get("count").getAsInt();
                    }
                }
            }
        }
        return count;
    }
}
