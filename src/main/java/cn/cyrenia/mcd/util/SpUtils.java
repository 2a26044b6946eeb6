/*
 * Stores strings and Gson-serialised objects in one private preferences file named sp_utils.
 * Objects are keyed by their class's full name, so each class holds at most one saved object.
 * getObject must be given the same class that putObject saw at runtime.
 */
package cn.cyrenia.mcd.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * SharedPreferences 存取：文本，以及每个类一个对象（以 JSON 保存）
 */
public class SpUtils {

    private static final String PREFS = "sp_utils";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // commit writes synchronously and blocks the calling thread until done; its boolean result
        // is ignored.
        prefs(context).edit().putString(key, value).commit();
    }

    /**
     * 取出保存过的该类对象，没有时返回 null
     */
    public static <T> T getObject(Context context, Class<T> clazz) {
        String json = getString(context, clazz.getName(), null);
        // The null default tells "never stored" apart from a stored value. Gson throws if the
        // stored text is not valid JSON for the class.
        return json == null ? null : new Gson().fromJson(json, clazz);
    }

    /**
     * 保存对象，替换同一类之前保存的对象
     */
    public static void putObject(Context context, Object object) {
        // getClass() uses the runtime class. A subclass instance is saved under the subclass name,
        // so asking for the parent class will not find it.
        putString(context, object.getClass().getName(), new Gson().toJson(object));
    }
}
