/*
 * Overlay view that stacks a progress spinner above a message and, in error mode, turns a tap into
 * a reload request. show and showError both go through display() and differ only in the isError
 * flag. onClick checks that flag before calling the callback set by setInterfaceRef, and hidden()
 * removes the overlay with GONE.
 */
package cn.cyrenia.mcd.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载数据时盖在界面上的进度层；失败时显示提示，点击重新加载
 */
public class LoadDataProgress extends LinearLayout implements View.OnClickListener {

    private final ProgressBar progressBar;
    private final TextView msgText;
    private IReloadDataProgress interfaceRef;
    /**
     * Set by show and showError; it decides whether a tap reloads.
     */
    private boolean isError;

    public LoadDataProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Clickable so that taps land on the overlay instead of the views beneath it while it is
        // visible.
        setClickable(true);
        progressBar = new ProgressBar(context);
        msgText = new TextView(context);
        msgText.setTextColor(Color.DKGRAY);
        msgText.setGravity(Gravity.CENTER);
        addView(progressBar);
        addView(msgText);
        setOnClickListener(this);
    }

    /**
     * @param msg 提示文字
     * @param showBg 是否显示背景
     * @param showProgress 是否显示进度圈
     * @param alpha 背景透明度 0-255
     */
    public void show(int msg, boolean showBg, boolean showProgress, String alpha) {
        isError = false;
        display(msg, showBg, showProgress, alpha);
    }

    /**
     * 加载失败，点击时调用 setInterfaceRef 设置的重新加载
     */
    public void showError(int msg, boolean showBg, boolean showProgress, String alpha) {
        isError = true;
        display(msg, showBg, showProgress, alpha);
    }

    private void display(int msg, boolean showBg, boolean showProgress, String alpha) {
        msgText.setText(msg);
        progressBar.setVisibility(showProgress ? VISIBLE : GONE);
        // alpha is parsed as a decimal int: "255" gives opaque white and "128" roughly
        // half-transparent white. It is parsed only when showBg is true, and a non-numeric string
        // throws NumberFormatException.
        setBackgroundColor(showBg ? Color.argb(Integer.parseInt(alpha), 255, 255, 255) : Color.TRANSPARENT);
        setVisibility(VISIBLE);
    }

    public void hidden() {
        setVisibility(GONE);
    }

    public void setInterfaceRef(IReloadDataProgress interfaceRef) {
        this.interfaceRef = interfaceRef;
    }

    @Override
    public void onClick(View v) {
        // Taps during normal loading are swallowed; reloadData runs only in the error state and
        // only when a callback has been set.
        if (isError && interfaceRef != null) {
            interfaceRef.reloadData();
        }
    }
}
