/*
 * Tests the takeaway shop screen, opened for a shop id passed as the "shopId" extra. Each test
 * waits until the product list's adapter holds the expected row count, then builds rows with
 * getView and reads their views. A row pairs two products of one category side by side (the item1
 * and item2 cells), and only a category's first row shows its header. The tests cover each product
 * state the row can show, the pinned header as the list scrolls, add and reduce changing the cart
 * kept in server.data, and a failed load retried by a tap.
 */
package cn.cyrenia.vertify.activity.take_away;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.cyrenia.AppTestBase;
import cn.cyrenia.ckj11017712.R;
import cn.cyrenia.mcd.widget.LoadDataProgress;
import cn.cyrenia.mcd.widget.PinnedHeaderListView;
import cn.cyrenia.vertify.activity.take_away.adapter.ShopProductFragmentRightNineAdapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.lang.reflect.Field;
import java.time.LocalTime;

public class TakeawayShopProductTest extends AppTestBase {

    /**
     * Set by each test once its screen is open; the waitFor lambdas read it as a field.
     */
    private PinnedHeaderListView list;

    /**
     * "1" is a shop the test data holds; "9" is one it does not, which the last test uses to make
     * the load fail.
     */
    private TakeawayShopProduct open(String shopId) {
        return launch(TakeawayShopProduct.class, new Intent().putExtra("shopId", shopId));
    }

    /**
     * The id must name a TextView inside row, or the cast or getText throws.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Gives the View.VISIBLE, INVISIBLE or GONE constant so it can be compared with assertEquals.
     */
    private static int shown(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    @Test
    public void rowsPairProductsByCategoryWithTheirStates() {
        for (JsonElement product : server.data.getAsJsonArray("takeawayProducts")) {
            // The sale hours are rewritten before the screen opens, so the state is fixed whatever
            // the clock says: at 09:00 the hour is below 12 and 13:00-23:00 leaves it out; at
            // 12:00 or 23:00 the range 01:00-11:00 does.
            if ("105".equals(product.getAsJsonObject().get("productId").getAsString())) {
                // 冰豆浆: sale hours that leave out the present hour
                product.getAsJsonObject().addProperty("saleTime", LocalTime.now().getHour() < 12 ? "13:00-23:00" : "01:00-11:00");
            }
        }
        TakeawayShopProduct screen = open("1");
        list = screen.findViewById(R.id.takeaway_shop_lv_product);
        // Three rows: 热销 has three products, giving one full row and one row with a padding cell,
        // and 饮品 has two, which fill one row.
        waitFor(() -> list.getAdapter().getCount() == 3);
        // The title is outside the list, so it is looked up from the window's root view.
        assertEquals("好味快餐", text(screen.getWindow().getDecorView(), R.id.takeaway_shop_tv_title));

        // 热销: 黄焖鸡米饭 (2 in the cart) | 红烧牛肉面 (specs)
        View row = list.getAdapter().getView(0, null, list);
        // The header shows only on the first row of a category; the next row hides it with GONE.
        assertEquals(View.VISIBLE, shown(row, R.id.takeaway_shop_fragment_rightlist_item_tv_head));
        assertEquals("热销", text(row, R.id.takeaway_shop_fragment_rightlist_item_tv_head));
        assertEquals("黄焖鸡米饭", text(row, R.id.takeaway_shop_fragment_ninelist_item1_tv_title));
        assertEquals("¥18.00", text(row, R.id.takeaway_product_item1_tv_price));
        assertEquals("¥20.00", text(row, R.id.takeaway_product_item1_tv_originalprice));
        assertEquals(View.VISIBLE, shown(row, R.id.takeaway_shop_fragment_ninelist_item1_ll_add));
        assertEquals(View.GONE, shown(row, R.id.takeaway_shop_fragment_ninelist_item1_fl_choseregular));
        assertEquals("2", text(row, R.id.takeaway_shop_fragment_ninelist_item1_tv_count));
        assertEquals(View.GONE, shown(row, R.id.takeaway_product_item2_tv_originalprice));
        assertEquals("红烧牛肉面", text(row, R.id.takeaway_shop_fragment_ninelist_item2_tv_title));
        // A product with specs shows its price with 起 and a spec chooser in place of the add and
        // reduce controls.
        assertEquals("¥22.00起", text(row, R.id.takeaway_product_item2_tv_price));
        assertEquals(View.VISIBLE, shown(row, R.id.takeaway_shop_fragment_ninelist_item2_fl_choseregular));
        assertEquals(View.GONE, shown(row, R.id.takeaway_shop_fragment_ninelist_item2_ll_add));
        // Below its stock the add button is not white; with 卤蛋 at its stock the same button is
        // white.
        assertTrue(((ColorDrawable) row.findViewById(R.id.takeaway_shop_fragment_ninelist_item1_iv_add)
                .getBackground()).getColor() != Color.WHITE);

        // 卤蛋 at its stock (3 in the cart) | the padding cell
        row = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, shown(row, R.id.takeaway_shop_fragment_rightlist_item_tv_head));
        assertEquals("卤蛋", text(row, R.id.takeaway_shop_fragment_ninelist_item1_tv_title));
        assertEquals("3", text(row, R.id.takeaway_shop_fragment_ninelist_item1_tv_count));
        assertEquals(Color.WHITE, ((ColorDrawable) row.findViewById(R.id.takeaway_shop_fragment_ninelist_item1_iv_add)
                .getBackground()).getColor());
        // The padding cell is INVISIBLE, not GONE, so it still takes its share of the row's width.
        assertEquals(View.INVISIBLE, shown(row, R.id.takeaway_shop_fragment_ninelist_item2));

        // 饮品: 柠檬茶 sold out | 冰豆浆 outside its sale hours
        row = list.getAdapter().getView(2, null, list);
        assertEquals("饮品", text(row, R.id.takeaway_shop_fragment_rightlist_item_tv_head));
        assertEquals("柠檬茶", text(row, R.id.takeaway_shop_fragment_ninelist_item1_tv_title));
        // Sold out and outside sale hours each show a message and hide the add controls.
        assertEquals("售罄", text(row, R.id.takeaway_shop_fragment_rightlist_item1_tv_msg));
        assertEquals(View.GONE, shown(row, R.id.takeaway_shop_fragment_ninelist_item1_ll_add));
        assertEquals("冰豆浆", text(row, R.id.takeaway_shop_fragment_ninelist_item2_tv_title));
        assertEquals("非可售时间", text(row, R.id.takeaway_shop_fragment_rightlist_item2_tv_msg));
        assertEquals(View.GONE, shown(row, R.id.takeaway_shop_fragment_ninelist_item2_ll_add));
        // Unlike the padding cell of row 1, this second cell holds a product and stays visible.
        assertEquals(View.VISIBLE, shown(row, R.id.takeaway_shop_fragment_ninelist_item2));
    }

    @Test
    public void pinnedHeaderFollowsTopRowAndIsPushedUp() throws Exception {
        JsonObject extra = new JsonObject(); // a third 饮品 row so the list can scroll far enough
        // No specs, and a price equal to the original price, so it is a plain product.
        extra.addProperty("productId", "106");
        extra.addProperty("shopId", "1");
        extra.addProperty("categoryName", "饮品");
        extra.addProperty("productName", "绿豆汤");
        extra.addProperty("price", "5.00");
        extra.addProperty("originalPrice", "5.00");
        extra.addProperty("stock", "20");
        extra.add("standardList", new JsonArray());
        server.data.getAsJsonArray("takeawayProducts").add(extra);
        list = open("1").findViewById(R.id.takeaway_shop_lv_product);
        // Four rows now: two for 热销 and two for 饮品's three products.
        waitFor(() -> list.getAdapter().getCount() == 4);
        // Runs what is queued on the main looper so the list is laid out before the header is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The header is a private field read by reflection; renaming it in PinnedHeaderListView
        // breaks this test.
        Field field = PinnedHeaderListView.class.getDeclaredField("headerView");
        field.setAccessible(true);
        TextView header = (TextView) field.get(list);
        assertEquals("热销", header.getText().toString());
        assertEquals(0, header.getTop());

        int h = header.getHeight();
        int row1 = list.getChildAt(1).getHeight();
        list.scrollListBy(list.getChildAt(0).getHeight()); // a scroll moves less than the list's height
        list.scrollListBy(row1 - h / 2); // row 1 (热销) ends h/2 below the top
        assertEquals(1, list.getFirstVisiblePosition());
        assertEquals("热销", header.getText().toString());
        // Row 2 starts a new category h/2 below the top and pushes the header up by the overlap:
        // with h = 40, row 1 ends at 20, so the header's top is at -20.
        assertEquals(-h / 2, header.getTop());

        // Scrolling h more takes row 1's bottom from h/2 to -h/2, so row 2 is at the top, its
        // category is shown, and nothing pushes the header.
        list.scrollListBy(h);
        assertEquals(2, list.getFirstVisiblePosition());
        assertEquals("饮品", header.getText().toString());
        assertEquals(0, header.getTop());
        // the last row has no next row to push the header up
        assertEquals(ShopProductFragmentRightNineAdapter.PINNED_HEADER_VISIBLE,
                ((ShopProductFragmentRightNineAdapter) list.getAdapter()).getPinnedHeaderState(3));
    }

    @Test
    public void addAndReduceChangeTheCartUpToTheStock() {
        TakeawayShopProduct screen = open("1");
        list = screen.findViewById(R.id.takeaway_shop_lv_product);
        waitFor(() -> list.getAdapter().getCount() == 3);
        // The cart the server keeps for c1: item 0 is product 101 and item 1 is product 103.
        JsonArray cart = server.data.getAsJsonObject("takeawayCarts").getAsJsonObject("c1").getAsJsonArray("items");

        // 黄焖鸡米饭: 2 in the cart, one more
        list.getAdapter().getView(0, null, list).findViewById(R.id.takeaway_shop_fragment_ninelist_item1_iv_add).performClick();
        // The new count is polled because it is not checked right after the click.
        waitFor(() -> "3".equals(text(list.getAdapter().getView(0, null, list), R.id.takeaway_shop_fragment_ninelist_item1_tv_count)));
        // Compares the stored JSON as text, so the order of its fields matters.
        assertEquals("{\"productId\":\"101\",\"count\":3}", cart.get(0).toString());

        // 卤蛋: at its stock of 3, so adding is refused; reducing leaves 2
        list.getAdapter().getView(1, null, list).findViewById(R.id.takeaway_shop_fragment_ninelist_item1_iv_add).performClick();
        // 卤蛋 is already at its stock of 3, so the click gives the 库存不足 toast and the count stays
        // 3.
        waitFor(() -> "库存不足".equals(toast()));
        list.getAdapter().getView(1, null, list).findViewById(R.id.takeaway_shop_fragment_ninelist_item1_iv_reduce).performClick();
        waitFor(() -> "2".equals(text(list.getAdapter().getView(1, null, list), R.id.takeaway_shop_fragment_ninelist_item1_tv_count)));
        assertEquals("{\"productId\":\"103\",\"count\":2}", cart.get(1).toString());
    }

    @Test
    public void unknownShopShowsLoadFailureAndRetriesOnTap() {
        TakeawayShopProduct screen = open("9");
        LoadDataProgress progress = screen.findViewById(R.id.wid_loaddata);
        // The message is read as the progress view's second child, so a change to that view's
        // child order breaks this lookup.
        TextView msg = (TextView) progress.getChildAt(1);
        waitFor(() -> screen.getString(R.string.loadfail).equals(msg.getText().toString()));
        assertEquals(View.VISIBLE, progress.getVisibility());

        progress.performClick();
        // Two calls: the first load, then the retry started by the tap.
        waitFor(() -> server.calls("getTakeawayShopProduct").size() == 2);
    }
}
