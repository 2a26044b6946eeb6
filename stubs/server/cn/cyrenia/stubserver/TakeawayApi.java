package cn.cyrenia.stubserver;

import static cn.cyrenia.stubserver.StubServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Map;

/**
 * The takeaway calls under YYGYContants.TAKE_AWAY (order confirmation, submission and the
 * order's detail), and the three takeaway pay posts. Prices come from the seed's shop, products,
 * cart, addresses and coupons: goods at the product's price, the package fee per item, the
 * delivery price by distance (plus the shop's night price for a time reserved from nightFrom on),
 * the shop's highest reduction the goods reach (else the first-order reduction for a member
 * without takeaway orders there), and the coupon when the original price reaches its threshold.
 */
class TakeawayApi {

    static final String BASE = "/services/TakeawayService";
    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    private static final int DAYS = 3;
    private static final int SLOT_MINUTES = 30;

    static void register(StubServer server) {
        PayApi.register(server, "/pay/takeaway/alipaySign", "/pay/takeaway/weixinSign", "/pay/takeaway/orderState");
        String protocol = server.serve("takeaway_protocol.html", ("<html><head><meta charset=\"utf-8\"><title>到店自取协议</title></head>"
                + "<body><h3>到店自取协议</h3><p>下单后请凭预留电话在自取时间到店取餐，超时未取商家不再保留。</p></body></html>")
                .getBytes(StandardCharsets.UTF_8));

        server.soap(BASE, "addressIsOutRange", request -> {
            JsonObject reply = StubServer.ok();
            String location = text(request, "location");
            JsonObject shop = shop(server, text(request, "shopId"));
            for (Map.Entry<String, JsonElement> entry : server.data.getAsJsonObject("takeawayAddresses").entrySet()) {
                JsonObject address = entry.getValue().getAsJsonObject();
                if (!location.isEmpty() && shop != null && text(address, "memberId").equals(text(request, "memberId"))
                        && text(address, "location").equals(location)) {
                    addressReply(reply, address, shop);
                }
            }
            return reply;
        });

        server.soap(BASE, "getTakeawaySubmitOrderDetail_new", request -> {
            JsonObject shop = shop(server, text(request, "shopId"));
            if (shop == null) {
                return StubServer.fail("商家不存在");
            }
            JsonObject reply = StubServer.ok();
            price(server, request, shop, text(request, "deliveryReloadTime"), reply);
            reply.add("shopName", shop.get("shopName"));
            reply.add("shopAddress", shop.get("shopAddress"));
            reply.add("shopLocation", shop.get("location"));
            reply.addProperty("showPackName", "包装费");
            reply.addProperty("isSupportSelfTake", text(shop, "selfTake"));
            reply.addProperty("isSupportTicket", text(shop, "ticket"));
            reply.addProperty("isShowTableWare", text(shop, "tableware"));
            reply.addProperty("haveWexinPay", text(shop, "haveWexinPay"));
            reply.addProperty("haveAlipay", text(shop, "haveAlipay"));
            reply.addProperty("haveCod", text(shop, "haveCod"));
            reply.addProperty("protocol", protocol);
            JsonObject member = server.member(text(request, "memberId"));
            reply.addProperty("pickUserPhone", member == null ? "" : text(member, "phone"));
            JsonArray days = days(shop, LocalDateTime.now());
            reply.add("deliveryTime", days);
            reply.addProperty("fastDeliveryTime", days.size() == 0 ? ""
                    : text(days.get(0).getAsJsonObject().getAsJsonArray("hourTime").get(0).getAsJsonObject(), "detailTime"));
            JsonArray products = reply.getAsJsonArray("productList");
            for (JsonElement product : products) {
                String name = "takeaway_product_" + text(product.getAsJsonObject(), "productId");
                product.getAsJsonObject().addProperty("productPic", server.picture(name, new Color(0xE0, 0x8A, 0x3C), null));
            }
            return reply;
        });

        server.soap(BASE, "takeawaySubmitOrder_new", request -> {
            JsonObject shop = shop(server, text(request, "shopId"));
            if (shop == null) {
                return StubServer.fail("商家不存在");
            }
            boolean delivery = !"2".equals(text(request, "type"));
            String deliveryTime = text(request, "deliveryTime").trim();
            JsonObject price = new JsonObject();
            price(server, request, shop, deliveryTime.contains(" ") ? deliveryTime.substring(deliveryTime.lastIndexOf(' ') + 1) : "", price);
            if (price.getAsJsonArray("productList").size() == 0) {
                return StubServer.fail("购物车是空的，请先选购商品");
            }
            if (delivery && text(price, "deliveryPrice").isEmpty()) {
                return StubServer.fail("请选择配送地址");
            }
            if (delivery && Double.parseDouble(text(price, "distance")) > Double.parseDouble(text(shop, "deliveryRange"))) {
                return StubServer.fail("该地址超出商家配送范围，请更换地址");
            }
            JsonObject order = server.newOrder("takeaway", text(request, "memberId"), text(price, "totalPrice"));
            order.addProperty("shopId", text(request, "shopId"));
            order.add("shopName", shop.get("shopName"));
            JsonArray productList = new JsonArray();
            for (JsonElement element : price.getAsJsonArray("productList")) {
                JsonObject product = element.getAsJsonObject().deepCopy();
                product.add("productNumber", product.get("count"));
                productList.add(product);
            }
            order.add("productList", productList);
            order.add("totalNumber", price.get("proSumCount"));
            order.add("orderPrice", price.get("totalPrice"));
            for (String key : new String[]{"packageFee", "deliveryPrice", "preferencePrice"}) {
                order.add(key, price.get(key));
            }
            for (String key : new String[]{"type", "payType", "addressId", "location", "pickUpPhone", "remark",
                    "invoiceId", "couponId", "tablewareNum"}) {
                order.addProperty(key, text(request, key));
            }
            order.addProperty("deliveryTime", deliveryTime);
            order.addProperty("orderStatus", "0");
            order.addProperty("refundStatus", "0");
            order.addProperty("canRefund", "0");
            order.addProperty("isComm", "0");
            order.addProperty("isMerchantDelivery", "0");
            JsonObject reply = StubServer.ok();
            reply.add("orderId", order.get("orderId"));
            return reply;
        });

        server.soap(BASE, "getTakeawayOrderDetail", request -> {
            JsonObject order = server.order(text(request, "orderId"));
            if (order == null || !text(order, "memberId").equals(text(request, "memberId"))) {
                return StubServer.fail("订单不存在");
            }
            JsonObject reply = TakeawayOrderListApi.row(server, order);
            reply.addProperty("retFlag", "1");
            return reply;
        });
    }

    /** The address's fields, its name as the screen shows it, and isOutRange "1" when the shop delivers there. */
    static void addressReply(JsonObject reply, JsonObject address, JsonObject shop) {
        for (Map.Entry<String, JsonElement> field : address.entrySet()) {
            reply.add(field.getKey(), field.getValue());
        }
        reply.addProperty("addressName", text(address, "baiduAddress") + "   " + text(address, "detailAddress"));
        double km = km(text(shop, "location"), text(address, "location"));
        reply.addProperty("isOutRange", km >= 0 && km <= Double.parseDouble(text(shop, "deliveryRange")) ? "1" : "0");
    }

    /**
     * Puts into out the products of the cart chosen, their count, the fees, reductions, coupon,
     * distance and prices for this request; nightTime is the reserved "HH:mm" or "" for as soon as
     * possible.
     */
    private static void price(StubServer server, JsonObject request, JsonObject shop, String nightTime, JsonObject out) {
        String memberId = text(request, "memberId");
        String shopId = text(request, "shopId");
        JsonArray products = new JsonArray();
        BigDecimal goods = BigDecimal.ZERO;
        int count = 0;
        JsonElement cart = server.data.getAsJsonObject("takeawayCarts").get(text(request, "shopCartId"));
        if (cart != null && text(cart.getAsJsonObject(), "memberId").equals(memberId)
                && text(cart.getAsJsonObject(), "shopId").equals(shopId)) {
            String chosen = "," + text(request, "productIds") + ",";
            for (JsonElement element : cart.getAsJsonObject().getAsJsonArray("items")) {
                JsonObject item = element.getAsJsonObject();
                JsonObject product = product(server, text(item, "productId"));
                if (product == null || (chosen.length() > 2 && !chosen.contains("," + text(item, "productId") + ","))) {
                    continue;
                }
                int n = item.get("count").getAsInt();
                BigDecimal line = money(text(product, "price")).multiply(BigDecimal.valueOf(n));
                BigDecimal original = money(text(product, "originalPrice")).multiply(BigDecimal.valueOf(n));
                JsonObject row = new JsonObject();
                row.add("productId", product.get("productId"));
                row.add("productName", product.get("productName"));
                row.addProperty("count", String.valueOf(n));
                row.addProperty("productPrice", yuan(line));
                row.addProperty("priceSign", original.compareTo(line) > 0 ? yuan(original) : "0.00");
                row.addProperty("standardStr", text(item, "standardName"));
                row.addProperty("isPlus", "0");
                products.add(row);
                goods = goods.add(line);
                count += n;
            }
        }
        boolean delivery = !"2".equals(text(request, "type"));
        double km = km(text(shop, "location"), text(request, "location"));
        BigDecimal packageFee = delivery ? money(text(shop, "packageFee")).multiply(BigDecimal.valueOf(count)) : BigDecimal.ZERO;
        String deliveryPrice = "0.00";
        if (delivery) {
            deliveryPrice = "";
            if (km >= 0) {
                for (JsonElement tier : shop.getAsJsonArray("deliveryPrices")) {
                    deliveryPrice = text(tier.getAsJsonObject(), "price");
                    if (km <= Double.parseDouble(text(tier.getAsJsonObject(), "distance"))) {
                        break;
                    }
                }
                if (!nightTime.isEmpty() && nightTime.compareTo(text(shop, "nightFrom")) >= 0) {
                    deliveryPrice = yuan(money(deliveryPrice).add(money(text(shop, "nightPrice"))));
                }
            }
        }
        BigDecimal originalPrice = goods.add(packageFee).add(money(deliveryPrice));
        BigDecimal reduce = BigDecimal.ZERO;
        for (JsonElement tier : shop.getAsJsonArray("reductions")) {
            if (goods.compareTo(money(text(tier.getAsJsonObject(), "full"))) >= 0) {
                reduce = reduce.max(money(text(tier.getAsJsonObject(), "reduce")));
            }
        }
        BigDecimal newUser = BigDecimal.ZERO;
        if (reduce.signum() == 0 && count > 0 && !hasOrdered(server, memberId, shopId)) {
            newUser = money(text(shop, "firstOrderReduce"));
        }
        BigDecimal coupon = BigDecimal.ZERO;
        int usable = 0;
        for (Map.Entry<String, JsonElement> entry : server.data.getAsJsonObject("takeawayCoupons").entrySet()) {
            JsonObject c = entry.getValue().getAsJsonObject();
            if (text(c, "memberId").equals(memberId) && text(c, "shopId").equals(shopId)
                    && originalPrice.compareTo(money(text(c, "threshold"))) >= 0) {
                usable++;
                if (entry.getKey().equals(text(request, "couponId"))) {
                    coupon = money(text(c, "couponPrice"));
                }
            }
        }
        BigDecimal preference = reduce.add(newUser).add(coupon);
        out.add("productList", products);
        out.addProperty("proSumCount", String.valueOf(count));
        out.addProperty("packageFee", yuan(packageFee));
        out.addProperty("deliveryPrice", deliveryPrice);
        out.addProperty("reducePrice", reduce.signum() > 0 ? yuan(reduce) : "");
        out.addProperty("newUserReduce", newUser.signum() > 0 ? yuan(newUser) : "");
        out.addProperty("couponCount", String.valueOf(usable));
        out.addProperty("originalPrice", yuan(originalPrice));
        out.addProperty("preferencePrice", yuan(preference));
        out.addProperty("totalPrice", yuan(originalPrice.subtract(preference).max(BigDecimal.ZERO)));
        out.addProperty("distance", new BigDecimal(Math.max(km, 0)).setScale(2, RoundingMode.HALF_UP).toPlainString());
    }

    /**
     * The days from today on (today only while a slot is left before closing), each with its
     * slots: today's first is now plus the delivery minutes, then every half hour up to closing.
     */
    static JsonArray days(JsonObject shop, LocalDateTime now) {
        LocalTime open = LocalTime.parse(text(shop, "openTime"));
        LocalTime close = LocalTime.parse(text(shop, "closeTime"));
        int minutes = shop.get("deliveryMinutes").getAsInt();
        JsonArray days = new JsonArray();
        for (int d = 0; d < DAYS; d++) {
            LocalDate date = now.toLocalDate().plusDays(d);
            JsonArray hours = new JsonArray();
            LocalDateTime first = LocalDateTime.of(date, open).plusMinutes(minutes);
            if (d == 0 && now.plusMinutes(minutes).isAfter(first)) {
                first = now.plusMinutes(minutes).withSecond(0).withNano(0);
                if (first.toLocalDate().equals(date)) {
                    addHour(hours, first.toLocalTime(), close);
                }
                first = first.plusMinutes(SLOT_MINUTES - first.getMinute() % SLOT_MINUTES);
            }
            for (LocalDateTime t = first; t.toLocalDate().equals(date) && !t.toLocalTime().isAfter(close); t = t.plusMinutes(SLOT_MINUTES)) {
                addHour(hours, t.toLocalTime(), close);
            }
            if (hours.size() > 0) {
                JsonObject day = new JsonObject();
                day.addProperty("dayTime", String.format("%02d-%02d(%s)", date.getMonthValue(), date.getDayOfMonth(),
                        WEEK[date.getDayOfWeek().getValue() - 1]));
                day.add("hourTime", hours);
                days.add(day);
            }
        }
        return days;
    }

    private static void addHour(JsonArray hours, LocalTime time, LocalTime close) {
        if (!time.isAfter(close)) {
            JsonObject hour = new JsonObject();
            hour.addProperty("detailTime", String.format("%02d:%02d", time.getHour(), time.getMinute()));
            hours.add(hour);
        }
    }

    private static boolean hasOrdered(StubServer server, String memberId, String shopId) {
        JsonObject orders = server.data.getAsJsonObject("orders");
        if (orders != null) {
            for (Map.Entry<String, JsonElement> entry : orders.entrySet()) {
                JsonObject order = entry.getValue().getAsJsonObject();
                if ("takeaway".equals(text(order, "kind")) && text(order, "memberId").equals(memberId)
                        && text(order, "shopId").equals(shopId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Kilometres between two "lng,lat" places, -1 when either doesn't parse. */
    static double km(String from, String to) {
        try {
            String[] a = from.split(",");
            String[] b = to.split(",");
            double lat1 = Math.toRadians(Double.parseDouble(a[1]));
            double lat2 = Math.toRadians(Double.parseDouble(b[1]));
            double dLng = Math.toRadians(Double.parseDouble(b[0]) - Double.parseDouble(a[0]));
            double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
            return 2 * 6371 * Math.asin(Math.sqrt(h));
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static JsonObject shop(StubServer server, String shopId) {
        JsonElement shop = server.data.getAsJsonObject("takeawayShops").get(shopId);
        return shop == null ? null : shop.getAsJsonObject();
    }

    static JsonObject product(StubServer server, String productId) {
        for (JsonElement product : server.data.getAsJsonArray("takeawayProducts")) {
            if (text(product.getAsJsonObject(), "productId").equals(productId)) {
                return product.getAsJsonObject();
            }
        }
        return null;
    }

    private static BigDecimal money(String text) {
        return text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
    }

    private static String yuan(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
