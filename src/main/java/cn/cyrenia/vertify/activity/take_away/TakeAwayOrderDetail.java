/*
 * Shows the details of one takeaway order, identified by the "orderId" extra. onCreate wires the
 * views, shows the loading widget and sends the detail request with request code 1. The response
 * reaches DetailHandler on the UI thread. On success it calls bindDetail, which reads fields by
 * node name and turns numeric codes into text through the lookup arrays and text(). On failure it
 * shows an error state whose reload callback repeats the same request, so the screen can retry
 * without limit.
 */
package cn.cyrenia.vertify.activity.take_away;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyrenia.ckj11017712.HQCHApplication;
import cn.cyrenia.ckj11017712.R;
import cn.cyrenia.ckj11017712.YYGYContants;
import cn.cyrenia.mcd.util.FunctionPublic;
import cn.cyrenia.mcd.util.jsonparse.JsonParserDyn;
import cn.cyrenia.mcd.vo.buy.JsonParserBuy;
import cn.cyrenia.mcd.vo.takeaway.TakeawayProductVo;
import cn.cyrenia.mcd.widget.IReloadDataProgress;
import cn.cyrenia.mcd.widget.LoadDataProgress;
import cn.cyrenia.vertify.activity.AppBaseAct;
import cn.cyrenia.vertify.network.request.WebServicePool;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 外卖订单详情：商家、商品、合计、支付方式与订单状态
 */
public class TakeAwayOrderDetail extends AppBaseAct implements View.OnClickListener {

    /**
     * Operation name passed as the last WebServicePool argument; the result comes back to
     * DetailHandler tagged with the request code given to requestDetail.
     */
    public static final String ORDERDETAIL = "getTakeawayOrderDetail";
    /**
     * Indexed by the numeric orderStatus string through text(): for example "3" gives 配送中, and a
     * code outside 0..7 gives an empty status.
     */
    private static final String[] STATUS = {"待接单", "待备货", "备货中", "配送中", "骑手赶往商家", "已完成", "已取消", "骑手店内取货"};
    /**
     * Index 0 is empty, so refundStatus "0" adds no bracketed note in bindDetail; for example "2"
     * gives 已退单.
     */
    private static final String[] REFUND = {"", "退单中", "已退单", "已驳回", "商家已同意退款", "已关单"};
    /**
     * Indexed by payType; bindDetail treats "1" and "2" as online payment when deciding whether
     * the order is still unpaid.
     */
    private static final String[] PAY_TYPE = {"货到付款", "支付宝", "微信支付"};

    private RelativeLayout topMenuBg;
    private Button btnBack;
    private LoadDataProgress loadProgress;
    private TextView tvStatus, tvShopName, tvTotalPrice, tvPayType;
    private LinearLayout llProducts;
    private String orderId;
    /**
     * Created in onCreate on the main thread, so its messages are handled on the UI thread, where
     * views may be touched.
     */
    private DetailHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.takeaway_orderdetail_layout);
        // Sent unchanged as the orderId request parameter; nothing here checks that it is present.
        orderId = getIntent().getStringExtra("orderId");
        handler = new DetailHandler();
        topMenuBg = (RelativeLayout) findViewById(R.id.takeaway_orderdetail_topmenubg);
        btnBack = (Button) findViewById(R.id.takeaway_orderdetail_btn_back);
        loadProgress = (LoadDataProgress) findViewById(R.id.wid_loaddata);
        tvStatus = (TextView) findViewById(R.id.takeaway_orderdetail_tv_status);
        tvShopName = (TextView) findViewById(R.id.takeaway_orderdetail_tv_shopname);
        llProducts = (LinearLayout) findViewById(R.id.takeaway_orderdetail_ll_products);
        tvTotalPrice = (TextView) findViewById(R.id.takeaway_orderdetail_tv_totalprice);
        tvPayType = (TextView) findViewById(R.id.takeaway_orderdetail_tv_paytype);
        FunctionPublic.setBackgroundColor(HQCHApplication.PERSIONCENTER_TOP_COLOR, topMenuBg);
        btnBack.setOnClickListener(this);
        setTopMenuViewColor();
        // The spinner stays up until DetailHandler hides it or replaces it with the error state.
        loadProgress.show(R.string.loaddata, true, true, "255");
        // Code 1 is the only message code DetailHandler accepts; any other code is dropped.
        requestDetail(1);
    }

    @Override
    public void setTopMenuViewColor() {
        FunctionPublic.setTextColorFromRootView(topMenuBg);
        FunctionPublic.setButtonBg(mContext, btnBack, R.drawable.t_back_new, R.drawable.black_back);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.takeaway_orderdetail_btn_back) {
            finish();
        }
    }

    private void requestDetail(int requestCode) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("appId", HQCHApplication.CLIENT_FLAG);
        map.put("memberId", getInfo().getUserId());
        map.put("orderId", orderId);
        // map2Json serialises appId, memberId and orderId into the JSON body; the reply is
        // delivered to handler with msg.what equal to requestCode.
        WebServicePool wsPool = new WebServicePool(requestCode, handler, "json", map2Json(map),
                "http://ws.service.example", YYGYContants.TAKE_AWAY, ORDERDETAIL);
        wsPool.doRequest(wsPool);
    }

    /**
     * 显示订单：未支付的在线支付订单为待支付，其余按 orderStatus，有退单时在后面注明退单状态
     */
    private void bindDetail(String str) {
        // Every field is pulled from the raw response string by node name, so a missing node only
        // blanks its own view.
        String status = JsonParserBuy.parseNodeResult(str, "orderStatus");
        String payType = JsonParserBuy.parseNodeResult(str, "payType");
        // An online order (payType 1 or 2) with paid "0" shows 待支付 whatever orderStatus says, e.g.
        // payType "2", paid "0", orderStatus "3" shows 待支付 rather than 配送中.
        boolean unpaid = ("1".equals(payType) || "2".equals(payType)) && "0".equals(JsonParserBuy.parseNodeResult(str, "paid"));
        // The partial-refund case takes precedence over the REFUND table: refundType "1" with
        // refundStatus "2" shows 已部分退单 instead of 已退单.
        String refund = "1".equals(JsonParserBuy.parseNodeResult(str, "refundType"))
                && "2".equals(JsonParserBuy.parseNodeResult(str, "refundStatus"))
                ? "已部分退单" : text(REFUND, JsonParserBuy.parseNodeResult(str, "refundStatus"));
        // Example: orderStatus "5" with refundStatus "0" gives "已完成" with no brackets, because
        // REFUND[0] is empty; refundStatus "1" gives "已完成（退单中）".
        tvStatus.setText((unpaid ? "待支付" : text(STATUS, status)) + (refund.isEmpty() ? "" : "（" + refund + "）"));
        tvShopName.setText(JsonParserBuy.parseNodeResult(str, "shopName"));
        tvTotalPrice.setText("合计" + YYGYContants.moneyFlag + JsonParserBuy.parseNodeResult(str, "orderPrice"));
        tvPayType.setText(text(PAY_TYPE, payType));
        // The products come from the "productList" array, deserialised with a Gson TypeToken into
        // TakeawayProductVo objects.
        List<TakeawayProductVo> products = (ArrayList<TakeawayProductVo>) JsonParserDyn.parseItem2Vo(str,
                new TypeToken<ArrayList<TakeawayProductVo>>() {
                }.getType(), "productList");
        // Cleared first so that binding again, for example after a reload, does not duplicate
        // product rows.
        llProducts.removeAllViews();
        for (TakeawayProductVo product : products) {
            TextView tv = new TextView(this);
            tv.setText(product.getProductName() + "  x" + product.getProductNumber());
            tv.setTextColor(0xff333333);
            // View padding is in pixels, so the row spacing does not scale with screen density.
            tv.setPadding(0, 8, 0, 8);
            llProducts.addView(tv);
        }
    }

    /**
     * Returns "" for a null, non-numeric, negative or too-large index because both the parse error
     * and the array bounds error are caught; e.g. text(STATUS, "9") returns "".
     */
    private static String text(String[] texts, String index) {
        try {
            return texts[Integer.parseInt(index)];
        } catch (Exception e) {
            return "";
        }
    }

    class DetailHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The result string is read before the code check, but it is only used when msg.what
            // is 1.
            String str = msg.getData().getString("soresult");
            if (msg.what != 1) {
                return;
            }
            // YYGYContants.checkResult decides success; only then is the loader hidden and the
            // order drawn.
            if (YYGYContants.checkResult(str)) {
                loadProgress.hidden();
                bindDetail(str);
            } else {
                // A server message, when present, is shown as a toast on top of the generic
                // load-failure state.
                String retMsg = JsonParserBuy.parseNodeResult(str, "retMsg");
                loadProgress.showError(R.string.loadfail, true, false, "255");
                if (retMsg != null) {
                    initToast(retMsg);
                }
                // The reload callback restores the spinner and sends the request again with the
                // same code 1, so it passes the msg.what check.
                loadProgress.setInterfaceRef(new IReloadDataProgress() {
                    @Override
                    public void reloadData() {
                        loadProgress.show(R.string.loaddata, true, true, "255");
                        requestDetail(1);
                    }
                });
            }
        }
    }
}
