/*
 * Screen that lists the member's saved invoice titles so one can be picked. onCreate reads the
 * current invoiceId, sets up the list, shows the loading overlay and requests the list.
 * BillHandler either refills the invoices list from the invoiceList node and refreshes
 * BillAdapter, or shows a retry overlay. Tapping a row returns its four fields. The no-invoice
 * button returns only "*". Back returns no result. The adapter marks the row whose id equals the
 * preselected invoiceId.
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
import cn.cyrenia.mcd.vo.takeaway.TakeawayInvoiceVo;
import cn.cyrenia.mcd.widget.IReloadDataProgress;
import cn.cyrenia.mcd.widget.LoadDataProgress;
import cn.cyrenia.vertify.activity.AppBaseAct;
import cn.cyrenia.vertify.network.request.WebServicePool;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 选择发票抬头，结果 1：invoiceId、invoiceType、lookUp、taxNumber；不需要发票时 invoiceId 为 "*"
 */
public class TakeAwayBillList extends AppBaseAct implements View.OnClickListener {

    /**
     * Method name sent to the takeaway service.
     */
    public static final String INVOICELIST = "getTakeawayInvoiceList"; // 会员的发票抬头

    private RelativeLayout topMenuBg;
    private Button btnBack;
    private LoadDataProgress loadProgress;
    /**
     * Shared by the adapter, the item click listener and the handler. It is cleared and refilled
     * in place and never reassigned.
     */
    private ArrayList<TakeawayInvoiceVo> invoices = new ArrayList<TakeawayInvoiceVo>();
    private BillAdapter adapter;
    /**
     * Used only to mark the checked row; it is null when the caller passed no extra, and then no
     * row is marked.
     */
    private String invoiceId; // 当前选中的发票

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.takeaway_bill_list_layout);
        invoiceId = getIntent().getStringExtra("invoiceId");
        topMenuBg = (RelativeLayout) findViewById(R.id.takeaway_bill_topmenubg);
        btnBack = (Button) findViewById(R.id.takeaway_bill_btn_back);
        loadProgress = (LoadDataProgress) findViewById(R.id.wid_loaddata);
        ListView lv = (ListView) findViewById(R.id.takeaway_bill_lv);
        adapter = new BillAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes invoices directly, because the list has no header rows.
                TakeawayInvoiceVo vo = invoices.get(position);
                setResult(1, new Intent().putExtra("invoiceId", vo.getInvoiceId())
                        .putExtra("invoiceType", vo.getInvoiceType())
                        .putExtra("lookUp", vo.getLookUp())
                        .putExtra("taxNumber", vo.getTaxNumber()));
                finish();
            }
        });
        btnBack.setOnClickListener(this);
        findViewById(R.id.takeaway_bill_tv_nobill).setOnClickListener(this);
        FunctionPublic.setBackgroundColor(HQCHApplication.PERSIONCENTER_TOP_COLOR, topMenuBg);
        setTopMenuViewColor();
        // Shown before the request so the empty list stays covered until the reply arrives.
        loadProgress.show(R.string.loaddata, true, true, "255");
        // Request code 1 is used here and on retry; BillHandler does not check it.
        requestInvoices(1);
    }

    @Override
    public void setTopMenuViewColor() {
        FunctionPublic.setTextColorFromRootView(topMenuBg);
        FunctionPublic.setButtonBg(mContext, btnBack, R.drawable.t_back_new, R.drawable.black_back);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.takeaway_bill_btn_back:
                finish();
                break;
            case R.id.takeaway_bill_tv_nobill:
                // "*" stands for no invoice, and the other three extras are left out.
                setResult(1, new Intent().putExtra("invoiceId", "*"));
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Each call creates a new BillHandler, so every request, retries included, gets its own
     * handler.
     */
    private void requestInvoices(int requestCode) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("appId", HQCHApplication.CLIENT_FLAG);
        map.put("memberId", getInfo().getUserId());
        WebServicePool wsPool = new WebServicePool(requestCode, new BillHandler(), "json",
                map2Json(map), "http://ws.service.example", YYGYContants.TAKE_AWAY, INVOICELIST);
        wsPool.doRequest(wsPool);
    }

    class BillHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            String str = msg.getData().getString("soresult");
            // checkResult alone decides success here; there are no separate checks for no-data or
            // network-error replies.
            if (YYGYContants.checkResult(str)) {
                loadProgress.hidden();
                ArrayList<TakeawayInvoiceVo> list = (ArrayList<TakeawayInvoiceVo>) JsonParserDyn.parseItem2Vo(str,
                        new TypeToken<ArrayList<TakeawayInvoiceVo>>() {
                        }.getType(), "invoiceList");
                // Cleared before refilling, so a retry replaces the rows instead of appending
                // duplicates.
                invoices.clear();
                invoices.addAll(list);
                adapter.notifyDataSetChanged();
            } else {
                loadProgress.showError(R.string.loadfail, true, false, "255");
                // The retry shows the spinner again and repeats the same request with code 1.
                loadProgress.setInterfaceRef(new IReloadDataProgress() {
                    @Override
                    public void reloadData() {
                        loadProgress.show(R.string.loaddata, true, true, "255");
                        requestInvoices(1);
                    }
                });
            }
        }
    }

    class BillAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return invoices.size();
        }

        @Override
        public Object getItem(int position) {
            return invoices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated against the parent without attaching, so the row's layout params apply.
                // A reused row keeps its old contents, which is why every field is set below.
                convertView = getLayoutInflater().inflate(R.layout.takeaway_bill_item, parent, false);
            }
            TakeawayInvoiceVo vo = invoices.get(position);
            ((TextView) convertView.findViewById(R.id.takeaway_bill_item_tv_type)).setText("1".equals(vo.getInvoiceType()) ? "单位" : "个人");
            ((TextView) convertView.findViewById(R.id.takeaway_bill_item_tv_lookup)).setText(vo.getLookUp());
            TextView tvTax = (TextView) convertView.findViewById(R.id.takeaway_bill_item_tv_taxnumber);
            tvTax.setText("税号：" + vo.getTaxNumber());
            // The tax number row is shown only for company titles.
            tvTax.setVisibility("1".equals(vo.getInvoiceType()) ? View.VISIBLE : View.GONE);
            convertView.findViewById(R.id.takeaway_bill_item_iv_check)
                    .setVisibility(vo.getInvoiceId().equals(invoiceId) ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }
}
