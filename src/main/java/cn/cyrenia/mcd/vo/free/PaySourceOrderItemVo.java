/*
 * Gson target for one purchasable item. Every field, the price included, is text exactly as
 * received. Callers must parse numbers themselves and expect null for absent keys.
 */
package cn.cyrenia.mcd.vo.free;

/**
 * 通知阅读购买项目：isPlus 为 "1" 时价格为 Plus 会员价，priceTagUrl 是其标签图
 */
public class PaySourceOrderItemVo {
    private String id;
    private String sourceType;
    private String name;
    private String subtitle;
    private String price;
    private String isPlus;
    private String priceTagUrl;

    public String getId() {
        return id;
    }

    public String getSourceType() {
        return sourceType;
    }

    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getPrice() {
        return price;
    }

    public String getIsPlus() {
        return isPlus;
    }

    public String getPriceTagUrl() {
        return priceTagUrl;
    }
}
