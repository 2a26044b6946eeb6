/*
 * Static holder for device details, the current location, the money sign, and the relative paths
 * of the service and payment endpoints. checkResult reads the retFlag field of a service reply.
 * All values are plain static fields shared by the whole app, so whichever code assigns IMEI,
 * VERSION_CODE or LOCATION last decides what every reader sees.
 */
package cn.cyrenia.ckj11017712;

import cn.cyrenia.mcd.vo.buy.JsonParserBuy;

/**
 * 全局常量：设备信息与接口路径（发送时在前面加上 HQCHApplication.IP_CMS）
 */
public class YYGYContants {

    /**
     * No value is assigned here. IMEI and PHONE_NUMBER stay null and VERSION_CODE stays 0 until
     * other code sets them.
     */
    public static String IMEI;
    public static int VERSION_CODE;
    public static String PHONE_NUMBER;
    public static boolean HAS_BAIDUKEY = false;

    /** 货币符号 */
    public static String moneyFlag = "¥";

    /** 当前位置 "lng,lat" */
    public static String LOCATION = "0,0";

    // ======================WebService 路径========================
    public static final String INFO_RELEASE_BASE = "/services/InfoReleaseService";
    public static final String BUY_SUBURL_MEMBER = "/services/MemberService";
    public static final String PAY_READ_BASE = "/services/PayReadService";
    public static final String RESERVE_HOTEL_BASE = "/services/ReserveHotelService";
    public static final String TAKE_AWAY = "/services/TakeawayService";

    // ======================支付 JSON 接口========================
    public static final String INFO_RELEASE_SIGN = "/pay/infoRelease/alipaySign";
    /**
     * Each paid feature has three entries: an Alipay signing path, a WeChat signing path and an
     * order-state query path.
     */
    public static final String INFO_RELEASE_SIGN_WEXIN = "/pay/infoRelease/weixinSign";
    public static final String PAY_READ_SERVER_ORDERSTATE_INFORELEASE = "/pay/infoRelease/orderState";
    public static final String PAY_READ_GET_SIGN = "/pay/payRead/alipaySign";
    public static final String PAY_READ_GET_SIGN_WEIXIN = "/pay/payRead/weixinSign";
    public static final String PAY_READ_SERVER_ORDERSTATE_PAYREAD = "/pay/payRead/orderState";
    public static final String TAKEAWAY_SIGN = "/pay/takeaway/alipaySign";
    public static final String TAKEAWAY_SIGN_WEIXIN = "/pay/takeaway/weixinSign";
    public static final String TAKEAWAY_SIGN_ORDER = "/pay/takeaway/orderState";

    /**
     * 接口返回的 retFlag 为 "1" 时成功
     */
    public static boolean checkResult(String result) {
        // Putting the literal first avoids a NullPointerException when parseNodeResult returns
        // null (missing key or bad JSON), so those cases count as failure. A numeric retFlag is
        // returned as text, so {"retFlag":1} also passes.
        return "1".equals(JsonParserBuy.parseNodeResult(result, "retFlag"));
    }
}
