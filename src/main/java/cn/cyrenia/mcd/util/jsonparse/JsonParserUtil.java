/*
 * Base for the JSON parser classes. It provides one shared Gson instance and a parse method that
 * turns any exception into null.
 */
package cn.cyrenia.mcd.util.jsonparse;

import com.google.gson.Gson;

/**
 * JSON 解析（Gson）
 */
public class JsonParserUtil {

    /**
     * Gson instances are thread-safe, so one shared instance serves all subclasses.
     */
    protected static final Gson gson = new Gson();

    /**
     * 解析为对象，解析失败返回 null
     */
    public static <T> T parseJson2Vo(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
