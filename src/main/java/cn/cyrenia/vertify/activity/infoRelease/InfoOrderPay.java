/*
 * Runs the payment screen for publishing or refreshing one info release: it loads the price
 * details, commits an order, gets a signed payment request for the chosen channel and confirms the
 * outcome with the server. Every network reply and worker-thread result arrives as a Message on
 * PayHandler, and its what value is the request code given when the call was made. Each step
 * therefore starts the next one by issuing a request with the code the handler expects: 2 → 8 → 5
 * → 7 → 6 for payType 1, and 2 → 9 for payType 2. The payType 2 path leaves this class, and its
 * outcome comes back as a broadcast caught by resultReceiver, which rejoins the chain at code 6.
 * The steps share state through orderId, payType, orderType and loadingDialog.
 */
package cn.cyrenia.vertify.activity.infoRelease;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import cn.cyrenia.mcd.util.jsonparse.JsonParserUtil;
import cn.cyrenia.mcd.vo.buy.BuySignVo;
import cn.cyrenia.mcd.vo.buy.BuyWeiXinSignVo;
import cn.cyrenia.mcd.vo.buy.JsonParserBuy;
import cn.cyrenia.mcd.vo.buy.PayResult;
import cn.cyrenia.mcd.vo.free.OrderIdVo;
import cn.cyrenia.mcd.vo.inforelease.InfoReleasePayOrderVo;
import cn.cyrenia.mcd.weibo.WeiXinShareUtil;
import cn.cyrenia.mcd.widget.IReloadDataProgress;
import cn.cyrenia.mcd.widget.LoadDataProgress;
import cn.cyrenia.mcd.widget.RemoteImageView;
import cn.cyrenia.vertify.activity.AppBaseAct;
import cn.cyrenia.vertify.network.request.HttpPostRequestPool;
import cn.cyrenia.vertify.network.request.WebServicePool;
import cn.cyrenia.vertify.network.request.WebServiceRequest;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 信息发布支付界面
 */
public class InfoOrderPay extends AppBaseAct implements View.OnClickListener{
	
	private RelativeLayout topMenuLayout;
	private Button closeButton;
	private TextView orderNameText,priceText;
	private Button payButton;
	private ImageView zhifubaoCheckBox,weixinCheckBox;
	private LinearLayout weixinLayout,zhifubaoLayout;
	private PayHandler handler;
	private String orderId;
	private LinearLayout paySourceMoneyLayout,paySuccessLayout;
	private LoadDataProgress loadDataProgress;
	private Button checkButton,releaseOneButton;
	private LinearLayout plusLayout;
	private TextView plusPriceText;
	private RemoteImageView plusImage;
	
	private String infoReleaseId;
	/**
	 * Web-service method name passed to WebServicePool by loadPayDetail.
	 */
	private final String payDetailMethod = "infoReleasePayDetail";//支付详情接口
	private final String commitOrderMethod = "commitInfoReleaseOrder";//提交订单接口
	/**
	 * Request codes double as PayHandler cases, so each value must stay distinct from the literal
	 * codes 5 to 9 used in the handler.
	 */
	private final int loadRequestCode = 1;
	private final int payRequestCode = 2;
	private OrderIdVo orderIdVo;//提交订单返回orderId
	/**
	 * Stays -1 until a checkbox is tapped, and the pay button does not look at it before
	 * committing the order.
	 */
	private int payType = -1;//1:支付宝 2:微信
	private InfoReleasePayOrderVo payOrderVo;
	/**
	 * The default is replaced in onCreate by the intent extra.
	 */
	private String orderType = "1";//1是付费发布，其他是刷新
	private Dialog loadingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_orderpay_layout);
		// Registered before any payment can start so a payType 2 result broadcast is never missed;
		// onDestroy unregisters it.
		registerReceiver(resultReceiver, new IntentFilter("cn.cyrenia.weixinpayresult"));
		infoReleaseId = getIntent().getStringExtra("infoReleaseId");
		// getStringExtra returns null when "type" is absent, so every "1".equals(orderType) test
		// then fails and the screen prices and finishes as a refresh order.
		orderType = getIntent().getStringExtra("type");
		initViews();
		setTopMenuViewColor();
	}
	
	@Override
	public void setTopMenuViewColor() {
		FunctionPublic.setTextColorFromRootView(topMenuLayout);
		FunctionPublic.setButtonBg(mContext, closeButton, R.drawable.btn_close,
				R.drawable.black_btn_close);
	}
	
	private void initViews(){
		topMenuLayout = (RelativeLayout) findViewById(R.id.info_orderpay_topmenubg);
		FunctionPublic.setBackgroundColor(HQCHApplication.PERSIONCENTER_TOP_COLOR,topMenuLayout);
		loadDataProgress = (LoadDataProgress) findViewById(R.id.wid_loaddata);
		closeButton = (Button)findViewById(R.id.info_orderpay_btn_close);
		payButton = (Button)findViewById(R.id.info_paysource_btn_pay);
		orderNameText = (TextView)findViewById(R.id.info_orderpay_item_tv_name);
		priceText = (TextView)findViewById(R.id.info_orderpay_item_tv_price);
		zhifubaoCheckBox = (ImageView)findViewById(R.id.info_paysource_cb_zhifubao);
		weixinCheckBox = (ImageView)findViewById(R.id.info_paysource_cb_weixin);
		weixinLayout = (LinearLayout)findViewById(R.id.info_paysource_ll_payweixin);
		zhifubaoLayout = (LinearLayout)findViewById(R.id.info_paysource_ll_payzhifubao);
		paySourceMoneyLayout = (LinearLayout)findViewById(R.id.info_paysource_paymoney);
		paySuccessLayout = (LinearLayout)findViewById(R.id.info_paysource_paySuccess);
		loadingDialog = createLoadingDialog(R.string.loaddata);
		
		checkButton = (Button)findViewById(R.id.info_release_pay_check);
		releaseOneButton = (Button)findViewById(R.id.info_release_pay_release_one);
		plusLayout = (LinearLayout)findViewById(R.id.plus_ll);
		plusPriceText = (TextView)findViewById(R.id.plus_price);
		plusImage = (RemoteImageView)findViewById(R.id.plus_img);
		
		// Kept hidden until showOrderInfo sees isPlus equal to "1".
		plusLayout.setVisibility(View.GONE);
		payButton.setOnClickListener(this);
		zhifubaoCheckBox.setOnClickListener(this);
		weixinCheckBox.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		checkButton.setOnClickListener(this);
		releaseOneButton.setOnClickListener(this);
		
		// Created on the UI thread, so messages posted from the threads in payZFB and
		// checkExistZFB are handled where views may be touched; it must exist before
		// loadPayDetail, which posts its reply to it.
		handler = new PayHandler();
		
		
		// Loads the prices immediately; the reload callback in PayHandler calls loadPayDetail
		// again with the same code.
		loadPayDetail(loadRequestCode);
	}
	
	/**
	 * 加载支付详情
	 */
	private void loadPayDetail(int code){
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("appId",HQCHApplication.CLIENT_FLAG);
		map.put("memberId",getInfo().getUserId());
		map.put("infoReleaseId",infoReleaseId);
		WebServicePool pool = new WebServicePool(code, handler, "json", map2Json(map), "http://ws.service.example",
				YYGYContants.INFO_RELEASE_BASE, payDetailMethod);
		pool.doRequest(pool);
	}
	
	/**
	 * 提交订单
	 * @param code
	 */
	private void commitOrder(int code){
		// Opened here and hidden in the payRequestCode case once the reply arrives.
		loadingDialog.show();
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("appId",HQCHApplication.CLIENT_FLAG);
		map.put("memberId",getInfo().getUserId());
		// orderType tells the server whether this order is a paid release or a refresh.
		map.put("type",orderType);
		map.put("infoReleaseId",infoReleaseId);
		WebServicePool pool = new WebServicePool(code, handler, "json", map2Json(map), "http://ws.service.example",
				YYGYContants.INFO_RELEASE_BASE, commitOrderMethod);
		pool.doRequest(pool);
	}
	
	/**
	 * Reads orderId, so it may only run after the commit reply has set it; the reply comes back
	 * under the code passed in, 5.
	 */
	private void requestSign(int requestCode) {
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("orderId", orderId);
		map.put("memberId",getInfo().getUserId());
		map.put("appId",HQCHApplication.CLIENT_FLAG);
		HttpPostRequestPool pool = new HttpPostRequestPool(requestCode,YYGYContants.INFO_RELEASE_SIGN,handler,PublicUtil.map2Json(map));
		pool.doRequest(pool);
	}
	
	/**
	 * Reply is handled under code 9 and carries the parameters passed to WeiXinShareUtil.
	 */
	private void requestWeixinSign(int requestCode) {
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("orderId", orderId);
		map.put("memberId",getInfo().getUserId());
		map.put("appId",HQCHApplication.CLIENT_FLAG);
		HttpPostRequestPool pool = new HttpPostRequestPool(requestCode,YYGYContants.INFO_RELEASE_SIGN_WEXIN,handler,PublicUtil.map2Json(map));
		pool.doRequest(pool);
	}
	
	/**
	 * Both payment paths end here, so the server's order state, not the client result, decides
	 * success; the reply is handled in case 6.
	 */
	private void queryOrderState(int requestCode) {
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("orderId", orderId);
		map.put("memberId",getInfo().getUserId());
		map.put("appId",HQCHApplication.CLIENT_FLAG);
		HttpPostRequestPool pool = new HttpPostRequestPool(requestCode,YYGYContants.PAY_READ_SERVER_ORDERSTATE_INFORELEASE,handler,PublicUtil.map2Json(map));
		pool.doRequest(pool);
	}
	
	
	public void payZFB(final int what, String orderInfo, String sign) {
		// Spaces in the sign are turned back into '+' before URL-encoding; if encoding throws, the
		// space-fixed but unencoded value is used.
		String encodedSign = sign.replace(" ", "+");
		try {
			encodedSign = URLEncoder.encode(encodedSign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// For example, orderInfo a="1" becomes a="1"&sign="<encoded sign>"&sign_type="RSA".
		final String payInfo = orderInfo + "&sign=\"" + encodedSign + "\"&sign_type=\"RSA\"";

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(InfoOrderPay.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);

				// The raw result string goes in obj rather than the data bundle, so case 7 reads
				// msg.obj.
				Message msg = new Message();
				msg.what = what;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	/**
	 * Never reports false: the worker always posts requestCode with true, so the "client missing"
	 * branch in the handler is reached only if that changes.
	 */
	public void checkExistZFB(final int requestCode) {
		Runnable checkRunnable = new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.what = requestCode;
				msg.obj = true;  // true表示支持支付宝功能
				handler.sendMessage(msg);
			}
		};
		// 必须异步调用
		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();
	}
	
	
	/**
	 * Does nothing when payOrderVo is null, for example if the detail JSON could not be parsed.
	 */
	private void showOrderInfo(){
		if(payOrderVo != null){
			// A plus order shows the price tag image and its own price label in place of
			// priceText; either way orderType picks the release or the refresh price.
			if( "1".equals(payOrderVo.getIsPlus())){
				plusLayout.setVisibility(View.VISIBLE);
				plusImage.setImageUrl(payOrderVo.getPriceTagUrl());
				if("1".equals(orderType)){
					plusPriceText.setText(YYGYContants.moneyFlag + payOrderVo.getReleasePrice());
				}else{
					plusPriceText.setText(YYGYContants.moneyFlag + payOrderVo.getRefleshPrice());
				}
				priceText.setVisibility(View.GONE);
			}else{
				plusLayout.setVisibility(View.GONE);
				priceText.setVisibility(View.VISIBLE);
				if("1".equals(orderType)){//付费发布
					priceText.setText(YYGYContants.moneyFlag + payOrderVo.getReleasePrice());
				}else{
					priceText.setText(YYGYContants.moneyFlag + payOrderVo.getRefleshPrice());
				}
			}
			// Each payment channel is offered only when its flag is "1"; any other value,
			// including null, hides it.
			if("1".equals(payOrderVo.getHaveWeixin())){
				weixinLayout.setVisibility(View.VISIBLE);
			}
			else
				weixinLayout.setVisibility(View.GONE);
			if("1".equals(payOrderVo.getHaveZhifubao())){
				zhifubaoLayout.setVisibility(View.VISIBLE);
			}
			else
				zhifubaoLayout.setVisibility(View.GONE);
			orderNameText.setText("" + payOrderVo.getOrderName());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.info_orderpay_btn_close:
			finish();
			break;
		case R.id.info_paysource_cb_zhifubao:
			// Choosing one channel clears the other checkbox, so only the last tap decides
			// payType.
			payType = 1;
			zhifubaoCheckBox.setImageResource(R.drawable.checkbox_checked);
			weixinCheckBox.setImageResource(R.drawable.checkbox_bg);
			break;
		case R.id.info_paysource_cb_weixin:
			payType = 2;
			weixinCheckBox.setImageResource(R.drawable.checkbox_checked);
			zhifubaoCheckBox.setImageResource(R.drawable.checkbox_bg);
			break;
		case R.id.info_paysource_btn_pay://支付方式
			// The order is committed first because signing needs the orderId from this reply.
			commitOrder(payRequestCode);
			break;
		case R.id.info_release_pay_check://马上查看
			Intent i = new Intent(this,InfoReleaseDetail.class);
			i.putExtra("infoReleaseId", infoReleaseId);
			startActivity(i);
			// Finishing removes the paid screen from the back stack once the detail screen opens.
			finish();
			break;
		case R.id.info_release_pay_release_one://再发一条
			Intent intent = new Intent(this,InfoCategoryNine.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; a missing unregister would leak the receiver.
		unregisterReceiver(resultReceiver);
	}

	class PayHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Null for the worker-thread messages (codes 7 and 8), which carry their payload in
			// obj instead.
			String soString = msg.getData().getString("soresult");
			
			switch (msg.what) {
			case loadRequestCode:
				if(WebServiceRequest.NO_DATA.equals(soString)
						|| WebServiceRequest.WEB_ERROR.equals(soString)
						|| !YYGYContants.checkResult(soString)){
					loadDataProgress.showError(R.string.loadfail, true, false,"255");
					// The retry callback reshows the progress view and repeats the detail request
					// under the same code.
					loadDataProgress.setInterfaceRef(new IReloadDataProgress() {
						@Override
						public void reloadData() {
							loadDataProgress.show(R.string.loaddata, true, true, "255");
							loadPayDetail(loadRequestCode);
						}
					});
				}else{
					loadDataProgress.hidden();
					payOrderVo = JsonParserUtil.parseJson2Vo(soString, InfoReleasePayOrderVo.class);
					showOrderInfo();
				}
				break;
			case payRequestCode:
				loadingDialog.hide();
				if(checkResult(soString, "提交订单失败，请重试", "提交订单成功")){
					orderIdVo = JsonParserUtil.parseJson2Vo(soString, OrderIdVo.class);
					orderId = orderIdVo.getOrderId();
					// payType is checked only after the order is committed, so with -1 the order
					// exists on the server but the user only gets a toast.
					if (payType == 1) {
						checkExistZFB(8);
					} else if (payType == 2) {
						requestWeixinSign(9);
					} else {
						initToast("请选择支付方式", Toast.LENGTH_SHORT);
					}
				}
				break;
			case 8:
				if ((Boolean)msg.obj) {
					requestSign(5);
				} else {
					loadingDialog.dismiss();
					initToast("支付宝客户端不存在，请检查", Toast.LENGTH_SHORT);
				}
				break;
			case 5:
				// Shown again to cover signing and the PayTask call; case 7 or a failure branch
				// dismisses it.
				loadingDialog.show();
				BuySignVo vo = JsonParserBuy.parseJson2Vo(soString, BuySignVo.class);
				if (vo != null) {
					// A parsed reply without a sign stops the flow here, because payZFB calls
					// sign.replace and would fail on null.
					if (vo.getSign() == null) {
						loadingDialog.dismiss();
						initToast("支付失败，签名为空", Toast.LENGTH_SHORT);
					}else{
						payZFB(7, vo.getSignStr(), vo.getSign());
					}
				} else {
					initToast("支付失败，请重试", Toast.LENGTH_SHORT);
					loadingDialog.dismiss();
				}
				break;
			case 7:
				loadingDialog.dismiss();
				// PayResult splits the raw PayTask string so its resultStatus can be compared.
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// Reopened while the server state query runs; case 6 dismisses it.
					loadingDialog.show();
					queryOrderState(6);
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						initToast("支付结果确认中", Toast.LENGTH_SHORT);
					} else {
						// 其他值就可以判断为支付失败
						initToast("支付失败", Toast.LENGTH_SHORT);
					}
				}
				break;
			case 6:
				loadingDialog.dismiss();
				if(checkResult(soString, "支付失败", "支付成功")){
					// Result code 1 tells the calling screen that payment succeeded. A release
					// order then shows the success layout with its check and release-again
					// buttons, while a refresh order finishes right away.
					setResult(1);
					if("1".equals(orderType)){
						paySourceMoneyLayout.setVisibility(View.GONE);
						paySuccessLayout.setVisibility(View.VISIBLE);
					}else{
						initToast("刷新成功！");
						setResult(1);
						finish();
					}
				}
				break;
			case 9:
				loadingDialog.dismiss();
				if(checkResult(soString, "微信签名获取失败,请重试", "调用微信支付")){
					BuyWeiXinSignVo signVo = JsonParserBuy.parseJson2Vo(soString, BuyWeiXinSignVo.class);
					// The app id for WeiXinShareUtil comes from the signed reply; the payment
					// outcome returns later through resultReceiver.
					new WeiXinShareUtil(InfoOrderPay.this,signVo.getAppid()).weiXinPay(signVo);
				}
				break;
			default:
				break;
			}
		}
	}
	
	private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null){
				// getIntExtra returns the default 0 when the extra is absent, so such a broadcast
				// is treated as success and leads to the server query.
				int result = intent.getIntExtra("msg", 0);	//0 成功，其他失败
				if(result == 0){
					// 以服务器订单状态为准
					loadingDialog.show();
					queryOrderState(6);
				}else{
					initToast("支付失败,请重试", Toast.LENGTH_SHORT);
				}
			}
		}
	};

}
