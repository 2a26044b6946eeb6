package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK's API together with the WeChat client it talks to (the pay SDK
 * needs the WeChat app, which can't be had). As the client, sendReq answers the app's
 * .wxapi.WXPayEntryActivity with errCode -2 (the user cancelled), unless a test's own call has
 * set it to answer 0 (paid).
 */
public class IWXAPI {

    private static final String ERR_CODE = "_wxapi_baseresp_errcode";
    private static volatile int answer = -2;
    private final Context context;

    /**
     * The WeChat SDK's IWXAPI is an interface; here it is a class WXAPIFactory builds.
     */
    IWXAPI(Context context) {
        this.context = context;
    }

    /** For tests only: the errCode the client answers from now on. */
    public static void setAnswer(int errCode) {
        answer = errCode;
    }

    public boolean registerApp(String appId) {
        return true;
    }

    public boolean sendReq(BaseReq req) {
        Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                .putExtra(ERR_CODE, answer).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(ERR_CODE)) {
            return false;
        }
        BaseResp resp = new BaseResp();
        resp.errCode = intent.getIntExtra(ERR_CODE, -1);
        handler.onResp(resp);
        return true;
    }
}
