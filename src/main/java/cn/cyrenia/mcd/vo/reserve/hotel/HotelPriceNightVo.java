/*
 * Gson target for one night in HotelPriceDetailVo's priceDetail list. All values, including the
 * date and price, are text as sent by the server and are null when missing.
 */
package cn.cyrenia.mcd.vo.reserve.hotel;

/**
 * 价格明细中的一晚
 */
public class HotelPriceNightVo {
    private String liveTime;        //入住日期
    private String breakfastType;   //早餐
    private String price;           //当晚价格（乘以房间数）
    private String isPlus;          //"1" 为会员价，显示价格标签图
    private String priceTagUrl;     //价格标签图

    public String getLiveTime() {
        return liveTime;
    }

    public String getBreakfastType() {
        return breakfastType;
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
