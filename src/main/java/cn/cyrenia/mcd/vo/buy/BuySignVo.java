/*
 * Gson target holding an order string and its signature. Both are null when absent from the reply.
 */
package cn.cyrenia.mcd.vo.buy;

/**
 * 支付宝签名：订单信息 signStr 及其签名 sign
 */
public class BuySignVo {
    private String sign;
    private String signStr;

    public String getSign() {
        return sign;
    }

    public String getSignStr() {
        return signStr;
    }
}
