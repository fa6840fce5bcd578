/*
 * Read-only view of a shop contact profile, implemented by ContactInfo and handed to listeners by
 * the shop callbacks. Most methods expose stored values. In ContactInfo, getShopCreateDate,
 * getBuyerBenefits and getMemberLevelName are derived, and each returns an empty string when its
 * source data is missing.
 */
package com.alibaba.mobileim.channel.shop;

import java.util.List;

public interface ShopInfo {
	/**
	 * Named values 1 and 0 for true and false.
	 */
	public static final int FLAG_TRUE = 1;
	public static final int FLAG_FALSE = 0;

	public String getBuyerRankImage();
	public String getSellerRankImage();
	public String getSellerGoodPercent();
	public String getMerchScore();
	public int getMerchFlag();
	public String getMerchGap();
	public String getServiceScore();
	public int getServiceFlag();
	public String getServiceGap();
	public String getConsignScore();
	public int getConsignFlag();
	public String getConsignGap();
	public int getVipLevel();
	public int getPubFollowFlag();
	public long getPubId();
	public String getShopCreateDate();//店铺创建日期 yyyy-MM-dd
	public String getBuyerBenefits();//卖家优惠 多个优惠之间以空格分隔
	/**
	 * In ContactInfo, only relation values 1 to 4 give a non-empty name.
	 */
	public String getMemberLevelName();
	public String getShopId();
	public long getSellerRank();//卖家信用等级
	public long getBuyerRank();//买家信用等级
	public int getIdentity();//身份标识
	public String getShopName(); //店铺名称
	public String getSellerNick();
	public String getBuyerNick();
	public String getLogoUrl();
	public int getStatus();
	public String getShopTitle();
	public String getPubAvatar();
	public List<Offer> getOffers();
	public String getAliClerkFlag();
	public String getBgImage();
    public String getPubNick();
    public String getPubDesc();
}
