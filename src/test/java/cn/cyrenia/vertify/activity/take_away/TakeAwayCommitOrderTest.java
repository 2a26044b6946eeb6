/*
 * Drives the takeaway order-confirmation screen under Robolectric against the test server from the
 * base class, checking both what the screen shows and what it sends. Each test launches the screen
 * through open() with shop 1, products 101 and 103 and cart c1. Tests that need a delivery address
 * call keepAddress first, which seeds the stored address from the server's takeawayAddresses data.
 * pay opens the payment popup, taps one of its rows and commits. Assertions read widgets, dialogs
 * and toasts, the server's recorded calls by name, and the orders the server has stored.
 */
package cn.cyrenia.vertify.activity.take_away;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.cyrenia.AppTestBase;
import cn.cyrenia.ckj11017712.Main;
import cn.cyrenia.ckj11017712.R;
import cn.cyrenia.mcd.util.SpUtils;
import cn.cyrenia.mcd.vo.reserve.liveService.MyAddressListInfroVo;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class TakeAwayCommitOrderTest extends AppTestBase {

    /** An address kept from an earlier order, as the screen keeps it. */
    private void keepAddress(String addressId) {
        // Reads the seed record for this id. The name joins baiduAddress and detailAddress with
        // three spaces, giving for example "城东花园   3幢201室", the exact text the address line is
        // asserted to show. Every test that uses it calls it before open().
        JsonObject address = server.data.getAsJsonObject("takeawayAddresses").getAsJsonObject(addressId);
        MyAddressListInfroVo vo = new MyAddressListInfroVo();
        vo.setAddressId(addressId);
        vo.setAddressName(address.get("baiduAddress").getAsString() + "   " + address.get("detailAddress").getAsString());
        vo.setContactPerson(address.get("contactPerson").getAsString());
        vo.setSex(address.get("sex").getAsString());
        vo.setContactPhone(address.get("contactPhone").getAsString());
        vo.setLocation(address.get("location").getAsString());
        SpUtils.putObject(app, vo);
    }

    private TakeAwayCommitOrder open() {
        // Waits until the bottom total starts with 合计, so no test reads prices before the screen
        // has filled them in.
        TakeAwayCommitOrder screen = launch(TakeAwayCommitOrder.class, new Intent()
                .putExtra("shopId", "1").putExtra("productIds", "101,103").putExtra("shopCartId", "c1"));
        waitFor(() -> text(screen, R.id.takeaway_commitorder_tv_totalprice_bottom).startsWith("合计"));
        return screen;
    }

    /**
     * Reads from any view root, which lets tests use it on rows inflated inside the product list
     * and on popups.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(TakeAwayCommitOrder screen, int id) {
        // Uses the activity's decor view so that every id in the screen's window can be found.
        return text(screen.getWindow().getDecorView(), id);
    }

    private View popup() {
        // Settles pending work first, so the popup just opened by the preceding click is the
        // latest one recorded on the application.
        settle();
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    private void pay(TakeAwayCommitOrder screen, int row) {
        // The order matters: the pay-type row opens the popup, the chosen row sets the payment,
        // and only then is commit tapped.
        screen.findViewById(R.id.takeaway_commitorder_ll_paytype).performClick();
        popup().findViewById(row).performClick();
        screen.findViewById(R.id.takeaway_commitorder_tv_commit).performClick();
    }

    @Test
    public void keptAddressShowsWithServerPrices() {
        keepAddress("a1");
        TakeAwayCommitOrder screen = open();
        assertEquals("城东花园   3幢201室", text(screen, R.id.takeaway_commitorder_tv_address));
        assertEquals("张三先生", text(screen, R.id.takeaway_commitorder_tv_name));
        assertEquals("好味快餐", text(screen, R.id.takeaway_commitorder_tv_shopname));
        // The header fades from the app's top colour, set as the app starts.
        GradientDrawable header = (GradientDrawable) screen.findViewById(R.id.takeaway_commitorder_ll_basemsg).getBackground();
        // Both stops share the RGB 3fc2f9; only alpha changes, from ff to 00.
        assertArrayEquals(new int[] {0xff3fc2f9, 0x003fc2f9}, header.getColors());
        View first = ((android.view.ViewGroup) screen.findViewById(R.id.takeaway_commitorder_ll_addroot)).getChildAt(0);
        assertEquals("黄焖鸡米饭", text(first, R.id.takeaway_shoppingcart_dynitem_tv_name));
        assertEquals("x2", text(first, R.id.takeaway_shoppingcart_dynitem_tv_count));
        assertEquals("¥36.00", text(first, R.id.takeaway_shoppingcart_dynitem_tv_price));
        // The crossed-out original price has no ¥ sign, unlike the sale price above it.
        assertEquals("40.00", text(first, R.id.takeaway_shoppingcart_dynitem_tv_originalprice));
        // 商品 42 + 包装费 5×1 + 配送费 3（1.1km）- 满30减5
        assertEquals("¥5.00", text(screen, R.id.takeaway_commitorder_tv_packetfee));
        // The delivery fee is shown with one decimal, unlike the two-decimal amounts around it.
        assertEquals("¥3.0", text(screen, R.id.takeaway_commitorder_tv_deliveryprice));
        assertEquals("-¥5.00", text(screen, R.id.takeaway_commitorder_tv_reduceprice));
        assertEquals("1张可用", text(screen, R.id.takeaway_commitorder_tv_coupon));
        // 42 + 5 + 3 − 5 = 45, which is the total shown; the bottom line repeats the 5 that was
        // taken off.
        assertEquals("¥45.00", text(screen, R.id.takeaway_commitorder_tv_totalprice));
        assertEquals("已优惠¥5.00", text(screen, R.id.takeaway_commitorder_tv_preference_bottom));
    }

    @Test
    public void selfPickupShowsShopNeedsAgreementAndNavigates() {
        // The permission and the GPS fix at 30.29,120.15 are put in place before Main is set up.
        // The 1.1km distance asserted below is measured from this point.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.Location here = new android.location.Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.29);
        here.setLongitude(120.15);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Robolectric.buildActivity(Main.class).setup();

        TakeAwayCommitOrder screen = open();
        // Switching to self pickup replaces the contact line with the shop distance, so the test
        // waits for that text before reading the rest.
        screen.findViewById(R.id.takeaway_commitorder_tv_toshop).performClick();
        waitFor(() -> text(screen, R.id.takeaway_commitorder_tv_name).startsWith("商家距离"));
        assertEquals("自取地址", text(screen, R.id.takeaway_commitorder_tv_msg_type));
        assertEquals("城东路1号", text(screen, R.id.takeaway_commitorder_tv_address));
        assertEquals("商家距离当前位置1.1km", text(screen, R.id.takeaway_commitorder_tv_name));
        // Self pickup drops the delivery fee to ¥0.0.
        assertEquals("¥0.0", text(screen, R.id.takeaway_commitorder_tv_deliveryprice));

        // Commit is tapped without accepting the pickup agreement. A dialog must explain why, and
        // no submit call may reach the server.
        screen.findViewById(R.id.takeaway_commitorder_tv_commit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您没有同意并接受到店自取协议，同意后方可提交", shadowOf(dialog).getMessage().toString());
        assertTrue(server.calls("takeawaySubmitOrder_new").isEmpty());

        // In pickup mode the phone button turns into map navigation.
        assertEquals("地图导航", text(screen, R.id.takeaway_commitorder_tv_phone));
        screen.findViewById(R.id.takeaway_commitorder_tv_phone).performClick();
        // Confirming the dialog starts a VIEW intent for a geo: URI at the shop's point
        // 30.28,120.15, not at the user's 30.29.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The URI is passed as the failure message so a mismatch shows what was actually sent.
        assertTrue(map.getData().toString(), map.getData().toString().startsWith("geo:30.28,120.15?q=30.28,120.15("));
    }

    @Test
    public void laterHourRepricesAndStaysPicked() {
        keepAddress("a1");
        TakeAwayCommitOrder screen = open();
        screen.findViewById(R.id.takeaway_commitorder_ll_tohome).performClick();
        View pop = popup();
        ListView days = pop.findViewById(R.id.takeaway_commitorder_pop_selecttime_lv_left);
        ListView hours = pop.findViewById(R.id.takeaway_commitorder_pop_selecttime_lv_right);
        // The day list must offer at least a second day, labelled like "06-15(周六)", as the regex
        // requires.
        assertTrue(days.getCount() >= 2);
        String lastDay = text(days.getChildAt(days.getCount() - 1), R.id.takeaway_commitorder_selecttime_left_tv);
        assertTrue(lastDay, lastDay.matches("\\d\\d-\\d\\d\\(周.\\)"));
        days.getChildAt(days.getCount() - 1).performClick();
        settle();
        // 营业 09:00-22:00，送达 30 分钟，每半小时一档：09:30 … 22:00
        assertEquals(26, hours.getCount());
        hours.getChildAt(0).performClick();
        assertEquals("预约送达" + lastDay + " 09:30", text(screen, R.id.takeaway_commitorder_tv_selecttime));
        // The first detail request comes from open(); picking a time must send a second one. At
        // 09:30 the fee stays ¥3.0.
        waitFor(() -> server.calls("getTakeawaySubmitOrderDetail_new").size() == 2);
        assertEquals("¥3.0", text(screen, R.id.takeaway_commitorder_tv_deliveryprice));

        screen.findViewById(R.id.takeaway_commitorder_ll_tohome).performClick();
        hours = popup().findViewById(R.id.takeaway_commitorder_pop_selecttime_lv_right);
        assertEquals(26, hours.getCount());
        // On reopening, the tick on the first hour shows that the earlier choice was kept.
        assertEquals(View.VISIBLE, hours.getChildAt(0).findViewById(R.id.takeaway_commitorder_selecttime_right_iv).getVisibility());
        // getChildAt only reaches rows that are laid out, so the 26th entry, 22:00, is built and
        // clicked through the adapter.
        hours.getAdapter().getView(25, null, hours).performClick();
        // 20:00 后的预约加夜间配送费 2 元
        waitFor(() -> "¥5.0".equals(text(screen, R.id.takeaway_commitorder_tv_deliveryprice)));
        // The night fee lifts delivery from 3 to 5, and the total from 45 to 47.
        assertEquals("¥47.00", text(screen, R.id.takeaway_commitorder_tv_totalprice));
        // The third detail request, at index 2, must carry the chosen 22:00 as deliveryReloadTime.
        assertEquals("22:00", server.calls("getTakeawaySubmitOrderDetail_new").get(2).request.get("deliveryReloadTime").getAsString());
    }

    @Test
    public void noAddressIsRefusedBeforeSending() {
        TakeAwayCommitOrder screen = open();
        // No address was kept, so the placeholder shows and the contact line is hidden.
        assertEquals("选择收货地址", text(screen, R.id.takeaway_commitorder_tv_address));
        assertEquals(View.GONE, screen.findViewById(R.id.takeaway_commitorder_ll_msg).getVisibility());
        screen.findViewById(R.id.takeaway_commitorder_tv_commit).performClick();
        // The refusal happens on the device: a toast appears and no submit call is recorded.
        assertEquals("请选择配送地址", toast());
        assertTrue(server.calls("takeawaySubmitOrder_new").isEmpty());
    }

    @Test
    public void outOfRangeAddressIsRefusedByServer() {
        keepAddress("a3");
        TakeAwayCommitOrder screen = open();
        assertEquals("西溪湿地   游客中心", text(screen, R.id.takeaway_commitorder_tv_address));
        // Orders are counted before commit so the test can prove the server stored none for the
        // refused address.
        int orders = server.data.getAsJsonObject("orders").size();
        screen.findViewById(R.id.takeaway_commitorder_tv_commit).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("该地址超出商家配送范围，请更换地址",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(orders, server.data.getAsJsonObject("orders").size());
    }

    @Test
    public void tablewareAndCashOnDeliveryOpenTheNewOrder() {
        keepAddress("a1");
        TakeAwayCommitOrder screen = open();
        screen.findViewById(R.id.takeaway_commitorder_ll_tablewarenumber).performClick();
        ListView list = popup().findViewById(R.id.takeaway_commitorder_pop_lv_tableware);
        // Position 3 of the tableware list gives "3份".
        list.performItemClick(list.getChildAt(3), 3, list.getItemIdAtPosition(3));
        assertEquals("3份", text(screen, R.id.takeaway_commitorder_tv_tablewarenumber));
        screen.findViewById(R.id.takeaway_commitorder_ll_tablewarenumber).performClick();
        settle();
        // This uses the list reference from the first popup and taps the row view itself rather
        // than calling performItemClick.
        list.getChildAt(0).performClick();
        assertEquals("无需餐具", text(screen, R.id.takeaway_commitorder_tv_tablewarenumber));
        // Choosing no tableware shows the leaf icon.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.takeaway_commitorder_iv_leaf).getVisibility());

        // The tohome row is cash on delivery. The server stores it as payType "0", stores 无需餐具 as
        // tablewareNum "0", and keeps the same 45.00 total.
        pay(screen, R.id.takeaway_commitorder_pop_ll_tohome);
        // On success the screen finishes and starts the order detail with the new orderId, which
        // the test then looks up on the server.
        waitFor(screen::isFinishing);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(TakeAwayOrderDetail.class.getName(), next.getComponent().getClassName());
        JsonObject order = server.order(next.getStringExtra("orderId"));
        assertEquals("0", order.get("payType").getAsString());
        assertEquals("0", order.get("tablewareNum").getAsString());
        assertEquals("45.00", order.get("orderPrice").getAsString());

        // The started intent is launched as-is so the detail screen loads the order just placed.
        TakeAwayOrderDetail detail = launch(TakeAwayOrderDetail.class, next);
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.takeaway_orderdetail_tv_status).length() > 0);
        View root = detail.getWindow().getDecorView();
        assertEquals("待接单", text(root, R.id.takeaway_orderdetail_tv_status));
        assertEquals("好味快餐", text(root, R.id.takeaway_orderdetail_tv_shopname));
        assertEquals("合计¥45.00", text(root, R.id.takeaway_orderdetail_tv_totalprice));
        assertEquals("货到付款", text(root, R.id.takeaway_orderdetail_tv_paytype));
        assertEquals("黄焖鸡米饭  x2", ((TextView) ((android.view.ViewGroup) root.findViewById(
                R.id.takeaway_orderdetail_ll_products)).getChildAt(0)).getText().toString());
    }

    @Test
    public void alipayEndsUnpaid() {
        keepAddress("a1");
        TakeAwayCommitOrder screen = open();
        // Alipay signing is recorded once and the payment reports 支付失败. The order exists as
        // payType "1" with paid "0", and the screen stays open.
        pay(screen, R.id.takeaway_commitorder_pop_ll_alipay);
        waitFor(() -> "支付失败".equals(toast()));
        JsonObject order = server.order(server.calls("/pay/takeaway/alipaySign").get(0).request.get("orderId").getAsString());
        assertEquals("1", order.get("payType").getAsString());
        assertEquals("0", order.get("paid").getAsString());
        assertEquals(1, server.calls("/pay/takeaway/alipaySign").size());
        assertFalse(screen.isFinishing());
    }
}
