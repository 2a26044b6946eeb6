/*
 * Runs the checkout screen for a takeaway cart. It loads order details from a web service and lets
 * the user pick delivery or self-pickup, an address, a time slot, tableware, an invoice, a remark,
 * a coupon and a payment method, then submits the order and starts payment. Every web request, and
 * each Alipay worker thread, reports back through one CommitHandler keyed by request code: 4
 * checks the address, 1 loads details, 3 refreshes prices and 2 submits. After that, 8, 5, 7 and 6
 * run the Alipay chain, and 9 fetches the WeChat sign. Choices sit in string fields that
 * requestOrderDetail and submitOrder read when they build their maps.
 */
package cn.cyrenia.vertify.activity.take_away;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.cyrenia.ckj11017712.HQCHApplication;
import cn.cyrenia.ckj11017712.R;
import cn.cyrenia.ckj11017712.YYGYContants;
import cn.cyrenia.mcd.util.FunctionPublic;
import cn.cyrenia.mcd.util.PublicUtil;
import cn.cyrenia.mcd.util.SpUtils;
import cn.cyrenia.mcd.util.jsonparse.JsonParserUtil;
import cn.cyrenia.mcd.util.location.Location;
import cn.cyrenia.mcd.util.location.NativeDialog;
import cn.cyrenia.mcd.util.more.StringUtil;
import cn.cyrenia.mcd.vo.buy.BuySignVo;
import cn.cyrenia.mcd.vo.buy.BuyWeiXinSignVo;
import cn.cyrenia.mcd.vo.buy.JsonParserBuy;
import cn.cyrenia.mcd.vo.buy.PayResult;
import cn.cyrenia.mcd.vo.reserve.liveService.MyAddressListInfroVo;
import cn.cyrenia.mcd.vo.takeaway.TablewareVo;
import cn.cyrenia.mcd.vo.takeaway.TakeawayCommitDetailVo;
import cn.cyrenia.mcd.vo.takeaway.TakeawayHourTimeVo;
import cn.cyrenia.mcd.weibo.WeiXinShareUtil;
import cn.cyrenia.mcd.widget.DialogWithNewSysColor;
import cn.cyrenia.mcd.widget.IReloadDataProgress;
import cn.cyrenia.mcd.widget.LoadDataProgress;
import cn.cyrenia.mcd.widget.RemoteImageView;
import cn.cyrenia.vertify.activity.AppBaseAct;
import cn.cyrenia.vertify.activity.take_away.adapter.CommitOrderTablewareListAdapter;
import cn.cyrenia.vertify.activity.take_away.adapter.TakeawayCommitSelectLeftAdapter;
import cn.cyrenia.vertify.activity.take_away.adapter.TakeawayCommitSelectLeftAdapter.onTakeawayCommitLeftItem;
import cn.cyrenia.vertify.activity.take_away.adapter.TakeawayCommitSelectRightAdapter;
import cn.cyrenia.vertify.network.request.HttpPostRequestPool;
import cn.cyrenia.vertify.network.request.WebServicePool;
import cn.cyrenia.vertify.network.request.WebServiceRequest;

import com.alipay.sdk.app.PayTask;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 提交订单
 */
public class TakeAwayCommitOrder extends AppBaseAct implements OnClickListener {
    /**
     * Request codes for startActivityForResult, matched in onActivityResult. They are a separate
     * namespace from the what codes CommitHandler switches on, so sharing the values 1 to 4 causes
     * no clash.
     */
    private static int invoiceRequestCode = 1; // 发票
    private static int addressRequestCode = 2; // 配送地址
    private static int remarkRequestCode = 3; // 备注
    private static int couponRequestCode = 4; // 优惠券

    /**
     * tvPhone shows the contact phone in delivery mode and becomes the "地图导航" link in self-pickup
     * mode, where onClick opens navigation from it. tvName likewise shows the contact name or the
     * shop distance.
     */
    private TextView tvToShop, tvToHome, tvMsgType, tvAddress, tvName, tvPhone
            , tvPayType, tvTablewareNumber
            , tvCommit, tvMore, tvPacketFee, tvSelfTakeTime, tvPacketFeeName
            , tvDeliveryPrice, tvShopName, tvTotalPrice
            , tvPreference, tvTotalPriceBottom, tvPreferenceBottom, tvReduce
            , tvReducePrice, tvCompanyName, tvCompanyNumber
            , tvSelectName, tvRemarks, tvSelectTime, tvAgree
            , tvCoupon, tvNewUser;
    private Button btnBack;
    private LinearLayout llToShop, llToHome, llLine, llAgree, llPayType, llRemarks
            , llSelectDrawing, llBaseMsg, llBottom, llExpand, llDrawing
            , llTableware, llEnvironmentalHelp
            , llSelectCompany, llSelectPerson, llMsg, llAddress
            , llAddRoot, llCoupon, llReduce, llPacketFee;
    private ScrollView scrollView;
    private LoadDataProgress loadProgress;
    private ImageView ivOpenDrawing, ivPopWechat, ivPopAlipay
            , ivPopToHome, ivLeaf, ivExpand, ivAgree
            , ivReduce;
    /**
     * payPopup and tablewarePopup are built once and then reused. selectTimePopup is rebuilt on
     * every open, so its lists always follow the current detailVo.
     */
    private PopupWindow payPopup, selectTimePopup, tablewarePopup;
    private View reduceLine, drawingLine, tablewareLine;
    private RelativeLayout topMenuBg, selfTakeTimeLayout;
    private ImageView ivNext;
    private EditText etSelfTake;
    private boolean drawingSwitchOn = false; // 发票开关开/关
    /**
     * Empty when no invoice is wanted. The invoice list returns "*" to mean switch the invoice
     * off, and onActivityResult turns that back into an empty value.
     */
    private String invoiceIdValue = "";
    private String remarkValue = "";
    /**
     * Location of the chosen delivery address. While it is empty, delivery mode blocks both the
     * time picker and the commit button.
     */
    private String locationValue = "";
    private String addressIdValue = ""; // 用户选择的地址id
    /**
     * Built by the time picker as the day text, a space, then the hour text. submitOrder cuts out
     * its bracketed part before sending.
     */
    private String deliveryTimeValue = "";
    /**
     * Stored with the trailing "份" that the popup rows carry. submitOrder drops the last
     * character, so "1份" is sent as "1" and the no-tableware choice "0份" as "0".
     */
    private String tablewareNumValue = "1份";
    private String couponIdValue = "";
    /**
     * Hour text sent with detail requests in delivery mode so the server can price a booked slot.
     * It is empty for the earliest slot and after switching back to delivery.
     */
    private String deliveryReloadTimeValue = "";
    private String contactPerson, sex, contactPhone, addressName; // 确认订单后更新sp中的地址信息用
    private MyAddressListInfroVo savedAddress; // 本地存储的选择的地址

    private CommitHandler handler;
    private TakeawayCommitSelectLeftAdapter leftAdapter;
    private TakeawayCommitSelectRightAdapter rightAdapter;
    private CommitOrderTablewareListAdapter tablewareAdapter;

    private boolean isDelivery = true; // 配送到家 is true否则 is false 到店自取
    private boolean agreedProtocol = false; // 是否同意了协议
    /**
     * Null until bindDetailData picks a default. The commit button refuses to submit while it is
     * empty.
     */
    private String payType; // 支付方式 0:货到付款 1:支付宝支付 2:微信支付

    /**
     * Service method names passed to WebServicePool together with YYGYContants.TAKE_AWAY as the
     * target.
     */
    public static final String ORDERDETAIL = "getTakeawaySubmitOrderDetail_new"; // 获取订单详情
    public static final String COMMITORDER = "takeawaySubmitOrder_new"; // 提交订单
    public static final String CHECK_LOCATIONVALUE = "addressIsOutRange"; // 地址是否超出配送范围接口

    private String shopId, productIds, shopCartId;
    /**
     * Hour slots of the day shown in the time popup. This one list instance is shared with
     * rightAdapter, so it is cleared and refilled rather than replaced.
     */
    private ArrayList<TakeawayHourTimeVo> hourTimes = new ArrayList<TakeawayHourTimeVo>();
    /**
     * Latest order details from the server, null until the first successful code-1 reply. Most
     * click branches and popups read it without a null check, so they depend on details having
     * loaded.
     */
    private TakeawayCommitDetailVo detailVo;

    private String orderId;
    private MyAddressListInfroVo addressVo;

    private int payTypeIndex = -1;

    private boolean firstDeliveryPick = true; // 配送是否是第一次选择时间
    private boolean firstSelfTakePick = true; // 自取是否是第一次选择时间
    /**
     * Indexes into detailVo.getDeliveryTime() and into that day's hour list. Both being zero means
     * the earliest slot, which submitOrder sends as an empty delivery time.
     */
    private int selectedDayIndex = 0; // 选择的是哪一天
    private int selectedHourIndex = 0; // 选择的是一天的哪一个时间点

    @SuppressLint("CutPasteId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.takeaway_commitorder_layout);
        // The cart identifiers come from the launching intent and are sent unchanged with every
        // detail and submit request.
        shopId = getIntent().getStringExtra("shopId");
        productIds = getIntent().getStringExtra("productIds");
        shopCartId = getIntent().getStringExtra("shopCartId");
        handler = new CommitHandler();
        // WeChat payment results arrive as this broadcast rather than through the handler. The
        // receiver is unregistered in onDestroy.
        registerReceiver(payResultReceiver, new IntentFilter("cn.cyrenia.weixinpayresult"));
        // Address snapshot written by handler case 2 after the last successful submit.
        // applyAddress shows it before the server's answer is applied.
        savedAddress = SpUtils.getObject(this, MyAddressListInfroVo.class);
        // initView fires the first request itself, so handler and savedAddress must already be
        // set.
        initView();
    }

    /**
     * Binds every view, applies the theme colour and routes clicks to onClick. It then starts the
     * load chain: an address range check (code 4) whose reply leads to applyAddress, or straight
     * to a detail request (code 1).
     */
    private void initView() {
        loadDialog = createLoadingDialog(R.string.loaddata);
        tvToShop = (TextView) findViewById(R.id.takeaway_commitorder_tv_toshop);
        tvToHome = (TextView) findViewById(R.id.takeaway_commitorder_tv_tohome);
        llToShop = (LinearLayout) findViewById(R.id.takeaway_commitorder_ll_toshop);
        llToHome = (LinearLayout) findViewById(R.id.takeaway_commitorder_ll_tohome);
        btnBack = (Button) findViewById(R.id.takeaway_commitorder_btn_back);
        tvMsgType = (TextView) findViewById(R.id.takeaway_commitorder_tv_msg_type);
        tvAddress = (TextView) findViewById(R.id.takeaway_commitorder_tv_address);
        tvName = (TextView) findViewById(R.id.takeaway_commitorder_tv_name);
        tvPhone = (TextView) findViewById(R.id.takeaway_commitorder_tv_phone);
        llAgree = (LinearLayout) findViewById(R.id.takeaway_commitorder_ll_agree);
        llLine = (LinearLayout) findViewById(R.id.takeaway_commitorder_ll_line);
        llPayType = (LinearLayout) findViewById(R.id.takeaway_commitorder_ll_paytype);
        ivOpenDrawing = (ImageView) findViewById(R.id.takeaway_commitorder_iv_opendrawing);
        llSelectDrawing = (LinearLayout) findViewById(R.id.takeaway_commitorder_ll_selectdrawing);
        scrollView = (ScrollView) findViewById(R.id.takeaway_commitorder_sv);
        topMenuBg = (RelativeLayout) findViewById(R.id.takeaway_commitorder_topmenubg);
        llBaseMsg = (LinearLayout) findViewById(R.id.takeaway_commitorder_ll_basemsg);
        tvCommit = (TextView) findViewById(R.id.takeaway_commitorder_tv_commit);
        llBottom = (LinearLayout) findViewById(R.id.takeaway_commitorder_ll_bottom);
        tvPayType = (TextView) findViewById(R.id.takeaway_commitorder_tv_paytype);
        llTableware = (LinearLayout) findViewById(R.id.takeaway_commitorder_ll_tablewarenumber);
        llEnvironmentalHelp = (LinearLayout) findViewById(R.id.takeaway_commitorder_ll_environmentalhelp);
        tvTablewareNumber = (TextView) findViewById(R.id.takeaway_commitorder_tv_tablewarenumber);
        ivLeaf = (ImageView) findViewById(R.id.takeaway_commitorder_iv_leaf);
        llSelectCompany = (LinearLayout) findViewById(R.id.takeaway_commitorder_ll_selectcompany);
        llSelectPerson = (LinearLayout) findViewById(R.id.takeaway_commitorder_ll_selectperson);
        tvCompanyName = (TextView) findViewById(R.id.takeaway_commitorder_tv_companyname);
        tvCompanyNumber = (TextView) findViewById(R.id.takeaway_commitorder_tv_companynumber);
        tvSelectName = (TextView) findViewById(R.id.takeaway_commitorder_tv_selectname);
        llRemarks = (LinearLayout) findViewById(R.id.takeaway_commitorder_ll_remarks);
        tvRemarks = (TextView) findViewById(R.id.takeaway_commitorder_tv_remarks);
        loadProgress = (LoadDataProgress) findViewById(R.id.wid_loaddata);
        llAddress = (LinearLayout) findViewById(R.id.takeaway_commitorder_ll_address);
        llMsg = (LinearLayout) findViewById(R.id.takeaway_commitorder_ll_msg);
        llAddRoot = (LinearLayout) findViewById(R.id.takeaway_commitorder_ll_addroot);
        tvMore = (TextView) findViewById(R.id.takeaway_commitorder_tv_more);
        tvDeliveryPrice = (TextView) findViewById(R.id.takeaway_commitorder_tv_deliveryprice);
        tvPacketFee = (TextView) findViewById(R.id.takeaway_commitorder_tv_packetfee);
        tvTotalPrice = (TextView) findViewById(R.id.takeaway_commitorder_tv_totalprice);
        tvPreference = (TextView) findViewById(R.id.takeaway_commitorder_tv_preference);
        tvPreferenceBottom = (TextView) findViewById(R.id.takeaway_commitorder_tv_preference_bottom);
        tvTotalPriceBottom = (TextView) findViewById(R.id.takeaway_commitorder_tv_totalprice_bottom);
        llExpand = (LinearLayout) findViewById(R.id.takeaway_commitorder_ll_expand);
        ivExpand = (ImageView) findViewById(R.id.takeaway_commitorder_iv_expand);
        selfTakeTimeLayout = (RelativeLayout) findViewById(R.id.takeaway_commitorder_ll_selftaketime);
        etSelfTake = (EditText) findViewById(R.id.takeaway_commitorder_et_selttake);
        tvSelectTime = (TextView) findViewById(R.id.takeaway_commitorder_tv_selecttime);
        ivNext = (ImageView) findViewById(R.id.takeaway_commitorder_iv_next);
        tvSelfTakeTime = (TextView) findViewById(R.id.takeaway_commitorder_tv_selftaketime);
        llCoupon = (LinearLayout) findViewById(R.id.takeaway_commitorder_ll_coupon);
        ivAgree = (ImageView) findViewById(R.id.takeaway_commitorder_iv_agree);
        tvAgree = (TextView) findViewById(R.id.takeaway_commitorder_tv_agree);
        tvCoupon = (TextView) findViewById(R.id.takeaway_commitorder_tv_coupon);
        ivReduce = (ImageView) findViewById(R.id.takeaway_commitorder_iv_reduce);
        tvReduce = (TextView) findViewById(R.id.takeaway_commitorder_tv_reduce);
        tvReducePrice = (TextView) findViewById(R.id.takeaway_commitorder_tv_reduceprice);
        tvNewUser = (TextView) findViewById(R.id.takeaway_commitorder_tv_newuser);
        llReduce = (LinearLayout) findViewById(R.id.takeaway_commitorder_ll_reducec);
        llDrawing = (LinearLayout) findViewById(R.id.takeaway_commitorder_ll_drawing);
        reduceLine = findViewById(R.id.takeaway_commitorder_reduceline);
        llPacketFee = (LinearLayout) findViewById(R.id.takeaway_commitorder_ll_packetfee);
        drawingLine = findViewById(R.id.takeaway_commitorder_line_drawing);
        tvShopName = (TextView) findViewById(R.id.takeaway_commitorder_tv_shopname);
        tvPacketFeeName = (TextView) findViewById(R.id.takeaway_commitorder_tv_packetfeename);
        tablewareLine = findViewById(R.id.line_tablewarenumber);

        FunctionPublic.setTextColor(tvSelectTime, HQCHApplication.PERSIONCENTER_TOP_COLOR);
        FunctionPublic.setTextColor(tvPayType, HQCHApplication.PERSIONCENTER_TOP_COLOR);
        FunctionPublic.setTextColor(tvToHome, HQCHApplication.PERSIONCENTER_TOP_COLOR);
        FunctionPublic.setTextColor(tvAgree, HQCHApplication.PERSIONCENTER_TOP_COLOR);
        FunctionPublic.setTextColor(tvSelfTakeTime, "333333");
        loadDialog = createLoadingDialog(R.string.loaddata);
        // The pickup agreement row and its divider start hidden because the screen opens in
        // delivery mode.
        llLine.setVisibility(View.GONE);
        llAgree.setVisibility(View.GONE);
        llPayType.setBackgroundResource(R.drawable.shape_white_bottom_4cornor);
        FunctionPublic.setBackgroundColor(HQCHApplication.PERSIONCENTER_TOP_COLOR, topMenuBg);
        FunctionPublic.setBackgroundColor(HQCHApplication.PERSIONCENTER_TOP_COLOR, tvCommit);
        try {
            // Builds a top-to-bottom gradient from the opaque theme colour ("0xff" prefix) to the
            // same colour fully transparent ("0x00" prefix). If either parse throws, the header
            // keeps its layout background.
            int topColor = FunctionPublic.OxStringtoInt("0xff" + HQCHApplication.PERSIONCENTER_TOP_COLOR);
            int bottomColor = FunctionPublic.str2int("0x00" + HQCHApplication.PERSIONCENTER_TOP_COLOR);
            int[] colors = new int[]{topColor, bottomColor};
            GradientDrawable toDraw = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            llBaseMsg.setBackgroundDrawable(toDraw);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each of these clicks lands in onClick, which switches on the view id.
        tvToHome.setOnClickListener(this);
        tvToShop.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        ivOpenDrawing.setOnClickListener(this);
        tvCommit.setOnClickListener(this);
        llPayType.setOnClickListener(this);
        llToHome.setOnClickListener(this);
        llSelectDrawing.setOnClickListener(this);
        llTableware.setOnClickListener(this);
        llSelectCompany.setOnClickListener(this);
        llSelectPerson.setOnClickListener(this);
        tvPhone.setOnClickListener(this);
        llRemarks.setOnClickListener(this);
        llAddress.setOnClickListener(this);
        tvMore.setOnClickListener(this);
        selfTakeTimeLayout.setOnClickListener(this);
        tvPhone.setOnClickListener(this);
        llCoupon.setOnClickListener(this);
        tvAgree.setOnClickListener(this);
        llAgree.setOnClickListener(this);
        // Sends the saved location, or an empty string when nothing usable was saved. The reply is
        // handled as code 4.
        if (savedAddress != null) {//判断savedAddress是否存在
            if (savedAddress.getLocation() != null) {//减少判断是否为空，传递空location返回不在配送范围，因两次获取数据合并成一个接口
                checkAddressRange(4, savedAddress.getLocation());
            } else {
                checkAddressRange(4, "");
            }
        } else {
            checkAddressRange(4, "");
        }
        // The full-screen progress covers the form until the first detail reply hides it or turns
        // it into a retry view.
        loadProgress.show(R.string.loaddata, true, true, "255");
        setTopMenuViewColor();
    }

    @Override
    public void setTopMenuViewColor() {
        FunctionPublic.setTextColorFromRootView(topMenuBg);
        FunctionPublic.setButtonBg(mContext, btnBack, R.drawable.t_back_new, R.drawable.black_back);
    }

    /**
     * 封装的 popwindow 支付方式弹出框
     */
    private void showPayPopup() {
        // Inflated only on first use. The selected icon reflects payType at that moment, and the
        // rows shown follow detailVo's Alipay, WeChat and cash-on-delivery flags at that time.
        // Later opens just re-show the same popup, so a later detail reload does not change its
        // rows.
        if (payPopup == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View popupView = inflater.inflate(R.layout.takeaway_commitorder_poplayout, null);
            payPopup = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
            View popEmptyView = popupView.findViewById(R.id.takeaway_commitorder_pop_empty_view);
            ImageView popCancleIv = (ImageView) popupView.findViewById(R.id.takeaway_commitorder_pop_iv_close);
            ivPopWechat = (ImageView) popupView.findViewById(R.id.takeaway_commitorder_pop_iv_wechat);
            ivPopAlipay = (ImageView) popupView.findViewById(R.id.takeaway_commitorder_pop_iv_alipay);
            ivPopToHome = (ImageView) popupView.findViewById(R.id.takeaway_commitorder_pop_iv_tohome);
            // Marks the current payType: "0" is cash on delivery, "1" is Alipay and "2" is WeChat.
            // Any other value leaves the layout's default icons.
            if ("0".equals(payType)) {
                ivPopWechat.setBackgroundResource(R.drawable.icon_unclick_circle);
                ivPopAlipay.setBackgroundResource(R.drawable.icon_unclick_circle);
                ivPopToHome.setBackgroundResource(R.drawable.icon_click_green_circle);
            } else if ("1".equals(payType)) {
                ivPopWechat.setBackgroundResource(R.drawable.icon_unclick_circle);
                ivPopAlipay.setBackgroundResource(R.drawable.icon_click_green_circle);
                ivPopToHome.setBackgroundResource(R.drawable.icon_unclick_circle);
            } else if ("2".equals(payType)) {
                ivPopWechat.setBackgroundResource(R.drawable.icon_click_green_circle);
                ivPopAlipay.setBackgroundResource(R.drawable.icon_unclick_circle);
                ivPopToHome.setBackgroundResource(R.drawable.icon_unclick_circle);
            }
            LinearLayout llWeChat = (LinearLayout) popupView.findViewById(R.id.takeaway_commitorder_pop_ll_wechat);
            LinearLayout llAlipay = (LinearLayout) popupView.findViewById(R.id.takeaway_commitorder_pop_ll_alipay);
            LinearLayout llToHome = (LinearLayout) popupView.findViewById(R.id.takeaway_commitorder_pop_ll_tohome);
            if ("1".equals(detailVo.getHaveAlipay())) {
                llAlipay.setVisibility(View.VISIBLE);
            } else {
                llAlipay.setVisibility(View.GONE);
            }
            if ("1".equals(detailVo.getHaveWexinPay())) {
                llWeChat.setVisibility(View.VISIBLE);
            } else {
                llWeChat.setVisibility(View.GONE);
            }
            if ("1".equals(detailVo.getHaveCod())) {
                llToHome.setVisibility(View.VISIBLE);
            } else {
                llToHome.setVisibility(View.GONE);
            }
            // Row taps go to onClick, which updates payType, the label on the form and these three
            // icons together.
            popEmptyView.setOnClickListener(this);
            llWeChat.setOnClickListener(this);
            llAlipay.setOnClickListener(this);
            llToHome.setOnClickListener(this);
            popCancleIv.setOnClickListener(this);
            // The popup fills the screen and is anchored at the bottom of llBottom. The empty view
            // around its content works as a tap-to-dismiss area.
            payPopup.showAtLocation(llBottom, Gravity.BOTTOM, 0, 0);
        } else {
            payPopup.showAtLocation(llBottom, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 封装的 popwindow 送货时间选择弹出框
     */
    private void showSelectTimePopup() {
        // Rebuilt on each open. Requires detailVo to hold a day at selectedDayIndex, because that
        // day's hours are read directly.
        LayoutInflater inflater = LayoutInflater.from(this);
        View popupView = inflater.inflate(R.layout.takeaway_commitorder_popchosetime_layout, null);
        selectTimePopup = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        ListView leftLv = (ListView) popupView.findViewById(R.id.takeaway_commitorder_pop_selecttime_lv_left);
        final ListView rightLv = (ListView) popupView.findViewById(R.id.takeaway_commitorder_pop_selecttime_lv_right);
        TextView popCancle = (TextView) popupView.findViewById(R.id.takeaway_commitorder_pop_selecttime_tv_cancel);
        View popviewEmpty = popupView.findViewById(R.id.takeaway_commitorder_pop_selecttime_view_empty);
        // The left list shows days and the right list shows the hours of selectedDayIndex. Both
        // adapters draw highlights from the select flags stored on the day and hour objects.
        leftAdapter = new TakeawayCommitSelectLeftAdapter(this, detailVo.getDeliveryTime());
        leftLv.setAdapter(leftAdapter);
        hourTimes.clear();
        hourTimes.addAll(detailVo.getDeliveryTime().get(selectedDayIndex).getHourTime());
        rightAdapter = new TakeawayCommitSelectRightAdapter(this, hourTimes, isDelivery, selectedDayIndex);
        rightLv.setAdapter(rightAdapter);
        // Picking a day only swaps the hour list and moves the day highlight. No time is committed
        // until an hour is picked.
        leftAdapter.setItemClick(new onTakeawayCommitLeftItem() {

            @Override
            public void onItemClick(int position) {
                selectedDayIndex = position;
                hourTimes.clear();
                hourTimes.addAll(detailVo.getDeliveryTime().get(position).getHourTime());
                rightAdapter.UpData(hourTimes, selectedDayIndex);
                // Clears every day flag before setting the tapped one, so exactly one day is
                // marked.
                for (int i = 0; i < detailVo.getDeliveryTime().size(); i++) {
                    detailVo.getDeliveryTime().get(i).setSelect(false);
                }
                detailVo.getDeliveryTime().get(position).setSelect(true);
                leftAdapter.notifyDataSetChanged();
                rightLv.smoothScrollToPosition(0);
            }
        });

        // Picking an hour commits the slot. It finds the flagged day (the last flagged one wins)
        // and builds deliveryTimeValue as the day text, a space and the hour text. It then updates
        // the label and the flags, and closes the popup.
        rightAdapter.setItemClick(new onTakeawayCommitLeftItem() {

            @Override
            public void onItemClick(int position) {
                selectedHourIndex = position;
                for (int i = 0; i < detailVo.getDeliveryTime().size(); i++) {
                    if (detailVo.getDeliveryTime().get(i).isSelect()) {
                        deliveryTimeValue = detailVo.getDeliveryTime().get(i).getDayTime();
                        selectedDayIndex = i;
                    }
                }
                deliveryTimeValue = deliveryTimeValue + " " + hourTimes.get(position).getDetailTime();
                if (isDelivery) {
                    // Day 0 hour 0 is the earliest slot: the label shows the server's fast
                    // delivery estimate and no reload time is sent. Any other slot shows "预约送达"
                    // with the text and sends that hour's text for repricing.
                    if (selectedDayIndex == 0 && selectedHourIndex == 0) {
                        tvSelectTime.setText("尽快送达（大约" + detailVo.getFastDeliveryTime() + "送达）");
                        deliveryReloadTimeValue = "";
                    } else {
                        tvSelectTime.setText("预约送达" + deliveryTimeValue);
                        deliveryReloadTimeValue = hourTimes.get(position).getDetailTime();
                    }
                    // Code 3 refreshes only the delivery price and totals. Code 1 would rerun
                    // bindDetailData, whose resetDeliveryTimeSelection would undo the slot just
                    // picked.
                    requestOrderDetail(3);
                } else {
                    // Self-pickup only shows the picked text; no price refresh is requested.
                    tvSelfTakeTime.setText(deliveryTimeValue);
                }
                // Clears every hour flag on every day and sets only the one at
                // [selectedDayIndex][selectedHourIndex], so one hour in the whole table is marked.
                for (int i = 0; i < detailVo.getDeliveryTime().size(); i++) {
                    for (int j = 0; j < detailVo.getDeliveryTime().get(i).getHourTime().size(); j++) {
                        if (selectedDayIndex == i && selectedHourIndex == j) {
                            detailVo.getDeliveryTime().get(i).getHourTime().get(j).setSelect(true);
                        } else {
                            detailVo.getDeliveryTime().get(i).getHourTime().get(j).setSelect(false);
                        }
                    }
                }
                rightAdapter.notifyDataSetChanged();
                selectTimePopup.dismiss();
            }
        });
        popviewEmpty.setOnClickListener(this);
        popCancle.setOnClickListener(this);
        selectTimePopup.showAtLocation(llBottom, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 封装的 popwindow 餐具数量选择弹出框
     */
    private void showTablewarePopup() {
        // Built once. Rows "1份" to "10份" are created locally, with a header row meaning no
        // tableware and a plain footer.
        if (tablewarePopup == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View popupView = inflater.inflate(R.layout.takeaway_commitorder_poptableware, null);
            tablewarePopup = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
            View popEmptyView = popupView.findViewById(R.id.takeaway_commitorder_pop_tableware_empty_view);
            LinearLayout llCancle = (LinearLayout) popupView.findViewById(R.id.takeaway_commitorder_pop_ll_tableware_cancel);
            final ListView lv = (ListView) popupView.findViewById(R.id.takeaway_commitorder_pop_lv_tableware);
            View headerView = LayoutInflater.from(this).inflate(R.layout.takeaway_commitorder_tableware_list_header, null);
            final ImageView ivTureChouse = (ImageView) headerView.findViewById(R.id.takeaway_commitorder_pop_iv_tableware_true);
            View footerView = LayoutInflater.from(this).inflate(R.layout.takeaway_commitorder_tableware_list_footer, null);
            // With one header, list position n maps to tablewares index n - 1. For example,
            // tapping "3份" at position 3 selects index 2.
            lv.addHeaderView(headerView);
            lv.addFooterView(footerView);
            final ArrayList<TablewareVo> tablewares = new ArrayList<TablewareVo>();
            for (int i = 1; i <= 10; i++) {
                TablewareVo tableware = new TablewareVo();
                tableware.setNumber(i + "份");
                tableware.setSelect(false);
                tablewares.add(tableware);
            }
            tablewareAdapter = new CommitOrderTablewareListAdapter(this, tablewares);
            lv.setAdapter(tablewareAdapter);

            // The header means no tableware. It shows the check mark and the leaf, stores "0份" so
            // submitOrder sends "0", and clears every row's flag through the adapter.
            headerView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ivTureChouse.setVisibility(View.VISIBLE);
                    tvTablewareNumber.setText("无需餐具");
                    FunctionPublic.setTextColor(tvTablewareNumber, "333333");
                    llEnvironmentalHelp.setVisibility(View.GONE);
                    ivLeaf.setVisibility(View.VISIBLE);
                    tablewareNumValue = "0份";
                    tablewarePopup.dismiss();
                    for (int i = 0; i < tablewares.size(); i++) {
                        tablewares.get(i).setSelect(false);
                        tablewareAdapter.UpdataItem(tablewares, i, lv);
                    }
                }
            });
            lv.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // ListView's header/footer wrapper reports id -1 for header and footer
                    // positions, so a footer tap is ignored here. The header has its own click
                    // listener.
                    if (id >= 0) {
                        ivTureChouse.setVisibility(View.GONE);
                        // Walks positions 1 to size. The matching row is flagged and its label
                        // copied to the form and to tablewareNumValue; every other row is cleared.
                        for (int i = 1; i <= tablewares.size(); i++) {
                            if (i == position) {
                                tablewares.get(i - 1).setSelect(true);
                                tvTablewareNumber.setText(tablewares.get(i - 1).getNumber());
                                FunctionPublic.setTextColor(tvTablewareNumber, "333333");
                                llEnvironmentalHelp.setVisibility(View.GONE);
                                ivLeaf.setVisibility(View.GONE);
                                tablewareNumValue = tablewares.get(i - 1).getNumber();
                                tablewareAdapter.UpdataItem(tablewares, i - 1, lv);
                            } else {
                                tablewares.get(i - 1).setSelect(false);
                            }
                        }
                        tablewarePopup.dismiss();
                    }

                }
            });
            popEmptyView.setOnClickListener(this);
            llCancle.setOnClickListener(this);
            tablewarePopup.showAtLocation(llBottom, Gravity.BOTTOM, 0, 0);
        } else {
            tablewarePopup.showAtLocation(llBottom, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Single click dispatcher for the form and all three popups. Many branches read detailVo or a
     * popup field, so they assume details have loaded and that the popup has been shown once.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 发票开关
            case R.id.takeaway_commitorder_iv_opendrawing:
                // Turning the switch off forgets the chosen invoice and hides all invoice rows.
                // Turning it on only reveals the select row; the invoice itself is picked in
                // TakeAwayBillList.
                if (drawingSwitchOn) {
                    ivOpenDrawing.setImageResource(R.drawable.icon_switch_close);
                    drawingSwitchOn = false;
                    invoiceIdValue = "";
                    llSelectDrawing.setVisibility(View.GONE);
                    llSelectCompany.setVisibility(View.GONE);
                    llSelectPerson.setVisibility(View.GONE);
                } else {
                    ivOpenDrawing.setImageResource(R.drawable.icon_switch_open);
                    drawingSwitchOn = true;
                    llSelectDrawing.setVisibility(View.VISIBLE);
                    // Posted so the scroll runs after the newly visible row has been laid out;
                    // scrolling straight away could stop short of it.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }
                break;
            // 显示paytype popupwindow
            case R.id.takeaway_commitorder_ll_paytype:
                showPayPopup();
                break;
            case R.id.takeaway_commitorder_pop_iv_close:
                payPopup.dismiss();
                break;
            case R.id.takeaway_commitorder_pop_empty_view:
                payPopup.dismiss();
                break;
            // 货到付款
            case R.id.takeaway_commitorder_pop_ll_tohome:
                // Each payment row sets payType, which is what the submit request sends, and the
                // label that case 2 saves next to it after a successful submit.
                payTypeIndex = -1;
                tvPayType.setText("货到付款");
                payPopup.dismiss();
                ivPopWechat.setBackgroundResource(R.drawable.icon_unclick_circle);
                ivPopAlipay.setBackgroundResource(R.drawable.icon_unclick_circle);
                ivPopToHome.setBackgroundResource(R.drawable.icon_click_green_circle);
                payType = "0";
                break;
            // 微信支付
            case R.id.takeaway_commitorder_pop_ll_wechat:
                payTypeIndex = 2;
                tvPayType.setText("微信支付");
                payPopup.dismiss();
                ivPopWechat.setBackgroundResource(R.drawable.icon_click_green_circle);
                ivPopAlipay.setBackgroundResource(R.drawable.icon_unclick_circle);
                ivPopToHome.setBackgroundResource(R.drawable.icon_unclick_circle);
                payType = "2";
                break;
            // 支付宝支付
            case R.id.takeaway_commitorder_pop_ll_alipay:
                payTypeIndex = 1;
                tvPayType.setText("支付宝");
                payPopup.dismiss();
                ivPopWechat.setBackgroundResource(R.drawable.icon_unclick_circle);
                ivPopAlipay.setBackgroundResource(R.drawable.icon_click_green_circle);
                ivPopToHome.setBackgroundResource(R.drawable.icon_unclick_circle);
                payType = "1";
                break;
            // 选择发票
            case R.id.takeaway_commitorder_ll_selectdrawing:
            case R.id.takeaway_commitorder_ll_selectcompany:
            case R.id.takeaway_commitorder_ll_selectperson:
                // Passes the current invoice id so the list can mark it. The reply is handled
                // under invoiceRequestCode.
                startActivityForResult(
                        new Intent(this, TakeAwayBillList.class).
                                putExtra("invoiceId", invoiceIdValue),
                        invoiceRequestCode);
                break;
            // 商家自取
            case R.id.takeaway_commitorder_tv_toshop:
                // Switching to self-pickup shows the shop address and a navigation link instead of
                // the contact, reveals the agreement row and hides the packing fee. It then
                // reloads details as type "2". firstSelfTakePick is reset so the next time tap
                // marks the first day again.
                isDelivery = false;
                firstSelfTakePick = true;
                llToHome.setVisibility(View.GONE);
                llToShop.setVisibility(View.VISIBLE);
                llAgree.setVisibility(View.VISIBLE);
                llLine.setVisibility(View.VISIBLE);
                tvAddress.setText(detailVo.getShopAddress());
                tvPhone.setText("地图导航");
                llMsg.setVisibility(View.VISIBLE);
                FunctionPublic.setTextColor(tvPhone, HQCHApplication.PERSIONCENTER_TOP_COLOR);
                tvToHome.setBackgroundResource(R.drawable.transport);
                tvToShop.setBackgroundResource(R.drawable.shape_white_top_4cornor);
                FunctionPublic.setTextColor(tvToShop, HQCHApplication.PERSIONCENTER_TOP_COLOR);
                FunctionPublic.setTextColor(tvToHome, "ffffff");
                llPayType.setBackgroundResource(R.drawable.white);
                tvMsgType.setText("自取地址");
                llPacketFee.setVisibility(View.GONE);
                ivNext.setVisibility(View.GONE);
                requestOrderDetail(1);
                loadDialog.show();
                break;
            // 配送到家
            case R.id.takeaway_commitorder_tv_tohome:
                // Switching to delivery resets the slot to the earliest one and clears the reload
                // time, then reloads details as type "1". resetDeliveryTimeSelection dereferences
                // detailVo, so this branch relies on details already being loaded.
                isDelivery = true;
                firstDeliveryPick = true;
                resetDeliveryTimeSelection();
                deliveryReloadTimeValue = "";
                llToHome.setVisibility(View.VISIBLE);
                llToShop.setVisibility(View.GONE);
                llAgree.setVisibility(View.GONE);
                llLine.setVisibility(View.GONE);
                llPacketFee.setVisibility(View.VISIBLE);
                // addressVo is set only by the address list reply in onActivityResult. Without it,
                // the row falls back to the prompt text and hides the contact line, whatever
                // locationValue holds.
                if (addressVo != null) {
                    tvAddress.setText(addressVo.getBaiduAddress() + "   " + addressVo.getDetailAddress());
                    tvName.setText(addressVo.getContactPerson() + ("1".equals(addressVo.getSex()) ? "先生" : "女士"));
                    tvPhone.setText(addressVo.getContactPhone());
                    llMsg.setVisibility(View.VISIBLE);
                } else {
                    tvAddress.setText("选择收货地址");
                    llMsg.setVisibility(View.GONE);
                }
                FunctionPublic.setTextColor(tvPhone, "333333");
                tvToHome.setBackgroundResource(R.drawable.shape_white_top_4cornor);
                tvToShop.setBackgroundResource(R.drawable.transport);
                FunctionPublic.setTextColor(tvToShop, "ffffff");
                FunctionPublic.setTextColor(tvToHome, HQCHApplication.PERSIONCENTER_TOP_COLOR);
                tvMsgType.setText("订单配送至");
                llPayType.setBackgroundResource(R.drawable.shape_white_bottom_4cornor);
                ivNext.setVisibility(View.VISIBLE);
                requestOrderDetail(1);
                loadDialog.show();
                break;
            // 备注
            case R.id.takeaway_commitorder_ll_remarks:
                // Passes the current remark for editing. The reply is handled under
                // remarkRequestCode.
                startActivityForResult(new Intent(this, TakeAwayAddRemark.class).
                        putExtra("remark", remarkValue), remarkRequestCode);
                break;
            case R.id.takeaway_commitorder_btn_back:
                finish();
                break;
            case R.id.takeaway_commitorder_ll_tablewarenumber:
                showTablewarePopup();
                break;
            case R.id.takeaway_commitorder_pop_ll_tableware_cancel:
                tablewarePopup.dismiss();
                break;
            case R.id.takeaway_commitorder_pop_tableware_empty_view:
                tablewarePopup.dismiss();
                break;
            // Acts only in delivery mode. The address list receives the shop id and the current
            // delivery price, and its reply is handled under addressRequestCode.
            case R.id.takeaway_commitorder_ll_address:
                if (isDelivery) {
                    startActivityForResult(
                            new Intent(this, TakeawayAddressList.class).
                                    putExtra("shopId", shopId).putExtra("deliveryPrice", detailVo.getDeliveryPrice()),
                            addressRequestCode);
                }
                break;
            case R.id.takeaway_commitorder_tv_more:
                // Toggles the product list between a fixed 212dp and wrap_content, using the
                // current height to decide which way. bindDetailData sets 212dp whenever there are
                // more than three products.
                LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) llAddRoot.getLayoutParams();
                if (para.height == PublicUtil.dip2px(212)) {
                    para.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    llAddRoot.setLayoutParams(para);
                    tvMore.setText("收起");
                    ivExpand.setBackgroundResource(R.drawable.icon_tab_up);
                } else {
                    para.height = PublicUtil.dip2px(212);
                    llAddRoot.setLayoutParams(para);
                    tvMore.setText("查看更多");
                    ivExpand.setBackgroundResource(R.drawable.liveservice_address_alldown);
                }
                break;
            // 自取时间选择
            case R.id.takeaway_commitorder_ll_selftaketime:
                // On the first open after entering self-pickup, marks day 0 as selected.
                // showSelectTimePopup refills hourTimes itself anyway.
                if (firstSelfTakePick) {
                    if (detailVo.getDeliveryTime().size() > 0) {
                        detailVo.getDeliveryTime().get(0).setSelect(true);
                        hourTimes.addAll(detailVo.getDeliveryTime().get(0).getHourTime());
                    }
                    firstSelfTakePick = false;
                }
                showSelectTimePopup();
                break;
            case R.id.takeaway_commitorder_ll_tohome:
                // Delivery slots need an address first, because detail requests in delivery mode
                // carry locationValue.
                if (StringUtil.isNull(locationValue)) {
                    initToast("请选择地址");
                } else {
                    if (firstDeliveryPick) {
                        if (detailVo.getDeliveryTime().size() > 0) {
                            detailVo.getDeliveryTime().get(0).setSelect(true);
                            hourTimes.addAll(detailVo.getDeliveryTime().get(0).getHourTime());
                        }
                        firstDeliveryPick = false;
                    }
                    showSelectTimePopup();
                }

                break;
            case R.id.takeaway_commitorder_pop_selecttime_tv_cancel:
                selectTimePopup.dismiss();
                break;
            case R.id.takeaway_commitorder_pop_selecttime_view_empty:
                selectTimePopup.dismiss();
                break;
            case R.id.takeaway_commitorder_tv_commit:
                // Checks run in order: a payment method, then an address in delivery mode, then
                // the pickup agreement in self-pickup mode. Both buttons of the agreement dialog
                // only close it.
                if (StringUtil.isNull(payType)) {
                    initToast("请选择支付方式");
                } else {
                    if (isDelivery && StringUtil.isNull(locationValue)) {
                        initToast("请选择配送地址");
                    } else {
                        if (!isDelivery && !agreedProtocol) {
                            new DialogWithNewSysColor.Builder(mContext, AlertDialog.THEME_TRADITIONAL)
                                    .setMessage("您没有同意并接受到店自取协议，同意后方可提交")
                                    .setTitle("")
                                    .setPositiveButton("确定",
                                            new android.content.DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                }
                                            })
                                    .setNegativeButton("知道了",
                                            new android.content.DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {

                                                }
                                            }).create().show();
                        } else {
                            // The loading dialog cannot be cancelled while the order is
                            // submitting; handler case 2 makes it cancelable again.
                            loadDialog.show();
                            loadDialog.setCancelable(false);
                            submitOrder(2);
                        }
                    }
                }
                break;
            case R.id.takeaway_commitorder_ll_coupon:
                // Sends the shop, the currently chosen coupon and the original price. The reply is
                // handled under couponRequestCode.
                Intent intent = new Intent(this, TakeawayCouponList.class);
                intent.putExtra("shopId", shopId);
                intent.putExtra("selectId", couponIdValue);
                intent.putExtra("totalPrice", detailVo.getOriginalPrice());
                startActivityForResult(intent, couponRequestCode);
                break;
            case R.id.takeaway_commitorder_ll_agree:
                // Toggles agreedProtocol together with its check icon; commit in self-pickup mode
                // requires it to be true.
                if (!agreedProtocol) {
                    ivAgree.setImageResource(R.drawable.icon_square_check);
                    agreedProtocol = true;
                } else {
                    ivAgree.setImageResource(R.drawable.takeaway_unchoose);
                    agreedProtocol = false;
                }
                break;
            case R.id.takeaway_commitorder_tv_agree:
                // Opens the agreement page at the URL taken from detailVo.
                Intent agreeIntent = new Intent(this, TakeAwayWebView.class);
                agreeIntent.putExtra("url", detailVo.getProtocol());
                startActivity(agreeIntent);
                break;
            case R.id.takeaway_commitorder_tv_phone:
                // Acts only in self-pickup mode, where tvPhone reads "地图导航". Both positions are
                // comma-separated strings, and each Location receives the second field first and
                // the first field second, so "a,b" gives Location(b, a, name).
                if (!isDelivery && StringUtil.isNotNull(detailVo.getShopLocation())) {
                    Location myLocation = new Location(Double.parseDouble(YYGYContants.LOCATION.split(",")[1]),
                            Double.parseDouble(YYGYContants.LOCATION.split(",")[0]),
                            "我的位置");
                    Location shopLocation = new Location(Double.parseDouble(detailVo.getShopLocation().split(",")[1]),
                            Double.parseDouble(detailVo.getShopLocation().split(",")[0]),
                            detailVo.getShopName() + "");
                    NativeDialog navigationDialog = new NativeDialog(this, myLocation, shopLocation);
                    navigationDialog.show();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Dispatches on the request codes defined at the top. Invoice and remark replies need
     * resultCode 1, and an address reply is taken whenever data is present. A coupon reply uses 1
     * to choose a coupon and -1 to clear it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == invoiceRequestCode && resultCode == 1) {
            if (data == null) {
                return;
            }
            invoiceIdValue = data.getStringExtra("invoiceId");
            // equals is called on the returned extra, so the invoice list must always supply it.
            // "*" means no invoice and restores the switched-off state.
            if (invoiceIdValue.equals("*")) {
                ivOpenDrawing.setImageResource(R.drawable.icon_switch_close);
                drawingSwitchOn = false;
                invoiceIdValue = "";
                llSelectDrawing.setVisibility(View.GONE);
                llSelectCompany.setVisibility(View.GONE);
                llSelectPerson.setVisibility(View.GONE);
                return;
            } else {
                String invoiceType = data.getStringExtra("invoiceType");
                String lookUp = data.getStringExtra("lookUp");
                String taxNumber = data.getStringExtra("taxNumber");
                // Type "1" shows the company title and tax number; any other type shows only the
                // personal title.
                if ("1".equals(invoiceType)) {
                    llSelectDrawing.setVisibility(View.GONE);
                    llSelectCompany.setVisibility(View.VISIBLE);
                    llSelectPerson.setVisibility(View.GONE);
                    tvCompanyName.setText(lookUp);
                    tvCompanyNumber.setText(taxNumber);
                    new Handler().post(new Runnable() {
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                } else {
                    llSelectDrawing.setVisibility(View.GONE);
                    llSelectCompany.setVisibility(View.GONE);
                    llSelectPerson.setVisibility(View.VISIBLE);
                    tvSelectName.setText(lookUp);
                }
            }
        }
        if (requestCode == addressRequestCode) {
            if (data == null) {
                return;
            }
            // Copies the picked address both to the screen and to the fields that submitOrder
            // sends and case 2 later saves, then reloads details for the new location.
            addressVo = (MyAddressListInfroVo) data.getSerializableExtra("addressVo");
            tvAddress.setText(addressVo.getBaiduAddress() + "   " + addressVo.getDetailAddress());
            tvName.setText(addressVo.getContactPerson() + ("1".equals(addressVo.getSex()) ? "先生" : "女士"));
            tvPhone.setText(addressVo.getContactPhone());
            locationValue = addressVo.getLocation();
            addressIdValue = addressVo.getAddressId();
            contactPerson = addressVo.getContactPerson();
            addressName = addressVo.getBaiduAddress() + "   " + addressVo.getDetailAddress();
            sex = addressVo.getSex();
            contactPhone = addressVo.getContactPhone();
            llMsg.setVisibility(View.VISIBLE);
            requestOrderDetail(1);
            loadDialog.show();
        }

        if (requestCode == remarkRequestCode && resultCode == 1) {
            if (data == null) {
                return;
            }
            remarkValue = data.getStringExtra("remark");
            tvRemarks.setText(remarkValue);
        }

        if (requestCode == couponRequestCode) {
            if (resultCode == 1) {
                if (data == null) {
                    return;
                }
                // A chosen coupon shows its title. bindDetailData then leaves the coupon label
                // alone, because couponIdValue is no longer empty.
                couponIdValue = data.getStringExtra("couponId");
                tvCoupon.setText("" + data.getStringExtra("couponTitle"));
                // 重新获取订单详情
                requestOrderDetail(1);
            } else if (resultCode == -1) {
                // Clears the coupon and reloads, so bindDetailData shows the available-coupon
                // count again.
                tvCoupon.setText("不使用优惠券");
                couponIdValue = "";
                requestOrderDetail(1);
            }
        }
    }

    /**
     * 检查地址是否在配送范围内
     */
    private void checkAddressRange(int requestCode, String location) {
        // Builds the request as a map turned into JSON. currentLocation joins currentLng and
        // currentLat with a comma. The reply reaches CommitHandler under requestCode, which
        // initView passes as 4.
        Map<String, String> map = new HashMap<String, String>();
        map.put("appId", HQCHApplication.CLIENT_FLAG);
        map.put("memberId", getInfo().getUserId());
        map.put("shopId", shopId);
        map.put("location", location);
        map.put("currentLocation", HQCHApplication.currentLng + "," + HQCHApplication.currentLat);
        WebServicePool wsPool = new WebServicePool(requestCode,
                handler, "json",
                map2Json(map), "http://ws.service.example",
                YYGYContants.TAKE_AWAY, CHECK_LOCATIONVALUE);
        wsPool.doRequest(wsPool);
    }

    /**
     * 获取订单详情
     */
    private void requestOrderDetail(int requestCode) {
        // Sends type "1" for delivery, with the address location and reload time. Sends type "2"
        // for self-pickup, with the device position and an empty reload time. The same method
        // serves code 1 (full rebind) and code 3 (price refresh only).
        Map<String, String> map = new HashMap<String, String>();
        map.put("appId", HQCHApplication.CLIENT_FLAG);
        map.put("memberId", getInfo().getUserId());
        if (isDelivery) {
            map.put("location", locationValue);
            map.put("deliveryReloadTime", deliveryReloadTimeValue);
        } else {
            map.put("deliveryReloadTime", "");
            map.put("location", HQCHApplication.currentLng + "," + HQCHApplication.currentLat);
        }
        map.put("type", isDelivery ? "1" : "2");
        map.put("shopId", shopId);
        map.put("shopCartId", shopCartId);
        map.put("productIds", productIds);
        map.put("couponId", couponIdValue);
        WebServicePool wsPool = new WebServicePool(requestCode,
                handler, "json",
                map2Json(map), "http://ws.service.example",
                YYGYContants.TAKE_AWAY, ORDERDETAIL);
        wsPool.doRequest(wsPool);
    }

    /**
     * 重置deliveryTime
     */
    private void resetDeliveryTimeSelection() {
        // Marks day 0 and its hour 0 as selected, clears every other flag and sets both indexes to
        // 0, so submitOrder then sends an empty delivery time. Needs a non-null detailVo; an empty
        // day list leaves the indexes unchanged.
        for (int i = 0; i < detailVo.getDeliveryTime().size(); i++) {
            if (i == 0) {
                selectedDayIndex = 0;
                detailVo.getDeliveryTime().get(i).setSelect(true);
            } else {
                detailVo.getDeliveryTime().get(i).setSelect(false);
            }
            for (int j = 0; j < detailVo.getDeliveryTime().get(i).getHourTime().size(); j++) {
                if (i == 0 && j == 0) {
                    selectedHourIndex = 0;
                    detailVo.getDeliveryTime().get(i).getHourTime().get(j).setSelect(true);
                } else {
                    detailVo.getDeliveryTime().get(i).getHourTime().get(j).setSelect(false);
                }
            }
        }
    }

    /**
     * 提交订单
     */
    private void submitOrder(int requestCode) {
        // Collects every choice into one submit request. addressId is sent even in self-pickup
        // mode, where pickUpPhone comes from the edit box and location is the device position.
        Map<String, String> map = new HashMap<String, String>();
        map.put("appId", HQCHApplication.CLIENT_FLAG);
        map.put("memberId", getInfo().getUserId());
        map.put("shopId", shopId);
        map.put("shopCartId", shopCartId);
        map.put("productIds", productIds);
        map.put("addressId", addressIdValue);
        if (isDelivery) {
            map.put("location", locationValue);
            map.put("pickUpPhone", "");
        } else {
            map.put("location", HQCHApplication.currentLng + "," + HQCHApplication.currentLat);
            map.put("pickUpPhone", etSelfTake.getText().toString());
        }
        // The earliest slot is sent as an empty time. Otherwise deliveryTimeValue must contain "("
        // before ")", and the brackets and their content are cut out. For example, "X(Y) Z"
        // becomes "X" + " " + " Z", that is "X  Z".
        if (selectedDayIndex == 0 && selectedHourIndex == 0) {
            map.put("deliveryTime", "");
        } else {
            int start = deliveryTimeValue.indexOf("(");
            int end = deliveryTimeValue.indexOf(")");
            map.put("deliveryTime", deliveryTimeValue.substring(0, start) + " " + deliveryTimeValue.substring(end + 1, deliveryTimeValue.length()));
        }
        map.put("payType", payType);
        map.put("remark", remarkValue);
        map.put("invoiceId", invoiceIdValue);
        map.put("type", isDelivery ? "1" : "2");
        map.put("couponId", couponIdValue);
        // Every assignment of tablewareNumValue ends in "份", so dropping one character always
        // leaves the count, for example "10份" becomes "10".
        map.put("tablewareNum", tablewareNumValue.substring(0, tablewareNumValue.length() - 1));// 去掉"份"字
        // Product count and discount are echoed back from the last loaded details.
        map.put("proSumCount", detailVo.getProSumCount() + "");
        map.put("preferencePrice", detailVo.getPreferencePrice() + "");
        WebServicePool wsPool = new WebServicePool(requestCode,
                handler, "json",
                map2Json(map), "http://ws.service.example",
                YYGYContants.TAKE_AWAY, COMMITORDER);
        wsPool.doRequest(wsPool);
    }

    /**
     * 显示地址
     */
    private void applyAddress(MyAddressListInfroVo addressVo) {
        // Applies savedAddress first. The server's address then overrides it when isOutRange is
        // "1" and it has an id. Either way, details reload with code 1. The parameter hides the
        // addressVo field, which stays unchanged here.
        if (savedAddress != null) {
            contactPerson = savedAddress.getContactPerson();
            sex = savedAddress.getSex();
            addressName = savedAddress.getAddressName();
            contactPhone = savedAddress.getContactPhone();
            addressIdValue = savedAddress.getAddressId();
            locationValue = savedAddress.getLocation();
            tvAddress.setText(addressName);
            tvName.setText(contactPerson + ("1".equals(sex) ? "先生" : "女士"));
            tvPhone.setText(contactPhone);
        }
        if (addressVo != null) {
            if ("1".equals(addressVo.getIsOutRange()) && StringUtil.isNotNull(addressVo.getAddressId())) {//在配送范围内
                contactPerson = addressVo.getContactPerson();
                sex = addressVo.getSex();
                addressName = addressVo.getAddressName();
                contactPhone = addressVo.getContactPhone();
                addressIdValue = addressVo.getAddressId();
                locationValue = addressVo.getLocation();
                tvAddress.setText(addressName);
                tvName.setText(contactPerson + ("1".equals(sex) ? "先生" : "女士"));
                tvPhone.setText(contactPhone);
                llMsg.setVisibility(View.VISIBLE);
            }
            // A server answer with no address id hides the contact row, even when savedAddress has
            // just filled it.
            if (StringUtil.isNull(addressVo.getAddressId())) {//无收货地址
                llMsg.setVisibility(View.GONE);
            }
        } else {
            llMsg.setVisibility(View.GONE);
        }
        requestOrderDetail(1);
        loadDialog.show();
    }

    /**
     * 绑定详情数据
     */
    private void bindDetailData() {
        // Runs after every successful code-1 reply. Redraws the form from detailVo, rebuilds the
        // product rows and finally resets the time slot.
        if ("1".equals(detailVo.getIsSupportSelfTake())) {
            tvToShop.setVisibility(View.VISIBLE);
        } else {
            tvToShop.setVisibility(View.GONE);
        }
        // 默认选择显示；重新加载详情（换地址、优惠券等）时保留用户已选的支付方式
        if (payType == null) {
            // The default order is WeChat, then Alipay, then cash on delivery. If none is offered,
            // payType stays null and commit asks for a payment method.
            if ("1".equals(detailVo.getHaveWexinPay())) {
                tvPayType.setText("微信支付");
                payType = "2";
            } else if ("1".equals(detailVo.getHaveAlipay())) {
                tvPayType.setText("支付宝");
                payType = "1";
            } else if ("1".equals(detailVo.getHaveCod())) {
                tvPayType.setText("货到付款");
                payType = "0";
            }
            // 显示上次选择的支付方式
            if (StringUtil.isNotNull(SpUtils.getString(this, "takeawayPayType", "")) && StringUtil.isNotNull(SpUtils.getString(this, "takeawayPayTxt", ""))) {
                // Both saved values must be non-empty. They are written by handler case 2 after a
                // successful submit and replace the default chosen just above.
                tvPayType.setText(SpUtils.getString(this, "takeawayPayTxt", ""));
                payType = SpUtils.getString(this, "takeawayPayType", "");
            }
        }
        // 显示包装费名称
        if (StringUtil.isNotNull(detailVo.getShowPackName())) {
            tvPacketFeeName.setText(detailVo.getShowPackName());
        }
        if ("1".equals(detailVo.getIsShowTableWare())) {
            llTableware.setVisibility(View.VISIBLE);
            tablewareLine.setVisibility(View.VISIBLE);
        } else {
            llTableware.setVisibility(View.GONE);
            tablewareLine.setVisibility(View.GONE);
        }
        if ("1".equals(detailVo.getIsSupportTicket())) {
            llDrawing.setVisibility(View.VISIBLE);
            drawingLine.setVisibility(View.VISIBLE);
        } else {
            llDrawing.setVisibility(View.GONE);
            drawingLine.setVisibility(View.GONE);
        }
        if (!isDelivery) {
            // Self-pickup shows the shop distance rounded half-up to one decimal, so 1.26 shows as
            // "1.3km". getDistance must parse as a number.
            tvName.setText("商家距离当前位置" +
                    String.valueOf(new BigDecimal(Double.valueOf(detailVo.getDistance())).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue()) + "km");
        }
        tvPreference.setText("已优惠" + YYGYContants.moneyFlag + detailVo.getPreferencePrice());
        tvPreferenceBottom.setText("已优惠" + YYGYContants.moneyFlag + detailVo.getPreferencePrice());
        tvShopName.setText(detailVo.getShopName());
        // An empty delivery price leaves the previous text. Any other value is rounded the same
        // way, so "5" shows as 5.0.
        if (!"".equals(detailVo.getDeliveryPrice())) {
            tvDeliveryPrice.setText(YYGYContants.moneyFlag + String.valueOf(new BigDecimal(Double.valueOf(detailVo.getDeliveryPrice())).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue()));
        }
        tvPacketFee.setText(YYGYContants.moneyFlag + detailVo.getPackageFee());
        tvTotalPrice.setText(YYGYContants.moneyFlag + detailVo.getTotalPrice());
        tvTotalPriceBottom.setText("合计" + YYGYContants.moneyFlag + detailVo.getTotalPrice());
        if (StringUtil.isNotNull(detailVo.getFastDeliveryTime())) {
            tvSelectTime.setText("尽快送达（大约" + detailVo.getFastDeliveryTime() + "送达）");
        }
        // Concatenating with "" prints a null value as the text "null" instead of failing.
        etSelfTake.setText(detailVo.getPickUserPhone() + "");
        tvSelfTakeTime.setText(detailVo.getFastDeliveryTime() + "");
        // The coupon count appears only while no coupon is chosen. A count of "0" switches to the
        // no-coupon text in grey.
        if (StringUtil.isNull(couponIdValue)) {
            tvCoupon.setText(detailVo.getCouponCount() + "张可用");
            tvCoupon.setTextColor(FunctionPublic.convertColor("F45A42"));
            if ("0".equals(detailVo.getCouponCount())) {
                tvCoupon.setText("无可用优惠券");
                tvCoupon.setTextColor(FunctionPublic.convertColor("999999"));
            }
        }
        // A store reduction takes precedence over a first-order reduction. The row and its divider
        // are hidden only when both are empty.
        if (StringUtil.isNotNull(detailVo.getReducePrice())) {
            tvReducePrice.setText("-" + YYGYContants.moneyFlag + detailVo.getReducePrice());
            ivReduce.setImageResource(R.drawable.icon_sale_red);
            ivReduce.setLayoutParams(new LinearLayout.LayoutParams(PublicUtil.dip2px(16), PublicUtil.dip2px(16)));
            tvNewUser.setVisibility(View.GONE);
        } else if (StringUtil.isNotNull(detailVo.getNewUserReduce())) {
            tvReducePrice.setText(YYGYContants.moneyFlag + detailVo.getNewUserReduce());
            tvReduce.setText("首单立减");
            ivReduce.setLayoutParams(new LinearLayout.LayoutParams(PublicUtil.dip2px(20), PublicUtil.dip2px(13)));
            ivReduce.setImageResource(R.drawable.lab_first_green);
            tvNewUser.setVisibility(View.VISIBLE);
        }
        if (StringUtil.isNull(detailVo.getNewUserReduce()) && StringUtil.isNull(detailVo.getReducePrice())) {//整组都没有，整体不显示这行
            llReduce.setVisibility(View.GONE);
            reduceLine.setVisibility(View.GONE);
        }
        // More than three products collapses the list to 212dp and shows the expand control that
        // the "查看更多" click toggles.
        if (detailVo.getProductList().size() > 3) {
            llExpand.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) llAddRoot.getLayoutParams();
            para.height = PublicUtil.dip2px(212);
            llAddRoot.setLayoutParams(para);
        } else {
            llExpand.setVisibility(View.GONE);
        }
        // Old rows are removed first, because this runs again on every detail reload.
        llAddRoot.removeAllViews();
        for (int i = 0; i < detailVo.getProductList().size(); i++) {

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.takeaway_shoppingcart_dynitem_layout, null);
            TextView tvName = (TextView) view.findViewById(R.id.takeaway_shoppingcart_dynitem_tv_name);
            TextView tvStandard = (TextView) view.findViewById(R.id.takeaway_shoppingcart_dynitem_tv_standard);
            TextView tvCount = (TextView) view.findViewById(R.id.takeaway_shoppingcart_dynitem_tv_count);
            TextView tvPrice = (TextView) view.findViewById(R.id.takeaway_shoppingcart_dynitem_tv_price);
            ImageView ivHead = (ImageView) view.findViewById(R.id.takeaway_shoppingcart_dynitem_iv_head);
            View line = view.findViewById(R.id.takeaway_shoppingcart_dynitem_line);
            RelativeLayout relRoot = (RelativeLayout) view.findViewById(R.id.takeaway_shoppingcart_dynitem_rel_root);
            ImageView ivOriginalprice = (ImageView) view.findViewById(R.id.takeaway_shoppingcart_dynitem_iv_discount);
            TextView tvOriginalPrice = (TextView) view.findViewById(R.id.takeaway_shoppingcart_dynitem_tv_originalprice);
            LinearLayout plusll = (LinearLayout) view.findViewById(R.id.plus_ll);
            TextView plustv = (TextView) view.findViewById(R.id.plus_price);
            RemoteImageView plusIcon = (RemoteImageView) view.findViewById(R.id.plus_img);
            // The first row hides its separator line.
            if (i == 0) {
                line.setVisibility(View.GONE);
            }
            tvName.setText(detailVo.getProductList().get(i).getProductName());
            tvCount.setText("x" + detailVo.getProductList().get(i).getCount());
            tvPrice.setText(YYGYContants.moneyFlag + detailVo.getProductList().get(i).getProductPrice());
            tvStandard.setText(detailVo.getProductList().get(i).getStandardStr());
            //若加料 则显示加料
            if ("1".equals(detailVo.getProductList().get(i).getIsPlus())) {
                // Add-on items show the price inside the plus block with its tag image, in place
                // of the plain price.
                plusll.setVisibility(View.VISIBLE);
                plustv.setText(YYGYContants.moneyFlag + detailVo.getProductList().get(i).getProductPrice());
                plusIcon.setImageUrl(detailVo.getProductList().get(i).getPriceTagUrl());
                tvPrice.setVisibility(View.GONE);
            } else {
                plusll.setVisibility(View.GONE);
                tvPrice.setVisibility(View.VISIBLE);
            }
            // "0.00" means no original price. Any other value is shown struck through, next to the
            // discount icon.
            if ("0.00".equals(detailVo.getProductList().get(i).getPriceSign())) {
                tvOriginalPrice.setVisibility(View.GONE);
                ivOriginalprice.setVisibility(View.GONE);
            } else {
                tvOriginalPrice.setVisibility(View.VISIBLE);
                ivOriginalprice.setVisibility(View.VISIBLE);
                tvOriginalPrice.setText(detailVo.getProductList().get(i).getPriceSign());
                tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
            // Picasso loads the picture asynchronously and shows a default image on error.
            Picasso.with(this).load(detailVo.getProductList().get(i).getProductPic()).error(R.drawable.def_images_100).into(ivHead);
            llAddRoot.addView(view);
            // The row index is stored as a tag. The long-click listener returns false, so the
            // event is not consumed.
            relRoot.setTag(Integer.valueOf(i));
            relRoot.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });
        }
        // Resets to the earliest slot after every full reload. This is why picking an hour asks
        // for a code-3 refresh instead of code 1.
        resetDeliveryTimeSelection();
    }

    /*--------------------------------------------------执行签名和执行支付宝支付---start---------------------------------------------------------*/
    /**
     * 发送 订单的预 sign 请求
     */
    private void requestPaySign(int requestCode) {

        // 创建参数
        Map<String, Object> map = new HashMap<String, Object>();
        // Asks the server for the Alipay order string and sign for orderId. The reply is parsed in
        // handler case 5.
        map.put("orderId", orderId);
        map.put("memberId", getInfo().getUserId());
        map.put("appId", HQCHApplication.CLIENT_FLAG);
        HttpPostRequestPool poolRequest = new HttpPostRequestPool(requestCode, YYGYContants.TAKEAWAY_SIGN, handler, PublicUtil.map2Json(map));
        poolRequest.doRequest(poolRequest);
    }

    /**
     * 发送 微信订单的预 sign 请求
     */
    private void requestWeixinSign(int requestCode) {
        // 创建参数
        Map<String, Object> map = new HashMap<String, Object>();
        // Same body as requestPaySign, but posted to the WeChat sign URL; case 9 reads the reply.
        map.put("orderId", orderId);
        map.put("memberId", getInfo().getUserId());
        map.put("appId", HQCHApplication.CLIENT_FLAG);
        HttpPostRequestPool poolRequest = new HttpPostRequestPool(requestCode, YYGYContants.TAKEAWAY_SIGN_WEIXIN, handler, PublicUtil.map2Json(map));
        poolRequest.doRequest(poolRequest);
    }

    /**
     * 支付成功后请求,确定支付成功
     */
    private void requestOrderSign(int requestCode) {

        // 创建参数
        Map<String, Object> map = new HashMap<String, Object>();
        // Sent after Alipay reports success. The server confirms the order, and case 6 opens the
        // order detail if the reply is accepted.
        map.put("orderId", orderId);
        map.put("memberId", getInfo().getUserId());
        map.put("appId", HQCHApplication.CLIENT_FLAG);
        HttpPostRequestPool poolRequest = new HttpPostRequestPool(requestCode, YYGYContants.TAKEAWAY_SIGN_ORDER, handler, PublicUtil.map2Json(map));
        poolRequest.doRequest(poolRequest);
    }

    /**
     * 执行支付宝支付
     */
    public void payZFB(final int requestCode, String partOrder, String sign) {
        // sign必须URLencode
        sign = sign.replace(" ", "+");
        // Spaces are turned back into "+" before encoding, so a sign whose plus signs arrived as
        // spaces is restored first.
        try {
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 完整的符合支付宝参数规范的订单信息
        final String payInfo = partOrder + "&sign=\"" + sign + "\"&" + "sign_type=\"RSA\"";
        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. The raw
        // result string is posted to the handler under requestCode, which case 5 passes as 7.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(TakeAwayCommitOrder.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, true);

                Message msg = new Message();
                msg.what = requestCode;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * check是否存在支付宝钱包
     */
    public void checkExistZFB(final int requestCode) {
        // Posts a Boolean under requestCode from a worker thread. Case 8 reads msg.obj and only
        // continues to the sign request when it is true.
        Runnable checkRunnable = new Runnable() {

            @Override
            public void run() {
                boolean isExist = true;

                Message msg = new Message();
                msg.what = requestCode;
                msg.obj = isExist;
                handler.sendMessage(msg);
            }
        };

        Thread checkThread = new Thread(checkRunnable);
        checkThread.start();

    }

    /*--------------------------------------------------执行签名和执行支付宝支付---end-----------------------------------------------------------*/
    /**
     * 监听支付宝支付、微信支付结果的广播
     */
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // An int extra "msg" of 0 means success: the result is set to 1, the order detail
            // opens and this screen closes. Any other value only shows a failure toast.
            if (intent != null) {
                int result = intent.getIntExtra("msg", 0);
                if (result == 0) {
                    initToast("支付成功", Toast.LENGTH_SHORT);
                    TakeAwayCommitOrder.this.setResult(1);
                    Intent i = new Intent(TakeAwayCommitOrder.this, TakeAwayOrderDetail.class);
                    i.putExtra("orderId", orderId);
                    startActivity(i);
                    finish();
                } else {
                    initToast("支付失败,请重试", Toast.LENGTH_SHORT);
                }
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(payResultReceiver);
    }

    /**
     * Created in onCreate, so it handles messages on the main thread. msg.what is the request code
     * given to each pool or worker thread. Web replies carry their text under "soresult"; the
     * Alipay threads put their data in msg.obj instead, so str is null for codes 7 and 8.
     */
    class CommitHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String str = msg.getData().getString("soresult");
            switch (msg.what) {
                // 获取订单详情
                case 1:
                    // A detail reply counts only if it is not the pool's no-data or error marker
                    // and passes checkResult. On failure, the progress view becomes a retry that
                    // reissues code 1.
                    if (!WebServiceRequest.NO_DATA.equals(str) && !WebServiceRequest.WEB_ERROR.equals(str)
                            && YYGYContants.checkResult(str)) {
                        loadProgress.hidden();
                        loadDialog.hide();
                        // Replaces detailVo wholesale, which drops the select flags set earlier on
                        // days and hours; bindDetailData then resets them.
                        detailVo = JsonParserUtil.parseJson2Vo(str, TakeawayCommitDetailVo.class);
                        bindDetailData();
                    } else {
                        loadProgress.showError(R.string.loadfail, true, false, "255");
                        loadProgress.setInterfaceRef(new IReloadDataProgress() {

                            @Override
                            public void reloadData() {
                                loadProgress.show(R.string.loaddata, true, true, "255");
                                requestOrderDetail(1);
                            }
                        });
                    }
                    break;
                // Submit reply. Re-enables cancelling first, then on success saves the address
                // fields and the payment choice, reads orderId and branches by payType. Alipay
                // goes to the wallet check (8), WeChat to the sign request (9), and cash on
                // delivery straight to the order detail.
                case 2:
                    loadDialog.hide();
                    loadDialog.setCancelable(true);
                    if (YYGYContants.checkResult(str)) {
                        // This snapshot is what onCreate loads as savedAddress next time;
                        // addressName holds whichever address text was last applied.
                        MyAddressListInfroVo temp = new MyAddressListInfroVo();
                        temp.setAddressName(addressName);
                        temp.setSex(sex);
                        temp.setContactPerson(contactPerson);
                        temp.setContactPhone(contactPhone);
                        temp.setLocation(locationValue);
                        temp.setAddressId(addressIdValue);
                        SpUtils.putObject(TakeAwayCommitOrder.this, temp);
                        SpUtils.putString(TakeAwayCommitOrder.this, "takeawayPayType", payType);
                        SpUtils.putString(TakeAwayCommitOrder.this, "takeawayPayTxt", tvPayType.getText().toString());
                        // orderId is kept in a field because the sign and confirm requests and the
                        // payment broadcast all use it later.
                        orderId = JsonParserBuy.parseNodeResult(str, "orderId");
                        if ("1".equals(payType)) {//支付宝
                            checkExistZFB(8);
                        } else if ("2".equals(payType)) {//微信
                            requestWeixinSign(9);
                        } else {//货到付款
                            Intent i = new Intent(TakeAwayCommitOrder.this, TakeAwayOrderDetail.class);
                            i.putExtra("orderId", orderId);
                            startActivity(i);
                            finish();
                        }
                    } else {
                        // On failure, the server's retMsg is shown in a dialog whose two buttons
                        // only close it.
                        String retMsg = JsonParserBuy.parseNodeResult(str, "retMsg");
                        new DialogWithNewSysColor.Builder(mContext, AlertDialog.THEME_TRADITIONAL)
                                .setMessage(retMsg)
                                .setTitle("")
                                .setPositiveButton("确定",
                                        new android.content.DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                            }
                                        })
                                .setNegativeButton("知道了",
                                        new android.content.DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {

                                            }
                                        }).create().show();
                    }
                    break;
                // Price-only refresh after picking a slot. Only the delivery price and totals are
                // copied into detailVo, so the rest of the form and the chosen slot stay as they
                // are.
                case 3:
                    if (checkResultShowRet(str, "网络错误")) {
                        loadProgress.hidden();
                        loadDialog.hide();
                        TakeawayCommitDetailVo temp = JsonParserUtil.parseJson2Vo(str, TakeawayCommitDetailVo.class);
                        if (!"".equals(temp.getDeliveryPrice())) {
                            tvDeliveryPrice.setText(YYGYContants.moneyFlag + String.valueOf(new BigDecimal(Double.valueOf(temp.getDeliveryPrice())).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue()));
                        }
                        tvTotalPrice.setText(YYGYContants.moneyFlag + temp.getTotalPrice());
                        tvTotalPriceBottom.setText("合计" + YYGYContants.moneyFlag + temp.getTotalPrice());
                        detailVo.setDeliveryPrice(temp.getDeliveryPrice());
                        detailVo.setTotalPrice(temp.getTotalPrice());
                    } else {
                        loadProgress.hidden();
                    }
                    break;
                // Address range reply. Success passes the parsed address to applyAddress;
                // otherwise details load without one. Both paths end in a code-1 request.
                case 4:
                    if (YYGYContants.checkResult(str)) {
                        MyAddressListInfroVo addressVo = JsonParserUtil.parseJson2Vo(str, MyAddressListInfroVo.class);
                        applyAddress(addressVo);
                    } else {
                        requestOrderDetail(1);
                    }
                    break;
                // Alipay sign reply. A missing sign stops with a toast; otherwise payment starts,
                // and its result comes back as code 7.
                case 5:
                    loadDialog.show();
                    BuySignVo result = JsonParserBuy.parseJson2Vo(str, BuySignVo.class);
                    if (result != null) {
                        if (result.getSign() == null) {
                            loadDialog.dismiss();
                            initToast("支付失败，签名为空", Toast.LENGTH_SHORT);
                            return;
                        }
                        payZFB(7, result.getSignStr(), result.getSign());
                    } else {
                        initToast("支付失败，请重试", Toast.LENGTH_SHORT);
                        loadDialog.dismiss();
                    }
                    break;
                // Server confirmation of an Alipay payment. If checkResult accepts it, the order
                // detail opens and this screen finishes with result 1.
                case 6:
                    // 请求订单的签名结果
                    loadDialog.dismiss();
                    if (checkResult(str, "支付失败", "支付成功")) {
                        Intent i = new Intent(TakeAwayCommitOrder.this, TakeAwayOrderDetail.class);
                        i.putExtra("orderId", orderId);
                        startActivity(i);
                        setResult(1);
                        finish();
                    }

                    break;
                // Alipay result: status "9000" goes to the server for confirmation (code 6),
                // "8000" is reported as pending, and anything else is shown as a failure.
                case 7:
                    loadDialog.dismiss();
                    String resultStatus = new PayResult((String) msg.obj).getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {// 支付成功
                        loadDialog.show();
                        // 不要信任网络，最好自己的后台服务器去验证订单
                        requestOrderSign(6);
                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {// 支付中
                            initToast("支付结果确认中", Toast.LENGTH_SHORT);
                        } else {
                            initToast("支付失败", Toast.LENGTH_SHORT);
                        }
                    }
                    break;
                // When the wallet flag is true, continues the Alipay chain with the sign request
                // (code 5); otherwise stops with a toast.
                case 8:
                    boolean exist = (Boolean) msg.obj;
                    if (!exist) {
                        loadDialog.dismiss();
                        initToast("支付宝客户端不存在，请检查", Toast.LENGTH_SHORT);
                    } else {
                        requestPaySign(5);
                    }
                    break;
                // WeChat sign reply. The parsed sign is handed to WeiXinShareUtil, and the payment
                // outcome arrives later through payResultReceiver, not here.
                case 9:
                    loadDialog.dismiss();
                    if (checkResult(str, "微信签名获取失败,请重试", "调用微信支付")) {
                        BuyWeiXinSignVo vo = JsonParserBuy.parseJson2Vo(str, BuyWeiXinSignVo.class);
                        WeiXinShareUtil weixin = new WeiXinShareUtil(TakeAwayCommitOrder.this, vo.getAppid());
                        weixin.weiXinPay(vo);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
