/*
 * ListView that draws one extra header view over its top rows, placed according to the adapter's
 * state for the first visible row. The header is measured and laid out together with the list.
 * configureHeaderView then repositions it on every layout and scroll, and dispatchDraw draws it
 * last so it sits above the rows. setAdapter casts to PinAdapter, so any other non-null adapter
 * type throws ClassCastException.
 */
package cn.cyrenia.mcd.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 顶部固定标题的列表：滚动时按 PinAdapter 的状态把标题画在顶部（隐藏、原位或被下一组顶上去）
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * 列表的适配器：告诉列表某行的标题状态，并把该行的标题填进标题视图
     */
    public static abstract class PinAdapter extends BaseAdapter {
        /** 0 隐藏，1 原位显示，2 被下一行的新分组顶上去 */
        public abstract int getPinnedHeaderState(int position);

        /**
         * Fills the one shared header view with the title for position; it is called before each
         * placement, so the header always shows the group of the current top row.
         */
        public abstract void configurePinnedHeader(View header, int position);
    }

    private static final int PINNED_HEADER_GONE = 0;
    private static final int PINNED_HEADER_VISIBLE = 1;
    private static final int PINNED_HEADER_PUSHED_UP = 2;

    private PinAdapter adapter;
    private View headerView;
    /**
     * Written by configureHeaderView and read by dispatchDraw; when false, the header is not
     * drawn.
     */
    private boolean headerVisible;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The list listens to its own scroll, so setting another OnScrollListener replaces this
        // one and header updates stop.
        setOnScrollListener(this);
    }

    public void setPinnedHeaderView(View view) {
        headerView = view;
        // Triggers onMeasure and onLayout so that the new header gets a size and a position.
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = (PinAdapter) adapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            // The header is not a child of the list, so it has to be measured here explicitly;
            // otherwise its measured size stays 0.
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (headerView != null) {
            // Placed at the top first, then adjusted for the current first row.
            headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    /**
     * 按顶部那一行（position）摆放标题
     */
    public void configureHeaderView(int position) {
        // With no rows there is no top row to base a state on, so the header is hidden.
        if (headerView == null || adapter == null || getChildCount() == 0) {
            headerVisible = false;
            return;
        }
        int y = 0;
        switch (adapter.getPinnedHeaderState(position)) {
            case PINNED_HEADER_GONE:
                headerVisible = false;
                return;
            case PINNED_HEADER_PUSHED_UP:
                // 下一组的第一行顶着标题的底边
                int bottom = getChildAt(0).getBottom();
                int height = headerView.getHeight();
                // Example: with a header 60 px tall and the first child's bottom at 40, y is -20,
                // so the header is pushed 20 px off the top. Once the bottom is 60 or more, y
                // stays 0.
                y = bottom < height ? bottom - height : 0;
                break;
            default:
                break;
        }
        adapter.configurePinnedHeader(headerView, position);
        // Skips the layout call when the header already sits at y.
        if (headerView.getTop() != y) {
            headerView.layout(0, y, headerView.getMeasuredWidth(), y + headerView.getMeasuredHeight());
        }
        headerVisible = true;
        // Redraws so that dispatchDraw shows the header in its new place.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible) {
            // Drawn after the rows, so it covers them.
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        configureHeaderView(firstVisibleItem);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
