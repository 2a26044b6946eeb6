/*
 * Binds a list of takeaway orders to rows of an Android list, one inflated row per order, and
 * turns row button taps into callbacks on a listener set by the host. getView fills a recycled or
 * new row from the order at that position. It picks a status label, its colour, the rider line and
 * up to three action buttons from the order status string, then from the refund status and, for
 * some statuses, from the rating and can-refund flags. Each button gets a fresh OrderClickListener
 * carrying the row position and an action code, and onClick maps that code to one
 * OrderBtnClickListener method. setOrderBtnClickListener has to be called before a row button is
 * tapped, because onClick calls the listener without a null check.
 */
package cn.cyrenia.vertify.activity.take_away.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cyrenia.ckj11017712.HQCHApplication;
import cn.cyrenia.ckj11017712.R;
import cn.cyrenia.ckj11017712.YYGYContants;
import cn.cyrenia.mcd.util.FunctionPublic;
import cn.cyrenia.mcd.vo.takeaway.TakewayOrderListVo;

import java.util.ArrayList;

/**
 * Rows are recycled, so every branch in getView sets visibility, text and click handler again
 * rather than relying on what the view showed before.
 */
public class TakeawayOrderListAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holds the caller's list by reference, so edits the caller makes followed by
	 * notifyDataSetChanged appear on the next bind.
	 */
	private ArrayList<TakewayOrderListVo> orders;
	/**
	 * Caches the views found in one inflated row so a recycled row skips findViewById; it is
	 * stored as the row's tag.
	 */
	private class ViewHolder{
		TextView shopName; 
		LinearLayout shopLayout;
		TextView priceAndCount;
		TextView statusText;
		TextView firstButton; 
		TextView secondButton; 
		TextView thirdButton;  
		TextView refundStatusText; //退款状态
		TextView dotView; 
		ImageView deleteIcon;
		
		TextView moreButton; 
		LinearLayout moreLayout;
		LinearLayout dynamicRoot;
		
		ImageView riderStatusIcon;//骑手状态图标
		TextView riderStatusText;//骑手状态描述
		LinearLayout riderStatusLayout;//底层布局，方便隐藏
	}
	/**
	 * Receives every button callback except the more toggle; it stays null until
	 * setOrderBtnClickListener is called.
	 */
	private OrderBtnClickListener listener;
	/**
	 * Starts true because getView hides each delete icon on bind; the more toggle keeps it in step
	 * with the icon it last showed or hid.
	 */
	private boolean panelHidden = true;
	
	/**
	 * Each callback gets the row position, which indexes the orders list; onClick calls
	 * onCommClick for code 1, onCheckCommClick 2, onDelClick 3, onOnemoreClick 4,
	 * onRefundDetailClick 5, onApplyRefund 6 and onShopClick 8.
	 */
	public interface OrderBtnClickListener
	{
		public void onCommClick(int position);
		public void onCheckCommClick(int position);
		public void onDelClick(int position);
		public void onOnemoreClick(int position);
		public void onRefundDetailClick(int position);
		public void onApplyRefund(int position);
		public void onShopClick(int position);
	}
	
	/**
	 * The inflater comes from the given context and builds both the order rows and the product
	 * lines inside them.
	 */
	public TakeawayOrderListAdapter(ArrayList<TakewayOrderListVo> orders, Context context) {
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.orders=orders;
		this.context = context;
	}
	
	/**
	 * Call this before rows can be tapped; any OrderClickListener that fires while this is null
	 * dereferences null.
	 */
	public void setOrderBtnClickListener(OrderBtnClickListener listener)
	{
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return orders==null?0:orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; callbacks tell rows apart by position alone.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A null convertView means a new row: find its views once and keep them in a holder;
		// otherwise reuse the holder stored in the tag.
		if (convertView == null){
			convertView = inflater.inflate(R.layout.takeaway_orderlist_item_layout, null);
			holder=new ViewHolder();
			holder.shopName =(TextView) convertView.findViewById(R.id.takeaway_orderlist_item_tv_shop);
			holder.shopLayout = (LinearLayout) convertView.findViewById(R.id.takeaway_orderlist_item_ll_shop);
			
			holder.firstButton = (TextView) convertView.findViewById(R.id.takeaway_orderlist_item_btn1);
			holder.secondButton = (TextView) convertView.findViewById(R.id.takeaway_orderlist_item_btn2);
			holder.thirdButton = (TextView) convertView.findViewById(R.id.takeaway_orderlist_item_btn3);
			
			holder.moreButton = (TextView) convertView.findViewById(R.id.takeaway_orderlist_item_tv_more);
			holder.dotView = (TextView) convertView.findViewById(R.id.takeaway_orderlist_item_tv_dot);
			holder.deleteIcon = (ImageView) convertView.findViewById(R.id.takeaway_orderlist_item_iv_delete);
			holder.dynamicRoot = (LinearLayout) convertView.findViewById(R.id.takeaway_orderlist_item_ll_dynroot);
			holder.priceAndCount = (TextView) convertView.findViewById(R.id.takeaway_orderlist_item_tv_priceandcount);
			holder.statusText = (TextView) convertView.findViewById(R.id.takeaway_orderlist_item_tv_status);
			holder.moreLayout = (LinearLayout) convertView.findViewById(R.id.takeaway_orderlist_item_ll_more);
			holder.refundStatusText = (TextView) convertView.findViewById(R.id.takeaway_orderlist_item_tv_refund_status);
			
			holder.riderStatusText = (TextView) convertView.findViewById(R.id.takeaway_orderlist_item_tv_riderstatus);
			holder.riderStatusIcon = (ImageView) convertView.findViewById(R.id.takeaway_orderlist_item_iv_riderstatus);
			holder.riderStatusLayout = (LinearLayout) convertView.findViewById(R.id.takeaway_orderlist_item_ll_riderstatus);
			
			// Tints the first button's shape background with the app's configured colour; this
			// runs only when a row is inflated, and recycled rows keep the tint.
			GradientDrawable drawable = (GradientDrawable) holder.firstButton.getBackground();
			drawable.setColor(FunctionPublic.convertColor(HQCHApplication.PERSIONCENTER_TOP_COLOR));
			// Storing the holder as the tag is what lets the else branch below read it back for
			// recycled rows.
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.shopName.setText(orders.get(position).getShopName());
		// Builds the summary line from total count and paid price, e.g. 3 items and price 25.5
		// give "共3件商品，实付" followed by YYGYContants.moneyFlag and "25.5".
		holder.priceAndCount.setText("共" + orders.get(position).getTotalNumber() + "件商品，实付" + YYGYContants.moneyFlag + orders.get(position).getOrderPrice());
		// A recycled row still holds the product lines of the order it showed before, so they are
		// cleared before one line per product is added; an empty product list leaves the area
		// empty.
		holder.dynamicRoot.removeAllViews();
		for(int i = 0; i < orders.get(position).getProductList().size(); i++){
			 View view = inflater.inflate(R.layout.takeaway_orderlist_item_productitem, null);
			 TextView nameList= (TextView) view.findViewById(R.id.takeaway_orderlist_item_productitem_tv_name);
			 TextView numList= (TextView) view.findViewById(R.id.takeaway_orderlist_item_productitem_tv_number);
			 holder.dynamicRoot.addView(view);
			 nameList.setText(orders.get(position).getProductList().get(i).getProductName());
			 numList.setText("x" + orders.get(position).getProductList().get(i).getProductNumber());
		}
		
		// Both start hidden on every bind so a row recycled with the delete icon open does not
		// show it for a different order; the branches below may show the more layout again.
		holder.deleteIcon.setVisibility(View.GONE);
		holder.moreLayout.setVisibility(View.GONE);
		
		// Code 7 toggles the delete icon of this row; codes 3 and 8 go to onDelClick and
		// onShopClick.
		holder.moreButton.setOnClickListener(new OrderClickListener(holder.deleteIcon, position, 7));
		holder.deleteIcon.setOnClickListener(new OrderClickListener(null, position, 3));
		holder.shopName.setOnClickListener(new OrderClickListener(null, position, 8));
		// The rider icon's background uses the same configured colour as the first button, and
		// this is set on every bind.
		holder.riderStatusIcon.setBackgroundColor(FunctionPublic.convertColor(HQCHApplication.PERSIONCENTER_TOP_COLOR));
		
		// Status "0": rider row hidden, green status text, two buttons. The refund sub-branches
		// below follow the same pattern in statuses 0 to 4 and 7: refund status "1" gives progress
		// (code 5) plus reorder (4); "2" or "5" gives detail (5) plus reorder; "3" or "4" adds a
		// third apply-refund button (6); anything else, including null, gives reorder plus
		// apply-refund.
		if("0".equals(orders.get(position).getOrderStatus())){//待接单
			holder.riderStatusLayout.setVisibility(View.GONE);
			
			holder.statusText.setText("待接单");
			FunctionPublic.setTextColor(holder.statusText, "2BBA43");
			holder.moreLayout.setVisibility(View.GONE);
			holder.firstButton.setVisibility(View.VISIBLE);
			holder.secondButton.setVisibility(View.VISIBLE);
			holder.thirdButton.setVisibility(View.GONE);
			// The equals calls are made on the literal, so a null refund status falls through to
			// the last branch.
			if("1".equals(orders.get(position).getRefundStatus())){//退款中
				holder.firstButton.setText("退单进度");
				holder.firstButton.setOnClickListener(new OrderClickListener(null, position, 5));
				holder.secondButton.setText("再来一单");
				holder.secondButton.setOnClickListener(new OrderClickListener(null, position, 4));
			}else if("2".equals(orders.get(position).getRefundStatus())||"5".equals(orders.get(position).getRefundStatus())){//已退单 ，已关单
				holder.firstButton.setText("退单详情");
				holder.firstButton.setOnClickListener(new OrderClickListener(null, position, 5));
				holder.secondButton.setText("再来一单");
				holder.secondButton.setOnClickListener(new OrderClickListener(null, position, 4));
			}else if("3".equals(orders.get(position).getRefundStatus())||"4".equals(orders.get(position).getRefundStatus())){//已驳回，仅商家同意退款
				holder.firstButton.setText("退单详情");
				holder.firstButton.setOnClickListener(new OrderClickListener(null, position, 5));
				holder.secondButton.setText("再来一单");
				holder.secondButton.setOnClickListener(new OrderClickListener(null, position, 4));
				
				// Only this refund case turns the third button on, since the lines above hid it
				// for this status.
				holder.thirdButton.setVisibility(View.VISIBLE);
				holder.thirdButton.setText("申请退单");
				holder.thirdButton.setOnClickListener(new OrderClickListener(null, position, 6));
			}else{//正常
				holder.firstButton.setText("再来一单");
				holder.firstButton.setOnClickListener(new OrderClickListener(null, position, 4));
				holder.secondButton.setText("申请退单");
				holder.secondButton.setOnClickListener(new OrderClickListener(null, position, 6));
			}
			
		}else if("1".equals(orders.get(position).getOrderStatus())){//待备货
			
			// For status "1" the rider text and icon are filled in, but the rider row stays
			// hidden.
			holder.riderStatusLayout.setVisibility(View.GONE);
			holder.riderStatusText.setText("商家正在备货中…");
			holder.riderStatusIcon.setImageResource(R.drawable.icon_stock);
			
			holder.statusText.setText("备货中");
			FunctionPublic.setTextColor(holder.statusText, "FD8F33");
			holder.moreLayout.setVisibility(View.GONE);
			holder.firstButton.setVisibility(View.VISIBLE);
			holder.secondButton.setVisibility(View.VISIBLE);
			holder.thirdButton.setVisibility(View.GONE);
			
			if("1".equals(orders.get(position).getRefundStatus())){//退款中
				holder.firstButton.setText("退单进度");
				holder.firstButton.setOnClickListener(new OrderClickListener(null, position, 5));
				holder.secondButton.setText("再来一单");
				holder.secondButton.setOnClickListener(new OrderClickListener(null, position, 4));
			}else if("2".equals(orders.get(position).getRefundStatus())||"5".equals(orders.get(position).getRefundStatus())){//已退单 ，已关单
				holder.firstButton.setText("退单详情");
				holder.firstButton.setOnClickListener(new OrderClickListener(null, position, 5));
				holder.secondButton.setText("再来一单");
				holder.secondButton.setOnClickListener(new OrderClickListener(null, position, 4));
			}else if("3".equals(orders.get(position).getRefundStatus())||"4".equals(orders.get(position).getRefundStatus())){//已驳回，仅商家同意
				holder.firstButton.setText("退单详情");
				holder.firstButton.setOnClickListener(new OrderClickListener(null, position, 5));
				holder.secondButton.setText("再来一单");
				holder.secondButton.setOnClickListener(new OrderClickListener(null, position, 4));
				
				holder.thirdButton.setVisibility(View.VISIBLE);
				holder.thirdButton.setText("申请退单");
				holder.thirdButton.setOnClickListener(new OrderClickListener(null, position, 6));
			}else{//正常
				holder.firstButton.setText("再来一单");
				holder.firstButton.setOnClickListener(new OrderClickListener(null, position, 4));
				holder.secondButton.setText("申请退单");
				holder.secondButton.setOnClickListener(new OrderClickListener(null, position, 6));
			}
			
		}
		else if("2".equals(orders.get(position).getOrderStatus())){//备货中
			// Status "2" lays out like status "1" except that apply-refund goes through
			// setApplyRefundButton, so that button shows only when the order's can-refund flag is
			// "1".
			holder.riderStatusLayout.setVisibility(View.GONE);
			holder.riderStatusText.setText("商家正在备货中…");
			holder.riderStatusIcon.setImageResource(R.drawable.icon_stock);

			holder.statusText.setText("备货中");
			FunctionPublic.setTextColor(holder.statusText, "FD8F33");
			holder.moreLayout.setVisibility(View.GONE);
			holder.firstButton.setVisibility(View.VISIBLE);
			holder.secondButton.setVisibility(View.VISIBLE);
			holder.thirdButton.setVisibility(View.GONE);
			
			if("1".equals(orders.get(position).getRefundStatus())){//退款中
				holder.firstButton.setText("退单进度");
				holder.firstButton.setOnClickListener(new OrderClickListener(null, position, 5));
				holder.secondButton.setText("再来一单");
				holder.secondButton.setOnClickListener(new OrderClickListener(null, position, 4));
			}else if("2".equals(orders.get(position).getRefundStatus())||"5".equals(orders.get(position).getRefundStatus())){//已退单 ，已关单
				holder.firstButton.setText("退单详情");
				holder.firstButton.setOnClickListener(new OrderClickListener(null, position, 5));
				holder.secondButton.setText("再来一单");
				holder.secondButton.setOnClickListener(new OrderClickListener(null, position, 4));
			}else if("3".equals(orders.get(position).getRefundStatus())||"4".equals(orders.get(position).getRefundStatus())){//已驳回，仅商家同意
				holder.firstButton.setText("退单详情");
				holder.firstButton.setOnClickListener(new OrderClickListener(null, position, 5));
				holder.secondButton.setText("再来一单");
				holder.secondButton.setOnClickListener(new OrderClickListener(null, position, 4));
				
				// The third button was hidden above; setApplyRefundButton shows it only for
				// can-refund "1", otherwise it stays hidden.
				setApplyRefundButton(holder.thirdButton, position);
			}else{//正常
				holder.firstButton.setText("再来一单");
				holder.firstButton.setOnClickListener(new OrderClickListener(null, position, 4));
				// With can-refund not "1" the second button is hidden here, so this row shows the
				// reorder button alone.
				setApplyRefundButton(holder.secondButton, position);
			}
			
		}else if("3".equals(orders.get(position).getOrderStatus())){//配送中
			
			// Delivery flag "1" shows the merchant-delivery text and icon; any other value,
			// including null, shows the rider distance line.
			if("1".equals(orders.get(position).getIsMerchantDelivery())){//商家自送
				holder.riderStatusLayout.setVisibility(View.VISIBLE);
				holder.riderStatusText.setText("商家自送中…");
				holder.riderStatusIcon.setImageResource(R.drawable.icon_shopself);

			}else{
				holder.riderStatusLayout.setVisibility(View.VISIBLE);
				// The prefix is 9 characters (5, a comma, then 3), so the span from index 9 to the
				// end colours only the appended distance text, e.g. "1.2km" in blue.
				SpannableString ss = new SpannableString("骑手已取货，距离您" + orders.get(position).getRiderDistance());
				ss.setSpan(new ForegroundColorSpan(Color.parseColor("#2C8EFF")), 9, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.riderStatusText.setText(ss);
				holder.riderStatusIcon.setImageResource(R.drawable.icon_delivery);
			}
			holder.statusText.setText("正在配送");
			FunctionPublic.setTextColor(holder.statusText, "FD8F33");
			holder.moreLayout.setVisibility(View.GONE);
			holder.firstButton.setVisibility(View.VISIBLE);
			holder.secondButton.setVisibility(View.VISIBLE);
			holder.thirdButton.setVisibility(View.GONE);
			
			if("1".equals(orders.get(position).getRefundStatus())){//退款中
				holder.firstButton.setText("退单进度");
				holder.firstButton.setOnClickListener(new OrderClickListener(null, position, 5));
				holder.secondButton.setText("再来一单");
				holder.secondButton.setOnClickListener(new OrderClickListener(null, position, 4));
			}else if("2".equals(orders.get(position).getRefundStatus())||"5".equals(orders.get(position).getRefundStatus())){//已退单 ，已关单
				holder.firstButton.setText("退单详情");
				holder.firstButton.setOnClickListener(new OrderClickListener(null, position, 5));
				holder.secondButton.setText("再来一单");
				holder.secondButton.setOnClickListener(new OrderClickListener(null, position, 4));
			}else if("3".equals(orders.get(position).getRefundStatus())||"4".equals(orders.get(position).getRefundStatus())){//已驳回，仅商家同意
				holder.firstButton.setText("退单详情");
				holder.firstButton.setOnClickListener(new OrderClickListener(null, position, 5));
				holder.secondButton.setText("再来一单");
				holder.secondButton.setOnClickListener(new OrderClickListener(null, position, 4));
				
				holder.thirdButton.setVisibility(View.VISIBLE);
				holder.thirdButton.setText("申请退单");
				holder.thirdButton.setOnClickListener(new OrderClickListener(null, position, 6));
			}else{//正常
				holder.firstButton.setText("再来一单");
				holder.firstButton.setOnClickListener(new OrderClickListener(null, position, 4));
				holder.secondButton.setText("申请退单");
				holder.secondButton.setOnClickListener(new OrderClickListener(null, position, 6));
				
				
			}
			
		}else if("4".equals(orders.get(position).getOrderStatus())){//骑手赶往商家或到店自取
			// Type "1" means a rider is heading to the shop; any other type is shown as self
			// pickup without a rider row.
			if ("1".equals(orders.get(position).getType()))
			{
				holder.statusText.setText("骑手正在赶往商家");
				SpannableString ss = new SpannableString("骑手正在赶往商家，距离商家" + orders.get(position).getRiderDistance());
				// The prefix here is 13 characters (8, a comma, then 4), so index 13 starts the
				// colour exactly at the distance.
				ss.setSpan(new ForegroundColorSpan(Color.parseColor("#2C8EFF")), 13, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.riderStatusText.setText(ss);
				holder.riderStatusIcon.setImageResource(R.drawable.icon_delivery);
				holder.riderStatusLayout.setVisibility(View.VISIBLE);
			}else
			{
				// Self pickup sets no rider text or icon, because the rider row is hidden.
				holder.statusText.setText("到店自取");
				holder.riderStatusLayout.setVisibility(View.GONE);
			}
			
			
			// The colour is applied after either sub-branch has set the status text, so both share
			// it.
			FunctionPublic.setTextColor(holder.statusText, "FD8F33");
			holder.moreLayout.setVisibility(View.GONE);
			holder.firstButton.setVisibility(View.VISIBLE);
			holder.secondButton.setVisibility(View.VISIBLE);
			holder.thirdButton.setVisibility(View.GONE);
			
			if("1".equals(orders.get(position).getRefundStatus())){//退款中
				holder.firstButton.setText("退单进度");
				holder.firstButton.setOnClickListener(new OrderClickListener(null, position, 5));
				holder.secondButton.setText("再来一单");
				holder.secondButton.setOnClickListener(new OrderClickListener(null, position, 4));
			}else if("2".equals(orders.get(position).getRefundStatus())||"5".equals(orders.get(position).getRefundStatus())){//已退单 ，已关单
				holder.firstButton.setText("退单详情");
				holder.firstButton.setOnClickListener(new OrderClickListener(null, position, 5));
				holder.secondButton.setText("再来一单");
				holder.secondButton.setOnClickListener(new OrderClickListener(null, position, 4));
			}else if("3".equals(orders.get(position).getRefundStatus())||"4".equals(orders.get(position).getRefundStatus())){//已驳回,仅商家同意
				holder.firstButton.setText("退单详情");
				holder.firstButton.setOnClickListener(new OrderClickListener(null, position, 5));
				holder.secondButton.setText("再来一单");
				holder.secondButton.setOnClickListener(new OrderClickListener(null, position, 4));
				
				holder.thirdButton.setVisibility(View.VISIBLE);
				holder.thirdButton.setText("申请退单");
				holder.thirdButton.setOnClickListener(new OrderClickListener(null, position, 6));
			}else{//正常
				holder.firstButton.setText("再来一单");
				holder.firstButton.setOnClickListener(new OrderClickListener(null, position, 4));
				holder.secondButton.setText("申请退单");
				holder.secondButton.setOnClickListener(new OrderClickListener(null, position, 6));
			}
			
		}else if("5".equals(orders.get(position).getOrderStatus())){//已完成
			// Status "5" always shows three buttons; the rating flag and then the refund status
			// decide their labels and codes.
			holder.riderStatusLayout.setVisibility(View.GONE);
			// Rating flag "0" means not yet rated, so the rate action (code 1) takes the second or
			// first button.
			if("0".equals(orders.get(position).getIsComm())){//待评价
				
				holder.statusText.setText("待评价");
				FunctionPublic.setTextColor(holder.statusText, "2BBA43");
				holder.moreLayout.setVisibility(View.GONE);
				
				holder.firstButton.setVisibility(View.VISIBLE);
				holder.secondButton.setVisibility(View.VISIBLE);
				holder.thirdButton.setVisibility(View.VISIBLE);
				
				if("1".equals(orders.get(position).getRefundStatus())){//退款中
					holder.firstButton.setText("退单进度");
					holder.firstButton.setOnClickListener(new OrderClickListener(null, position, 5));
					holder.secondButton.setText("评价");
					holder.secondButton.setOnClickListener(new OrderClickListener(null, position, 1));
					holder.thirdButton.setText("再来一单");
					holder.thirdButton.setOnClickListener(new OrderClickListener(null, position, 4));
					// The more layout is shown here after being hidden a few lines above; the last
					// call wins.
					holder.moreLayout.setVisibility(View.VISIBLE);
				}else if("2".equals(orders.get(position).getRefundStatus())||"5".equals(orders.get(position).getRefundStatus())){//已退单 ，已关单
					holder.firstButton.setText("退单详情");
					holder.firstButton.setOnClickListener(new OrderClickListener(null, position, 5));
					holder.secondButton.setText("评价");
					holder.secondButton.setOnClickListener(new OrderClickListener(null, position, 1));
					holder.thirdButton.setText("再来一单");
					holder.thirdButton.setOnClickListener(new OrderClickListener(null, position, 4));
					holder.moreLayout.setVisibility(View.VISIBLE);
				}else if("3".equals(orders.get(position).getRefundStatus())||"4".equals(orders.get(position).getRefundStatus())){//已驳回,仅商家同意退款
					holder.firstButton.setText("退单详情");
					holder.firstButton.setOnClickListener(new OrderClickListener(null, position, 5));
					holder.secondButton.setText("评价");
					holder.secondButton.setOnClickListener(new OrderClickListener(null, position, 1));
					// In the rejected refund case the third button offers apply-refund only when
					// can-refund is "1", and only then is the more layout shown.
					if ("1".equals(orders.get(position).getCanRefund()))
					{
						holder.thirdButton.setText("申请退单");
						holder.thirdButton.setOnClickListener(new OrderClickListener(null, position, 6));
						holder.moreLayout.setVisibility(View.VISIBLE);
					} else
					{
						holder.thirdButton.setText("再来一单");
						holder.thirdButton.setOnClickListener(new OrderClickListener(null, position, 4));
					}
					
				}else{//正常
					// An unrated order with no refund state gets rate, delete (code 3) and
					// reorder, with the more layout left hidden.
					holder.firstButton.setText("评价");
					holder.firstButton.setOnClickListener(new OrderClickListener(null, position, 1));
					holder.secondButton.setText("删除订单");
					holder.secondButton.setOnClickListener(new OrderClickListener(null, position, 3));
					holder.thirdButton.setText("再来一单");
					holder.thirdButton.setOnClickListener(new OrderClickListener(null, position, 4));
				}
				
			}else{//已经评价
				// Any rating flag other than "0", including null, counts as rated: grey text, and
				// view-rating (code 2) replaces rate.
				holder.statusText.setText("已完成");
				FunctionPublic.setTextColor(holder.statusText, "999999");
				holder.moreLayout.setVisibility(View.GONE);
				holder.firstButton.setVisibility(View.VISIBLE);
				holder.secondButton.setVisibility(View.VISIBLE);
				holder.thirdButton.setVisibility(View.VISIBLE);
				
				if("1".equals(orders.get(position).getRefundStatus())){//退款中
					holder.firstButton.setText("退单进度");
					holder.firstButton.setOnClickListener(new OrderClickListener(null, position, 5));
					holder.secondButton.setText("查看评价");
					holder.secondButton.setOnClickListener(new OrderClickListener(null, position, 2));
					holder.thirdButton.setText("再来一单");
					holder.thirdButton.setOnClickListener(new OrderClickListener(null, position, 4));
					holder.moreLayout.setVisibility(View.VISIBLE);
				}else if("2".equals(orders.get(position).getRefundStatus())||"5".equals(orders.get(position).getRefundStatus())){//已退单 ，已关单
					holder.firstButton.setText("退单详情");
					holder.firstButton.setOnClickListener(new OrderClickListener(null, position, 5));
					holder.secondButton.setText("查看评价");
					holder.secondButton.setOnClickListener(new OrderClickListener(null, position, 2));
					holder.thirdButton.setText("再来一单");
					holder.thirdButton.setOnClickListener(new OrderClickListener(null, position, 4));
					holder.moreLayout.setVisibility(View.VISIBLE);
				}else if("3".equals(orders.get(position).getRefundStatus())||"4".equals(orders.get(position).getRefundStatus())){//已驳回,仅商家同意
					holder.firstButton.setText("退单详情");
					holder.firstButton.setOnClickListener(new OrderClickListener(null, position, 5));
					holder.secondButton.setText("查看评价");
					holder.secondButton.setOnClickListener(new OrderClickListener(null, position, 2));
					if ("1".equals(orders.get(position).getCanRefund()))
					{
						holder.thirdButton.setText("申请退单");
						holder.thirdButton.setOnClickListener(new OrderClickListener(null, position, 6));
					} else
					{
						holder.thirdButton.setText("再来一单");
						holder.thirdButton.setOnClickListener(new OrderClickListener(null, position, 4));
					}
					// Unlike the unrated case, the more layout is shown here whichever label the
					// third button gets.
					holder.moreLayout.setVisibility(View.VISIBLE);
					
				}else{//正常
					holder.firstButton.setText("查看评价");
					holder.firstButton.setOnClickListener(new OrderClickListener(null, position, 2));
					// Can-refund "1" puts reorder second and apply-refund third with the more
					// layout shown; otherwise delete and reorder are shown and the more layout
					// stays hidden.
					if ("1".equals(orders.get(position).getCanRefund()))
					{
						holder.secondButton.setText("再来一单");
						holder.secondButton.setOnClickListener(new OrderClickListener(null, position, 4));
						holder.thirdButton.setText("申请退单");
						holder.thirdButton.setOnClickListener(new OrderClickListener(null, position, 6));
						holder.moreLayout.setVisibility(View.VISIBLE);
					} else
					{
						holder.secondButton.setText("删除订单");
						holder.secondButton.setOnClickListener(new OrderClickListener(null, position, 3));
						holder.thirdButton.setText("再来一单");
						holder.thirdButton.setOnClickListener(new OrderClickListener(null, position, 4));
					}
				}
			
			}
			
		}else if("6".equals(orders.get(position).getOrderStatus())){//已取消
			// Cancelled orders always offer delete (code 3); a refund state adds a progress or
			// detail first button and moves reorder to the third button.
			holder.riderStatusLayout.setVisibility(View.GONE);
			
			holder.statusText.setText("已取消");
			FunctionPublic.setTextColor(holder.statusText, "999999");
			holder.moreLayout.setVisibility(View.GONE);
			holder.firstButton.setVisibility(View.VISIBLE);
			holder.secondButton.setVisibility(View.VISIBLE);
			holder.thirdButton.setVisibility(View.GONE);
			
			if("1".equals(orders.get(position).getRefundStatus())){//退款中
				holder.firstButton.setText("退单进度");
				holder.firstButton.setOnClickListener(new OrderClickListener(null, position, 5));
				holder.secondButton.setText("删除订单");
				holder.secondButton.setOnClickListener(new OrderClickListener(null, position, 3));
				// The third button was hidden at the start of this branch, so it must be made
				// visible again for the reorder action.
				holder.thirdButton.setVisibility(View.VISIBLE);
				holder.thirdButton.setText("再来一单");
				holder.thirdButton.setOnClickListener(new OrderClickListener(null, position, 4));
			}else if("2".equals(orders.get(position).getRefundStatus())||"5".equals(orders.get(position).getRefundStatus())){//已退单 ，已关单
				holder.firstButton.setText("退单详情");
				holder.firstButton.setOnClickListener(new OrderClickListener(null, position, 5));
				holder.secondButton.setText("删除订单");
				holder.secondButton.setOnClickListener(new OrderClickListener(null, position, 3));
				holder.thirdButton.setVisibility(View.VISIBLE);
				holder.thirdButton.setText("再来一单");
				holder.thirdButton.setOnClickListener(new OrderClickListener(null, position, 4));
			}else if("3".equals(orders.get(position).getRefundStatus())||"4".equals(orders.get(position).getRefundStatus())){//已驳回，仅商家同意
				holder.firstButton.setText("退单详情");
				holder.firstButton.setOnClickListener(new OrderClickListener(null, position, 5));
				holder.secondButton.setText("删除订单");
				holder.secondButton.setOnClickListener(new OrderClickListener(null, position, 3));
				
				holder.thirdButton.setVisibility(View.VISIBLE);
				holder.thirdButton.setText("再来一单");
				holder.thirdButton.setOnClickListener(new OrderClickListener(null, position, 4));
			}else{//正常
				holder.firstButton.setText("再来一单");
				holder.firstButton.setOnClickListener(new OrderClickListener(null, position, 4));
				holder.secondButton.setText("删除订单");
				holder.secondButton.setOnClickListener(new OrderClickListener(null, position, 3));
			}
			
		}
		else if("7".equals(orders.get(position).getOrderStatus())){//骑手店内取货
			
			// Status "7" always shows the rider row with the rider's distance; the refund buttons
			// follow the same layout as statuses 0 to 4.
			holder.statusText.setText("骑手正在店内取货");
			holder.riderStatusIcon.setImageResource(R.drawable.icon_delivery);
			holder.riderStatusLayout.setVisibility(View.VISIBLE);
			// As in status "3", the 9-character prefix means index 9 starts the blue span at the
			// distance value.
			SpannableString ss = new SpannableString("骑手已到店，距离您" + orders.get(position).getRiderDistance());
			ss.setSpan(new ForegroundColorSpan(Color.parseColor("#2C8EFF")), 9, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.riderStatusText.setText(ss);
			FunctionPublic.setTextColor(holder.statusText, "FD8F33");
			holder.moreLayout.setVisibility(View.GONE);
			holder.firstButton.setVisibility(View.VISIBLE);
			holder.secondButton.setVisibility(View.VISIBLE);
			holder.thirdButton.setVisibility(View.GONE);
			
			if("1".equals(orders.get(position).getRefundStatus())){//退款中
				holder.firstButton.setText("退单进度");
				holder.firstButton.setOnClickListener(new OrderClickListener(null, position, 5));
				holder.secondButton.setText("再来一单");
				holder.secondButton.setOnClickListener(new OrderClickListener(null, position, 4));
			}else if("2".equals(orders.get(position).getRefundStatus())||"5".equals(orders.get(position).getRefundStatus())){//已退单 ，已关单
				holder.firstButton.setText("退单详情");
				holder.firstButton.setOnClickListener(new OrderClickListener(null, position, 5));
				holder.secondButton.setText("再来一单");
				holder.secondButton.setOnClickListener(new OrderClickListener(null, position, 4));
			}else if("3".equals(orders.get(position).getRefundStatus())||"4".equals(orders.get(position).getRefundStatus())){//已驳回，仅商家同意退款
				holder.firstButton.setText("退单详情");
				holder.firstButton.setOnClickListener(new OrderClickListener(null, position, 5));
				holder.secondButton.setText("再来一单");
				holder.secondButton.setOnClickListener(new OrderClickListener(null, position, 4));
				
				holder.thirdButton.setVisibility(View.VISIBLE);
				holder.thirdButton.setText("申请退单");
				holder.thirdButton.setOnClickListener(new OrderClickListener(null, position, 6));
			}else{//正常
				holder.firstButton.setText("再来一单");
				holder.firstButton.setOnClickListener(new OrderClickListener(null, position, 4));
				holder.secondButton.setText("申请退单");
				holder.secondButton.setOnClickListener(new OrderClickListener(null, position, 6));
			}
		}


		//退款状态

		if("1".equals(orders.get(position).getRefundStatus())){//退款中
			// Runs after and apart from the status branches: the refund label mirrors the refund
			// status for every order status, and it is hidden when there is no refund state.
			holder.refundStatusText.setText("退单中");
			holder.refundStatusText.setVisibility(View.VISIBLE);
		}else if("2".equals(orders.get(position).getRefundStatus())||"5".equals(orders.get(position).getRefundStatus())){//已退单 ，已关单
			holder.refundStatusText.setText("已退单");
			holder.refundStatusText.setVisibility(View.VISIBLE);
			// Refund type "1" replaces the refunded label with the partial-refund label; any other
			// type keeps the full-refund text set just above.
			if("1".equals(orders.get(position).getRefundType()))
				holder.refundStatusText.setText("已部分退单");
		}else if("3".equals(orders.get(position).getRefundStatus())||"4".equals(orders.get(position).getRefundStatus())){//已驳回，仅商家同意
			holder.refundStatusText.setText("已驳回");
			holder.refundStatusText.setVisibility(View.VISIBLE);
		}else{//正常
			// Any status other than 1 to 5, including null, hides the label so a recycled row does
			// not keep an old one.
			holder.refundStatusText.setVisibility(View.GONE);
		}
		
		// If the order status is none of "0" to "7", no status branch ran, and the status text,
		// buttons and rider row keep whatever the reused view last showed.
		return convertView;
	}
	
	/**
	 * One instance is created per button per bind, so it captures the position and code current at
	 * that bind rather than those of the order the recycled view held before.
	 */
	class OrderClickListener implements OnClickListener
	{
		/**
		 * Only the more-button handler (code 7) is given a target, the row's delete icon; every
		 * other code gets null and never reads it.
		 */
		private ImageView target;
		private int position;
		private int action;
		
		/**
		 * @param target 目标view
		 * @param position 位置
		 * @param action 事件 1：评价 2：查看评价 3：删除订单  4：再来一单  5：退单进度或退单详情
		 */
		public OrderClickListener(ImageView target, int position, int action)
		{
			// Action codes cover 1 to 8: 6 applies for a refund, 7 toggles the target's visibility
			// and 8 opens the shop; the other codes are listed above.
			this.target = target;
			this.position = position;
			this.action = action;
		}

		@Override
		public void onClick(View v)
		{
			// Every code except 7 forwards the position to the listener; an unknown code does
			// nothing.
			switch (action){
				case 1:
					listener.onCommClick(position);
					break;
				case 2:
					listener.onCheckCommClick(position);
					break;
				case 3:
					listener.onDelClick(position);
					break;
				case 4:
					listener.onOnemoreClick(position);
					break;
				case 5://退单进度或者退单详情
					listener.onRefundDetailClick(position);
					break;
				// Code 6 is bound both directly in getView and through setApplyRefundButton.
				case 6:
					listener.onApplyRefund(position);
					break;
				case 7:
					// Toggles between GONE and VISIBLE, e.g. a freshly bound row's hidden icon
					// becomes visible on the first tap and hidden again on the second; panelHidden
					// records the new state.
					if (target.getVisibility() == View.GONE)
					{
						target.setVisibility(View.VISIBLE);
						panelHidden = false;
					} else
					{
						target.setVisibility(View.GONE);
						panelHidden = true;
					}
					
					break;
				case 8://查看门店信息
					listener.onShopClick(position);
					break;				
			}
		}
		
	}
	
	
	/**
	 * Shows the given button as apply-refund with code 6 only when the order's can-refund flag is
	 * exactly "1", and returns whether it did; a null flag counts as not refundable.
	 */
	private boolean setApplyRefundButton(TextView btn, int position)
	{
		if ("1".equals(orders.get(position).getCanRefund()))
		{
			btn.setVisibility(View.VISIBLE);
			btn.setText("申请退单");
			btn.setOnClickListener(new OrderClickListener(null, position, 6));
			return true;
		} else
		{
			// Hiding the button leaves its old text and click handler on the view, but a hidden
			// button cannot be tapped.
			btn.setVisibility(View.GONE);
			return false;
		}
	}
}
