/*
 * A hotel booking screen that takes the hotel, stay range, room type, price template, night count
 * and pay type from the launching Intent, asks the server for a price breakdown and fills the form
 * with it. Picking a room count from 1 to 5 in a popup sends the price query again with the new
 * count. The pay button checks the guest name and an 11-digit mobile number starting with 1, then
 * sends a reservation; the returned order id goes straight to HotelOrderPay when payType is "1",
 * or first through an at-shop pay request. All three requests report to one ResultHandler, chosen
 * by request code, and share roomNum, orderId and priceDetailVo with the click handling.
 */
package cn.cyrenia.vertify.activity.reserve.hotel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyrenia.ckj11017712.HQCHApplication;
import cn.cyrenia.ckj11017712.R;
import cn.cyrenia.ckj11017712.YYGYContants;
import cn.cyrenia.mcd.util.ButtonColorFilter;
import cn.cyrenia.mcd.util.FunctionPublic;
import cn.cyrenia.mcd.util.PublicUtil;
import cn.cyrenia.mcd.util.jsonparse.JsonParserUtil;
import cn.cyrenia.mcd.util.more.StringUtil;
import cn.cyrenia.mcd.vo.free.OrderIdVo;
import cn.cyrenia.mcd.vo.reserve.hotel.HotelPriceDetailVo;
import cn.cyrenia.mcd.widget.IReloadDataProgress;
import cn.cyrenia.mcd.widget.LoadDataProgress;
import cn.cyrenia.mcd.widget.RemoteImageView;
import cn.cyrenia.vertify.activity.AppBaseAct;
import cn.cyrenia.vertify.network.request.WebServicePool;
import cn.cyrenia.vertify.network.request.WebServiceRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 酒店预订页面
 */
public class HotelReserveHotel extends AppBaseAct implements View.OnClickListener{

	private TextView timeText,roomTypeText,breakfastText,cancelTypeText,roomNumText,priceText,cancelRuleText,moneyFlagText,hotelNameText; //入住时间，房型，是否有早，取消方式，预订房间数，价格
	private LinearLayout roomNumLayout,cancelRuleLayout,priceDetailLayout,roomPhoneLayout,priceDetailContainer;//选择房间布局，取消规则布局，价格明细布局，房间数目弹出布局电话布局，价格明细布局
	private EditText livePeopleEdit,telphoneEdit;//入住人编辑框，联系人电话编辑框
	private Button backButton,payButton;//返回键，支付键
	private RelativeLayout topMenuLayout,rootLayout;//顶部菜单布局，页面根布局（弹出框的定位依据）
	private LoadDataProgress loadProgress;//进度条
	private ResultHandler resultHandler;//用于接受服务器返回数据
	private HotelPriceDetailVo priceDetailVo;//订单详情值对象
	/**
	 * These three codes become msg.what in ResultHandler, so they must stay distinct. Being final
	 * ints set from constants, they count as constant expressions, which is what lets them serve
	 * as case labels there.
	 */
	private final int priceDetailRequest = 1; //请求标识，查询订单详情
	private final int reserveRequest = 2; //预订请求
	private final int payRequest= 3; //到店支付请求
	/**
	 * Each method name is the last argument to WebServicePool, paired with the base
	 * YYGYContants.RESERVE_HOTEL_BASE.
	 */
	private final String priceDetailMethod = "getHotelOrderPriceDetail"; //查询订单详情方法名
	private final String reserveMethod = "reserveHotelOrder"; //预订请求
	private final String payMethod = "reserveHotelToShopPay"; //到店支付
	private String hotelId; //酒店id，字段传递
	private String timeRange; //入住时间范围，字段传递
	private String roomTypeId; //房间类型id，字段传递
	private String priceId;//价格id，字段传递
	private String nightNum; //晚数，字段传递
	/**
	 * Sent in both the price query and the reservation, so the quoted total and the booked count
	 * match; only the five popup options change it.
	 */
	private int roomNum = 1;//房间数，默认为1
	private OrderIdVo orderIdVo; //预订有效值对象
	/**
	 * Assigned from the reservation reply. requestPay and both HotelOrderPay intents read it, so
	 * it is set before either runs.
	 */
	private String orderId; //订单编号
	/**
	 * "1" sends the user to online payment after reserving. "2" only relabels the pay button. Any
	 * other value, null included, takes the at-shop pay path.
	 */
	private String payType; //支付方式
	private PopupWindow roomNumPopup,priceDetailPopup; //房间数弹出选择框,价格明细弹出框
	private ImageView roomSelectCloseImage,priceDetailCloseImage; //房间弹出框关闭按钮,价格明细关闭按钮
	private TextView roomOption1Text,roomOption2Text,roomOption3Text,roomOption4Text,roomOption5Text; //房间数选项
	private TextView detailTotalText,detailNightText;//价格明细框的总额，价格明细框的晚数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_reserve_hotel_layout);
		// The extras are read before initViews because initViews ends by firing the first price
		// query, which puts these fields into its parameters; a missing extra stays null.
		timeRange = getIntent().getStringExtra("timeRange");
		roomTypeId = getIntent().getStringExtra("roomTypeId");
		priceId = getIntent().getStringExtra("priceId");
		hotelId = getIntent().getStringExtra("hotelId");
		nightNum = getIntent().getStringExtra("nightNum");
		payType = getIntent().getStringExtra("payType");
		initViews();
		// Must follow initViews, which assigns the topMenuLayout and backButton this call styles.
		setTopMenuViewColor();
	}
	
	@Override
	public void setTopMenuViewColor() {
		FunctionPublic.setTextColorFromRootView(topMenuLayout);
		FunctionPublic.setButtonBg(mContext,backButton,R.drawable.t_back_new,R.drawable.black_back);
	}
	
	/**
	 * 初始化页面控件
	 */
	private void initViews(){
		roomNumLayout = (LinearLayout)findViewById(R.id.reserve_hotel_reserve_roomnum);
		topMenuLayout = (RelativeLayout)findViewById(R.id.reserve_hotel_reserve_topmenu);
		rootLayout = (RelativeLayout)findViewById(R.id.reserve_hotel_reserve_rl_rootview);
		FunctionPublic.setBackgroundColor(HQCHApplication.PERSIONCENTER_TOP_COLOR,topMenuLayout);

		hotelNameText = (TextView)findViewById(R.id.reserve_hotel_reserve_tv_hotelname);
		timeText = (TextView)findViewById(R.id.reserve_hotel_reserve_tv_time);
		roomTypeText = (TextView)findViewById(R.id.reserve_hotel_reserve_tv_roomtype);
		breakfastText = (TextView)findViewById(R.id.reserve_hotel_reserve_tv_breakfasttype);
		cancelTypeText = (TextView)findViewById(R.id.reserve_hotel_reserve_tv_canceltype);
		roomNumText = (TextView)findViewById(R.id.reserve_hotel_reserve_tv_roomnum);
		livePeopleEdit = (EditText)findViewById(R.id.reserve_hotel_reserve_et_livepeople);
		telphoneEdit = (EditText)findViewById(R.id.reserve_hotel_reserve_et_telphone);
		cancelRuleText = (TextView)findViewById(R.id.reserve_hotel_reserve_tv_cancelrule);
		priceText = (TextView)findViewById(R.id.reserve_hotel_reserve_tv_price);
		loadProgress = (LoadDataProgress)findViewById(R.id.wid_loaddata);
		cancelRuleLayout = (LinearLayout)findViewById(R.id.reserve_hotel_reserve_ll_cancelrule);
		priceDetailLayout= (LinearLayout)findViewById(R.id.reserve_hotel_reserve_ll_pricedetail);
		backButton = (Button)findViewById(R.id.reserve_hotel_reserve_btn_back);
		moneyFlagText = (TextView)findViewById(R.id.reserve_hotel_reserve_tv_moneyflag);
		// Created before requestPriceDetail at the end of this method, because every
		// WebServicePool is given this handler to post its reply to.
		resultHandler = new ResultHandler();
		
		livePeopleEdit.setHintTextColor(FunctionPublic.convertColor("#d9d9d9"));//设置编辑框hind字体颜色
		telphoneEdit.setHintTextColor(FunctionPublic.convertColor("#d9d9d9"));
		roomNumLayout.setOnClickListener(this);
		payButton = (Button)findViewById(R.id.reserve_hotel_reserve_btn_pay);//支付按钮事件
		payButton.setOnClickListener(this);
		priceDetailLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);

		moneyFlagText.setText(YYGYContants.moneyFlag+"");
		ButtonColorFilter.setButtonFocusChanged(payButton);
		// Only the label changes here; the branch taken after a successful reservation is decided
		// by payType "1" in ResultHandler.
		if("2".equals(payType)){
			payButton.setText("提交订单");
		}
		// First load, sent with the default roomNum of 1.
		requestPriceDetail(priceDetailRequest);
	}
	
	/**
	 * 请求订单详情
	 */
	private void requestPriceDetail(int requestCode) {
		// Parameters go through map2Json to the request body; memberId comes from the logged-in
		// user held by the base activity.
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("appId", HQCHApplication.CLIENT_FLAG);
		paramsMap.put("memberId", getInfo().getUserId());//绑定用户id
		paramsMap.put("shopId", hotelId);//酒店id
		paramsMap.put("timeRange", timeRange);//入住时间范围
		paramsMap.put("roomTypeId", roomTypeId);//房间类型id
		paramsMap.put("priceTemplateId", priceId);//价格id
		paramsMap.put("roomNum", roomNum);//房间数，默认为1
		
		WebServicePool pool = new WebServicePool(requestCode, resultHandler, "json", map2Json(paramsMap), "http://ws.webservice.example",
				YYGYContants.RESERVE_HOTEL_BASE, priceDetailMethod);
		// The reply arrives later as a Message on resultHandler, with what equal to requestCode
		// and the response text under "soresult".
		pool.doRequest(pool);
	}
	
	/**
	 * 请求预订
	 */
	private void requestReserve(int requestCode) {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("appId", HQCHApplication.CLIENT_FLAG);
		paramsMap.put("memberId", getInfo().getUserId());//绑定用户id
		paramsMap.put("shopId", hotelId);//酒店id
		paramsMap.put("timeRange", timeRange);//入住时间范围
		paramsMap.put("roomTypeId", roomTypeId);//房间类型id
		paramsMap.put("priceTemplateId", priceId);//价格id
		paramsMap.put("roomNum", roomNum);//房间数，默认为1
		// Trimmed the same way as the checks in onClick, so the sent values are the ones that
		// passed validation.
		paramsMap.put("livePeople", livePeopleEdit.getText().toString().trim());//入住人
		paramsMap.put("telPhone", telphoneEdit.getText().toString().trim());//手机号码
		
		WebServicePool pool = new WebServicePool(requestCode, resultHandler, "json", map2Json(paramsMap), "http://ws.webservice.example",
				YYGYContants.RESERVE_HOTEL_BASE, reserveMethod);
		pool.doRequest(pool);
	}
	
	/**
	 * 请求支付
	 */
	private void requestPay(int requestCode) {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("appId", HQCHApplication.CLIENT_FLAG);
		paramsMap.put("memberId", getInfo().getUserId());//绑定用户id
		// Only the order id is needed here, since the reservation already carries the room, dates
		// and guest details.
		paramsMap.put("orderId", orderId);//订单编号
		
		WebServicePool pool = new WebServicePool(requestCode, resultHandler, "json", map2Json(paramsMap), "http://ws.webservice.example",
				YYGYContants.RESERVE_HOTEL_BASE, payMethod);
		pool.doRequest(pool);
	}
	
	/**
	 * 在列表框填入订单信息
	 */
	private void showOrderInfo(){
		
		priceText.setText("" + priceDetailVo.getTotalPrice());
		
		// Breakfast codes map "0" to none, "1" double, "2" triple, "3" quadruple and "4" single.
		// Any other code leaves the earlier text untouched.
		if("0".equals(priceDetailVo.getBreakfastType())){//无早
			breakfastText.setText("无早");
		}else if("1".equals(priceDetailVo.getBreakfastType())){//双早
			breakfastText.setText("双早");
		}else if("2".equals(priceDetailVo.getBreakfastType())){//三早
			breakfastText.setText("三早");
		}else if("3".equals(priceDetailVo.getBreakfastType())){//四早
			breakfastText.setText("四早");
		}else if("4".equals(priceDetailVo.getBreakfastType())){//单早
			breakfastText.setText("单早");
		}
		
		// Only the time-limited case "2" shows the cancel-rule row, with the server's rule text.
		// An unknown code leaves the text and the row's visibility as they were.
		if("1".equals(priceDetailVo.getCancelType())){//不可取消
			cancelTypeText.setText("不可取消");//取消方式
			cancelRuleLayout.setVisibility(View.GONE);
		}else if("2".equals(priceDetailVo.getCancelType())){//限时取消
			cancelTypeText.setText("限时取消");
			cancelRuleLayout.setVisibility(View.VISIBLE);
			cancelRuleText.setText(priceDetailVo.getCancelRuler());
		}else if("3".equals(priceDetailVo.getCancelType())){//免费取消
			cancelTypeText.setText("免费取消");
			cancelRuleLayout.setVisibility(View.GONE);
		}
		
		// The stay range comes from the Intent, not the reply.
		timeText.setText(timeRange);//时间
		hotelNameText.setText(priceDetailVo.getHotelName());//酒店名
		roomTypeText.setText(priceDetailVo.getName()+"-"+priceDetailVo.getPriceName());//房型
		priceText.setText(priceDetailVo.getTotalPrice());//总金额
		
	}
	
	
	/**
	 * 展示房间数目选择框
	 */
	private void showRoomNumPopup(){
		
		// Inflated once and reused, so the highlight on the chosen option stays the next time the
		// popup opens. The listeners all route to this activity's onClick by view id.
		if(roomNumPopup == null){
			View contentView;
			LayoutInflater inflater = LayoutInflater.from(this);
			contentView = inflater.inflate(R.layout.hotel_reserve_select_roomnum, null);
			roomNumPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			roomSelectCloseImage = (ImageView)contentView.findViewById(R.id.hotel_select_room_iv_close);
			roomOption1Text = (TextView)contentView.findViewById(R.id.hotel_select_room_tv1);
			roomOption2Text = (TextView)contentView.findViewById(R.id.hotel_select_room_tv2);
			roomOption3Text = (TextView)contentView.findViewById(R.id.hotel_select_room_tv3);
			roomOption4Text = (TextView)contentView.findViewById(R.id.hotel_select_room_tv4);
			roomOption5Text = (TextView)contentView.findViewById(R.id.hotel_select_room_tv5);
			roomPhoneLayout = (LinearLayout)contentView.findViewById(R.id.hotel_select_room_phone);
			LinearLayout blankLayout = (LinearLayout)contentView.findViewById(R.id.hotel_select_room_ll_blank);
			//添加点击事件
			blankLayout.setOnClickListener(this);
			roomPhoneLayout.setOnClickListener(this);
			roomOption1Text.setOnClickListener(this);
			roomOption2Text.setOnClickListener(this);
			roomOption3Text.setOnClickListener(this);
			roomOption4Text.setOnClickListener(this);
			roomOption5Text.setOnClickListener(this);
			roomSelectCloseImage.setOnClickListener(this);
			
			roomNumPopup.setContentView(contentView);
			// Anchored to the page root at the bottom gravity, lifted by 100dp converted to
			// pixels, with the same offset on both paths.
			roomNumPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, PublicUtil.dip2px(100));
		}else{
			roomNumPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, PublicUtil.dip2px(100));
		}
	}
	
	/**
	 * 显示价格明细框
	 */
	private void showPriceDetailPopup(){
		// Unlike the room popup, the content is inflated fresh on every open, so the rows always
		// match the latest priceDetailVo after a room-count change.
		View contentView;
		LayoutInflater inflater = LayoutInflater.from(this);
		contentView = inflater.inflate(R.layout.hotel_reserve_price_detail, null);
		priceDetailCloseImage = (ImageView)contentView.findViewById(R.id.hotel_reserve_price_detail_iv_close);
		detailTotalText = (TextView)contentView.findViewById(R.id.hotel_reserve_price_detail_tv_total);
		priceDetailContainer = (LinearLayout)contentView.findViewById(R.id.hotel_reserve_price_detail_ll_dyn_add);//动态添加每天的价格明细
		priceDetailContainer.removeAllViews();
		detailNightText = (TextView)contentView.findViewById(R.id.hotel_reserve_price_detail_tv_night);
		
		// One row per day entry in the breakdown; an empty list shows only the total and night
		// count.
		for(int i=0;i<priceDetailVo.getPriceDetail().size();i++){
			View itemView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.hotel_pricedetail_dyn_item, null);
			TextView dateTxt = (TextView) itemView.findViewById(R.id.hotel_pricedetail_dyn_item_time);
			TextView breatfastTxt = (TextView) itemView.findViewById(R.id.hotel_pricedetail_dyn_item_type);
			TextView totalTxt = (TextView) itemView.findViewById(R.id.hotel_pricedetail_dyn_item_price);
			RemoteImageView plusImg = (RemoteImageView) itemView.findViewById(R.id.plus_img);//价格标签图
			// The tag image is shown and loaded from the entry's URL only when isPlus is "1";
			// otherwise it is hidden.
			if("1".equals(priceDetailVo.getPriceDetail().get(i).getIsPlus())){
				plusImg.setVisibility(View.VISIBLE);
				plusImg.setImageUrl(priceDetailVo.getPriceDetail().get(i).getPriceTagUrl());
			}else{
				plusImg.setVisibility(View.GONE);
			}
			dateTxt.setText(priceDetailVo.getPriceDetail().get(i).getLiveTime()+"");
			if("0".equals(priceDetailVo.getPriceDetail().get(i).getBreakfastType())){//无早
				breatfastTxt.setText("无早");
			}else if("1".equals(priceDetailVo.getPriceDetail().get(i).getBreakfastType())){//双早
				breatfastTxt.setText("双早");
			}else if("2".equals(priceDetailVo.getPriceDetail().get(i).getBreakfastType())){//三早
				breatfastTxt.setText("三早");
			}else if("3".equals(priceDetailVo.getPriceDetail().get(i).getBreakfastType())){//四早
				breatfastTxt.setText("四早");
			}else if("4".equals(priceDetailVo.getPriceDetail().get(i).getBreakfastType())){//单早
				breatfastTxt.setText("单早");
			}
			
			// Each day's price and the total are prefixed with the currency sign from
			// YYGYContants.moneyFlag.
			totalTxt.setText(YYGYContants.moneyFlag+priceDetailVo.getPriceDetail().get(i).getPrice());
			priceDetailContainer.addView(itemView);
		}
		
		detailTotalText.setText(YYGYContants.moneyFlag+priceDetailVo.getTotalPrice());//总金额
		// The night count comes from the Intent extra, not from the number of rows added above.
		detailNightText.setText("共计: "+nightNum+"晚");//天数
		
		priceDetailCloseImage.setOnClickListener(this);
		
		// The PopupWindow object is kept across opens; only its content view is swapped for the
		// newly built one.
		if(priceDetailPopup == null){
			priceDetailPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			priceDetailPopup.setContentView(contentView);
			priceDetailPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, PublicUtil.dip2px(100));
		}else{
			priceDetailPopup.setContentView(contentView);
			priceDetailPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, PublicUtil.dip2px(100));
		}
		
	}
	
	
	@Override
	public void onClick(View v) {
		// One handler serves the page's own views and both popups' views, told apart by view id.
		switch(v.getId()){
			case R.id.reserve_hotel_reserve_roomnum://选择房间数
				showRoomNumPopup();
				break;
			case R.id.hotel_select_room_iv_close://关闭箭头
				// roomNumPopup is non-null here, because its close image exists only after
				// showRoomNumPopup built the popup.
				roomNumPopup.dismiss();
				break;
			case R.id.hotel_select_room_tv1://第一个选项
				// All five options are greyed first, then the tapped one is highlighted. For
				// example, tapping the third sets roomNum to 3, shows "3间", and sends a new price
				// query whose reply refreshes the totals through showOrderInfo.
				resetRoomOptions();
				roomOption1Text.setBackgroundResource(R.drawable.red_cornor_shape_btnbg);
				roomOption1Text.setTextColor(FunctionPublic.convertColor("ffffff"));
				roomNum = 1;
				roomNumText.setText(roomNum+"间");
				// priceDetailRequest sends the refreshed total for the new room count through the
				// same branch as the first load.
				requestPriceDetail(priceDetailRequest);
				roomNumPopup.dismiss();
				break;
			case R.id.hotel_select_room_tv2://第二个选项
				resetRoomOptions();
				roomOption2Text.setBackgroundResource(R.drawable.red_cornor_shape_btnbg);
				roomOption2Text.setTextColor(FunctionPublic.convertColor("ffffff"));
				roomNum = 2;
				roomNumText.setText(roomNum+"间");
				requestPriceDetail(priceDetailRequest);
				roomNumPopup.dismiss();
				break;
			case R.id.hotel_select_room_tv3://第三个选项
				resetRoomOptions();
				roomOption3Text.setBackgroundResource(R.drawable.red_cornor_shape_btnbg);
				roomOption3Text.setTextColor(FunctionPublic.convertColor("ffffff"));
				roomNum = 3;
				roomNumText.setText(roomNum+"间");
				requestPriceDetail(priceDetailRequest);
				roomNumPopup.dismiss();
				break;
			case R.id.hotel_select_room_tv4://第四个选项
				resetRoomOptions();
				roomOption4Text.setBackgroundResource(R.drawable.red_cornor_shape_btnbg);
				roomOption4Text.setTextColor(FunctionPublic.convertColor("ffffff"));
				roomNum = 4;
				roomNumText.setText(roomNum+"间");
				requestPriceDetail(priceDetailRequest);
				roomNumPopup.dismiss();
				break;
			case R.id.hotel_select_room_tv5://第五个选项
				resetRoomOptions();
				roomOption5Text.setBackgroundResource(R.drawable.red_cornor_shape_btnbg);
				roomOption5Text.setTextColor(FunctionPublic.convertColor("ffffff"));
				roomNum = 5;
				roomNumText.setText(roomNum+"间");
				requestPriceDetail(priceDetailRequest);
				roomNumPopup.dismiss();
				break;
			case R.id.hotel_select_room_phone://最后一个如果要电话预定则暂时不做处理
				break;
			case R.id.reserve_hotel_reserve_btn_back://返回键
				finish();
				break;
			case R.id.reserve_hotel_reserve_btn_pay://支付键
				// The checks run in order: guest name not empty, phone not empty, then phone
				// format; each failure shows a toast and stops before any request is sent.
				if(StringUtil.isNull(livePeopleEdit.getText().toString().trim())){
					initToast("请填写入住人");
					return;
				}
				if(StringUtil.isNull(telphoneEdit.getText().toString().trim())){
					initToast("请填写手机号码");
					return;
				}
				
				//验证手机号码
                Pattern p_tel = Pattern.compile("1[0-9]{10}");
                Matcher m_tel = p_tel.matcher(telphoneEdit.getText().toString().trim());
                if (!m_tel.matches()) {
                	initToast("手机号码格式有误");
                    return;
                }
				// The reply is handled in the reserveRequest branch of ResultHandler.
				requestReserve(reserveRequest);
				break;
			case R.id.reserve_hotel_reserve_ll_pricedetail://点击显示价格明细
				// Nothing to show until the first price query has answered.
				if(priceDetailVo != null){
					showPriceDetailPopup();
				}
				break;
			case R.id.hotel_reserve_price_detail_iv_close://关闭价格明细框
				// priceDetailPopup is non-null here, because the close image only exists inside
				// content already set on that popup.
				priceDetailPopup.dismiss();
				break;
		}
	}

	/**
	 * 重置房间选项
	 */
	private void resetRoomOptions(){
		// Returns all five options to the unselected grey look before the caller highlights one.
		roomOption1Text.setBackgroundResource(R.drawable.gray_cornor_shape_btnbg);
		roomOption2Text.setBackgroundResource(R.drawable.gray_cornor_shape_btnbg);
		roomOption3Text.setBackgroundResource(R.drawable.gray_cornor_shape_btnbg);
		roomOption4Text.setBackgroundResource(R.drawable.gray_cornor_shape_btnbg);
		roomOption5Text.setBackgroundResource(R.drawable.gray_cornor_shape_btnbg);
		
		roomOption1Text.setTextColor(FunctionPublic.convertColor("#666666"));
		roomOption2Text.setTextColor(FunctionPublic.convertColor("#666666"));
		roomOption3Text.setTextColor(FunctionPublic.convertColor("#666666"));
		roomOption4Text.setTextColor(FunctionPublic.convertColor("#666666"));
		roomOption5Text.setTextColor(FunctionPublic.convertColor("#666666"));
		
	}
	
	/**
	 * Every response from the three web calls comes back here on the main thread. msg.what is the
	 * requestCode passed to WebServicePool, so the request code chosen at the call site decides
	 * which branch handles the reply.
	 */
	class ResultHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The three requests all put their response text under the "soresult" key.
			Bundle b = msg.getData();
			String result = b.getString("soresult");
			switch (msg.what) {
				case priceDetailRequest://查询订单详情
					// Failure means no data, a network error, or a result YYGYContants.checkResult
					// rejects. The progress view then shows a load error with a retry hook that
					// reshows loading and repeats the query with the current roomNum.
					if(WebServiceRequest.NO_DATA.equals(result) || WebServiceRequest.WEB_ERROR.equals(result) || !YYGYContants.checkResult(result) ){
						loadProgress.showError(R.string.loadfail, true,false,"255");
						loadProgress.setInterfaceRef(new IReloadDataProgress() {
							
							@Override
							public void reloadData() {
								loadProgress.show(R.string.loaddata,true,true,"255");
								requestPriceDetail(priceDetailRequest);
							}
						});
					}else{
						loadProgress.hidden();
						// priceDetailVo is only assigned here. The price-detail popup reads it, so
						// the popup does not open before the first successful reply.
						priceDetailVo = JsonParserUtil.parseJson2Vo(result, HotelPriceDetailVo.class);
						showOrderInfo();//在列表框填入订单信息
					}
					break;
				case reserveRequest://预订订单
					// The base class checkResult takes the failure and success messages and
					// returns true only when the order was accepted; only then is the reply parsed
					// for the order id.
					if (checkResult(result,"订单提交失败，请重试","订单提交成功")) {
						orderIdVo = JsonParserUtil.parseJson2Vo(result, OrderIdVo.class);
						orderId = orderIdVo.getOrderId();
						// payType "1" opens online payment at once. Any other value first sends
						// the at-shop pay request, and HotelOrderPay opens only when that
						// succeeds.
						if("1".equals(payType)){//在线支付
							Intent intent = new Intent(HotelReserveHotel.this,HotelOrderPay.class);//转到订单支付详情页
							intent.putExtra("orderId", orderId);
							intent.putExtra("payType", payType);
							startActivity(intent);
						}else{//到店支付
							requestPay(payRequest);
						}
					}
					break;
				case payRequest://到店支付
					// Both paths hand HotelOrderPay the same two extras, orderId and payType, so
					// the next page can tell which flow it came from.
					if (checkResult(result,"到店支付失败","到店支付成功")) {
						
						Intent intent = new Intent(HotelReserveHotel.this,HotelOrderPay.class);
						intent.putExtra("orderId", orderId);
						intent.putExtra("payType", payType);
						startActivity(intent);
					}
					break;
			}
		}
	}
	
}
