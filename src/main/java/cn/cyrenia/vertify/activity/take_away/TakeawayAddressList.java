/*
 * Lets the member choose a delivery address for the shop given in the "shopId" extra. onCreate
 * binds a ListView to the shared addresses list and sends one request. AddressHandler replaces the
 * list contents with the server's "addressList" and refreshes the adapter. Rows and clicks both
 * read isOutRange: an in-range address is returned with result code 1 and the extra "addressVo".
 * An out-of-range address is greyed out and only triggers a toast.
 */
package cn.cyrenia.vertify.activity.take_away;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyrenia.ckj11017712.HQCHApplication;
import cn.cyrenia.ckj11017712.R;
import cn.cyrenia.ckj11017712.YYGYContants;
import cn.cyrenia.mcd.util.FunctionPublic;
import cn.cyrenia.mcd.util.jsonparse.JsonParserDyn;
import cn.cyrenia.mcd.vo.reserve.liveService.MyAddressListInfroVo;
import cn.cyrenia.mcd.widget.IReloadDataProgress;
import cn.cyrenia.mcd.widget.LoadDataProgress;
import cn.cyrenia.vertify.activity.AppBaseAct;
import cn.cyrenia.vertify.network.request.WebServicePool;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 选择收货地址，结果带 addressVo；商家不配送的地址不可选
 */
public class TakeawayAddressList extends AppBaseAct implements View.OnClickListener {

    public static final String ADDRESSLIST = "getTakeawayAddressList"; // 会员的收货地址（含是否在商家配送范围）

    private RelativeLayout topMenuBg;
    private Button btnBack;
    private LoadDataProgress loadProgress;
    /**
     * A single instance shared by the adapter, the click listener and the handler; it stays empty,
     * showing no rows, until the first successful response.
     */
    private ArrayList<MyAddressListInfroVo> addresses = new ArrayList<MyAddressListInfroVo>();
    private AddressAdapter adapter;
    private String shopId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.takeaway_address_list_layout);
        shopId = getIntent().getStringExtra("shopId");
        topMenuBg = (RelativeLayout) findViewById(R.id.takeaway_address_topmenubg);
        btnBack = (Button) findViewById(R.id.takeaway_address_btn_back);
        loadProgress = (LoadDataProgress) findViewById(R.id.wid_loaddata);
        ListView lv = (ListView) findViewById(R.id.takeaway_address_lv);
        adapter = new AddressAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyAddressListInfroVo vo = addresses.get(position);
                // Only the exact string "1" counts as selectable; null or any other value falls to
                // the out-of-range toast.
                if ("1".equals(vo.getIsOutRange())) { // 1:在配送范围内
                    // The result code is 1, not RESULT_OK, so the calling activity must test for 1
                    // to read "addressVo".
                    setResult(1, new Intent().putExtra("addressVo", vo));
                    finish();
                } else {
                    initToast("该地址超出商家配送范围");
                }
            }
        });
        btnBack.setOnClickListener(this);
        FunctionPublic.setBackgroundColor(HQCHApplication.PERSIONCENTER_TOP_COLOR, topMenuBg);
        setTopMenuViewColor();
        loadProgress.show(R.string.loaddata, true, true, "255");
        requestAddresses(1);
    }

    @Override
    public void setTopMenuViewColor() {
        FunctionPublic.setTextColorFromRootView(topMenuBg);
        FunctionPublic.setButtonBg(mContext, btnBack, R.drawable.t_back_new, R.drawable.black_back);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.takeaway_address_btn_back) {
            finish();
        }
    }

    private void requestAddresses(int requestCode) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("appId", HQCHApplication.CLIENT_FLAG);
        map.put("memberId", getInfo().getUserId());
        map.put("shopId", shopId);
        // A new AddressHandler is made for each request, and it does not look at msg.what, so
        // every reply is treated as the address list.
        WebServicePool wsPool = new WebServicePool(requestCode, new AddressHandler(), "json",
                map2Json(map), "http://ws.service.example", YYGYContants.TAKE_AWAY, ADDRESSLIST);
        wsPool.doRequest(wsPool);
    }

    class AddressHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            String str = msg.getData().getString("soresult");
            if (YYGYContants.checkResult(str)) {
                loadProgress.hidden();
                // Parsed with a Gson TypeToken from the "addressList" node of the response.
                ArrayList<MyAddressListInfroVo> list = (ArrayList<MyAddressListInfroVo>) JsonParserDyn.parseItem2Vo(str,
                        new TypeToken<ArrayList<MyAddressListInfroVo>>() {
                        }.getType(), "addressList");
                // Cleared and refilled in place rather than reassigned, because the adapter and
                // the click listener read this same list object.
                addresses.clear();
                addresses.addAll(list);
                adapter.notifyDataSetChanged();
            } else {
                // On failure the existing rows are left as they are, and the reload callback
                // repeats the whole request.
                loadProgress.showError(R.string.loadfail, true, false, "255");
                loadProgress.setInterfaceRef(new IReloadDataProgress() {
                    @Override
                    public void reloadData() {
                        loadProgress.show(R.string.loaddata, true, true, "255");
                        requestAddresses(1);
                    }
                });
            }
        }
    }

    /**
     * Reads addresses directly, so it stays correct only if that list changes on the UI thread and
     * is followed by notifyDataSetChanged.
     */
    class AddressAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return addresses.size();
        }

        @Override
        public Object getItem(int position) {
            return addresses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so every view below is set on both branches to clear the
            // previous row's state.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.takeaway_address_item, parent, false);
            }
            MyAddressListInfroVo vo = addresses.get(position);
            // Same "1" rule as the click listener, so greyed rows are exactly the ones that cannot
            // be picked.
            boolean inRange = "1".equals(vo.getIsOutRange());
            TextView tvAddress = (TextView) convertView.findViewById(R.id.takeaway_address_item_tv_address);
            TextView tvContact = (TextView) convertView.findViewById(R.id.takeaway_address_item_tv_contact);
            tvAddress.setText(vo.getBaiduAddress() + "   " + vo.getDetailAddress());
            // Sex "1" appends 先生; any other value, including null, appends 女士.
            tvContact.setText(vo.getContactPerson() + ("1".equals(vo.getSex()) ? "先生" : "女士") + "  " + vo.getContactPhone());
            FunctionPublic.setTextColor(tvAddress, inRange ? "333333" : "999999");
            FunctionPublic.setTextColor(tvContact, inRange ? "666666" : "999999");
            // The out-of-range label is shown only for rows that cannot be selected.
            convertView.findViewById(R.id.takeaway_address_item_tv_outrange).setVisibility(inRange ? View.GONE : View.VISIBLE);
            return convertView;
        }
    }
}
