/*
 * Turns the time slots of one chosen day into rows, and ticks and colours the slots marked
 * selected. UpData switches the adapter to another day's slots, and the day index also decides the
 * special label on the first slot. Taps are reported through the left adapter's callback
 * interface, so the listener owns selection changes and refreshes.
 */
package cn.cyrenia.vertify.activity.take_away.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyrenia.ckj11017712.HQCHApplication;
import cn.cyrenia.ckj11017712.R;
import cn.cyrenia.mcd.util.FunctionPublic;
import cn.cyrenia.mcd.vo.takeaway.TakeawayHourTimeVo;
import cn.cyrenia.vertify.activity.take_away.adapter.TakeawayCommitSelectLeftAdapter.onTakeawayCommitLeftItem;

import java.util.List;

/**
 * 提交订单选择时间：右侧时间点列表，选中的时间点打勾；配送时第一天的第一个时间点为尽快送达
 */
public class TakeawayCommitSelectRightAdapter extends BaseAdapter {

    private final Context context;
    private List<TakeawayHourTimeVo> hours;
    /**
     * Fixed for the adapter's lifetime. Together with dayIndex it decides whether the first row
     * gets the as-soon-as-possible label.
     */
    private final boolean isDelivery;
    private int dayIndex;
    private onTakeawayCommitLeftItem itemClick;

    public TakeawayCommitSelectRightAdapter(Context context, List<TakeawayHourTimeVo> hours, boolean isDelivery, int dayIndex) {
        this.context = context;
        this.hours = hours;
        this.isDelivery = isDelivery;
        this.dayIndex = dayIndex;
    }

    /**
     * 换成第 dayIndex 天的时间点
     */
    public void UpData(List<TakeawayHourTimeVo> hours, int dayIndex) {
        // Replaces both the slots and their day, then redraws every row so the first-row label
        // follows the new day.
        this.hours = hours;
        this.dayIndex = dayIndex;
        notifyDataSetChanged();
    }

    public void setItemClick(onTakeawayCommitLeftItem itemClick) {
        this.itemClick = itemClick;
    }

    @Override
    public int getCount() {
        return hours.size();
    }

    @Override
    public Object getItem(int position) {
        return hours.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.takeaway_commitorder_selecttime_right_item, parent, false);
        }
        TextView tvHour = (TextView) convertView.findViewById(R.id.takeaway_commitorder_selecttime_right_tv);
        ImageView ivCheck = (ImageView) convertView.findViewById(R.id.takeaway_commitorder_selecttime_right_iv);
        String time = hours.get(position).getDetailTime();
        // Example: with delivery on, day 0 and row 0 with time 12:30, the row shows
        // 尽快送达（大约12:30送达）. The same slot on day 1, or with delivery off, shows just 12:30.
        tvHour.setText(isDelivery && dayIndex == 0 && position == 0 ? "尽快送达（大约" + time + "送达）" : time);
        // Both branches reset the colour and the tick, because a recycled row keeps the previous
        // row's state.
        if (hours.get(position).isSelect()) {
            FunctionPublic.setTextColor(tvHour, HQCHApplication.PERSIONCENTER_TOP_COLOR);
            ivCheck.setVisibility(View.VISIBLE);
        } else {
            FunctionPublic.setTextColor(tvHour, "333333");
            ivCheck.setVisibility(View.GONE);
        }
        // Rebound on every getView, so the captured position matches the row's current item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClick != null) {
                    itemClick.onItemClick(position);
                }
            }
        });
        return convertView;
    }
}
