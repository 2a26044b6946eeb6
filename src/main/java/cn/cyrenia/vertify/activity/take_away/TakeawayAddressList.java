package cn.cyrenia.vertify.activity.take_away;

import cn.cyrenia.vertify.activity.AppBaseAct;

/**
 * 外卖提交订单：收货地址
 */
public class TakeawayAddressList extends AppBaseAct {
}
