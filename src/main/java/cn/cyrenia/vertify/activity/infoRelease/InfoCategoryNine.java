/*
 * Screen that asks the server for this app's info-release categories and shows their names in a
 * grid. onCreate sends one request through WebServicePool. CategoryHandler takes the reply text
 * from the soresult bundle entry, checks it, parses categoryList into maps and binds each map's
 * name to a simple row.
 */
package cn.cyrenia.vertify.activity.infoRelease;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import cn.cyrenia.ckj11017712.HQCHApplication;
import cn.cyrenia.ckj11017712.R;
import cn.cyrenia.ckj11017712.YYGYContants;
import cn.cyrenia.mcd.util.jsonparse.JsonParserDyn;
import cn.cyrenia.vertify.activity.AppBaseAct;
import cn.cyrenia.vertify.network.request.WebServicePool;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 信息发布分类（九宫格）
 */
public class InfoCategoryNine extends AppBaseAct {

	private GridView gridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_category_nine);
		gridView = (GridView)findViewById(R.id.info_category_grid);

		Map<String,Object> map = new HashMap<String,Object>();
		map.put("appId",HQCHApplication.CLIENT_FLAG);
		// Request code 1; the handler does not look at msg.what.
		WebServicePool pool = new WebServicePool(1, new CategoryHandler(), "json", map2Json(map), "http://ws.service.example",
				YYGYContants.INFO_RELEASE_BASE, "infoCategoryList");
		pool.doRequest(pool);
	}

	class CategoryHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			String soString = msg.getData().getString("soresult");
			// On failure checkResultShowRet has already shown a toast, and the grid stays without
			// an adapter.
			if(checkResultShowRet(soString, "加载失败")){
				ArrayList<Map<String,String>> categories = (ArrayList<Map<String,String>>) JsonParserDyn.parseItem2Vo(soString,
						new TypeToken<ArrayList<Map<String,String>>>(){}.getType(), "categoryList");
				// Only the name key of each map is displayed; other keys are ignored.
				gridView.setAdapter(new SimpleAdapter(mContext, categories, android.R.layout.simple_list_item_1,
						new String[]{"name"}, new int[]{android.R.id.text1}));
			}
		}
	}
}
