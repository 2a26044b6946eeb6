package cn.cyrenia.vertify.activity.take_away;

/**
 * 店铺商品列表中商品格子的点击回调（ShopProductFragmentRightNineAdapter.setProductItemClickListener）
 */
public interface ProductItemClickListener {
}
