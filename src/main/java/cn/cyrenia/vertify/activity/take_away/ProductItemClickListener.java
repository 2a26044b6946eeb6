package cn.cyrenia.vertify.activity.take_away;

import cn.cyrenia.mcd.vo.takeaway.TakeawayProductVo;

/**
 * 店铺商品列表中商品格子的点击回调（ShopProductFragmentRightNineAdapter.setProductItemClickListener）
 */
public interface ProductItemClickListener {

    /** 加号：购物车里这件商品加一 */
    void onAddClick(TakeawayProductVo productVo);

    /** 减号：购物车里这件商品减一 */
    void onReduceClick(TakeawayProductVo productVo);
}
