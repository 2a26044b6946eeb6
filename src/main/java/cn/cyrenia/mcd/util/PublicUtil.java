/*
 * Small helpers that read device and package info, turn a map into JSON with Gson, and convert dp
 * to pixels using the system display density.
 */
package cn.cyrenia.mcd.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.provider.Settings;

import com.google.gson.Gson;

import java.util.Map;

/**
 * 公共工具
 */
public class PublicUtil {

    /**
     * 设备标识（ANDROID_ID），取不到时为空串
     */
    public static String getMacAddress(Context context) {
        // Returns the Settings.Secure ANDROID_ID value, not a hardware address. A null result
        // becomes an empty string.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * 包的 versionCode，取不到时为 0
     */
    public static int getVersionCode(Context context, String packageName) {
        try {
            // Flags 0 requests no extra package details. An unknown package name throws
            // NameNotFoundException and gives 0.
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String map2Json(Map<String, ?> map) {
        return new Gson().toJson(map);
    }

    public static int dip2px(float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10dp at density
        // 2.75 gives 27.5 + 0.5, which becomes 28. It uses system resources, so no Context is
        // needed.
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
