/*
 * Gson target for the payment details of an info-release order. It holds two prices as text,
 * payment-method flags, and price-tag data. Fields are read-only and null when the reply lacks
 * them.
 */
package cn.cyrenia.mcd.vo.inforelease;

/**
 * 信息发布支付详情：订单名、发布价与刷新价、可用支付方式（"1" 为可用）、Plus 会员价标签
 */
public class InfoReleasePayOrderVo {
    private String isPlus;
    private String priceTagUrl;
    private String releasePrice;
    /**
     * The field name refleshPrice must match the JSON key exactly for Gson to fill it.
     */
    private String refleshPrice;
    private String haveWeixin;
    private String haveZhifubao;
    private String orderName;

    public String getIsPlus() {
        return isPlus;
    }

    public String getPriceTagUrl() {
        return priceTagUrl;
    }

    public String getReleasePrice() {
        return releasePrice;
    }

    public String getRefleshPrice() {
        return refleshPrice;
    }

    public String getHaveWeixin() {
        return haveWeixin;
    }

    public String getHaveZhifubao() {
        return haveZhifubao;
    }

    public String getOrderName() {
        return orderName;
    }
}
