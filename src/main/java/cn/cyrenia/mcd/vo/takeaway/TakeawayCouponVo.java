/*
 * Gson target for a coupon. The face value and the minimum-spend threshold are text, so comparing
 * them with an order total needs parsing. Both are null when absent.
 */
package cn.cyrenia.mcd.vo.takeaway;

/**
 * 外卖优惠券
 */
public class TakeawayCouponVo {
    private String couponId;
    private String couponTitle;
    private String couponPrice; // 面额
    private String threshold; // 满多少可用

    public String getCouponId() {
        return couponId;
    }

    public String getCouponTitle() {
        return couponTitle;
    }

    public String getCouponPrice() {
        return couponPrice;
    }

    public String getThreshold() {
        return threshold;
    }
}
