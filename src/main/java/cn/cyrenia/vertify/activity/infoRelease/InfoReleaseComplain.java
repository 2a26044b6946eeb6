/*
 * Lets the user send a complaint reason about one info release and closes the screen once the
 * server accepts it. onCreate reads infoReleaseId and title from the intent. The submit button
 * trims and checks the reason, shows loadingDialog and sends the request with code 1.
 * ComplainHandler dismisses the dialog and finishes the screen only when checkResult passes.
 */
package cn.cyrenia.vertify.activity.infoRelease;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyrenia.ckj11017712.HQCHApplication;
import cn.cyrenia.ckj11017712.R;
import cn.cyrenia.ckj11017712.YYGYContants;
import cn.cyrenia.mcd.util.FunctionPublic;
import cn.cyrenia.mcd.util.more.StringUtil;
import cn.cyrenia.vertify.activity.AppBaseAct;
import cn.cyrenia.vertify.network.request.WebServicePool;

import java.util.HashMap;
import java.util.Map;

/**
 * 投诉
 */
public class InfoReleaseComplain extends AppBaseAct implements View.OnClickListener{

	private RelativeLayout topMenuLayout;
	private Button backButton,submitButton;
	private EditText reasonEdit;
	/**
	 * reason is set in onClick just before submitComplain reads it.
	 */
	private String infoReleaseId,reason,title;
	private ComplainHandler handler;
	private TextView titleText;
	private Dialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_complain_layout);
		infoReleaseId = getIntent().getStringExtra("infoReleaseId");
		title = getIntent().getStringExtra("title");
		initViews();
		setTopMenuViewColor();
		
	}
	
	@Override
	public void setTopMenuViewColor() {
		FunctionPublic.setTextColorFromRootView(topMenuLayout);
		FunctionPublic.setButtonBg(mContext, backButton, R.drawable.t_back_new,
				R.drawable.black_back);
	}
	
	private void initViews(){
		topMenuLayout = (RelativeLayout) findViewById(R.id.info_complain_topmenubg);
		FunctionPublic.setBackgroundColor(HQCHApplication.PERSIONCENTER_TOP_COLOR,topMenuLayout);
		
		backButton = (Button)findViewById(R.id.info_complain_btn_back);
		titleText = (TextView)findViewById(R.id.info_complain_tv);
		reasonEdit = (EditText)findViewById(R.id.info_complain_et);
		submitButton = (Button)findViewById(R.id.info_complain_btn_submit);
		titleText.setText(title);
		loadingDialog = createLoadingDialog(R.string.loaddata);
		
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		
		// Created on the UI thread and before any submit, since the request posts its reply to
		// this handler.
		handler = new ComplainHandler();
	}
	
	/**
	 * 提交投诉信息
	 * @param code
	 */
	private void submitComplain(int code){
		// The body carries the trimmed reason together with the member and release ids.
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("appId",HQCHApplication.CLIENT_FLAG);
		map.put("memberId",getInfo().getUserId());
		map.put("infoReleaseId",infoReleaseId);
		map.put("reason",reason);

		WebServicePool pool = new WebServicePool(code, handler, "json", map2Json(map), "http://ws.service.example",
				YYGYContants.INFO_RELEASE_BASE, "infoComplain");
		pool.doRequest(pool);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.info_complain_btn_back:
			finish();
			break;
		case R.id.info_complain_btn_submit:
			// Trimmed before the StringUtil.isNull check, so leading and trailing spaces are never
			// sent.
			reason = reasonEdit.getText().toString().trim();
			if(StringUtil.isNull(reason)){
				initToast("请填写原因");
			}else{
				loadingDialog.show();
				// Code 1 must match the case in ComplainHandler, or the reply is ignored and the
				// dialog stays open.
				submitComplain(1);
			}
			break;
		default:
			break;
		}
	}

	class ComplainHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String soString = msg.getData().getString("soresult");
			switch (msg.what) {
			case 1:
				// Dismissed on both outcomes; on failure the screen stays open so the user can
				// edit and resubmit.
				loadingDialog.dismiss();
				if(checkResult(soString, "提交申诉失败", "提交申诉成功")){
					finish();
				}
				break;
			default:
				break;
			}
		}
		
	}
}
