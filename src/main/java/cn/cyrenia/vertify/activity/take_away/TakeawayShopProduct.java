/*
 * Loads one shop's products for the member and lets them add or remove single items from that
 * shop's cart. The product load and every cart change are SOAP calls on a background thread. Their
 * replies reach ShopHandler on the main thread, where msg.what tells them apart. The cart buttons
 * never change counts locally: a count on screen changes only when the server's reply names the
 * product and its new count. The products list is shared with the adapter and is refilled in
 * place.
 */
package cn.cyrenia.vertify.activity.take_away;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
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
import cn.cyrenia.mcd.widget.PinnedHeaderListView;
import cn.cyrenia.vertify.activity.AppBaseAct;
import cn.cyrenia.vertify.activity.take_away.adapter.ShopProductFragmentRightNineAdapter;
import cn.cyrenia.vertify.network.request.WebServicePool;
import cn.cyrenia.vertify.network.request.WebServiceRequest;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 店铺商品：按分类两列显示，分类标题固定在列表顶部
 */
public class TakeawayShopProduct extends AppBaseAct implements View.OnClickListener {
    public static final String SHOPPRODUCT = "getTakeawayShopProduct"; // 店铺商品列表
    public static final String SHOPCART = "updateTakeawayShopCart"; // 购物车加减
    /**
     * ShopHandler branches on these reply codes and ignores any other code.
     */
    private static final int loadRequestCode = 1;
    private static final int cartRequestCode = 2;

    private RelativeLayout topMenuLayout;
    private Button backButton;
    private TextView titleText;
    private LoadDataProgress loadProgress;
    private ShopProductFragmentRightNineAdapter adapter;
    /**
     * The adapter holds this same list, so it is cleared and refilled rather than replaced.
     */
    private ArrayList<TakeawayProductVo> products = new ArrayList<TakeawayProductVo>();
    private String shopId;
    /**
     * Created together with the activity, so it exists and is bound to that thread's looper before
     * any request can be sent.
     */
    private ShopHandler handler = new ShopHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.takeaway_shop_product);
        // Read once here, then sent with the product load and with every cart change.
        shopId = getIntent().getStringExtra("shopId");
        initViews();
        setTopMenuViewColor();
        loadProducts();
    }

    @Override
    public void setTopMenuViewColor() {
        FunctionPublic.setTextColorFromRootView(topMenuLayout);
        FunctionPublic.setButtonBg(mContext, backButton, R.drawable.t_back_new, R.drawable.black_back);
    }

    private void initViews() {
        topMenuLayout = (RelativeLayout) findViewById(R.id.takeaway_shop_topmenubg);
        FunctionPublic.setBackgroundColor(HQCHApplication.PERSIONCENTER_TOP_COLOR, topMenuLayout);
        backButton = (Button) findViewById(R.id.takeaway_shop_btn_back);
        titleText = (TextView) findViewById(R.id.takeaway_shop_tv_title);
        loadProgress = (LoadDataProgress) findViewById(R.id.wid_loaddata);
        backButton.setOnClickListener(this);

        PinnedHeaderListView listView = (PinnedHeaderListView) findViewById(R.id.takeaway_shop_lv_product);
        // The list keeps this inflated header pinned at its top while the rows scroll.
        listView.setPinnedHeaderView(getLayoutInflater().inflate(R.layout.takeaway_shop_pinned_header, listView, false));
        // 适配器保存而不使用顶部图片、顶部布局与标签，这里没有可给的
        adapter = new ShopProductFragmentRightNineAdapter(this, null, null, products, null);
        listView.setAdapter(adapter);
        // Add sends +1 and reduce sends -1 for the tapped product. The count on screen waits for
        // the server's reply.
        adapter.setProductItemClickListener(new ProductItemClickListener() {
            @Override
            public void onAddClick(TakeawayProductVo productVo) {
                changeCart(productVo, 1);
            }

            @Override
            public void onReduceClick(TakeawayProductVo productVo) {
                changeCart(productVo, -1);
            }
        });
    }

    private void loadProducts() {
        // The progress view is shown here rather than in onCreate, so the retry path through
        // loadProducts shows it too.
        loadProgress.show(R.string.loaddata, true, true, "255");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("memberId", getInfo().getUserId());
        map.put("shopId", shopId);
        WebServicePool wsPool = new WebServicePool(loadRequestCode, handler, "json", map2Json(map),
                "http://ws.service.example", YYGYContants.TAKE_AWAY, SHOPPRODUCT);
        wsPool.doRequest(wsPool);
    }

    /**
     * 购物车里的商品加减 number 件，回复带回商品 id 与新的数量
     */
    private void changeCart(TakeawayProductVo productVo, int number) {
        // The values are Objects, so number stays an Integer: +1 or -1 from the buttons.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("memberId", getInfo().getUserId());
        map.put("shopId", shopId);
        map.put("productId", productVo.getProductId());
        map.put("number", number);
        WebServicePool wsPool = new WebServicePool(cartRequestCode, handler, "json", map2Json(map),
                "http://ws.service.example", YYGYContants.TAKE_AWAY, SHOPCART);
        wsPool.doRequest(wsPool);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.takeaway_shop_btn_back) {
            finish();
        }
    }

    class ShopHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String str = msg.getData().getString("soresult");
            // Cart reply. On success, every product whose id equals the returned productId takes
            // the returned shopCartCount, and then the list redraws. The return keeps every cart
            // reply, successful or not, out of the load handling below.
            if (msg.what == cartRequestCode) {
                if (checkResultShowRet(str, "购物车修改失败，请重试")) {
                    String productId = JsonParserBuy.parseNodeResult(str, "productId");
                    for (TakeawayProductVo productVo : products) {
                        if (productId.equals(productVo.getProductId())) {
                            productVo.setShopCartCount(FunctionPublic.str2int(JsonParserBuy.parseNodeResult(str, "shopCartCount")));
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if (msg.what != loadRequestCode) {
                return;
            }
            // A failed load shows the error view and registers a retry callback that calls
            // loadProducts again. The callback is registered only here, after a failure.
            if (WebServiceRequest.NO_DATA.equals(str) || WebServiceRequest.WEB_ERROR.equals(str)
                    || !YYGYContants.checkResult(str)) {
                loadProgress.showError(R.string.loadfail, true, false, "255");
                loadProgress.setInterfaceRef(new IReloadDataProgress() {
                    @Override
                    public void reloadData() {
                        loadProducts();
                    }
                });
                return;
            }
            // The title comes from the shopName node of the same reply.
            loadProgress.hidden();
            titleText.setText(JsonParserBuy.parseNodeResult(str, "shopName"));
            // The TypeToken carries the generic ArrayList type, so each element is parsed as a
            // TakeawayProductVo.
            List<TakeawayProductVo> list = (ArrayList<TakeawayProductVo>) JsonParserDyn.parseItem2Vo(str,
                    new TypeToken<ArrayList<TakeawayProductVo>>() {
                    }.getType(), "productList");
            products.clear();
            products.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }
}
