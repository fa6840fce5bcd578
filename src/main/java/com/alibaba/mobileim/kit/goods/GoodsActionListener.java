/*
 * Callback for goods actions, given by item id alone or together with a goods id and URL.
 */
package com.alibaba.mobileim.kit.goods;

public interface GoodsActionListener {
  
  public void onItemAction(int _goodsType, int action, long itemId);

  public void onGoodsAction(String goodsId, String goodsUrl, int _goodsType, int action, long itemId);
}
