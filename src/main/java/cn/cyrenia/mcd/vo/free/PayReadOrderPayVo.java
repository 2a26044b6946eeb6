/*
 * Gson target for the order detail reply. The payment-method flags are kept as text and are null
 * when the reply omits them.
 */
package cn.cyrenia.mcd.vo.free;

/**
 * 通知阅读订单详情：购买须知、可用支付方式（"1" 为可用）；购买项目在 payItem 下另行解析
 */
public class PayReadOrderPayVo {
    private String payTip;
    private String haveZhifubao;
    private String haveWeixin;

    public String getPayTip() {
        return payTip;
    }

    public String getHaveZhifubao() {
        return haveZhifubao;
    }

    public String getHaveWeixin() {
        return haveWeixin;
    }
}
