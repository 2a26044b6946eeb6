/*
 * Blank checks for strings: null, empty and whitespace-only all count as blank. isNotNull is the
 * exact negation.
 */
package cn.cyrenia.mcd.util.more;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * null、空串或只有空白时为 true
     */
    public static boolean isNull(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotNull(String str) {
        return !isNull(str);
    }
}
