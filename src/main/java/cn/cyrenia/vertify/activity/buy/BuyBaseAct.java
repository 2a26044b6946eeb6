package cn.cyrenia.vertify.activity.buy;

import cn.cyrenia.vertify.activity.AppBaseAct;

/**
 * 商城界面基类
 */
public class BuyBaseAct extends AppBaseAct {
}
