/*
 * Sends registration and sign-in events to Umeng analytics through MobclickAgent.
 */
package cn.cyrenia.mcd.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 友盟统计：注册、登录
 */
public class UmentFunction {

    /**
     * 报告注册事件
     */
    public static void reportRegisToUmeng(Context context, String userId) {
        Map<String, String> map = new HashMap<String, String>();
        // The "register" event carries a single attribute, userid.
        map.put("userid", userId);
        MobclickAgent.onEvent(context, "register", map);
    }

    /**
     * 报告登录：以会员 id 登录友盟账号统计
     */
    public static void reportLoginToUmeng(Context context, String userId) {
        // The context parameter is unused here. onProfileSignIn ties later statistics to this user
        // id.
        MobclickAgent.onProfileSignIn(userId);
    }
}
