package cn.cyrenia.vertify.activity.take_away;

import cn.cyrenia.vertify.activity.AppBaseAct;

/**
 * 外卖提交订单：网页
 */
public class TakeAwayWebView extends AppBaseAct {
}
