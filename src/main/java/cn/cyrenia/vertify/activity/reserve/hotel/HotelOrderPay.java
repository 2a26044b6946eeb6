/*
 * Screen that fetches one hotel order by id and shows the hotel, room, dates, room count, guest,
 * total and payment kind. onCreate reads the orderId extra, binds the views, colors the top bar
 * and then sends the request. OrderHandler ignores messages with another what code. Otherwise it
 * either hides the LoadDataProgress and fills the views, or shows an error overlay whose tap
 * resends the same request. The request and the handler both use orderRequest as the message code.
 */
package cn.cyrenia.vertify.activity.reserve.hotel;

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
import cn.cyrenia.mcd.vo.buy.JsonParserBuy;
import cn.cyrenia.mcd.widget.IReloadDataProgress;
import cn.cyrenia.mcd.widget.LoadDataProgress;
import cn.cyrenia.vertify.activity.AppBaseAct;
import cn.cyrenia.vertify.network.request.WebServicePool;
import cn.cyrenia.vertify.network.request.WebServiceRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 酒店订单页：按订单号向服务器查询订单并展示，区分在线支付与到店支付
 */
public class HotelOrderPay extends AppBaseAct implements View.OnClickListener{

	private RelativeLayout topMenuLayout;//顶部菜单
	private Button backButton;//返回键
	private TextView hotelNameText,roomTypeText,timeText,roomNumText,livePeopleText,totalText,payTypeText;//酒店，房型，入住时间，房间数，入住人，总价，支付方式
	private LoadDataProgress loadProgress;//进度条
	/**
	 * Created once in initViews and reused for every retry, so each reply reaches the same
	 * handler.
	 */
	private OrderHandler handler;
	private String orderId;//订单编号，字段传递
	/**
	 * Passed to WebServicePool as the request code and compared against msg.what in the handler.
	 */
	private final int orderRequest = 1;//请求标识，查询订单
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_order_pay_layout);
		// Read before requestOrder, which sends it; null when the extra is absent.
		orderId = getIntent().getStringExtra("orderId");
		initViews();
		// Runs after initViews, because it needs topMenuLayout and backButton to be bound.
		setTopMenuViewColor();
		requestOrder();
	}
	
	@Override
	public void setTopMenuViewColor() {
		FunctionPublic.setTextColorFromRootView(topMenuLayout);
		FunctionPublic.setButtonBg(mContext,backButton,R.drawable.t_back_new,R.drawable.black_back);
	}
	
	private void initViews(){
		topMenuLayout = (RelativeLayout)findViewById(R.id.hotel_order_pay_topmenu);
		FunctionPublic.setBackgroundColor(HQCHApplication.PERSIONCENTER_TOP_COLOR,topMenuLayout);
		backButton = (Button)findViewById(R.id.hotel_order_pay_btn_back);
		hotelNameText = (TextView)findViewById(R.id.hotel_order_pay_tv_hotelname);
		roomTypeText = (TextView)findViewById(R.id.hotel_order_pay_tv_roomtype);
		timeText = (TextView)findViewById(R.id.hotel_order_pay_tv_time);
		roomNumText = (TextView)findViewById(R.id.hotel_order_pay_tv_roomnum);
		livePeopleText = (TextView)findViewById(R.id.hotel_order_pay_tv_livepeople);
		totalText = (TextView)findViewById(R.id.hotel_order_pay_tv_total);
		payTypeText = (TextView)findViewById(R.id.hotel_order_pay_tv_paytype);
		loadProgress = (LoadDataProgress)findViewById(R.id.wid_loaddata);
		backButton.setOnClickListener(this);
		// Built here, so initViews must run before requestOrder, which hands this handler to the
		// pool.
		handler = new OrderHandler();
	}
	
	/**
	 * 查询订单
	 */
	private void requestOrder(){
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("appId", HQCHApplication.CLIENT_FLAG);
		// getInfo builds a new ClientPersionInfo for each request.
		paramsMap.put("memberId", getInfo().getUserId());
		paramsMap.put("orderId", orderId);
		WebServicePool pool = new WebServicePool(orderRequest, handler, "json", map2Json(paramsMap), "http://ws.webservice.example",
				YYGYContants.RESERVE_HOTEL_BASE, "getHotelOrderDetail");
		pool.doRequest(pool);
	}
	
	/**
	 * 填入订单信息
	 */
	private void showOrder(String s){
		hotelNameText.setText(JsonParserBuy.parseNodeResult(s, "hotelName"));
		// Example: a name of "Queen" and a priceName of "Breakfast" are shown as
		// "Queen-Breakfast".
		roomTypeText.setText(JsonParserBuy.parseNodeResult(s, "name")+"-"+JsonParserBuy.parseNodeResult(s, "priceName"));
		timeText.setText(JsonParserBuy.parseNodeResult(s, "timeRange"));
		roomNumText.setText(JsonParserBuy.parseNodeResult(s, "roomNum")+"间");
		livePeopleText.setText(JsonParserBuy.parseNodeResult(s, "livePeople")+" "+JsonParserBuy.parseNodeResult(s, "telPhone"));
		totalText.setText(YYGYContants.moneyFlag+JsonParserBuy.parseNodeResult(s, "totalPrice"));
		// Only payType "2" reads as paying at the hotel; any other value, including a missing one,
		// shows online payment.
		payTypeText.setText("2".equals(JsonParserBuy.parseNodeResult(s, "payType")) ? "到店支付" : "在线支付");
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.hotel_order_pay_btn_back){
			finish();
		}
	}
	
	class OrderHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = msg.getData().getString("soresult");
			// Replies for other request codes are dropped before any view changes.
			if(msg.what != orderRequest){
				return;
			}
			// No data, a network error and a reply that fails checkResult are all handled the same
			// way, with the error overlay.
			if(WebServiceRequest.NO_DATA.equals(result) || WebServiceRequest.WEB_ERROR.equals(result) || !YYGYContants.checkResult(result)){
				loadProgress.showError(R.string.loadfail, true,false,"255");
				// Each failure sets a new reload callback. The callback shows the spinner overlay
				// again before it resends the request.
				loadProgress.setInterfaceRef(new IReloadDataProgress() {
					
					@Override
					public void reloadData() {
						loadProgress.show(R.string.loaddata,true,true,"255");
						requestOrder();
					}
				});
			}else{
				loadProgress.hidden();
				showOrder(result);
			}
		}
	}
}
