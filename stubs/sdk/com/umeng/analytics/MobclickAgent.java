package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Umeng's analytics agent: Umeng is not served by any registry and reports only to
 * Umeng's servers, so what the app reports is kept here in order ("onEvent id {k=v}",
 * "onProfileSignIn id") instead of being sent.
 */
public class MobclickAgent {

    public static final List<String> reported = Collections.synchronizedList(new ArrayList<String>());

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        reported.add("onEvent " + eventId + " " + map);
    }

    public static void onProfileSignIn(String userId) {
        reported.add("onProfileSignIn " + userId);
    }
}
