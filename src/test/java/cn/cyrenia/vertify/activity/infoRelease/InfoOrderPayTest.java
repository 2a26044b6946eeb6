/*
 * Exercises the screen that charges for publishing or refreshing an info release: each test opens
 * it for a release and type, waits out the loading view, picks a pay method and taps 支付, then
 * checks the toasts, the result code, and the orders and calls the stub server recorded. Type "1"
 * is used with release 11 and type "2", a refresh, with release 12. Alipay answers unpaid unless
 * alipayPays() ran first; WeChat's answer is played back by starting WXPayEntryActivity with the
 * intent the screen launched.
 */
package cn.cyrenia.vertify.activity.infoRelease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.cyrenia.AppTestBase;
import cn.cyrenia.ckj11017712.R;
import cn.cyrenia.ckj11017712.wxapi.WXPayEntryActivity;
import cn.cyrenia.vertify.base.ClientPersionInfo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

public class InfoOrderPayTest extends AppTestBase {

    private InfoOrderPay open(String infoReleaseId, String type) {
        InfoOrderPay screen = launch(InfoOrderPay.class,
                new Intent().putExtra("infoReleaseId", infoReleaseId).putExtra("type", type));
        waitFor(() -> screen.findViewById(R.id.wid_loaddata).getVisibility() == View.GONE);
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    /** The info release order the last tap on 支付 made (orders are numbered upwards). */
    private JsonObject lastOrder() {
        // Gson's JsonObject keeps insertion order, so the last matching entry is the newest order;
        // the result is null if no info order exists.
        JsonObject last = null;
        for (Map.Entry<String, JsonElement> order : server.data.getAsJsonObject("orders").entrySet()) {
            if (order.getValue().getAsJsonObject().get("kind").getAsString().startsWith("信息")) {
                last = order.getValue().getAsJsonObject();
            }
        }
        return last;
    }

    @Test
    public void showsTheCategoryPriceOfTheTypeAndOnlyOfferedPayMethods() {
        InfoOrderPay release = open("11", "1");          // member 1 has the plus card
        assertEquals("二手转让：二手自行车转让", text(release, R.id.info_orderpay_item_tv_name));
        assertEquals("¥4.00", text(release, R.id.plus_price));
        assertEquals(View.VISIBLE, shown(release, R.id.plus_ll));
        assertEquals(View.GONE, shown(release, R.id.info_orderpay_item_tv_price));
        assertEquals(View.VISIBLE, shown(release, R.id.info_paysource_ll_payweixin));

        // Switches the signed-in member before opening the second screen, so the refresh is priced
        // for member 2, who sees the plain price and no plus row.
        new ClientPersionInfo(app).updateUserId("2");
        InfoOrderPay refresh = open("12", "2");
        assertEquals("¥2.00", text(refresh, R.id.info_orderpay_item_tv_price));
        assertEquals(View.GONE, shown(refresh, R.id.plus_ll));
        // The refresh screen offers Alipay but hides the WeChat row.
        assertEquals(View.VISIBLE, shown(refresh, R.id.info_paysource_ll_payzhifubao));
        assertEquals(View.GONE, shown(refresh, R.id.info_paysource_ll_payweixin));
    }

    @Test
    public void unpaidAnswersEndInFailure() {
        InfoOrderPay screen = open("11", "1");
        screen.findViewById(R.id.info_paysource_btn_pay).performClick();
        waitFor(() -> "请选择支付方式".equals(toast()));

        screen.findViewById(R.id.info_paysource_cb_zhifubao).performClick();
        screen.findViewById(R.id.info_paysource_btn_pay).performClick();
        // The unpaid Alipay answer still leaves an order of 4.00 with paid "0" after exactly one
        // alipaySign call, and no orderState query follows.
        waitFor(() -> "支付失败".equals(toast()));
        assertEquals("4.00", lastOrder().get("amount").getAsString());
        assertEquals("0", lastOrder().get("paid").getAsString());
        assertEquals(1, server.calls("/pay/infoRelease/alipaySign").size());
        assertTrue(server.calls("/pay/infoRelease/orderState").isEmpty());

        screen.findViewById(R.id.info_paysource_cb_weixin).performClick();
        screen.findViewById(R.id.info_paysource_btn_pay).performClick();
        // Choosing WeChat ends with the screen starting an activity; its intent is handed to
        // WXPayEntryActivity to play back WeChat's answer, which here is a failure.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        waitFor(() -> "支付失败,请重试".equals(toast()));
        // The order sent to weixinSign is the one just created: the last info order's orderId,
        // compared as JSON elements.
        assertEquals(lastOrder().get("orderId"), server.calls("/pay/infoRelease/weixinSign").get(0).request.get("orderId"));
        assertTrue(server.calls("/pay/infoRelease/orderState").isEmpty());
    }

    @Test
    public void paidReleaseShowsSuccessThenTheReleaseAndTheCategories() {
        alipayPays();
        InfoOrderPay screen = open("11", "1");
        screen.findViewById(R.id.info_paysource_cb_zhifubao).performClick();
        screen.findViewById(R.id.info_paysource_btn_pay).performClick();
        // On a paid release the screen stays open, swaps the amount panel for the success panel
        // and has already set result 1.
        waitFor(() -> shown(screen, R.id.info_paysource_paySuccess) == View.VISIBLE);
        assertEquals(View.GONE, shown(screen, R.id.info_paysource_paymoney));
        assertEquals(1, shadowOf(screen).getResultCode());

        // The success panel's check button starts the detail for release 11; launching it from
        // that intent proves its title and content load.
        screen.findViewById(R.id.info_release_pay_check).performClick();
        Intent check = shadowOf(screen).getNextStartedActivity();
        assertEquals("11", check.getStringExtra("infoReleaseId"));
        InfoReleaseDetail detail = launch(InfoReleaseDetail.class, check);
        waitFor(() -> "二手自行车转让".equals(text(detail, R.id.info_release_detail_title)));
        assertEquals("九成新山地车，自提。", text(detail, R.id.info_release_detail_content));

        // The release-again button opens the category grid, which fills with the server's three
        // categories in order.
        screen.findViewById(R.id.info_release_pay_release_one).performClick();
        GridView grid = launch(InfoCategoryNine.class, shadowOf(screen).getNextStartedActivity())
                .findViewById(R.id.info_category_grid);
        waitFor(() -> grid.getChildCount() == 3);
        assertEquals("二手转让", ((TextView) grid.getChildAt(0)).getText().toString());
        assertEquals("招聘求职", ((TextView) grid.getChildAt(2)).getText().toString());
    }

    @Test
    public void paidRefreshClosesWithResult() {
        alipayPays();
        InfoOrderPay screen = open("12", "2");
        screen.findViewById(R.id.info_paysource_cb_zhifubao).performClick();
        screen.findViewById(R.id.info_paysource_btn_pay).performClick();
        waitFor(screen::isFinishing);
        // Member 1 pays 1.60 for the refresh that member 2 was shown at 2.00; unlike a release, a
        // paid refresh closes the screen with result 1 and toasts 刷新成功！.
        assertEquals("1.60", lastOrder().get("amount").getAsString());
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals("刷新成功！", toast());
    }
}
