/*
 * Lets the member choose a coupon for the shop in the "shopId" extra, against the order total in
 * the "totalPrice" extra. CouponHandler fills the shared coupons list from "couponList". reached()
 * compares the total with each coupon's threshold, and both the row styling and the click handling
 * use it. A usable coupon returns result 1 with couponId and couponTitle. The "no coupon" view
 * returns -1, the same value as RESULT_OK, and the back button sets no result.
 */
package cn.cyrenia.vertify.activity.take_away;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyrenia.ckj11017712.HQCHApplication;
import cn.cyrenia.ckj11017712.R;
import cn.cyrenia.ckj11017712.YYGYContants;
import cn.cyrenia.mcd.util.FunctionPublic;
import cn.cyrenia.mcd.util.jsonparse.JsonParserDyn;
import cn.cyrenia.mcd.vo.takeaway.TakeawayCouponVo;
import cn.cyrenia.mcd.widget.IReloadDataProgress;
import cn.cyrenia.mcd.widget.LoadDataProgress;
import cn.cyrenia.vertify.activity.AppBaseAct;
import cn.cyrenia.vertify.network.request.WebServicePool;

import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 选择优惠券，结果 1：couponId、couponTitle；不使用优惠券时结果 -1
 */
public class TakeawayCouponList extends AppBaseAct implements View.OnClickListener {

    /**
     * Operation name passed to WebServicePool by requestCoupons.
     */
    public static final String COUPONLIST = "getTakeawayCouponList"; // 会员在该商家可用的优惠券

    private RelativeLayout topMenuBg;
    private Button btnBack;
    private LoadDataProgress loadProgress;
    /**
     * Shared by the adapter, the click listener and the handler; refilled in place on each
     * successful response.
     */
    private ArrayList<TakeawayCouponVo> coupons = new ArrayList<TakeawayCouponVo>();
    private CouponAdapter adapter;
    /**
     * selectId marks the currently chosen coupon with a check; totalPrice is a decimal string that
     * reached() parses for every row and click.
     */
    private String shopId, selectId, totalPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.takeaway_coupon_list_layout);
        shopId = getIntent().getStringExtra("shopId");
        selectId = getIntent().getStringExtra("selectId");
        totalPrice = getIntent().getStringExtra("totalPrice");
        topMenuBg = (RelativeLayout) findViewById(R.id.takeaway_coupon_topmenubg);
        btnBack = (Button) findViewById(R.id.takeaway_coupon_btn_back);
        loadProgress = (LoadDataProgress) findViewById(R.id.wid_loaddata);
        ListView lv = (ListView) findViewById(R.id.takeaway_coupon_lv);
        adapter = new CouponAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TakeawayCouponVo vo = coupons.get(position);
                // Example: totalPrice "28.5" and threshold "30" fail the check, so the toast reads
                // 订单金额未满30元.
                if (reached(vo)) {
                    // The result code is 1, which callers must tell apart from the -1 returned by
                    // the "no coupon" view.
                    setResult(1, new Intent().putExtra("couponId", vo.getCouponId())
                            .putExtra("couponTitle", vo.getCouponTitle()));
                    finish();
                } else {
                    initToast("订单金额未满" + vo.getThreshold() + "元，不能使用该优惠券");
                }
            }
        });
        btnBack.setOnClickListener(this);
        findViewById(R.id.takeaway_coupon_tv_nouse).setOnClickListener(this);
        FunctionPublic.setBackgroundColor(HQCHApplication.PERSIONCENTER_TOP_COLOR, topMenuBg);
        setTopMenuViewColor();
        loadProgress.show(R.string.loaddata, true, true, "255");
        requestCoupons(1);
    }

    @Override
    public void setTopMenuViewColor() {
        FunctionPublic.setTextColorFromRootView(topMenuBg);
        FunctionPublic.setButtonBg(mContext, btnBack, R.drawable.t_back_new, R.drawable.black_back);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.takeaway_coupon_btn_back:
                finish();
                break;
            case R.id.takeaway_coupon_tv_nouse:
                // -1 equals Activity.RESULT_OK, so a caller checking RESULT_OK sees the "no
                // coupon" choice rather than a failure.
                setResult(-1);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 订单金额是否达到优惠券的使用门槛
     */
    private boolean reached(TakeawayCouponVo vo) {
        // BigDecimal.compareTo ignores scale, so "30.00" against "30" counts as reached, and a
        // total equal to the threshold is allowed.
        return new BigDecimal(totalPrice).compareTo(new BigDecimal(vo.getThreshold())) >= 0;
    }

    private void requestCoupons(int requestCode) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("appId", HQCHApplication.CLIENT_FLAG);
        map.put("memberId", getInfo().getUserId());
        map.put("shopId", shopId);
        WebServicePool wsPool = new WebServicePool(requestCode, new CouponHandler(), "json",
                map2Json(map), "http://ws.service.example", YYGYContants.TAKE_AWAY, COUPONLIST);
        wsPool.doRequest(wsPool);
    }

    class CouponHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            String str = msg.getData().getString("soresult");
            if (YYGYContants.checkResult(str)) {
                loadProgress.hidden();
                ArrayList<TakeawayCouponVo> list = (ArrayList<TakeawayCouponVo>) JsonParserDyn.parseItem2Vo(str,
                        new TypeToken<ArrayList<TakeawayCouponVo>>() {
                        }.getType(), "couponList");
                // Replaced in place so the adapter and click listener keep using the same list.
                coupons.clear();
                coupons.addAll(list);
                adapter.notifyDataSetChanged();
            } else {
                // The reload callback repeats the request with the same parameters.
                loadProgress.showError(R.string.loadfail, true, false, "255");
                loadProgress.setInterfaceRef(new IReloadDataProgress() {
                    @Override
                    public void reloadData() {
                        loadProgress.show(R.string.loaddata, true, true, "255");
                        requestCoupons(1);
                    }
                });
            }
        }
    }

    class CouponAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return coupons.size();
        }

        @Override
        public Object getItem(int position) {
            return coupons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so colours and visibilities are set on every branch.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.takeaway_coupon_item, parent, false);
            }
            TakeawayCouponVo vo = coupons.get(position);
            // Computed for each row from the same reached() check used on click, so greyed rows
            // are exactly the ones that are refused.
            boolean usable = reached(vo);
            TextView tvPrice = (TextView) convertView.findViewById(R.id.takeaway_coupon_item_tv_price);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.takeaway_coupon_item_tv_title);
            tvPrice.setText(YYGYContants.moneyFlag + vo.getCouponPrice());
            tvTitle.setText(vo.getCouponTitle());
            ((TextView) convertView.findViewById(R.id.takeaway_coupon_item_tv_condition)).setText("满" + vo.getThreshold() + "元可用");
            FunctionPublic.setTextColor(tvPrice, usable ? "F45A42" : "999999");
            FunctionPublic.setTextColor(tvTitle, usable ? "333333" : "999999");
            convertView.findViewById(R.id.takeaway_coupon_item_tv_unusable).setVisibility(usable ? View.GONE : View.VISIBLE);
            // INVISIBLE rather than GONE keeps the check's space in every row; a null selectId
            // matches no coupon, so no row is checked.
            convertView.findViewById(R.id.takeaway_coupon_item_iv_check)
                    .setVisibility(vo.getCouponId().equals(selectId) ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }
}
