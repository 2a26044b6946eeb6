/*
 * Turns the list of days offered when choosing a time into rows, and highlights the day objects
 * marked selected. The adapter only draws rows and forwards taps. It reports the tapped position
 * through onTakeawayCommitLeftItem and leaves updating the selection and refreshing to the
 * listener. The right-hand time adapter reuses the same callback interface.
 */
package cn.cyrenia.vertify.activity.take_away.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.cyrenia.ckj11017712.HQCHApplication;
import cn.cyrenia.ckj11017712.R;
import cn.cyrenia.mcd.util.FunctionPublic;
import cn.cyrenia.mcd.vo.takeaway.TakeawayDayTimeVo;

import java.util.List;

/**
 * 提交订单选择时间：左侧日期列表，选中的一天白底、主题色文字
 */
public class TakeawayCommitSelectLeftAdapter extends BaseAdapter {

    /**
     * 点击第 position 行
     */
    public interface onTakeawayCommitLeftItem {
        void onItemClick(int position);
    }

    private final Context context;
    private final List<TakeawayDayTimeVo> days;
    /**
     * Optional. Taps are dropped while it is null.
     */
    private onTakeawayCommitLeftItem itemClick;

    public TakeawayCommitSelectLeftAdapter(Context context, List<TakeawayDayTimeVo> days) {
        this.context = context;
        this.days = days;
    }

    public void setItemClick(onTakeawayCommitLeftItem itemClick) {
        this.itemClick = itemClick;
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public Object getItem(int position) {
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.takeaway_commitorder_selecttime_left_item, parent, false);
        }
        TextView tvDay = (TextView) convertView.findViewById(R.id.takeaway_commitorder_selecttime_left_tv);
        tvDay.setText(days.get(position).getDayTime());
        // Both branches set the background and the text colour, because a recycled row still
        // carries whatever the previous row set.
        if (days.get(position).isSelect()) {
            convertView.setBackgroundColor(0xffffffff);
            // Selected text uses the app's top-menu colour setting.
            FunctionPublic.setTextColor(tvDay, HQCHApplication.PERSIONCENTER_TOP_COLOR);
        } else {
            convertView.setBackgroundColor(0xfff2f2f2);
            FunctionPublic.setTextColor(tvDay, "333333");
        }
        // Set again on every bind, so a recycled row reports its current position rather than the
        // one it was first drawn for.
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
