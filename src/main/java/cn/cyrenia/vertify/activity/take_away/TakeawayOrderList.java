/*
 * Shows the signed-in member's takeaway orders and runs the per-order actions offered by the list
 * adapter. Every server call goes through request, which sends a SOAP call on a background thread.
 * The reply comes back to OrderListHandler on the main thread with the request code as msg.what,
 * and that code decides how the reply is handled. Delete and refund ask for confirmation first,
 * and a successful delete, refund or comment each ends in a fresh loadOrders. The orders list is
 * shared with the adapter, so the handler refills it in place rather than replacing it.
 */
package cn.cyrenia.vertify.activity.take_away;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.cyrenia.ckj11017712.HQCHApplication;
import cn.cyrenia.ckj11017712.R;
import cn.cyrenia.ckj11017712.YYGYContants;
import cn.cyrenia.mcd.util.FunctionPublic;
import cn.cyrenia.mcd.util.jsonparse.JsonParserDyn;
import cn.cyrenia.mcd.vo.buy.JsonParserBuy;
import cn.cyrenia.mcd.vo.takeaway.TakewayOrderListVo;
import cn.cyrenia.mcd.widget.DialogWithNewSysColor;
import cn.cyrenia.mcd.widget.IReloadDataProgress;
import cn.cyrenia.mcd.widget.LoadDataProgress;
import cn.cyrenia.vertify.activity.AppBaseAct;
import cn.cyrenia.vertify.activity.take_away.adapter.TakeawayOrderListAdapter;
import cn.cyrenia.vertify.network.request.WebServicePool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 外卖订单列表
 */
public class TakeawayOrderList extends AppBaseAct implements View.OnClickListener,
		TakeawayOrderListAdapter.OrderBtnClickListener, IReloadDataProgress {

	/**
	 * Request codes: each one comes back as msg.what on the reply, and COMMENT is also the
	 * startActivityForResult code for the comment screen.
	 */
	private static final int LOAD_LIST = 1;
	private static final int DELETE_ORDER = 2;
	private static final int APPLY_REFUND = 3;
	private static final int ONE_MORE = 4;
	private static final int COMMENT = 5;

	private RelativeLayout topMenuLayout;
	private Button backButton;
	private ListView listView;
	private LoadDataProgress loadProgress;
	/**
	 * The adapter reads this same instance, so it is only cleared and refilled, never reassigned.
	 */
	private ArrayList<TakewayOrderListVo> orders = new ArrayList<TakewayOrderListVo>();
	private TakeawayOrderListAdapter adapter;
	private OrderListHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.takeaway_orderlist_layout);
		initViews();
		setTopMenuViewColor();
		// initViews must run before loadOrders, because request hands the handler field to
		// WebServicePool and initViews is where that field is created.
		loadProgress.show(R.string.loaddata, true, true, "255");
		loadOrders();
	}

	@Override
	public void setTopMenuViewColor() {
		FunctionPublic.setTextColorFromRootView(topMenuLayout);
		FunctionPublic.setButtonBg(mContext, backButton, R.drawable.t_back_new, R.drawable.black_back);
	}

	private void initViews() {
		topMenuLayout = (RelativeLayout) findViewById(R.id.takeaway_orderlist_topmenubg);
		FunctionPublic.setBackgroundColor(HQCHApplication.PERSIONCENTER_TOP_COLOR, topMenuLayout);
		backButton = (Button) findViewById(R.id.takeaway_orderlist_btn_back);
		listView = (ListView) findViewById(R.id.takeaway_orderlist_lv);
		loadProgress = (LoadDataProgress) findViewById(R.id.takeaway_orderlist_loadprogress);
		// The retry action on the progress view calls back into reloadData.
		loadProgress.setInterfaceRef(this);
		loadDialog = createLoadingDialog(R.string.loaddata);
		backButton.setOnClickListener(this);

		adapter = new TakeawayOrderListAdapter(orders, this);
		adapter.setOrderBtnClickListener(this);
		listView.setAdapter(adapter);
		handler = new OrderListHandler();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.takeaway_orderlist_btn_back) {
			finish();
		}
	}

	@Override
	public void reloadData() {
		loadProgress.show(R.string.loaddata, true, true, "255");
		loadOrders();
	}

	private void loadOrders() {
		request(LOAD_LIST, "getTakeawayOrderList", null);
	}

	/**
	 * 外卖接口：会员与订单号（可为空）
	 */
	private void request(int code, String method, String orderId) {
		// Every call carries appId and memberId. orderId is added only for per-order actions, so
		// the list load sends just the first two.
		Map<String, String> map = new HashMap<String, String>();
		map.put("appId", HQCHApplication.CLIENT_FLAG);
		map.put("memberId", getInfo().getUserId());
		if (orderId != null) {
			map.put("orderId", orderId);
		}
		// The reply reaches OrderListHandler under the given code, on the thread whose looper the
		// handler was created on.
		WebServicePool pool = new WebServicePool(code, handler, "json", map2Json(map),
				"http://ws.service.example", YYGYContants.TAKE_AWAY, method);
		pool.doRequest(pool);
	}

	/**
	 * Shows a confirm/cancel dialog. Cancel does nothing. Confirm shows the blocking loadDialog
	 * and sends the action for the order at position. The handler dismisses the dialog in its
	 * DELETE_ORDER and APPLY_REFUND branch, and those are the only codes that come through here.
	 */
	private void confirm(String msg, final int code, final String method, final int position) {
		new DialogWithNewSysColor.Builder(mContext, AlertDialog.THEME_TRADITIONAL).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						loadDialog.show();
						request(code, method, orders.get(position).getOrderId());
					}
				}).setNegativeButton("取消", null).create().show();
	}

	@Override
	public void onCommClick(int position) {
		// Started for a result under COMMENT, so onActivityResult can reload the list after a
		// successful comment.
		startActivityForResult(new Intent(mContext, TakeawayOrderComment.class)
				.putExtra("orderId", orders.get(position).getOrderId()), COMMENT);
	}

	@Override
	public void onCheckCommClick(int position) {
		// Opens an existing comment for viewing, flagged with isCheck. It is started without a
		// result, so nothing reloads on return.
		startActivity(new Intent(mContext, TakeawayOrderComment.class)
				.putExtra("orderId", orders.get(position).getOrderId()).putExtra("isCheck", true));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 评价成功后重新加载，该订单改为“查看评价”
		if (requestCode == COMMENT && resultCode == RESULT_OK) {
			loadOrders();
		}
	}

	@Override
	public void onDelClick(int position) {
		confirm("确定删除该订单吗？", DELETE_ORDER, "deleteTakeawayOrder", position);
	}

	@Override
	public void onOnemoreClick(int position) {
		// Unlike delete and refund, this action has no confirmation step. loadDialog is dismissed
		// in the ONE_MORE branch.
		loadDialog.show();
		request(ONE_MORE, "takeawayOneMoreOrder", orders.get(position).getOrderId());
	}

	@Override
	public void onRefundDetailClick(int position) {
		startActivity(new Intent(this, TakeAwayOrderDetail.class).putExtra("orderId", orders.get(position).getOrderId()));
	}

	@Override
	public void onApplyRefund(int position) {
		confirm("确定申请退单吗？", APPLY_REFUND, "applyTakeawayRefund", position);
	}

	@Override
	public void onShopClick(int position) {
		startActivity(new Intent(mContext, TakeawayShopProduct.class)
				.putExtra("shopId", orders.get(position).getShopId()));
	}

	class OrderListHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Holds the text of the reply's return element, or WebServiceRequest.NO_DATA, or
			// WEB_ERROR.
			String s = msg.getData().getString("soresult");
			switch (msg.what) {
			case LOAD_LIST:
				// A failed load leaves the previous orders under the error view. Retry goes
				// through reloadData.
				if (!YYGYContants.checkResult(s)) {
					loadProgress.showError(R.string.loadfail, true, false, "255");
					break;
				}
				TakewayOrderListVo[] list = (TakewayOrderListVo[]) JsonParserDyn.parseItem2Vo(s,
						TakewayOrderListVo[].class, "orderList");
				// A null parse result leaves the list empty, which then shows the empty-list
				// message below.
				orders.clear();
				if (list != null) {
					orders.addAll(Arrays.asList(list));
				}
				adapter.notifyDataSetChanged();
				if (orders.isEmpty()) {
					loadProgress.show(R.string.takeaway_orderlist_empty, true, false, "255");
				} else {
					loadProgress.hidden();
				}
				break;
			case DELETE_ORDER:
			case APPLY_REFUND:
				loadDialog.dismiss();
				// Both actions share this branch, and only the success text changes with msg.what.
				// On success the whole list is reloaded so the changed order shows its new state.
				if (checkResult(s, "操作失败", msg.what == DELETE_ORDER ? "删除成功" : "已提交退单申请")) {
					loadOrders();
				}
				break;
			case ONE_MORE:
				loadDialog.dismiss();
				// The reply carries shopId, productIds and shopCartId as separate nodes. Each is
				// passed unchanged to the order commit screen.
				if (checkResultShowRet(s, "操作失败")) {
					// 服务器用这个订单的商品新建的购物车
					startActivity(new Intent(mContext, TakeAwayCommitOrder.class)
							.putExtra("shopId", JsonParserBuy.parseNodeResult(s, "shopId"))
							.putExtra("productIds", JsonParserBuy.parseNodeResult(s, "productIds"))
							.putExtra("shopCartId", JsonParserBuy.parseNodeResult(s, "shopCartId")));
				}
				break;
			default:
				break;
			}
		}
	}
}
