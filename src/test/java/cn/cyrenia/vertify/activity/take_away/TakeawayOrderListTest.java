/*
 * Checks the takeaway order list as a user reaches it from Main's orders button, over nine seeded
 * orders, and the actions each row offers. openFromMain clicks through Main, launches the started
 * list and keeps its ListView in the list field, which position, row and click all use afterwards.
 * shown flattens a row into "status|buttons|refund label|rider strip", reading hidden views as
 * empty, so a single string comparison covers what each order state brings. click presses a button
 * found by its visible label, and confirm accepts the latest alert dialog.
 */
package cn.cyrenia.vertify.activity.take_away;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.cyrenia.AppTestBase;
import cn.cyrenia.ckj11017712.Main;
import cn.cyrenia.ckj11017712.R;
import cn.cyrenia.mcd.vo.takeaway.TakewayOrderListVo;
import cn.cyrenia.vertify.base.ClientPersionInfo;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class TakeawayOrderListTest extends AppTestBase {

    /**
     * Set by openFromMain; every helper that reads it needs that call first.
     */
    private ListView list;

    /** Opens the list the way a user does, from Main's 我的订单, and waits for the orders. */
    private TakeawayOrderList openFromMain(int rows) {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.main_btn_takeaway_orders).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TakeawayOrderList.class.getName(), intent.getComponent().getClassName());
        TakeawayOrderList screen = launch(TakeawayOrderList.class, intent);
        list = (ListView) screen.findViewById(R.id.takeaway_orderlist_lv);
        // The list is ready when its adapter holds the expected number of rows.
        waitFor(() -> list.getAdapter().getCount() == rows);
        return screen;
    }

    private int position(String orderId) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (orderId.equals(((TakewayOrderListVo) adapter.getItem(i)).getOrderId())) {
                return i;
            }
        }
        return -1;
    }

    private View row(String orderId, View convertView) {
        // Passing a convertView lets a test reuse one row view the way the ListView recycles rows.
        return list.getAdapter().getView(position(orderId), convertView, list);
    }

    private static String text(View row, int id) {
        View v = row.findViewById(id);
        // Hidden views read as "", so shown and click treat them as absent.
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
    }

    /** What a row shows: status | visible buttons | refund label | rider strip. */
    private static String shown(View row) {
        StringBuilder buttons = new StringBuilder();
        for (int id : new int[] {R.id.takeaway_orderlist_item_btn1, R.id.takeaway_orderlist_item_btn2,
                R.id.takeaway_orderlist_item_btn3}) {
            // Only non-empty labels are joined, with commas between them, for example "再来一单,申请退单".
            buttons.append(text(row, id).isEmpty() ? "" : (buttons.length() == 0 ? "" : ",") + text(row, id));
        }
        String rider = row.findViewById(R.id.takeaway_orderlist_item_ll_riderstatus).getVisibility() == View.VISIBLE
                ? text(row, R.id.takeaway_orderlist_item_tv_riderstatus) : "";
        return text(row, R.id.takeaway_orderlist_item_tv_status) + "|" + buttons + "|"
                + text(row, R.id.takeaway_orderlist_item_tv_refund_status) + "|" + rider;
    }

    /** Product rows as "name count;" each. */
    private static String lines(ViewGroup rows, int name, int count) {
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            lines.append(text(rows.getChildAt(i), name)).append(' ').append(text(rows.getChildAt(i), count)).append(';');
        }
        return lines.toString();
    }

    private View click(String orderId, String button) {
        View row = row(orderId, null);
        for (int id : new int[] {R.id.takeaway_orderlist_item_btn1, R.id.takeaway_orderlist_item_btn2,
                R.id.takeaway_orderlist_item_btn3}) {
            if (button.equals(text(row, id))) {
                row.findViewById(id).performClick();
                return row;
            }
        }
        // The failure message includes what the row did show.
        throw new AssertionError(button + " not on order " + orderId + ": " + shown(row));
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listShowsEachOrderWithWhatItsStatesGive() {
        openFromMain(9);
        String[][] expected = {
            {"509", "待接单|再来一单,申请退单||"},
            {"508", "备货中|退单进度,再来一单|退单中|"},
            {"507", "备货中|再来一单||"},
            {"506", "正在配送|再来一单,申请退单||骑手已取货，距离您1.2km"},
            {"505", "骑手正在店内取货|退单详情,再来一单,申请退单|已驳回|骑手已到店，距离您0.8km"},
            {"504", "到店自取|退单详情,再来一单,申请退单|已驳回|"},
            {"503", "已取消|退单详情,删除订单,再来一单|已退单|"},
            {"502", "已完成|退单详情,查看评价,再来一单|已部分退单|"},
            {"501", "待评价|评价,删除订单,再来一单||"},
        };
        View recycled = null;
        for (int i = 0; i < expected.length; i++) {
            // Orders are listed from 509 down to 501, each at position i of this table.
            assertEquals(i, position(expected[i][0]));
            // one row view reused for every order, as the list recycles them
            recycled = row(expected[i][0], recycled);
            // Reusing one view proves that each state resets what the previous one set, for
            // example the rider strip of 505 must not linger on 504.
            assertEquals(expected[i][0], expected[i][1], shown(recycled));
        }
        View row = row("509", null);
        assertEquals("好味快餐", text(row, R.id.takeaway_orderlist_item_tv_shop));
        // 5 items comes from 2 + 3 of the two product lines.
        assertEquals("共5件商品，实付¥46.00", text(row, R.id.takeaway_orderlist_item_tv_priceandcount));
        assertEquals("黄焖鸡米饭 x2;卤蛋 x3;", lines((ViewGroup) row.findViewById(R.id.takeaway_orderlist_item_ll_dynroot),
                R.id.takeaway_orderlist_item_productitem_tv_name, R.id.takeaway_orderlist_item_productitem_tv_number));

        // The shop name opens that shop's product screen with shopId "1".
        row.findViewById(R.id.takeaway_orderlist_item_tv_shop).performClick();
        Intent shop = shadowOf(app).getNextStartedActivity();
        assertEquals(TakeawayShopProduct.class.getName(), shop.getComponent().getClassName());
        assertEquals("1", shop.getStringExtra("shopId"));
    }

    @Test
    public void deleteRemovesTheOrderOnServerAndFromList() {
        openFromMain(9);
        click("501", "删除订单");
        confirm();
        // Deletion is confirmed by the row count dropping from 9 to 8.
        waitFor(() -> list.getAdapter().getCount() == 8);

        assertEquals("删除成功", toast());
        assertNull(server.order("501"));
        assertEquals(-1, position("501"));

        // a finished order with a refund keeps delete behind 更多
        View row = row("502", null);
        View icon = row.findViewById(R.id.takeaway_orderlist_item_iv_delete);
        // The delete icon stays hidden until 更多 is tapped, and the count then drops from 8 to 7.
        assertEquals(View.GONE, icon.getVisibility());
        row.findViewById(R.id.takeaway_orderlist_item_tv_more).performClick();
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        confirm();
        waitFor(() -> list.getAdapter().getCount() == 7);
        assertNull(server.order("502"));
    }

    @Test
    public void applyRefundTurnsTheRowToRefunding() {
        openFromMain(9);
        click("509", "申请退单");
        confirm();
        // The wait ends when the row's item reports refundStatus "1".
        waitFor(() -> "1".equals(((TakewayOrderListVo) list.getAdapter().getItem(position("509"))).getRefundStatus()));

        assertEquals("1", server.order("509").get("refundStatus").getAsString());
        // 申请退单 is replaced by 退单进度, and the refund label now reads 退单中.
        assertEquals("待接单|退单进度,再来一单|退单中|", shown(row("509", null)));

        click("509", "退单进度");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("509", intent.getStringExtra("orderId"));
        TakeAwayOrderDetail detail = launch(TakeAwayOrderDetail.class, intent);
        TextView status = (TextView) detail.findViewById(R.id.takeaway_orderdetail_tv_status);
        // The detail status combines the order state with the refund state.
        waitFor(() -> "待接单（退单中）".equals(status.getText().toString()));
        assertEquals("好味快餐", ((TextView) detail.findViewById(R.id.takeaway_orderdetail_tv_shopname)).getText().toString());
        assertEquals("合计¥46.00", ((TextView) detail.findViewById(R.id.takeaway_orderdetail_tv_totalprice)).getText().toString());
    }

    @Test
    public void oneMoreOpensOrderConfirmationWithANewCart() {
        openFromMain(9);
        click("505", "再来一单");
        // The wait ends once some activity has been started, before the test reads it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();

        assertEquals(TakeAwayCommitOrder.class.getName(), started.getComponent().getClassName());
        assertEquals("1", started.getStringExtra("shopId"));
        // The new cart must belong to member "1".
        JsonObject cart = server.data.getAsJsonObject("takeawayCarts").getAsJsonObject(started.getStringExtra("shopCartId"));
        assertEquals("1", cart.get("memberId").getAsString());
        ViewGroup products = (ViewGroup) launch(TakeAwayCommitOrder.class, started)
                .findViewById(R.id.takeaway_commitorder_ll_addroot);
        // The cart repeats order 505's two products, one of each.
        waitFor(() -> products.getChildCount() == 2);
        assertEquals("红烧牛肉面 x1;卤蛋 x1;", lines(products, R.id.takeaway_shoppingcart_dynitem_tv_name,
                R.id.takeaway_shoppingcart_dynitem_tv_count));
    }

    @Test
    public void refusedRefundShowsWhyAndAMemberWithoutOrdersSeesNone() {
        openFromMain(9);
        // The server record already shows a refund request that the list row does not know about.
        server.order("509").addProperty("refundStatus", "1"); // 已在别处申请
        click("509", "申请退单");
        confirm();
        waitFor(() -> "该订单已申请退单".equals(toast()));
        // Only one list request is recorded, so the refused request did not reload the list.
        assertEquals(1, server.calls("getTakeawayOrderList").size());

        // Member "3" has no orders. The progress view stays visible, and its second child reads
        // 暂无订单.
        new ClientPersionInfo(app).updateUserId("3");
        ViewGroup progress = (ViewGroup) launch(TakeawayOrderList.class, new Intent())
                .findViewById(R.id.takeaway_orderlist_loadprogress);
        waitFor(() -> "暂无订单".equals(((TextView) progress.getChildAt(1)).getText().toString()));
        assertEquals(View.VISIBLE, progress.getVisibility());
    }
}
