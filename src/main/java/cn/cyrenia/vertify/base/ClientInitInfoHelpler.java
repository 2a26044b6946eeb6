/*
 * Tells whether the running app was built debuggable, from the FLAG_DEBUGGABLE bit of its
 * ApplicationInfo.
 */
package cn.cyrenia.vertify.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * 客户端初始化信息
 */
public class ClientInitInfoHelpler {

    private final Context context;

    public ClientInitInfoHelpler(Context context, String clientFlag) {
        this.context = context;
    }

    /**
     * 是否调试模式：应用以 debuggable 构建时为 true
     */
    public boolean getIsDebug() {
        // Masks the flags field so that only this one bit decides the result.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
