package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's initializer: the SDK is not served by any registry and works
 * only against Baidu's servers, so initialising it here does nothing.
 */
public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
