package com.alibaba.mobileim.channel.json;

/** A shop user's profile as the profile reply gives it (see ShopInfoParser). */
public interface ShopProfile {

	int getIdentity();

	void setIdentity(int identity);

	String getPhoneNumber();

	String getCountry();

	String getProvince();

	String getCity();

	String getDistrict();

	String getMd5Phone();

	ShopMetrics getSettings();

	String getShopName();

	void setShopName(String shopName);

	String getShopUrl();

	void setShopUrl(String shopUrl);

	String getSellerRankImage();

	String getBuyerRankImage();

	int getSellerChannel();
}
