/*
 * Holds product data for display, with every price kept as a string and formatted only when a text
 * getter is called. The text getters put the yuan prefix before a non-empty price, and
 * getFormattedPrice parses the sale and discount prices to pick one and print it with two
 * decimals. getType reports the fixed TYPE_ITEM value for TypedModel consumers.
 */
package com.alibaba.mobileim.gingko.model.item;

import android.text.TextUtils;

import com.alibaba.mobileim.gingko.model.base.TypedModel;

import java.text.DecimalFormat;

/**
 * 商品信息内部model
 */
public class ItemInfo implements TypedModel {
	/** 商品 */
	public static final int TYPE_ITEM = 1;

	// 商品ID
	private String itemId;
	// 商品名称
	private String title;
	// 副标题
	private String subtitle;
	// 库存
	private int stock;
	// 店铺名称
	private String shopName;
	// 商品主图地址
	private String imageUrl;
	// 原价
	private String originalPrice;
	// 优惠价
	private String salePrice;
	// 折扣价
	private String discountPrice;

	// 商品数量
	private int quantity;
	// 售出商品数量
	private int sold;
	private int rating;
	/**
	 * Put before every non-empty price text; it already ends with a space.
	 */
	private static final String PRICE_PREFIX = "￥ ";

	/**
	 * 商品类别
	 */
	private int category;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public int getStock() {
		return stock;
	}

	public void setStock(int stock) {
		this.stock = stock;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getThumbnailUrl() {
		StringBuffer thumbUrl = new StringBuffer(imageUrl).append(
				"_90x90.jpg");
		return thumbUrl.toString();
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}

	public String getSalePrice() {
		return salePrice;
	}

	public void setSalePrice(String salePrice) {
		this.salePrice = salePrice;
	}

	public String getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(String discountPrice) {
		this.discountPrice = discountPrice;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getSold() {
		return sold;
	}

	public void setSold(int sold) {
		this.sold = sold;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public String getSalePriceText() {
		if (!TextUtils.isEmpty(salePrice)) {
			// Unlike the other price texts, this one ends with an extra trailing space.
			return PRICE_PREFIX + salePrice + " ";
		}
		return "";
	}

	public String getDiscountPriceText() {
		if (TextUtils.isEmpty(discountPrice)) {
			return "";
		}
		// Shows getFormattedPrice rather than discountPrice itself. So a discount of "0" with sale
		// "12.5" gives "￥ 12.50".
		return PRICE_PREFIX + getFormattedPrice();
	}

	/**
	 * 商品原价文字
	 */
	public String getOriginalPriceText() {
		if (!TextUtils.isEmpty(originalPrice)) {
			return PRICE_PREFIX + originalPrice;
		}
		return "";
	}

	public String getFormattedPrice() {
		// Falls back in steps. If the sale price fails to parse (a null string included), the
		// result is 0.00. If only the discount fails, or the discount is zero, the sale price is
		// kept. For example, sale "12.5" with discount "9.9" gives "9.90".
		double price = 0.00;
		try {
			price = Double.parseDouble(getSalePrice());
			double reducedPrice = Double.parseDouble(getDiscountPrice());
			if (reducedPrice != 0.00) {
				price = reducedPrice;
			}
		} catch (Exception e) {
		}
		
		// The "0.00" pattern always prints two decimals and rounds half-even by DecimalFormat's
		// default. The decimal mark follows the default locale.
		DecimalFormat mFormat = new DecimalFormat();
		mFormat.applyPattern("0.00");
		return mFormat.format(price);
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	@Override
	public int getType() {
		return TYPE_ITEM;
	}
}
