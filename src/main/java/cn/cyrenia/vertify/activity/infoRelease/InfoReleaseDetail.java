/*
 * Screen that loads one info-release item, chosen by the infoReleaseId intent extra, and shows its
 * title and content. The request is sent from onCreate. DetailHandler reads the soresult reply
 * and, on success, pulls out the title and content nodes.
 */
package cn.cyrenia.vertify.activity.infoRelease;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import cn.cyrenia.ckj11017712.HQCHApplication;
import cn.cyrenia.ckj11017712.R;
import cn.cyrenia.ckj11017712.YYGYContants;
import cn.cyrenia.mcd.vo.buy.JsonParserBuy;
import cn.cyrenia.vertify.activity.AppBaseAct;
import cn.cyrenia.vertify.network.request.WebServicePool;

import java.util.HashMap;
import java.util.Map;

/**
 * 信息详情：标题与内容
 */
public class InfoReleaseDetail extends AppBaseAct {

	private TextView titleText,contentText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_release_detail);
		titleText = (TextView)findViewById(R.id.info_release_detail_title);
		contentText = (TextView)findViewById(R.id.info_release_detail_content);

		Map<String,Object> map = new HashMap<String,Object>();
		map.put("appId",HQCHApplication.CLIENT_FLAG);
		// Read from the launching intent; without that extra the value is null.
		map.put("infoReleaseId",getIntent().getStringExtra("infoReleaseId"));
		WebServicePool pool = new WebServicePool(1, new DetailHandler(), "json", map2Json(map), "http://ws.service.example",
				YYGYContants.INFO_RELEASE_BASE, "infoReleaseDetail");
		pool.doRequest(pool);
	}

	class DetailHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			String soString = msg.getData().getString("soresult");
			// On failure both text views stay empty, and the only feedback is the toast shown by
			// checkResultShowRet.
			if(checkResultShowRet(soString, "加载失败")){
				titleText.setText(JsonParserBuy.parseNodeResult(soString, "title"));
				contentText.setText(JsonParserBuy.parseNodeResult(soString, "content"));
			}
		}
	}
}
