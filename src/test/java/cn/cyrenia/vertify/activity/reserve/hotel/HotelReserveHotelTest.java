/*
 * Tests the hotel booking form for hotel 21, room type 31 and a two-night stay from 2030-06-06:
 * the screen loads the stay and a price from the stub server, a room-count popup recounts it, a
 * price-detail popup lists each night, and pay books either online or at the hotel. Form checks
 * toast before anything is sent; the server refuses counts above a night's free rooms; a booking
 * opens HotelOrderPay with the new order. Popups are read through Robolectric's latest popup
 * window on the application.
 */
package cn.cyrenia.vertify.activity.reserve.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cyrenia.AppTestBase;
import cn.cyrenia.ckj11017712.R;

import org.junit.Test;

public class HotelReserveHotelTest extends AppTestBase {

    // 2030-06-06 is a Thursday: a weekday night (388) and a Friday night (458), each 20 less for member 1's plus card.
    private HotelReserveHotel open(String payType, String priceId) {
        return launch(HotelReserveHotel.class, new Intent().putExtra("hotelId", "21").putExtra("roomTypeId", "31")
                .putExtra("priceId", priceId).putExtra("timeRange", "2030-06-06至2030-06-08")
                .putExtra("nightNum", "2").putExtra("payType", payType));
    }

    private HotelReserveHotel openLoaded(String payType) {
        HotelReserveHotel screen = open(payType, "41");
        // One room costs (388 - 20) + (458 - 20) = 806.00; waiting for that figure shows the price
        // load has finished.
        waitFor(() -> "806.00".equals(text(screen.findViewById(R.id.reserve_hotel_reserve_tv_price))));
        return screen;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private View popup() {
        // Reads whichever popup was opened last, so it must be called right after the tap that
        // opens the wanted one.
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    private void chooseRooms(HotelReserveHotel screen, int optionId) {
        screen.findViewById(R.id.reserve_hotel_reserve_roomnum).performClick();
        popup().findViewById(optionId).performClick();
    }

    private void book(HotelReserveHotel screen, String guest, String phone) {
        ((EditText) screen.findViewById(R.id.reserve_hotel_reserve_et_livepeople)).setText(guest);
        ((EditText) screen.findViewById(R.id.reserve_hotel_reserve_et_telphone)).setText(phone);
        screen.findViewById(R.id.reserve_hotel_reserve_btn_pay).performClick();
    }

    @Test
    public void showsStayThenRecountsAndDetailsThreeRooms() {
        HotelReserveHotel screen = openLoaded("1");
        assertEquals("湖畔假日酒店", text(screen.findViewById(R.id.reserve_hotel_reserve_tv_hotelname)));
        assertEquals("2030-06-06至2030-06-08", text(screen.findViewById(R.id.reserve_hotel_reserve_tv_time)));
        assertEquals("豪华大床房-含双早", text(screen.findViewById(R.id.reserve_hotel_reserve_tv_roomtype)));
        assertEquals("双早", text(screen.findViewById(R.id.reserve_hotel_reserve_tv_breakfasttype)));
        assertEquals("限时取消", text(screen.findViewById(R.id.reserve_hotel_reserve_tv_canceltype)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.reserve_hotel_reserve_ll_cancelrule).getVisibility());
        assertEquals("入住当天12:00前可免费取消", text(screen.findViewById(R.id.reserve_hotel_reserve_tv_cancelrule)));
        assertEquals("¥", text(screen.findViewById(R.id.reserve_hotel_reserve_tv_moneyflag)));
        assertEquals(View.GONE, screen.findViewById(R.id.wid_loaddata).getVisibility());

        chooseRooms(screen, R.id.hotel_select_room_tv3);
        // Three rooms refetch the price with roomNum 3 in the second getHotelOrderPriceDetail
        // call: 3 × 806 = 2418.00.
        waitFor(() -> "2418.00".equals(text(screen.findViewById(R.id.reserve_hotel_reserve_tv_price))));
        assertEquals("3间", text(screen.findViewById(R.id.reserve_hotel_reserve_tv_roomnum)));
        assertEquals(3, server.calls("getHotelOrderPriceDetail").get(1).request.get("roomNum").getAsInt());

        screen.findViewById(R.id.reserve_hotel_reserve_ll_pricedetail).performClick();
        View detail = popup();
        LinearLayout rows = detail.findViewById(R.id.hotel_reserve_price_detail_ll_dyn_add);
        // One row per night: Thursday is 3 × 368 = 1104.00 and Friday 3 × 438 = 1314.00, which sum
        // to the 2418.00 total.
        assertEquals(2, rows.getChildCount());
        View thursday = rows.getChildAt(0);
        assertEquals("2030-06-06", text(thursday.findViewById(R.id.hotel_pricedetail_dyn_item_time)));
        assertEquals("双早", text(thursday.findViewById(R.id.hotel_pricedetail_dyn_item_type)));
        assertEquals("¥1104.00", text(thursday.findViewById(R.id.hotel_pricedetail_dyn_item_price)));
        assertEquals("¥1314.00", text(rows.getChildAt(1).findViewById(R.id.hotel_pricedetail_dyn_item_price)));
        assertEquals("¥2418.00", text(detail.findViewById(R.id.hotel_reserve_price_detail_tv_total)));
        assertEquals("共计: 2晚", text(detail.findViewById(R.id.hotel_reserve_price_detail_tv_night)));
        ImageView tag = thursday.findViewById(R.id.plus_img);
        assertEquals(View.VISIBLE, tag.getVisibility());
        // The plus tag's image arrives after the row is shown, hence the wait rather than a direct
        // check.
        waitFor(() -> tag.getDrawable() != null);
    }

    @Test
    public void missingGuestOrBadPhoneBooksNothing() {
        HotelReserveHotel screen = openLoaded("1");
        // Each case fails one check and only toasts: a blank guest, a blank phone, then a number
        // starting with 2 that fails the format check.
        book(screen, "  ", "13800000001");
        assertEquals("请填写入住人", toast());
        book(screen, "王五", " ");
        assertEquals("请填写手机号码", toast());
        book(screen, "王五", "23800000001");
        assertEquals("手机号码格式有误", toast());
        settle();
        assertTrue(server.calls("reserveHotelOrder").isEmpty());
    }

    @Test
    public void moreRoomsThanFreeIsRefusedAndOnlineBookingOpensOrderPage() {
        HotelReserveHotel screen = openLoaded("1");
        chooseRooms(screen, R.id.hotel_select_room_tv3);
        waitFor(() -> "2418.00".equals(text(screen.findViewById(R.id.reserve_hotel_reserve_tv_price))));
        book(screen, "王五", "13800000001");
        // Three rooms exceed what 2030-06-07 has free, so the server refuses with this message, no
        // order page starts and hotelOrders stays empty.
        waitFor(() -> "2030-06-07 仅剩2间，请减少房间数".equals(toast()));
        assertNull(shadowOf(screen).peekNextStartedActivity());
        assertEquals(0, server.data.getAsJsonObject("hotelOrders").size());

        // With two rooms the booking goes through: payType "1" is passed on to HotelOrderPay, the
        // online path never calls reserveHotelToShopPay, and 2030-06-07 then counts 5 booked
        // rooms.
        chooseRooms(screen, R.id.hotel_select_room_tv2);
        book(screen, "王五", "13800000001");
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(HotelOrderPay.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("payType"));
        assertEquals("订单提交成功", toast());
        assertEquals(5, server.data.getAsJsonObject("hotels").getAsJsonObject("21").getAsJsonObject("roomTypes")
                .getAsJsonObject("31").getAsJsonObject("booked").get("2030-06-07").getAsInt());
        assertTrue(server.calls("reserveHotelToShopPay").isEmpty());
    }

    @Test
    public void payAtHotelBookingOpensOrderPageShowingIt() {
        HotelReserveHotel screen = openLoaded("2");
        // With payType "2" the pay button reads 提交订单, and booking also calls reserveHotelToShopPay
        // for the new order.
        assertEquals("提交订单", text(screen.findViewById(R.id.reserve_hotel_reserve_btn_pay)));
        // The guest name's surrounding spaces are trimmed, as the order page later shows "王五
        // 13800000001".
        book(screen, " 王五 ", "13800000001");
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        String orderId = next.getStringExtra("orderId");
        assertEquals(orderId, server.calls("reserveHotelToShopPay").get(0).request.get("orderId").getAsString());
        assertEquals("2", next.getStringExtra("payType"));
        assertEquals("到店支付成功", toast());

        // Launching the order page from the started intent checks that the booked order loads back
        // with the stay, one room, the guest and 806.00.
        HotelOrderPay page = launch(HotelOrderPay.class, next);
        waitFor(() -> "湖畔假日酒店".equals(text(page.findViewById(R.id.hotel_order_pay_tv_hotelname))));
        assertEquals("豪华大床房-含双早", text(page.findViewById(R.id.hotel_order_pay_tv_roomtype)));
        assertEquals("2030-06-06至2030-06-08", text(page.findViewById(R.id.hotel_order_pay_tv_time)));
        assertEquals("1间", text(page.findViewById(R.id.hotel_order_pay_tv_roomnum)));
        assertEquals("王五 13800000001", text(page.findViewById(R.id.hotel_order_pay_tv_livepeople)));
        assertEquals("¥806.00", text(page.findViewById(R.id.hotel_order_pay_tv_total)));
        assertEquals("到店支付", text(page.findViewById(R.id.hotel_order_pay_tv_paytype)));
    }

    @Test
    public void failedPriceLoadOffersReload() {
        // Price id 99 makes the price load fail, so the loading view stays up and serves as a
        // reload button.
        HotelReserveHotel screen = open("1", "99");
        waitFor(() -> server.calls("getHotelOrderPriceDetail").size() == 1);
        settle();
        View loading = screen.findViewById(R.id.wid_loaddata);
        assertEquals(View.VISIBLE, loading.getVisibility());
        screen.findViewById(R.id.reserve_hotel_reserve_ll_pricedetail).performClick(); // no prices to detail
        // With no prices loaded, the detail tap opens no popup at all, so the latest popup window
        // is still null.
        assertNull(shadowOf(app).getLatestPopupWindow());
        // Tapping the loading view retries, which shows up as a second getHotelOrderPriceDetail
        // call.
        loading.performClick();
        waitFor(() -> server.calls("getHotelOrderPriceDetail").size() == 2);
    }
}
