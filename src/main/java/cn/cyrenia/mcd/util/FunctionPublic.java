/*
 * Helpers for colours and the top bar. Colour strings from configuration become Android colour
 * ints, and hex or decimal strings become ints. Text and button images inside a top bar follow the
 * shared TOP_NAV_TEXT_COLOR setting. A further helper switches off the hidden-API warning dialog
 * through reflection on the framework.
 */
package cn.cyrenia.mcd.util;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.cyrenia.ckj11017712.HQCHApplication;
import cn.cyrenia.mcd.util.more.StringUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 公共方法：颜色、顶部栏样式
 */
public class FunctionPublic {

    /**
     * "RRGGBB"（可带 #）转为颜色值；为空时用 PERSIONCENTER_DEFAULT_COLOR
     */
    public static int convertColor(String color) {
        // Blank or whitespace-only input falls back to the default colour. Color.parseColor throws
        // IllegalArgumentException for text that is not a valid colour.
        if (StringUtil.isNull(color)) {
            color = HQCHApplication.PERSIONCENTER_DEFAULT_COLOR;
        }
        // Adds a missing '#': "ff6600" becomes "#ff6600", while "#ff6600" stays as it is.
        return Color.parseColor(color.startsWith("#") ? color : "#" + color);
    }

    public static void setBackgroundColor(String color, View view) {
        view.setBackgroundColor(convertColor(color));
    }

    public static void setTextColor(TextView textView, String color) {
        textView.setTextColor(convertColor(color));
    }

    /**
     * "0xAARRGGBB" 转为 int
     */
    public static int OxStringtoInt(String str) {
        // Drops the first two characters and parses the rest as hex through a long, so values
        // above 0x7FFFFFFF still fit. The cast keeps the low 32 bits. For example, "0xFF000000"
        // gives 4278190080, which becomes -16777216, the ARGB int for opaque black.
        return (int) Long.parseLong(str.substring(2), 16);
    }

    /**
     * 十进制或 0x 开头的十六进制数转为 int，不是数字时为 0
     */
    public static int str2int(String str) {
        try {
            // Long.decode accepts "12", "-5", "0x1F" and "#1F", and reads a leading 0 as octal
            // ("010" gives 8). intValue keeps only the low 32 bits. Null or non-numeric input
            // throws, and the catch turns that into 0.
            return Long.decode(str).intValue();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 顶部栏上的文字：TOP_NAV_TEXT_COLOR 为 "1" 时白色，否则黑色
     */
    public static void setTextColorFromRootView(View topBar) {
        // Walks the view tree depth-first. TextViews, including Buttons since they extend
        // TextView, get the colour. ViewGroups recurse into their children, and other views are
        // left alone.
        if (topBar instanceof TextView) {
            ((TextView) topBar).setTextColor(isLightText() ? Color.WHITE : Color.BLACK);
        } else if (topBar instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) topBar;
            for (int i = 0; i < group.getChildCount(); i++) {
                setTextColorFromRootView(group.getChildAt(i));
            }
        }
    }

    /**
     * 顶部栏按钮图片：浅色图用于深色栏（TOP_NAV_TEXT_COLOR 为 "1"），深色图用于浅色栏
     */
    public static void setButtonBg(Context context, Button button, int lightRes, int darkRes) {
        // The context parameter is not used.
        button.setBackgroundResource(isLightText() ? lightRes : darkRes);
    }

    private static boolean isLightText() {
        // Null or any value other than "1" means dark text.
        return "1".equals(HQCHApplication.TOP_NAV_TEXT_COLOR);
    }

    /**
     * 关闭 Android P 的隐藏 API 警告框；做不到时什么也不做
     */
    public static void closeAndroidPDialog() {
        try {
            // Reflection on the hidden ActivityThread class. It gets the current thread object and
            // sets its mHiddenApiWarningShown flag to true. Any failure, such as a missing class,
            // method or field or refused access, is swallowed because Throwable is caught.
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Throwable e) {
            // 没有这个字段时忽略
        }
    }
}
