/*
 * Drives the pay-to-read order screen against the stub server: each test opens it for a source and
 * type, waits for its loading view to go, then reads the rows, taps a check box and pay, and
 * inspects what the server recorded. The item rows fill from the bottom, so three items take rows
 * 1 to 3, two take rows 2 and 3, and one takes row 3 only. Alipay answers unpaid unless
 * alipayPays() is called first, which is how the failure and success paths are chosen.
 */
package cn.cyrenia.vertify.activity.free.dyn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.cyrenia.AppTestBase;
import cn.cyrenia.ckj11017712.R;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class DynPaySourceOrderPayTest extends AppTestBase {

    private DynPaySourceOrderPay open(String sourceId, String type) {
        DynPaySourceOrderPay screen = launch(DynPaySourceOrderPay.class,
                new Intent().putExtra("sourceId", sourceId).putExtra("type", type));
        // The loading view turning GONE marks that the source's items have arrived; reading the
        // rows earlier would find them empty.
        waitFor(() -> screen.findViewById(R.id.wid_loaddata).getVisibility() == View.GONE);
        return screen;
    }

    private static String text(DynPaySourceOrderPay screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int shown(DynPaySourceOrderPay screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    /** The one pay-to-read order made (the seed holds takeaway orders beside it). */
    private JsonObject onlyOrder() {
        // A second pay-to-read order fails assertEquals(null, found), so a test using this also
        // proves only one order was made; the result is null when none was.
        JsonObject found = null;
        for (Map.Entry<String, JsonElement> order : server.data.getAsJsonObject("orders").entrySet()) {
            if (order.getValue().getAsJsonObject().get("kind").getAsString().startsWith("付费阅读")) {
                assertEquals(null, found);
                found = order.getValue().getAsJsonObject();
            }
        }
        return found;
    }

    @Test
    public void threeItemsFillTheRowsInOrderAndTheNoticeShowsThePayTip() {
        DynPaySourceOrderPay screen = open("31", "1");   // member 1 has the plus card
        assertEquals("单篇阅读", text(screen, R.id.pay_source_orderpay_item_tv_name1));
        assertEquals("¥0.80", text(screen, R.id.pay_source_orderpay_item_tv_price1));
        assertEquals(View.VISIBLE, shown(screen, R.id.plus_img_1));
        assertEquals("月度阅读", text(screen, R.id.pay_source_orderpay_item_tv_name2));
        assertEquals("30天内全部文章", text(screen, R.id.pay_source_orderpay_item_tv_subtitle2));
        assertEquals("年度阅读", text(screen, R.id.pay_source_orderpay_item_tv_name3));
        assertEquals("¥98.00", text(screen, R.id.pay_source_orderpay_item_tv_price3));
        assertEquals(View.GONE, shown(screen, R.id.plus_img_3));

        // Pay with nothing checked only toasts; the settle() and the empty payReadCommitOrder
        // check below prove no order was sent.
        screen.findViewById(R.id.dyn_paysource_btn_pay).performClick();
        assertEquals("请选择购买项目", toast());

        screen.findViewById(R.id.dyn_paysource_orderpay_description).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("购买后可反复阅读，虚拟内容一经购买不予退款。",
                ((TextView) notice.findViewById(R.id.dialog_show_txt_message)).getText().toString());
        notice.findViewById(R.id.dialog_show_txt_btn).performClick();
        assertFalse(notice.isShowing());
        // settle() lets any request already under way reach the server before asserting that none
        // was made.
        settle();
        assertTrue(server.calls("payReadCommitOrder").isEmpty());
    }

    @Test
    public void oneItemTakesTheLastRowOnly() {
        // Type "2" with a single item: rows 1 and 2 hide, and neither the notice link nor the
        // WeChat pay row is offered.
        DynPaySourceOrderPay screen = open("32", "2");
        assertEquals(View.GONE, shown(screen, R.id.pay_source_orderpay_item_ll_1));
        assertEquals(View.GONE, shown(screen, R.id.pay_source_orderpay_item_ll_2));
        assertEquals("查看联系方式", text(screen, R.id.pay_source_orderpay_item_tv_name3));
        assertEquals("¥2.00", text(screen, R.id.pay_source_orderpay_item_tv_price3));
        assertEquals(View.GONE, shown(screen, R.id.dyn_paysource_orderpay_description));
        assertEquals(View.GONE, shown(screen, R.id.dyn_paysource_payweixin));
    }

    @Test
    public void secondOfTwoItemsIsOrderedAndAlipaysUnpaidAnswerFails() {
        // Dropping the first of source 31's three seeded items before opening leaves two, which
        // move to rows 2 and 3; row 3 then holds the annual item, itemId 313 at 98.00.
        server.data.getAsJsonObject("payReadSources").getAsJsonObject("31").getAsJsonArray("items").remove(0);
        DynPaySourceOrderPay screen = open("31", "1");
        assertEquals(View.GONE, shown(screen, R.id.pay_source_orderpay_item_ll_1));
        screen.findViewById(R.id.pay_source_orderpay_item_iv_check3).performClick();
        screen.findViewById(R.id.dyn_paysource_cb_zhifubao).performClick();
        screen.findViewById(R.id.dyn_paysource_btn_pay).performClick();
        // Without alipayPays(), PayTask answers unpaid, so the screen toasts 支付失败, leaves the
        // order at paid "0", never asks for the order state and stays open.
        waitFor(() -> "支付失败".equals(toast()));

        JsonObject order = onlyOrder();
        assertEquals("313", order.get("itemId").getAsString());
        assertEquals("98.00", order.get("amount").getAsString());
        assertEquals("0", order.get("paid").getAsString());
        assertTrue(server.calls("/pay/payRead/orderState").isEmpty());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void paidOrderFinishesWithResultOne() {
        // Must come before the tap on pay: Alipay then answers paid, and the order is marked paid
        // on the server before the screen hears back.
        alipayPays();
        DynPaySourceOrderPay screen = open("32", "2");
        screen.findViewById(R.id.pay_source_orderpay_item_iv_check3).performClick();
        screen.findViewById(R.id.dyn_paysource_cb_zhifubao).performClick();
        screen.findViewById(R.id.dyn_paysource_btn_pay).performClick();
        waitFor(screen::isFinishing);
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals("支付成功", toast());
    }
}
