package cn.cyrenia.vertify.activity.take_away;

import cn.cyrenia.vertify.activity.AppBaseAct;

/**
 * 外卖提交订单：优惠券
 */
public class TakeawayCouponList extends AppBaseAct {
}
