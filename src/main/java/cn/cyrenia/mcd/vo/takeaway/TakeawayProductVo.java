/*
 * Product record filled by Gson from several replies, so most fields are null for any one reply.
 * Every field is text except shopCartCount, emptyData and standardList. shopCartCount is the only
 * field with a setter, so cart screens can track the count locally; it starts at 0. Several
 * price-like fields sit side by side, and no code here relates them.
 */
package cn.cyrenia.mcd.vo.takeaway;

import java.util.List;

/**
 * 外卖商品（购物车、订单与商品列表共用）
 */
public class TakeawayProductVo {
    private String productId;
    private String productName;
    private String productNumber;
    private String count;
    private String productPrice;
    private String standardStr;
    private String isPlus;
    private String priceTagUrl;
    private String priceSign;
    private String productPic;
    private String categoryName;
    private String prePicUrl;
    private String plusPrice;
    private String discount;
    private String likeCount;
    private String price;
    private String originalPrice;
    /**
     * Because this is an int, Gson needs a JSON number or a numeric string such as "3". A
     * non-numeric value makes the whole parse fail.
     */
    private int shopCartCount;
    private String stock;
    private String markType;
    private String totalMonthSale;
    private String hotLevel;
    private String haveStandard;
    private String isSoldTime;
    private String isSoldOut;
    /**
     * Defaults to false when the key is absent.
     */
    private boolean emptyData;
    /**
     * The elements are typed as Object, so Gson fills them with maps, lists, strings, doubles and
     * booleans rather than typed objects. For example, {"id":1} becomes a map whose id value is
     * 1.0.
     */
    private List<Object> standardList;

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductNumber() {
        return productNumber;
    }

    public String getCount() {
        return count;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getStandardStr() {
        return standardStr;
    }

    public String getIsPlus() {
        return isPlus;
    }

    public String getPriceTagUrl() {
        return priceTagUrl;
    }

    public String getPriceSign() {
        return priceSign;
    }

    public String getProductPic() {
        return productPic;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getPrePicUrl() {
        return prePicUrl;
    }

    public String getPlusPrice() {
        return plusPrice;
    }

    public String getDiscount() {
        return discount;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public String getPrice() {
        return price;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public int getShopCartCount() {
        return shopCartCount;
    }

    /**
     * Changes only this copy. The server's count fields such as count are left untouched.
     */
    public void setShopCartCount(int shopCartCount) {
        this.shopCartCount = shopCartCount;
    }

    public String getStock() {
        return stock;
    }

    public String getMarkType() {
        return markType;
    }

    public String getTotalMonthSale() {
        return totalMonthSale;
    }

    public String getHotLevel() {
        return hotLevel;
    }

    public String getHaveStandard() {
        return haveStandard;
    }

    public String getIsSoldTime() {
        return isSoldTime;
    }

    public String getIsSoldOut() {
        return isSoldOut;
    }

    public boolean isEmptyData() {
        return emptyData;
    }

    public List<Object> getStandardList() {
        return standardList;
    }
}
