/*
 * Gson target describing the checkout page of a takeaway order. It covers the shop, products, fees
 * and discounts, delivery days and times, and which payment, pickup and invoice options apply.
 * Amounts and flags are all text, so callers parse them. Only deliveryPrice and totalPrice have
 * setters, so code can overwrite those two after parsing; every other field keeps what the server
 * sent.
 */
package cn.cyrenia.mcd.vo.takeaway;

import java.util.ArrayList;

/**
 * 外卖提交订单详情：商品、费用、优惠、可选时间与支付方式
 */
public class TakeawayCommitDetailVo {
    private String shopName;
    private String shopAddress;
    private String shopLocation;
    private String distance;
    /**
     * The initialiser means a reply without productList gives an empty list rather than null. An
     * explicit JSON null still replaces it with null.
     */
    private ArrayList<TakeawayProductVo> productList = new ArrayList<TakeawayProductVo>();
    private String proSumCount;
    private String showPackName;
    private String packageFee;
    private String deliveryPrice;
    private String reducePrice;
    private String newUserReduce;
    private String couponCount;
    private String originalPrice;
    private String preferencePrice;
    private String totalPrice;
    /**
     * Behaves like productList. Each day carries its own list of time slots.
     */
    private ArrayList<TakeawayDayTimeVo> deliveryTime = new ArrayList<TakeawayDayTimeVo>();
    private String fastDeliveryTime;
    private String pickUserPhone;
    /**
     * These feature and payment flags are kept as raw text; nothing here decides which value means
     * enabled.
     */
    private String isSupportSelfTake;
    private String isShowTableWare;
    private String isSupportTicket;
    /**
     * The field name haveWexinPay must match the JSON key exactly for Gson to fill it.
     */
    private String haveWexinPay;
    private String haveAlipay;
    private String haveCod;
    private String protocol;

    public String getShopName() {
        return shopName;
    }

    public String getShopAddress() {
        return shopAddress;
    }

    public String getShopLocation() {
        return shopLocation;
    }

    public String getDistance() {
        return distance;
    }

    public ArrayList<TakeawayProductVo> getProductList() {
        return productList;
    }

    public String getProSumCount() {
        return proSumCount;
    }

    public String getShowPackName() {
        return showPackName;
    }

    public String getPackageFee() {
        return packageFee;
    }

    public String getDeliveryPrice() {
        return deliveryPrice;
    }

    /**
     * Overwrites the server's delivery fee locally. totalPrice is not recalculated, so callers
     * update it separately through setTotalPrice.
     */
    public void setDeliveryPrice(String deliveryPrice) {
        this.deliveryPrice = deliveryPrice;
    }

    public String getReducePrice() {
        return reducePrice;
    }

    public String getNewUserReduce() {
        return newUserReduce;
    }

    public String getCouponCount() {
        return couponCount;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public String getPreferencePrice() {
        return preferencePrice;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public ArrayList<TakeawayDayTimeVo> getDeliveryTime() {
        return deliveryTime;
    }

    public String getFastDeliveryTime() {
        return fastDeliveryTime;
    }

    public String getPickUserPhone() {
        return pickUserPhone;
    }

    public String getIsSupportSelfTake() {
        return isSupportSelfTake;
    }

    public String getIsShowTableWare() {
        return isShowTableWare;
    }

    public String getIsSupportTicket() {
        return isSupportTicket;
    }

    public String getHaveWexinPay() {
        return haveWexinPay;
    }

    public String getHaveAlipay() {
        return haveAlipay;
    }

    public String getHaveCod() {
        return haveCod;
    }

    public String getProtocol() {
        return protocol;
    }
}
