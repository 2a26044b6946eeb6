/*
 * Shows a web page in a WebView, using the address from the "url" extra, under the app's themed
 * top bar. The page's own title replaces the bar title whenever the page reports one, and the back
 * button closes the screen.
 */
package cn.cyrenia.vertify.activity.take_away;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyrenia.ckj11017712.HQCHApplication;
import cn.cyrenia.ckj11017712.R;
import cn.cyrenia.mcd.util.FunctionPublic;
import cn.cyrenia.vertify.activity.AppBaseAct;

/**
 * 网页（到店自取协议等），extra url
 */
public class TakeAwayWebView extends AppBaseAct implements View.OnClickListener {

    private RelativeLayout topMenuBg;
    private Button btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.takeaway_webview_layout);
        topMenuBg = (RelativeLayout) findViewById(R.id.takeaway_webview_topmenubg);
        btnBack = (Button) findViewById(R.id.takeaway_webview_btn_back);
        // Final so the anonymous WebChromeClient below can capture it.
        final TextView tvTitle = (TextView) findViewById(R.id.takeaway_webview_tv_title);
        WebView webView = (WebView) findViewById(R.id.takeaway_webview_wv);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Called each time a loaded page reports its title, so the bar follows in-page
                // navigation.
                tvTitle.setText(title);
            }
        });
        btnBack.setOnClickListener(this);
        FunctionPublic.setBackgroundColor(HQCHApplication.PERSIONCENTER_TOP_COLOR, topMenuBg);
        setTopMenuViewColor();
        // Loaded last, after both clients are attached, so the first page's title callback is not
        // missed.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void setTopMenuViewColor() {
        FunctionPublic.setTextColorFromRootView(topMenuBg);
        FunctionPublic.setButtonBg(mContext, btnBack, R.drawable.t_back_new, R.drawable.black_back);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.takeaway_webview_btn_back) {
            finish();
        }
    }
}
