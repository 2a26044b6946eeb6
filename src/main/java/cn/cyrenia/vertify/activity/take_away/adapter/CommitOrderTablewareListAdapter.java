/*
 * Turns a list of tableware choices into rows that show each choice's number, with a tick on rows
 * marked selected. UpdataItem redraws just one row in place when only that row changed, instead of
 * refreshing the whole list.
 */
package cn.cyrenia.vertify.activity.take_away.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.cyrenia.ckj11017712.R;
import cn.cyrenia.mcd.vo.takeaway.TablewareVo;

import java.util.List;

/**
 * 提交订单餐具份数列表，选中的份数打勾
 */
public class CommitOrderTablewareListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Not final, because UpdataItem swaps in the caller's list.
     */
    private List<TablewareVo> tablewares;

    public CommitOrderTablewareListAdapter(Context context, List<TablewareVo> tablewares) {
        this.context = context;
        this.tablewares = tablewares;
    }

    /**
     * 只刷新第 index 项（ListView 中正显示它时）
     */
    public void UpdataItem(List<TablewareVo> tablewares, int index, ListView listView) {
        this.tablewares = tablewares;
        // Converts the adapter index into a child index among the views on screen. Example: index
        // 5, one header and first visible position 3 give child 3. If the row is scrolled off
        // screen, getChildAt returns null and nothing is redrawn.
        int child = index + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition();
        View view = listView.getChildAt(child);
        if (view != null) {
            // Rebinds the existing row view in place. No notifyDataSetChanged is sent.
            getView(index, view, listView);
        }
    }

    @Override
    public int getCount() {
        return tablewares.size();
    }

    @Override
    public Object getItem(int position) {
        return tablewares.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.takeaway_commitorder_tableware_item, parent, false);
        }
        TextView tvNumber = (TextView) convertView.findViewById(R.id.takeaway_commitorder_tableware_item_tv);
        ImageView ivCheck = (ImageView) convertView.findViewById(R.id.takeaway_commitorder_tableware_item_iv);
        tvNumber.setText(tablewares.get(position).getNumber());
        // GONE rather than INVISIBLE, so unticked rows are laid out without space for the tick.
        ivCheck.setVisibility(tablewares.get(position).isSelect() ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
