/*
 * Tests the sub-screens of the takeaway order screen, which is opened before each test for shop 1
 * with products 101 and 103 from cart c1. A test taps a row of the order screen, takes the intent
 * it started for a result, and builds that sub-screen from the intent with Robolectric. After
 * acting in the sub-screen it hands the sub-screen's result code and intent back to the order
 * screen, then checks the order screen's rows. The order and started fields carry this state
 * between the helpers, so answer must follow the tap that started the sub-screen.
 */
package cn.cyrenia.vertify.activity.take_away;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.cyrenia.AppTestBase;
import cn.cyrenia.ckj11017712.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.nio.charset.StandardCharsets;

/**
 * The order screen's sub-screens, each opened from its row as a user taps it, answered as a user
 * picks, and the answer handed back to the order screen.
 */
public class TakeawaySubScreensTest extends AppTestBase {

    private TakeAwayCommitOrder order;
    /**
     * The last request started for a result; answer replies to it.
     */
    private IntentForResult started;

    @Before
    public void openOrder() {
        order = launch(TakeAwayCommitOrder.class, new Intent().putExtra("shopId", "1")
                .putExtra("productIds", "101,103").putExtra("shopCartId", "c1"));
        // A non-empty total price shows the order screen has loaded its order.
        waitFor(() -> text(order, R.id.takeaway_commitorder_tv_totalprice).length() > 0);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both give false.
     */
    private boolean shown(int id) {
        return order.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps the order screen's row and runs the screen it starts for a result. */
    private <T extends Activity> T tap(int rowId, Class<T> screen) {
        order.findViewById(rowId).performClick();
        // Takes the next request the order screen started for a result; the assertion then checks
        // that it was meant for the expected sub-screen.
        started = shadowOf(order).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        // setup() creates, starts and resumes the sub-screen; it is not linked to the order
        // screen, so its result reaches the order screen only through answer.
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    /** The sub-screen has closed: its result goes back to the order screen. */
    private void answer(Activity sub) {
        // The sub-screen must have finished itself; one that refuses a pick and stays open fails
        // this check.
        assertTrue(sub.isFinishing());
        // Replies with the original request's intent so the order screen gets the result for its
        // own request.
        shadowOf(order).receiveResult(started.intent, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
    }

    private ListView loaded(Activity sub, int listId) {
        ListView list = (ListView) sub.findViewById(listId);
        // The list fills only after the sub-screen loads, so this waits for at least one row.
        waitFor(() -> list.getCount() > 0);
        return list;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row from the adapter instead of reading the list's own children.
        return list.getAdapter().getView(position, null, list);
    }

    private static void pick(ListView list, int position) {
        // The position is passed as the item's id as well.
        list.performItemClick(row(list, position), position, position);
    }

    @Test
    public void invoiceTitlesPickedAndDropped() {
        // Turning invoicing on shows the row that opens the title list.
        order.findViewById(R.id.takeaway_commitorder_iv_opendrawing).performClick();
        TakeAwayBillList bills = tap(R.id.takeaway_commitorder_ll_selectdrawing, TakeAwayBillList.class);
        pick(loaded(bills, R.id.takeaway_bill_lv), 0);
        answer(bills);
        assertTrue(shown(R.id.takeaway_commitorder_ll_selectcompany));
        assertEquals("杭州好味科技有限公司", text(order, R.id.takeaway_commitorder_tv_companyname));
        assertEquals("91330106MA27XK1234", text(order, R.id.takeaway_commitorder_tv_companynumber));

        // 再次打开：当前抬头有标记，改选个人抬头
        bills = tap(R.id.takeaway_commitorder_ll_selectcompany, TakeAwayBillList.class);
        ListView list = loaded(bills, R.id.takeaway_bill_lv);
        // Only the current title carries the check mark; the others keep it INVISIBLE.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.takeaway_bill_item_iv_check).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.takeaway_bill_item_iv_check).getVisibility());
        pick(list, 1);
        answer(bills);
        // Choosing a person's title replaces the company row.
        assertFalse(shown(R.id.takeaway_commitorder_ll_selectcompany));
        assertTrue(shown(R.id.takeaway_commitorder_ll_selectperson));
        assertEquals("张三", text(order, R.id.takeaway_commitorder_tv_selectname));

        bills = tap(R.id.takeaway_commitorder_ll_selectperson, TakeAwayBillList.class);
        bills.findViewById(R.id.takeaway_bill_tv_nobill).performClick();
        answer(bills);
        assertFalse(shown(R.id.takeaway_commitorder_ll_selectperson));
        // Dropping the title also hides the select row, so no invoice is left on the order.
        assertFalse(shown(R.id.takeaway_commitorder_ll_selectdrawing));
    }

    @Test
    public void remarkIsWrittenAndEditedAgain() {
        TakeAwayAddRemark remark = tap(R.id.takeaway_commitorder_ll_remarks, TakeAwayAddRemark.class);
        ((EditText) remark.findViewById(R.id.takeaway_addremark_et)).setText("少放辣");
        remark.findViewById(R.id.takeaway_addremark_tv_finish).performClick();
        answer(remark);
        assertEquals("少放辣", text(order, R.id.takeaway_commitorder_tv_remarks));

        remark = tap(R.id.takeaway_commitorder_ll_remarks, TakeAwayAddRemark.class);
        // Reopened, the remark screen starts with the remark already given.
        assertEquals("少放辣", text(remark, R.id.takeaway_addremark_et));
    }

    @Test
    public void addressInRangeIsPricedAndOutOfRangeRefused() {
        TakeawayAddressList addresses = tap(R.id.takeaway_commitorder_ll_address, TakeawayAddressList.class);
        ListView list = loaded(addresses, R.id.takeaway_address_lv);
        assertEquals(3, list.getCount());
        assertEquals("西溪湿地   游客中心", text(row(list, 2), R.id.takeaway_address_item_tv_address));
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.takeaway_address_item_tv_outrange).getVisibility());
        // Row 2 is marked out of range and row 1 is not.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.takeaway_address_item_tv_outrange).getVisibility());
        pick(list, 2);
        assertEquals("该地址超出商家配送范围", toast());
        // A refused pick leaves the list open, with a toast, and nothing is handed back.
        assertFalse(addresses.isFinishing());

        pick(list, 1);
        answer(addresses);
        assertEquals("科技园   A座8楼", text(order, R.id.takeaway_commitorder_tv_address));
        // The contact's name is shown followed by 先生.
        assertEquals("张三先生", text(order, R.id.takeaway_commitorder_tv_name));
        // 约 4 公里，落在 5 公里一档：配送费 5 元
        waitFor(() -> "¥5.0".equals(text(order, R.id.takeaway_commitorder_tv_deliveryprice)));
    }

    @Test
    public void couponLowersTotalUntilDropped() {
        String total = text(order, R.id.takeaway_commitorder_tv_totalprice);
        // Kept to compare with once the coupon is dropped.
        assertEquals("¥42.00", total);
        TakeawayCouponList coupons = tap(R.id.takeaway_commitorder_ll_coupon, TakeawayCouponList.class);
        ListView list = loaded(coupons, R.id.takeaway_coupon_lv);
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.takeaway_coupon_item_tv_unusable).getVisibility());
        pick(list, 1);
        // The order's ¥42.00 is below the coupon's 100.00 threshold, so it is refused and the list
        // stays open.
        assertEquals("订单金额未满100.00元，不能使用该优惠券", toast());
        assertFalse(coupons.isFinishing());
        pick(list, 0);
        answer(coupons);
        assertEquals("满20减4元", text(order, R.id.takeaway_commitorder_tv_coupon));
        // 满20减4: ¥42.00 reaches 20, so 4 comes off, giving ¥38.00.
        waitFor(() -> "¥38.00".equals(text(order, R.id.takeaway_commitorder_tv_totalprice)));

        coupons = tap(R.id.takeaway_commitorder_ll_coupon, TakeawayCouponList.class);
        list = loaded(coupons, R.id.takeaway_coupon_lv);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.takeaway_coupon_item_iv_check).getVisibility());
        coupons.findViewById(R.id.takeaway_coupon_tv_nouse).performClick();
        answer(coupons);
        assertEquals("不使用优惠券", text(order, R.id.takeaway_commitorder_tv_coupon));
        // Without a coupon the total returns to ¥42.00.
        waitFor(() -> total.equals(text(order, R.id.takeaway_commitorder_tv_totalprice)));
    }

    @Test
    public void agreementRowOpensThePage() {
        order.findViewById(R.id.takeaway_commitorder_tv_toshop).performClick();
        // Choosing pickup at the shop shows the agreement row.
        assertTrue(shown(R.id.takeaway_commitorder_ll_agree));
        order.findViewById(R.id.takeaway_commitorder_tv_agree).performClick();
        // The page is started with a plain start, not for a result.
        Intent intent = shadowOf(order).getNextStartedActivity();
        assertEquals(TakeAwayWebView.class.getName(), intent.getComponent().getClassName());
        String url = intent.getStringExtra("url");
        // The url's last path segment names a file the server holds; its UTF-8 text carries the
        // agreement's title.
        assertTrue(new String(server.file(url.substring(url.lastIndexOf('/') + 1)), StandardCharsets.UTF_8).contains("到店自取协议"));

        TakeAwayWebView page = Robolectric.buildActivity(TakeAwayWebView.class, intent).setup().get();
        // The web view loads the exact url it was given in the intent.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.takeaway_webview_wv)).getLastLoadedUrl());
    }
}
