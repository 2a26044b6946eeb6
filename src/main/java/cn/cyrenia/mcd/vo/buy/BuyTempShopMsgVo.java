package cn.cyrenia.mcd.vo.buy;

/**
 * 已推送的临时消息
 */
public class BuyTempShopMsgVo {
}
