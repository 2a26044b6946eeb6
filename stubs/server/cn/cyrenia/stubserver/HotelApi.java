package cn.cyrenia.stubserver;

import static cn.cyrenia.stubserver.StubServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.math.BigDecimal;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The hotel booking calls under YYGYContants.RESERVE_HOTEL_BASE. A stay is priced night by night
 * from the room type's price template (Friday and Saturday nights at the weekend price, less
 * plusOff for a member with the plus card), times the room count; a booking takes rooms from
 * those free on each night (rooms less booked) and makes an order in "hotelOrders".
 */
class HotelApi {

    static final String BASE = "/services/ReserveHotelService";
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");

    static void register(StubServer server) {
        JsonObject hotels = server.data.getAsJsonObject("hotels");
        JsonObject orders = new JsonObject();
        server.data.add("hotelOrders", orders);

        server.soap(BASE, "getHotelOrderPriceDetail", request -> priceDetail(server, request));

        server.soap(BASE, "reserveHotelOrder", request -> {
            JsonObject detail = priceDetail(server, request);
            if (!"1".equals(detail.get("retFlag").getAsString())) {
                return detail;
            }
            JsonObject roomType = hotels.getAsJsonObject(text(request, "shopId"))
                    .getAsJsonObject("roomTypes").getAsJsonObject(text(request, "roomTypeId"));
            JsonObject booked = roomType.getAsJsonObject("booked");
            int rooms = roomType.get("rooms").getAsInt();
            int roomNum = request.get("roomNum").getAsInt();
            for (JsonElement night : detail.getAsJsonArray("priceDetail")) {
                String date = night.getAsJsonObject().get("liveTime").getAsString();
                int free = rooms - (booked.has(date) ? booked.get(date).getAsInt() : 0);
                if (free < roomNum) {
                    return StubServer.fail(date + " 仅剩" + free + "间，请减少房间数");
                }
            }
            for (JsonElement night : detail.getAsJsonArray("priceDetail")) {
                String date = night.getAsJsonObject().get("liveTime").getAsString();
                booked.addProperty(date, (booked.has(date) ? booked.get(date).getAsInt() : 0) + roomNum);
            }
            JsonObject order = new JsonObject();
            String orderId = server.newId();
            order.addProperty("orderId", orderId);
            order.addProperty("memberId", text(request, "memberId"));
            for (String key : new String[] {"hotelName", "name", "priceName", "totalPrice"}) {
                order.add(key, detail.get(key));
            }
            order.addProperty("timeRange", text(request, "timeRange"));
            order.addProperty("roomNum", roomNum);
            order.addProperty("livePeople", text(request, "livePeople"));
            order.addProperty("telPhone", text(request, "telPhone"));
            order.addProperty("payType", "1");
            orders.add(orderId, order);
            JsonObject reply = StubServer.ok();
            reply.addProperty("orderId", orderId);
            return reply;
        });

        server.soap(BASE, "reserveHotelToShopPay", request -> {
            JsonObject order = order(orders, request);
            if (order == null) {
                return StubServer.fail("订单不存在");
            }
            order.addProperty("payType", "2");
            return StubServer.ok();
        });

        server.soap(BASE, "getHotelOrderDetail", request -> {
            JsonObject order = order(orders, request);
            if (order == null) {
                return StubServer.fail("订单不存在");
            }
            JsonObject reply = StubServer.ok();
            for (Map.Entry<String, JsonElement> field : order.entrySet()) {
                reply.add(field.getKey(), field.getValue());
            }
            return reply;
        });
    }

    /** The stay's rows a night, its rules and total; a fail reply for an unknown room or stay. */
    private static JsonObject priceDetail(StubServer server, JsonObject request) {
        JsonObject hotel = child(server.data.getAsJsonObject("hotels"), text(request, "shopId"));
        JsonObject roomType = hotel == null ? null : child(hotel.getAsJsonObject("roomTypes"), text(request, "roomTypeId"));
        JsonObject template = roomType == null ? null
                : child(roomType.getAsJsonObject("priceTemplates"), text(request, "priceTemplateId"));
        if (template == null) {
            return StubServer.fail("该房型已下架");
        }
        List<LocalDate> nights = nights(text(request, "timeRange"));
        int roomNum = request.has("roomNum") ? request.get("roomNum").getAsInt() : 0;
        if (nights.isEmpty() || roomNum < 1) {
            return StubServer.fail("入住时间或房间数有误");
        }
        boolean plus = InfoReleaseApi.hasPlusCard(server, request);
        String tagUrl = plus ? server.picture("hotel_plus_tag", new Color(0xC8, 0x8A, 0x12), "PLUS") : "";
        BigDecimal total = BigDecimal.ZERO;
        JsonArray rows = new JsonArray();
        for (LocalDate night : nights) {
            boolean weekend = night.getDayOfWeek() == DayOfWeek.FRIDAY || night.getDayOfWeek() == DayOfWeek.SATURDAY;
            BigDecimal price = new BigDecimal(template.get(weekend ? "weekendPrice" : "weekdayPrice").getAsString());
            if (plus) {
                price = price.subtract(new BigDecimal(template.get("plusOff").getAsString()));
            }
            price = price.multiply(BigDecimal.valueOf(roomNum));
            total = total.add(price);
            JsonObject row = new JsonObject();
            row.addProperty("liveTime", night.toString());
            row.add("breakfastType", template.get("breakfastType"));
            row.addProperty("price", money(price));
            row.addProperty("isPlus", plus ? "1" : "0");
            row.addProperty("priceTagUrl", tagUrl);
            rows.add(row);
        }
        JsonObject reply = StubServer.ok();
        reply.add("hotelName", hotel.get("hotelName"));
        reply.add("name", roomType.get("name"));
        for (String key : new String[] {"priceName", "breakfastType", "cancelType", "cancelRuler"}) {
            reply.add(key, template.get(key));
        }
        reply.addProperty("totalPrice", money(total));
        reply.add("priceDetail", rows);
        return reply;
    }

    /** The nights from the first date of timeRange up to the day before the second. */
    private static List<LocalDate> nights(String timeRange) {
        List<LocalDate> dates = new ArrayList<LocalDate>();
        Matcher m = DATE.matcher(timeRange);
        while (m.find()) {
            dates.add(LocalDate.parse(m.group()));
        }
        List<LocalDate> nights = new ArrayList<LocalDate>();
        if (dates.size() == 2) {
            for (LocalDate d = dates.get(0); d.isBefore(dates.get(1)); d = d.plusDays(1)) {
                nights.add(d);
            }
        }
        return nights;
    }

    /** The member's own order named by orderId, or null. */
    private static JsonObject order(JsonObject orders, JsonObject request) {
        JsonObject order = child(orders, text(request, "orderId"));
        return order != null && order.get("memberId").getAsString().equals(text(request, "memberId")) ? order : null;
    }

    private static JsonObject child(JsonObject parent, String key) {
        JsonElement child = parent.get(key);
        return child == null ? null : child.getAsJsonObject();
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2).toPlainString();
    }
}
