/*
 * Gson target for a single field, orderId, which is null when missing.
 */
package cn.cyrenia.mcd.vo.free;

/**
 * 提交订单返回的订单号
 */
public class OrderIdVo {
    private String orderId;

    public String getOrderId() {
        return orderId;
    }
}
