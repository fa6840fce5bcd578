/*
 * Builds and fills chat list rows that show a product card, looking the product up by the message
 * body's content in a shared map of ItemInfo. createView inflates the row, caches its views in a
 * FocusGoodsHolder tag, and wires the item and send-link listeners once. bindView fills prices,
 * stock state and a cached picture. When a product is not in the map, bindView records its key in
 * the shared missingKeys set and returns false instead of filling the row. setShowBuyButton
 * affects only binds made after it is called.
 */
package com.alibaba.mobileim.kit.goods;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.item.ItemInfo;
import com.alibaba.mobileim.utility.MemoryUtil;
import com.alibaba.mobileim.utility.ResourceUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class FocusGoodsViewManager {
  private Activity activity;
  private List<YWMessage> messages;
  /**
   * Shared with the caller: bindView adds each product key it cannot find in goodsMap, and the set
   * ignores repeat adds when the same row is bound again.
   */
  private Set<String> missingKeys;
  /**
   * Used only as a bitmap lookup by image URL in bindView; a miss leaves the picture unchanged.
   */
  private MemoryUtil bitmapLoader;
  private OnClickListener itemClickListener;
  private OnClickListener sendUrlClickListener;// 点击发卡片链接
  private Map<String, ItemInfo> goodsMap;
  private boolean showBuyButton = true;

  public FocusGoodsViewManager(Activity activity, List<YWMessage> messages, Map<String, ItemInfo> goodsMap, Set<String> missingKeys,
      MemoryUtil bitmapLoader, OnClickListener itemClickListener, OnClickListener sendUrlClickListener) {
    this.activity = activity;
    this.messages = messages;
    this.missingKeys = missingKeys;
    this.goodsMap = goodsMap;
    this.bitmapLoader = bitmapLoader;
    this.itemClickListener = itemClickListener;
    this.sendUrlClickListener = sendUrlClickListener;
  }

  public View createView() {
    View convertView = View.inflate(activity, ResourceUtil.getIdentifier(activity, "layout", "aliwx_chatting_detail_item_focus_item"), null);
    FocusGoodsHolder holder = new FocusGoodsHolder();
    holder.layout = (RelativeLayout) convertView.findViewById(ResourceUtil.getIdentifier(activity, "id", "focus_goods_item_layout"));
    holder.picture = (ImageView) convertView.findViewById(ResourceUtil.getIdentifier(activity, "id", "focus_goods_detail_item_pic"));
    holder.title = (TextView) convertView.findViewById(ResourceUtil.getIdentifier(activity, "id", "focus_goods_detail_item_title"));
    holder.nowPrice = (TextView) convertView.findViewById(ResourceUtil.getIdentifier(activity, "id", "focus_goods_detail_now_price"));
    holder.originPrice = (TextView) convertView.findViewById(ResourceUtil.getIdentifier(activity, "id", "focus_goods_origin_price"));
    holder.freight = (TextView) convertView.findViewById(ResourceUtil.getIdentifier(activity, "id", "focus_goods_freight"));
    holder.buyButton = (TextView) convertView.findViewById(ResourceUtil.getIdentifier(activity, "id", "focus_goods_detail_buy"));
    holder.sendUrlView = (TextView) convertView.findViewById(ResourceUtil.getIdentifier(activity, "id", "focus_goods_send_url"));
    holder.offLabel = (TextView) convertView.findViewById(ResourceUtil.getIdentifier(activity, "id", "focus_goods_detail_off"));
    // The layout and buy button share itemClickListener. The buy button also carries the string
    // "buy" under its own id key, which lets a click handler tell a buy tap from a tap on the
    // card.
    holder.layout.setOnClickListener(itemClickListener);
    holder.buyButton.setOnClickListener(itemClickListener);
    holder.buyButton.setTag(ResourceUtil.getIdentifier(activity, "id", "focus_goods_detail_buy"), "buy");
    holder.sendUrlView.setOnClickListener(sendUrlClickListener);

    convertView.setTag(holder);
    return convertView;
  }

  /**
   * Returns false only when the message's product is missing from goodsMap; an empty list or an
   * out-of-range position binds nothing and returns true.
   */
  public boolean bindView(View view, int position) {
    FocusGoodsHolder holder = (FocusGoodsHolder) view.getTag();
    boolean downloaded = true;
    if (messages != null && messages.size() > 0 && position >= 0 && position < messages.size()) {
      YWMessage message = messages.get(position);
      ItemInfo goods = goodsMap.get(message.getMessageBody().getContent());
      if (goods == null) {
        missingKeys.add(message.getMessageBody().getContent());
        downloaded = false;
      } else {
        // The product id is stored under the layout id key on the layout, and in stock on the buy
        // button too, so the shared listener reads it the same way from either view.
        holder.layout.setTag(ResourceUtil.getIdentifier(activity, "id", "focus_goods_item_layout"), goods.getItemId());
        // Stock 1 shows the buy button and send-link view and hides the off-shelf label; stock 0
        // does the reverse. Any other value changes none of these views, so a recycled row keeps
        // whatever its previous bind left.
        if (goods.getStock() == 1) {
          holder.sendUrlView.setVisibility(View.VISIBLE);
          holder.buyButton.setVisibility(View.VISIBLE);
          holder.offLabel.setVisibility(View.GONE);
          holder.buyButton.setTag(ResourceUtil.getIdentifier(activity, "id", "focus_goods_item_layout"), goods.getItemId());
          // The send-link view gets the item id as its plain tag and true under its own id key.
          holder.sendUrlView.setTag(goods.getItemId());
          holder.sendUrlView.setTag(ResourceUtil.getIdentifier(activity, "id", "focus_goods_send_url"), true);
          // Checked after the stock branch made the button visible, so this flag can only hide it,
          // never show it.
          if(!showBuyButton){
            holder.buyButton.setVisibility(View.GONE);
          }
        } else if(goods.getStock() == 0){
          holder.buyButton.setVisibility(View.GONE);
          holder.sendUrlView.setVisibility(View.GONE);
          holder.offLabel.setVisibility(View.VISIBLE);
        }
        holder.title.setText(goods.getSubtitle());
        // originPrice shows the discount price struck through, nowPrice the sale price and freight
        // the original price, each through formatPrice.
        holder.originPrice.setText(formatPrice(goods.getDiscountPrice()));
        // setFlags replaces the paint's flags rather than adding to them, so only strike-through
        // and anti-aliasing remain set.
        holder.originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        holder.nowPrice.setText(formatPrice(goods.getSalePrice()));
        holder.freight.setText(formatPrice(goods.getOriginalPrice()));
        if (!TextUtils.isEmpty(goods.getImageUrl())) {
          Bitmap bm = bitmapLoader.getBitmap(goods.getImageUrl());
          if (bm != null) {
            holder.picture.setImageBitmap(bm);
          }// 没数据时保留以前的数据，无效占位图
        }
      }
    }
    return downloaded;
  }

  /**
   * Uses the string resource as the format pattern with the price as its single argument; a
   * pattern "¥%s" with "12.50" would give "¥12.50".
   */
  private String formatPrice(String price) {
    return String.format(activity.getResources().getString(ResourceUtil.getIdentifier(activity, "string", "aliwx_rmb_character")), price);
  }

  /**
   * Caches the card's views once per inflated row so bindView avoids repeated lookups.
   */
  private class FocusGoodsHolder {
    RelativeLayout layout;
    ImageView picture;
    TextView title;
    TextView originPrice;
    TextView nowPrice;
    TextView freight;
    TextView buyButton;
    TextView sendUrlView;
    TextView offLabel;
  }

  /**
   * 是否显示购买按钮
   * @param showBuyButton
   */
  public void setShowBuyButton(boolean showBuyButton) {
    // Rows already on screen keep their current buy-button state until they are bound again.
    this.showBuyButton = showBuyButton;
  }
}
