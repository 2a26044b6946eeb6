/*
 * An Android payment screen for one reading item. onCreate registers a receiver for WeChat pay
 * results, binds the views, reads "sourceId" and "type" from the intent and requests the order
 * detail. Every network reply and both worker threads post to one ResultHandler, which switches on
 * msg.what: 1 detail, 2 commit, 8 Alipay client check, 5 Alipay sign, 7 Alipay result, 9 WeChat
 * sign and 6 pay-state query. The user checks one of up to three item rows and a pay type, and the
 * pay button commits an order whose id is then sent to get a signature for the chosen channel. An
 * Alipay "9000" result or a WeChat broadcast with msg 0 starts the state query, and a confirmed
 * payment sets result 1 and finishes.
 */
package cn.cyrenia.vertify.activity.free.dyn;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cyrenia.ckj11017712.HQCHApplication;
import cn.cyrenia.ckj11017712.R;
import cn.cyrenia.ckj11017712.YYGYContants;
import cn.cyrenia.mcd.util.FunctionPublic;
import cn.cyrenia.mcd.util.PublicUtil;
import cn.cyrenia.mcd.util.jsonparse.JsonParserDyn;
import cn.cyrenia.mcd.util.jsonparse.JsonParserUtil;
import cn.cyrenia.mcd.vo.buy.BuySignVo;
import cn.cyrenia.mcd.vo.buy.BuyWeiXinSignVo;
import cn.cyrenia.mcd.vo.buy.JsonParserBuy;
import cn.cyrenia.mcd.vo.buy.PayResult;
import cn.cyrenia.mcd.vo.free.OrderIdVo;
import cn.cyrenia.mcd.vo.free.PayReadOrderPayVo;
import cn.cyrenia.mcd.vo.free.PaySourceOrderItemVo;
import cn.cyrenia.mcd.weibo.WeiXinShareUtil;
import cn.cyrenia.mcd.widget.DialogShowTxt;
import cn.cyrenia.mcd.widget.IReloadDataProgress;
import cn.cyrenia.mcd.widget.LoadDataProgress;
import cn.cyrenia.mcd.widget.RemoteImageView;
import cn.cyrenia.vertify.activity.AppBaseAct;
import cn.cyrenia.vertify.network.request.HttpPostRequestPool;
import cn.cyrenia.vertify.network.request.WebServicePool;
import cn.cyrenia.vertify.network.request.WebServiceRequest;

import com.alipay.sdk.app.PayTask;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 订单支付（通知阅读类）   orderpay
 */

public class DynPaySourceOrderPay extends AppBaseAct implements View.OnClickListener {
    /**
     * Created in initViews, which onCreate runs before the first request, so no reply arrives
     * before the handler exists.
     */
    private ResultHandler resultHandler;
    private String sourceId;     //通知阅读传进来的id
    private String sourceType;   //通知阅读传进来的类别

    /**
     * Holds the load-failure view for the detail request and offers its retry.
     */
    private LoadDataProgress loadProgress;
    /**
     * Filled in case 1 of the handler. The check-icon handlers index it by its size, because
     * bindItems fills the rows from the bottom.
     */
    private ArrayList<PaySourceOrderItemVo> orderItems;    //项目（最多3个）
    /**
     * Parsed from the same detail reply as orderItems. bindItems reads it to show or hide the
     * notice row and the two pay rows.
     */
    private PayReadOrderPayVo payReadInfo;
    private OrderIdVo orderIdInfo;              //订单信息
    /**
     * Stays null until a check icon is tapped. The pay button commits only when both this and
     * selectedSourceType are set.
     */
    private String selectedSourceId;    //用户选中的sourceId
    private String selectedSourceType;  //用户选中的sourceType
    /**
     * Set in case 2 from the commit reply. Both sign requests and the state query send it, so each
     * of them comes after a successful commit.
     */
    private String orderId;             //支付时用的订单ID

    /**
     * Built once in initViews and reused for the commit, sign and state-query steps. The handler
     * cases hide or dismiss it.
     */
    private Dialog loadingDialog;

    /**
     * Hidden whenever either pay row is hidden, so it shows only when both channels are offered.
     */
    private View centerLine;
    private View itemLine1;
    private View itemLine2;
    private TextView tvName1;
    private TextView tvPrice1;
    private TextView tvName2;
    private TextView tvSubtitle2;
    private TextView tvPrice2;
    private TextView tvName3;
    private TextView tvPrice3;
    private ImageView ivCheck1;
    private ImageView ivCheck2;
    private ImageView ivCheck3;
    private RemoteImageView plusImg1, plusImg2, plusImg3;
    private LinearLayout itemLayout1, itemLayout2, itemLayout3;
    private RelativeLayout topMenuLayout;
    private LinearLayout descriptionLayout;     //订单描述（支付须知）
    private LinearLayout weixinLayout;
    private LinearLayout zhifubaoLayout;
    private LinearLayout sortRootLayout;
    private ImageView cbZhifubao;
    private ImageView cbWeixin;
    private Button payButton;
    private Button backButton;
    /**
     * Method names passed with YYGYContants.PAY_READ_BASE to WebServicePool.
     */
    private final String orderDetailMethod = "getPayOrderDetail";    //订单详情
    private final String commitOrderMethod = "payReadCommitOrder";   //提交订单（生成订单）

    /**
     * These values are only compared against payType, in onClick and in case 2.
     */
    private final int payTypeZhifubao = 1;  //支付宝类型
    private final int payTypeWeixin = 2;    //微信类型

    /**
     * Holds -1, payTypeZhifubao or payTypeWeixin. The pay button commits no order while it is -1;
     * case 2 reads it once the order is created.
     */
    private int payType = -1;   //选中的支付方式，-1为未选择


    /**
     * The receiver is registered before any payment can start, and onDestroy unregisters it.
     * Request tag 1 routes the detail reply to case 1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dyn_paysource_orderpay);

        //注册广播
        registerReceiver(payResultReceiver, new IntentFilter(
                "cn.cyrenia.weixinpayresult"));

        initViews();

        // If the extras are missing these stay null and go into the detail request map as they
        // are.
        sourceId = getIntent().getStringExtra("sourceId");
        sourceType = getIntent().getStringExtra("type");

        loadOrderDetail(1);

    }

    /**
     * Looks up every view, attaches the click listener, creates the shared dialog and handler,
     * then applies the header colour.
     */
    private void initViews() {
        tvName1 = (TextView) findViewById(R.id.pay_source_orderpay_item_tv_name1);
        tvPrice1 = (TextView) findViewById(R.id.pay_source_orderpay_item_tv_price1);
        ivCheck1 = (ImageView) findViewById(R.id.pay_source_orderpay_item_iv_check1);
        plusImg1 = (RemoteImageView) findViewById(R.id.plus_img_1);

        tvName2 = (TextView) findViewById(R.id.pay_source_orderpay_item_tv_name2);
        tvSubtitle2 = (TextView) findViewById(R.id.pay_source_orderpay_item_tv_subtitle2);
        tvPrice2 = (TextView) findViewById(R.id.pay_source_orderpay_item_tv_price2);
        ivCheck2 = (ImageView) findViewById(R.id.pay_source_orderpay_item_iv_check2);
        plusImg2 = (RemoteImageView) findViewById(R.id.plus_img_2);

        tvName3 = (TextView) findViewById(R.id.pay_source_orderpay_item_tv_name3);
        tvPrice3 = (TextView) findViewById(R.id.pay_source_orderpay_item_tv_price3);
        ivCheck3 = (ImageView) findViewById(R.id.pay_source_orderpay_item_iv_check3);
        plusImg3 = (RemoteImageView) findViewById(R.id.plus_img_3);

        itemLayout1 = (LinearLayout) findViewById(R.id.pay_source_orderpay_item_ll_1);
        itemLayout2 = (LinearLayout) findViewById(R.id.pay_source_orderpay_item_ll_2);
        itemLayout3 = (LinearLayout) findViewById(R.id.pay_source_orderpay_item_ll_3);
        itemLine1 = findViewById(R.id.pay_source_orderpay_item_line1);
        itemLine2 = findViewById(R.id.pay_source_orderpay_item_line2);
        topMenuLayout = (RelativeLayout) findViewById(R.id.dyn_pay_orderpay_topmenubg);
        descriptionLayout = (LinearLayout) findViewById(R.id.dyn_paysource_orderpay_description);
        weixinLayout = (LinearLayout) findViewById(R.id.dyn_paysource_payweixin);
        zhifubaoLayout = (LinearLayout) findViewById(R.id.dyn_paysource_payzhifubao);
        backButton = (Button) findViewById(R.id.dyn_pay_orderpay_btn_back);
        cbWeixin = (ImageView) findViewById(R.id.dyn_paysource_cb_weixin);
        cbZhifubao = (ImageView) findViewById(R.id.dyn_paysource_cb_zhifubao);
        payButton = (Button) findViewById(R.id.dyn_paysource_btn_pay);
        centerLine = findViewById(R.id.dyn_paysource_line_center);

        sortRootLayout = (LinearLayout) findViewById(R.id.dyn_sort_root);

        FunctionPublic.setBackgroundColor(HQCHApplication.PERSIONCENTER_TOP_COLOR, topMenuLayout);

        //加载提示框
        loadProgress = (LoadDataProgress) findViewById(R.id.wid_loaddata);
        // One dialog instance is created here and used for the whole screen's life.
        loadingDialog = createLoadingDialog(R.string.loaddata);

        //绑定监听
        descriptionLayout.setOnClickListener(this);
        payButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        cbWeixin.setOnClickListener(this);
        cbZhifubao.setOnClickListener(this);
        ivCheck1.setOnClickListener(this);
        ivCheck2.setOnClickListener(this);
        ivCheck3.setOnClickListener(this);

        resultHandler = new ResultHandler();

        //更新界面色调
        setTopMenuViewColor();
    }

    /**
     * 更新界面色调
     */
    @Override
    public void setTopMenuViewColor() {
        FunctionPublic.setTextColorFromRootView(topMenuLayout);
        FunctionPublic.setButtonBg(mContext, backButton, R.drawable.t_back_new, R.drawable.black_back);
    }

    /**
     * 获取订单详情信息  request 1
     */
    private void loadOrderDetail(int requestTag) {
        // Sends the app id, member id and the intent's source id and type as JSON through
        // WebServicePool. The reply reaches resultHandler with what equal to requestTag, which is
        // 1 both from onCreate and from the retry in case 1.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("appId", HQCHApplication.CLIENT_FLAG);
        map.put("memberId", getInfo().getUserId());
        map.put("sourceId", sourceId);
        map.put("sourceType", sourceType);
        WebServicePool mPool = new WebServicePool(requestTag,
                resultHandler, "json",
                map2Json(map), "http://ws.appservice.example",
                YYGYContants.PAY_READ_BASE, orderDetailMethod);
        mPool.doRequest(mPool);
    }

    /**
     * 提交订单
     */
    private void commitOrder(int requestTag) {
        //显示加载动画
        loadingDialog.show();

        // Sends the item the user picked rather than the intent's values. The type goes under the
        // key "type", while the detail request uses "sourceType". Called with tag 2.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("appId", HQCHApplication.CLIENT_FLAG);
        map.put("memberId", getInfo().getUserId());
        map.put("sourceId", selectedSourceId);
        map.put("type", selectedSourceType);
        WebServicePool mPool = new WebServicePool(requestTag,
                resultHandler, "json",
                map2Json(map), "http://ws.appservice.example",
                YYGYContants.PAY_READ_BASE, commitOrderMethod);
        mPool.doRequest(mPool);
    }

    /**
     * 支付宝支付----获取签名
     *
     * @param requestCode
     */
    private void requestZfbSign(int requestCode) {
        // Posts the current orderId to PAY_READ_GET_SIGN. The reply comes back as case 5, where it
        // is parsed as a BuySignVo.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("orderId", orderId);
        map.put("memberId", getInfo().getUserId());
        map.put("appId", HQCHApplication.CLIENT_FLAG);

        HttpPostRequestPool mPool = new HttpPostRequestPool(requestCode,
                YYGYContants.PAY_READ_GET_SIGN, resultHandler, PublicUtil.map2Json(map));
        mPool.doRequest(mPool);
    }

    /**
     * 微信支付----获取签名
     *
     * @param requestCode
     */
    private void requestWeixinSign(int requestCode) {
        // Same body as the Alipay sign request but posted to the WeChat sign URL. The reply is
        // handled in case 9.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("orderId", orderId);
        map.put("memberId", getInfo().getUserId());
        map.put("appId", HQCHApplication.CLIENT_FLAG);

        HttpPostRequestPool mPool = new HttpPostRequestPool(requestCode,
                YYGYContants.PAY_READ_GET_SIGN_WEIXIN, resultHandler, PublicUtil.map2Json(map));
        mPool.doRequest(mPool);
    }

    /**
     * 支付状态查询
     *
     * @param requestCode
     */
    private void queryPayState(int requestCode) {
        // Asks the server whether orderId is paid. It is called with tag 6 from both the Alipay
        // "9000" branch and the WeChat broadcast receiver.
        Map<String, Object> map = new HashMap<String, Object>();

        map.put("orderId", orderId);
        map.put("memberId", getInfo().getUserId());
        map.put("appId", HQCHApplication.CLIENT_FLAG);

        HttpPostRequestPool mPool = new HttpPostRequestPool(requestCode,
                YYGYContants.PAY_READ_SERVER_ORDERSTATE_PAYREAD, resultHandler, PublicUtil.map2Json(map));
        mPool.doRequest(mPool);
    }


    /**
     * 调用支付宝支付
     *
     * @param what    对应handle的what
     * @param content 待签名订单信息（signStr）不含签名类型
     * @param sign    签名
     */
    public void payZFB(final int what, String content, String sign) {
        // Spaces become "+" first and the whole signature is then URL-encoded, so "+" ends up as
        // "%2B". For example "ab c" becomes "ab+c" and then "ab%2Bc". If encoding throws, the "+"
        // form is used.
        sign = sign.replace(" ", "+");
        try {
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Builds the string handed to the Alipay SDK: the signed content, then
        // &sign="…"&sign_type="RSA", with the quotes included.
        final String signedParams = content + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. Its result
        // string is posted back with the caller's what, which is 7 from case 5.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(DynPaySourceOrderPay.this);
                // 调用支付接口
                String result = alipay.pay(signedParams, true);

                // The message carries its payload in obj and has no data bundle, so handleMessage
                // reads a null "soresult" here. Cases 7 and 8 use msg.obj instead.
                Message msg = new Message();
                msg.what = what;
                msg.obj = result;
                resultHandler.sendMessage(msg);
            }
        };

        //创建支付线程
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 检测支付宝客户端是否存在（始终按已安装处理）
     */
    public void checkExistZFB(final int reqCode) {

        // Posts a Boolean on the caller's code, which is 8 from case 2. Case 8 unboxes it from
        // msg.obj.
        Runnable checkRunnable = new Runnable() {

            @Override
            public void run() {

                // Always true, so the "not installed" branch in case 8 is never taken.
                boolean isExist = true;
                Message msg = new Message();
                msg.what = reqCode;
                msg.obj = isExist;
                resultHandler.sendMessage(msg);
            }
        };

        Thread checkThread = new Thread(checkRunnable);
        checkThread.start();
    }

    /**
     * Fills the rows from the bottom. Three items use rows 1 to 3, two items use rows 2 and 3 with
     * row 1 hidden, and one item uses row 3 only. A size of 0 or more than 3 fills no row. If
     * payReadInfo is null, the notice and pay rows keep their layout visibility.
     */
    private void bindItems(ArrayList<PaySourceOrderItemVo> items) {
        if (payReadInfo != null) {
            //若没有提示，则隐藏
            if (payReadInfo.getPayTip() != null) {
                descriptionLayout.setVisibility(View.VISIBLE);
            } else {
                descriptionLayout.setVisibility(View.GONE);
            }

            //是否能支付宝支付和微信支付
            if ("1".equals(payReadInfo.getHaveZhifubao())) {
                zhifubaoLayout.setVisibility(View.VISIBLE);
            } else {
                zhifubaoLayout.setVisibility(View.GONE);
                centerLine.setVisibility(View.GONE);
            }

            if ("1".equals(payReadInfo.getHaveWeixin())) {
                weixinLayout.setVisibility(View.VISIBLE);
            } else {
                weixinLayout.setVisibility(View.GONE);
                centerLine.setVisibility(View.GONE);
            }
        }


        // Row 2 is the only row with a subtitle, so with three items the middle item's subtitle is
        // shown and the subtitles of items 0 and 2 are not.
        if (items.size() == 3) {
            tvName1.setText(items.get(0).getName() + "");
            tvPrice1.setText(YYGYContants.moneyFlag + items.get(0).getPrice());

            // For a plus item the price drops to 14 and turns black, and the tag image loads from
            // getPriceTagUrl. Otherwise only the tag image is hidden.
            if ("1".equals(items.get(0).getIsPlus())) {
                tvPrice1.setTextSize(14F);              //若是加号，则字体变小
                tvPrice1.setTextColor(Color.BLACK);
                plusImg1.setVisibility(View.VISIBLE);
                plusImg1.setImageUrl(items.get(0).getPriceTagUrl());
            } else {
                plusImg1.setVisibility(View.GONE);
            }

            tvName2.setText(items.get(1).getName() + "");
            tvSubtitle2.setText(items.get(1).getSubtitle());
            tvPrice2.setText(YYGYContants.moneyFlag + items.get(1).getPrice());

            if ("1".equals(items.get(1).getIsPlus())) {
                tvPrice2.setTextSize(14F);              //若是加号，则字体变小
                tvPrice2.setTextColor(Color.BLACK);
                plusImg2.setVisibility(View.VISIBLE);
                plusImg2.setImageUrl(items.get(1).getPriceTagUrl());
            } else {
                plusImg2.setVisibility(View.GONE);
            }

            tvName3.setText(items.get(2).getName() + "");
            tvPrice3.setText(YYGYContants.moneyFlag + items.get(2).getPrice());

            if ("1".equals(items.get(2).getIsPlus())) {
                tvPrice3.setTextSize(14F);              //若是加号，则字体变小
                tvPrice3.setTextColor(Color.BLACK);
                plusImg3.setVisibility(View.VISIBLE);
                plusImg3.setImageUrl(items.get(2).getPriceTagUrl());
            } else {
                plusImg3.setVisibility(View.GONE);
            }
        } else if (items.size() == 2) {
            // With two items row 1 and its divider are hidden. Item 0 goes to row 2, where its
            // subtitle shows, and item 1 goes to row 3.
            itemLayout1.setVisibility(View.GONE);
            itemLine1.setVisibility(View.GONE);

            tvName2.setText(items.get(0).getName() + "");
            tvSubtitle2.setText(items.get(0).getSubtitle());
            tvPrice2.setText(YYGYContants.moneyFlag + items.get(0).getPrice());

            if ("1".equals(items.get(0).getIsPlus())) {
                tvPrice2.setTextSize(14F);
                tvPrice2.setTextColor(Color.BLACK);
                plusImg2.setVisibility(View.VISIBLE);
                plusImg2.setImageUrl(items.get(0).getPriceTagUrl());
            } else {
                plusImg2.setVisibility(View.GONE);
            }

            tvName3.setText(items.get(1).getName() + "");
            tvPrice3.setText(YYGYContants.moneyFlag + items.get(1).getPrice());

            if ("1".equals(items.get(1).getIsPlus())) {
                tvPrice3.setTextSize(14F);
                tvPrice3.setTextColor(Color.BLACK);
                plusImg3.setVisibility(View.VISIBLE);
                plusImg3.setImageUrl(items.get(1).getPriceTagUrl());
            } else {
                plusImg3.setVisibility(View.GONE);
            }

        } else if (items.size() == 1) {
            // With one item rows 1 and 2 and both dividers are hidden, and the item goes to row 3
            // with no subtitle.
            itemLayout1.setVisibility(View.GONE);
            itemLayout2.setVisibility(View.GONE);
            itemLine1.setVisibility(View.GONE);
            itemLine2.setVisibility(View.GONE);

            tvName3.setText(items.get(0).getName() + "");
            tvPrice3.setText(YYGYContants.moneyFlag + items.get(0).getPrice());

            if ("1".equals(items.get(0).getIsPlus())) {
                tvPrice3.setTextSize(14F);
                tvPrice3.setTextColor(Color.BLACK);
                plusImg3.setVisibility(View.VISIBLE);
                plusImg3.setImageUrl(items.get(0).getPriceTagUrl());
            } else {
                plusImg3.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Pay-type and item taps only record a choice. Nothing is sent until the pay button is
        // pressed.
        switch (v.getId()) {
            case R.id.dyn_pay_orderpay_btn_back: //返回
                finish();
                break;
            case R.id.dyn_paysource_btn_pay:     //支付
                // The commit needs both an item and a pay type, so no order is made that can't be
                // paid.
                if (selectedSourceId != null && selectedSourceType != null) {
                    // The item check comes first, so with neither an item nor a pay type chosen
                    // only the item toast appears.
                    if (payType == -1) {
                        initToast("请选择支付方式", Toast.LENGTH_SHORT);
                        break;
                    }
                    //先提交订单，再获取签名
                    commitOrder(2);
                } else {
                    initToast("请选择购买项目", Toast.LENGTH_SHORT);
                }
                break;
            case R.id.dyn_paysource_cb_weixin: //微信支付
                // The two pay icons behave like a radio pair: checking one clears the other.
                payType = payTypeWeixin;
                cbWeixin.setImageResource(R.drawable.checkbox_checked);
                cbZhifubao.setImageResource(R.drawable.checkbox_bg);
                break;
            case R.id.dyn_paysource_cb_zhifubao: //支付宝支付
                payType = payTypeZhifubao;
                cbZhifubao.setImageResource(R.drawable.checkbox_checked);
                cbWeixin.setImageResource(R.drawable.checkbox_bg);
                break;
            case R.id.dyn_paysource_orderpay_description: //显示购买须知
                DialogShowTxt.Builder builder = new DialogShowTxt.Builder(DynPaySourceOrderPay.this);
                // Shows getPayTip(), the same field that decides this row's visibility. If
                // payReadInfo is still null because detail has not loaded, this throws.
                builder.setTitle("购买须知").setMessage(payReadInfo.getPayTip() + "")
                        .setPositiveButton(R.string.aboutOK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }).create().show();
                break;

            // Row 1 is only filled when there are three items, so it maps to index 0.
            case R.id.pay_source_orderpay_item_iv_check1:
                ivCheck1.setImageResource(R.drawable.checkbox_checked);
                ivCheck2.setImageResource(R.drawable.checkbox_bg);
                ivCheck3.setImageResource(R.drawable.checkbox_bg);
                selectedSourceId = orderItems.get(0).getId();
                selectedSourceType = orderItems.get(0).getSourceType();
                break;

            case R.id.pay_source_orderpay_item_iv_check2:
                ivCheck2.setImageResource(R.drawable.checkbox_checked);
                ivCheck1.setImageResource(R.drawable.checkbox_bg);
                ivCheck3.setImageResource(R.drawable.checkbox_bg);
                // Row 2 holds index 1 when there are three items and index 0 when there are two.
                // With one item the row is hidden and the selection is left as it was.
                if (orderItems.size() == 3) {
                    selectedSourceId = orderItems.get(1).getId();
                    selectedSourceType = orderItems.get(1).getSourceType();
                } else if (orderItems.size() == 2) {
                    selectedSourceId = orderItems.get(0).getId();
                    selectedSourceType = orderItems.get(0).getSourceType();
                } else {
                    // 1 -- 不该出现这种情况（这时第二项不应该显示出来）
                }
                break;

            case R.id.pay_source_orderpay_item_iv_check3:
                ivCheck3.setImageResource(R.drawable.checkbox_checked);
                ivCheck1.setImageResource(R.drawable.checkbox_bg);
                ivCheck2.setImageResource(R.drawable.checkbox_bg);
                // Row 3 holds the last item at index size - 1. For example, with two items it is
                // index 1.
                if (orderItems.size() == 3) {
                    selectedSourceId = orderItems.get(2).getId();
                    selectedSourceType = orderItems.get(2).getSourceType();
                } else if (orderItems.size() == 2) {
                    selectedSourceId = orderItems.get(1).getId();
                    selectedSourceType = orderItems.get(1).getSourceType();
                } else if (orderItems.size() == 1) {
                    selectedSourceId = orderItems.get(0).getId();
                    selectedSourceType = orderItems.get(0).getSourceType();
                }
                break;
        }
    }

    /**
     * 支付结果广播接收器
     */
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // A missing "msg" extra reads as 0, so a broadcast without it is treated as
                // success and starts the state query.
                int result = intent.getIntExtra("msg", 0);
                if (result == 0) {
                    //弹出加载框
                    loadingDialog.show();
                    //查询支付状态
                    queryPayState(6);
                }else{
                    DynPaySourceOrderPay.this.initToast("支付失败,请重试", Toast.LENGTH_SHORT);
                }
            }
        }
    };

    /**
     * Matches the registerReceiver call in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(payResultReceiver);
    }

    /**
     * Created on the UI thread in initViews, so every case runs on the UI thread, including those
     * posted from the pay and check threads. Network replies carry their body under "soresult" in
     * the data bundle.
     */
    class ResultHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String s = bundle.getString("soresult");
            switch (msg.what) {
                case 1: //request 1 详情
                    // Only these two markers count as failure, and any other string is parsed as
                    // detail data. Retry shows the progress view again and repeats request 1.
                    if (WebServiceRequest.NO_DATA.equals(s)
                            || WebServiceRequest.WEB_ERROR.equals(s)) {
                        loadProgress.showError(R.string.loadfail, true, false, "255");
                        loadProgress
                                .setInterfaceRef(new IReloadDataProgress() {
                                    @Override
                                    public void reloadData() {
                                        loadProgress.show(R.string.loaddata, true, true,
                                                "255");
                                        loadOrderDetail(1);
                                    }
                                });
                    } else {
                        loadProgress.hidden();
                        // The TypeToken keeps the generic list type for parsing. The "payItem" key
                        // goes to JsonParserDyn with it, and the same reply is also parsed whole
                        // into PayReadOrderPayVo.
                        Type type = new TypeToken<ArrayList<PaySourceOrderItemVo>>() {
                        }.getType();
                        orderItems = (ArrayList<PaySourceOrderItemVo>) JsonParserDyn.parseItem2Vo(s, type, "payItem");
                        payReadInfo = JsonParserUtil.parseJson2Vo(s, PayReadOrderPayVo.class);
                        bindItems(orderItems);
                    }
                    break;

                case 2: //request 2 生成订单
                    // hide, not dismiss, because the same dialog is shown again by later steps.
                    loadingDialog.hide();
                    // The pay button only commits once a pay method is chosen.
                    if (checkResult(s, "提交订单失败，请重试", "提交订单成功")) {
                        // Each successful commit replaces orderId, so pressing pay again creates a
                        // new order and the later steps use the newest id.
                        orderIdInfo = JsonParserUtil.parseJson2Vo(s, OrderIdVo.class);
                        orderId = orderIdInfo.getOrderId();
                        // Alipay continues 8, 5, 7 and then 6. WeChat continues at 9, and its
                        // result arrives later through the broadcast receiver.
                        if (payType == payTypeZhifubao) { //支付宝支付
                            //检测支付宝客户端
                            checkExistZFB(8);
                        } else if (payType == payTypeWeixin) { //微信支付
                            requestWeixinSign(9);
                        } else {
                            initToast("请选择支付方式", Toast.LENGTH_SHORT);
                        }
                    }
                    break;
                ////////////////////////////以下为支付宝支付回调函数/////////////////////
                case 7: //调用支付宝支付返回
                    loadingDialog.dismiss();
                    // "9000" starts the state query. "8000" only shows a pending toast and sends
                    // no query. Any other status is reported as failure.
                    String resultStatus = new PayResult((String) msg.obj).getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) { //请求成功
                        //弹出加载框
                        loadingDialog.show();
                        //查询支付状态
                        queryPayState(6);
                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) { //支付结果确认中
                            initToast("支付结果确认中", Toast.LENGTH_SHORT);
                        } else { //其他表示支付失败
                            initToast("支付失败", Toast.LENGTH_SHORT);
                        }
                    }
                    break;
                case 8: //request8 -- 检测支付宝客户端是否安装
                    boolean result = (Boolean) msg.obj;
                    if (result) { //安装
                        //初始化完成，并提交签名申请
                        requestZfbSign(5);
                    } else {
                        loadingDialog.dismiss();
                        initToast("支付宝客户端不存在，请检查", Toast.LENGTH_SHORT);
                    }
                    break;
                case 5: //request5-获取签名
                    // Shown again while the sign is parsed and the SDK starts. A null vo or a null
                    // sign dismisses the dialog and stops. Otherwise the sign string and sign go
                    // to payZFB with what 7.
                    loadingDialog.show();
                    BuySignVo signVo = JsonParserBuy.parseJson2Vo(s, BuySignVo.class);
                    if (signVo != null) {
                        if (signVo.getSign() == null) {
                            loadingDialog.dismiss();
                            initToast("支付失败，签名为空", Toast.LENGTH_SHORT);
                        } else {
                            payZFB(7, signVo.getSignStr(), signVo.getSign()); //调用支付宝支付
                        }
                    } else {
                        initToast("支付失败，请重试", Toast.LENGTH_SHORT);
                        loadingDialog.dismiss();
                    }
                    break;
                case 6: //request6-查询支付状态
                    // Only a successful check sets result 1 and closes the screen. A failure
                    // leaves the screen open, so the user can pay again.
                    loadingDialog.dismiss();
                    boolean isPay = checkResult(s, "支付失败", "支付成功");
                    if (isPay) {
                        //通知相关页面更改状态
                        setResult(1);
                        finish();
                    }
                    break;


                ///////////////////////下面为微信支付回调
                case 9:
                    // On success the appid from the signed reply builds the WeChat helper that
                    // starts payment. The outcome returns through the "cn.cyrenia.weixinpayresult"
                    // broadcast, not through this handler.
                    loadingDialog.dismiss();
                    if (checkResult(s, "微信签名获取失败,请重试", "调用微信支付")) {
                        BuyWeiXinSignVo weiXinSignVo =
                                JsonParserBuy.parseJson2Vo(s, BuyWeiXinSignVo.class);
                        WeiXinShareUtil weixinUtil =
                                new WeiXinShareUtil(DynPaySourceOrderPay.this, weiXinSignVo.getAppid());

                        // ///调微信支付
                        weixinUtil.weiXinPay(weiXinSignVo);
                    }
                    break;
            }
        }

    }

}
