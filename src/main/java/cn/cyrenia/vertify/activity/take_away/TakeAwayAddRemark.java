package cn.cyrenia.vertify.activity.take_away;

import cn.cyrenia.vertify.activity.AppBaseAct;

/**
 * 外卖提交订单：订单备注
 */
public class TakeAwayAddRemark extends AppBaseAct {
}
