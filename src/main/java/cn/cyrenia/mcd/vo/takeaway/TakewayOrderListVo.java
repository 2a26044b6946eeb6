/*
 * Read-only data holder for one order in a takeaway order list. Every value is a String except the
 * product list, and values are reached only through getters. The class has no setters and no
 * constructor arguments, so nothing in the shown code assigns the fields, and they stay null
 * unless something writes the private fields directly, as a reflection-based JSON mapper does.
 */
package cn.cyrenia.mcd.vo.takeaway;

import java.util.List;

/**
 * 外卖订单列表中的一个订单
 */
public class TakewayOrderListVo {
    private String orderId;
    private String shopId;
    private String shopName;
    /**
     * Count and price are kept as text, not numbers, so any arithmetic on them needs parsing
     * first.
     */
    private String totalNumber;
    private String orderPrice;
    /**
     * Null when nothing fills it, not an empty list.
     */
    private List<TakeawayProductVo> productList;
    /** 0待接单 1待备货 2备货中 3配送中 4骑手赶往商家或到店自取 5已完成 6已取消 7骑手店内取货 */
    private String orderStatus;
    /** 0正常 1退单中 2已退单 3已驳回 4仅商家同意退款 5已关单 */
    private String refundStatus;
    /** 1部分退单 */
    private String refundType;
    /**
     * Kept as a String like the status codes, so any check on this flag is a string comparison,
     * not a boolean test.
     */
    private String canRefund;
    private String isComm;
    private String isMerchantDelivery;
    private String riderDistance;
    /** 1配送 2到店自取 */
    private String type;

    public String getOrderId() {
        return orderId;
    }

    public String getShopId() {
        return shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public String getTotalNumber() {
        return totalNumber;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public List<TakeawayProductVo> getProductList() {
        return productList;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getRefundStatus() {
        return refundStatus;
    }

    public String getRefundType() {
        return refundType;
    }

    public String getCanRefund() {
        return canRefund;
    }

    public String getIsComm() {
        return isComm;
    }

    public String getIsMerchantDelivery() {
        return isMerchantDelivery;
    }

    public String getRiderDistance() {
        return riderDistance;
    }

    public String getType() {
        return type;
    }
}
