/*
 * Gson target for a hotel booking's price breakdown. Codes such as breakfastType and cancelType
 * stay as text and are interpreted by the code that displays them. priceDetail has no initialiser,
 * so it is null rather than empty when the reply omits it.
 */
package cn.cyrenia.mcd.vo.reserve.hotel;

import java.util.List;

/**
 * 酒店订单价格详情：酒店、房型、早餐、取消规则、总价和每晚价格
 */
public class HotelPriceDetailVo {
    private String totalPrice;          //总价
    private String breakfastType;       //早餐 0无早 1双早 2三早 3四早 4单早
    private String cancelType;          //取消方式 1不可取消 2限时取消 3免费取消
    private String cancelRuler;         //取消规则
    private String hotelName;           //酒店名
    private String name;                //房型名
    private String priceName;           //价格名
    private List<HotelPriceNightVo> priceDetail; //每晚价格明细

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getBreakfastType() {
        return breakfastType;
    }

    public String getCancelType() {
        return cancelType;
    }

    public String getCancelRuler() {
        return cancelRuler;
    }

    public String getHotelName() {
        return hotelName;
    }

    public String getName() {
        return name;
    }

    public String getPriceName() {
        return priceName;
    }

    public List<HotelPriceNightVo> getPriceDetail() {
        return priceDetail;
    }
}
