/*
 * Receives the WeChat payment result intent, lets the SDK parse it, and rebroadcasts the response
 * code so that the paying screen can react. The activity itself shows nothing and closes at once.
 */
package cn.cyrenia.ckj11017712.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果：以广播 cn.cyrenia.weixinpayresult（int msg，0 为成功）交给支付界面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing this activity as the handler routes the parsed result into onResp. finish() then
        // closes the activity.
        WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // resp.errCode is forwarded unchanged under the extra key msg.
        sendBroadcast(new Intent("cn.cyrenia.weixinpayresult").putExtra("msg", resp.errCode));
    }
}
