/*
 * Parses the value under one key of a top-level JSON object into any Type, such as a generic list.
 * Gson returns null for a missing key, and any exception also gives null.
 */
package cn.cyrenia.mcd.util.jsonparse;

import com.google.gson.JsonParser;

import java.lang.reflect.Type;

/**
 * 动态列表解析
 */
public class JsonParserDyn extends JsonParserUtil {

    /**
     * 解析 key 下的数组为 type，解析失败返回 null
     */
    public static Object parseItem2Vo(String json, Type type, String key) {
        try {
            return gson.fromJson(JsonParser.parseString(json).getAsJsonObject().get(key), type);
        } catch (Exception e) {
            return null;
        }
    }
}
