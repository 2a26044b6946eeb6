/*
 * Pulls resultStatus out of the Alipay result text by splitting on ';' and stripping
 * "resultStatus={" and the closing brace. The value stays null if the input is null or lacks that
 * part.
 */
package cn.cyrenia.mcd.vo.buy;

/**
 * 支付宝返回结果：resultStatus={...};memo={...};result={...}
 */
public class PayResult {

    private String resultStatus;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus={") && part.endsWith("}")) {
                // For example, "resultStatus={abc};memo={}" gives "abc". If several parts match,
                // the last one wins.
                resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
