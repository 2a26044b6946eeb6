/*
 * Base Activity for screens. It registers each instance with HQCHApplication from onCreate until
 * onDestroy, and offers shared helpers for toasts, loading dialogs, user info, JSON building and
 * checking server replies. checkResult reads the retMsg node of a failed reply to show the
 * server's reason, and falls back to a message the caller supplies.
 */
package cn.cyrenia.vertify.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import cn.cyrenia.ckj11017712.HQCHApplication;
import cn.cyrenia.ckj11017712.YYGYContants;
import cn.cyrenia.mcd.util.PublicUtil;
import cn.cyrenia.mcd.util.more.StringUtil;
import cn.cyrenia.mcd.vo.buy.JsonParserBuy;
import cn.cyrenia.vertify.base.ClientPersionInfo;

import java.util.Map;

/**
 * 界面基类
 */
public class AppBaseAct extends Activity {

    protected Context mContext;
    protected Dialog loadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before subclasses run the rest of their onCreate, where they use it for dialogs and
        // adapters.
        mContext = this;
        // Paired with removeActivity in onDestroy.
        HQCHApplication.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HQCHApplication.removeActivity(this);
    }

    /**
     * 顶部栏颜色，由各界面实现
     */
    public void setTopMenuViewColor() {
    }

    public Dialog createLoadingDialog(int msg) {
        return HQCHApplication.createLoadingDialog(this, msg);
    }

    public ClientPersionInfo getInfo() {
        // A new ClientPersionInfo is built on each call; nothing is cached here.
        return new ClientPersionInfo(this);
    }

    public String map2Json(Map<String, ?> map) {
        return PublicUtil.map2Json(map);
    }

    public void initToast(String msg) {
        initToast(msg, Toast.LENGTH_SHORT);
    }

    public void initToast(String msg, int length) {
        Toast.makeText(this, msg, length).show();
    }

    /**
     * 失败时提示 retMsg（没有时提示 failMsg），成功且 okMsg 不为 null 时提示 okMsg；返回是否成功
     */
    public boolean checkResult(String result, String failMsg, String okMsg) {
        if (YYGYContants.checkResult(result)) {
            if (okMsg != null) {
                initToast(okMsg);
            }
            return true;
        }
        String retMsg = JsonParserBuy.parseNodeResult(result, "retMsg");
        // When StringUtil.isNull reports no retMsg, failMsg is shown instead. For example, a
        // failed reply carrying retMsg "busy" toasts "busy".
        initToast(StringUtil.isNull(retMsg) ? failMsg : retMsg);
        return false;
    }

    /**
     * 失败时提示 retMsg（没有时提示 msg）；返回是否成功
     */
    public boolean checkResultShowRet(String result, String msg) {
        // okMsg is null, so a successful reply shows no toast.
        return checkResult(result, msg, null);
    }
}
