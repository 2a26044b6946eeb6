/*
 * Reads one top-level field of a JSON object reply as text. It gives null for a missing key, a
 * JSON null, or input that cannot be parsed.
 */
package cn.cyrenia.mcd.vo.buy;

import cn.cyrenia.mcd.util.jsonparse.JsonParserUtil;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * 商城接口解析
 */
public class JsonParserBuy extends JsonParserUtil {

    /**
     * 顶层对象中 key 的值（文本），没有或解析失败时返回 null
     */
    public static String parseNodeResult(String json, String key) {
        try {
            JsonElement node = JsonParser.parseString(json).getAsJsonObject().get(key);
            if (node == null || node.isJsonNull()) {
                return null;
            }
            // Strings and numbers come back as plain text, so both "1" and 1 give "1". Objects and
            // arrays come back as their JSON text, for example {"a":1}.
            return node.isJsonPrimitive() ? node.getAsString() : node.toString();
        } catch (Exception e) {
            // Also reached when the root is not an object, such as an array, because
            // getAsJsonObject then throws.
            return null;
        }
    }
}
