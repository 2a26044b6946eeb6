/*
 * Screen for editing an order remark. It preloads the remark intent extra. Finish returns the
 * trimmed text with result code 1, while back closes the screen without setting a result.
 */
package cn.cyrenia.vertify.activity.take_away;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.cyrenia.ckj11017712.HQCHApplication;
import cn.cyrenia.ckj11017712.R;
import cn.cyrenia.mcd.util.FunctionPublic;
import cn.cyrenia.vertify.activity.AppBaseAct;

/**
 * 订单备注，完成时结果 1：remark
 */
public class TakeAwayAddRemark extends AppBaseAct implements View.OnClickListener {

    private RelativeLayout topMenuBg;
    private Button btnBack;
    private EditText etRemark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.takeaway_addremark_layout);
        topMenuBg = (RelativeLayout) findViewById(R.id.takeaway_addremark_topmenubg);
        btnBack = (Button) findViewById(R.id.takeaway_addremark_btn_back);
        etRemark = (EditText) findViewById(R.id.takeaway_addremark_et);
        String remark = getIntent().getStringExtra("remark");
        if (remark != null) {
            etRemark.setText(remark);
            // Moves the cursor to the end so typing continues the preloaded text.
            etRemark.setSelection(etRemark.length());
        }
        btnBack.setOnClickListener(this);
        findViewById(R.id.takeaway_addremark_tv_finish).setOnClickListener(this);
        // The background color goes on first, and setTopMenuViewColor then styles the bar's text
        // and back button.
        FunctionPublic.setBackgroundColor(HQCHApplication.PERSIONCENTER_TOP_COLOR, topMenuBg);
        setTopMenuViewColor();
    }

    @Override
    public void setTopMenuViewColor() {
        FunctionPublic.setTextColorFromRootView(topMenuBg);
        FunctionPublic.setButtonBg(mContext, btnBack, R.drawable.t_back_new, R.drawable.black_back);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.takeaway_addremark_btn_back:
                // No setResult here, so the caller receives the default canceled result.
                finish();
                break;
            case R.id.takeaway_addremark_tv_finish:
                // Trimmed, so a remark made only of spaces comes back as an empty string.
                setResult(1, new Intent().putExtra("remark", etRemark.getText().toString().trim()));
                finish();
                break;
            default:
                break;
        }
    }
}
