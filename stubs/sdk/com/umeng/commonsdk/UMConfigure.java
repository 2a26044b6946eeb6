package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for Umeng's common SDK configuration: Umeng is not served by any registry and reports
 * only to Umeng's servers, so initialising it here does nothing.
 */
public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
    }
}
