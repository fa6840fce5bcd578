/*
 * Holds a shop user's profile as plain mutable state on top of the inherited contact fields:
 * address parts, phone and its hash, shop metrics, shop name and link, rank images and a seller
 * channel. Each getter returns its field as last set, and no setter validates, copies or derives
 * another field, so callers must fill every value themselves.
 */
package com.alibaba.mobileim.channel.json;

import com.alibaba.mobileim.channel.shop.ContactInfo;

/**
 * 店铺用户信息
 *
 */
public class ShopInfo extends ContactInfo implements ShopProfile {
    private String country;
    private String province;
    private String city;
    private String district;
    private String phoneNumber;
    /**
     * Stored independently of phoneNumber: setPhoneNumber leaves it untouched, so the two can
     * disagree unless both are set.
     */
    private String md5Phone;
    private ShopMetrics settings;
    /**
     * Backing fields for the ShopProfile shop name, shop URL and rank images; the getters without
     * the 2 suffix read them.
     */
    private String shopName2;
    private String shopUrl2;
    private String sellerRankImage2;
    private String buyerRankImage2;
    /**
     * Starts at 1 and stays there until setSellerChannel is called.
     */
    private int sellerChannel = 1;

    /**
     * Protected, so instances come only from subclasses or this package; all fields declared here
     * start null except sellerChannel.
     */
    protected ShopInfo() {
    }

    @Override
    public int getIdentity() {
        // Reads the identity field inherited from ContactInfo; nothing in this class initializes
        // it.
        return identity;
    }

    @Override
    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    @Override
    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    @Override
    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    @Override
    public String getMd5Phone() {
        return md5Phone;
    }

    public void setMd5Phone(String md5Phone) {
        this.md5Phone = md5Phone;
    }

    @Override
    public ShopMetrics getSettings() {
        return settings;
    }

    public void setSettings(ShopMetrics shopMetrics) {
        this.settings = shopMetrics;
    }

    @Override
    public String getShopName() {
        return shopName2;
    }

    @Override
    public void setShopName(final String shopName) {
        this.shopName2 = shopName;
    }

    @Override
    public String getShopUrl() {
        return shopUrl2;
    }

    @Override
    public void setShopUrl(final String shopUrl) {
        this.shopUrl2 = shopUrl;
    }

    @Override
    public String getSellerRankImage() {
        return sellerRankImage2;
    }

    /**
     * Named with the 2 suffix and not an override, unlike setShopName; it is this class's only
     * setter for what getSellerRankImage returns, and setBuyerRankImage2 plays the same role for
     * the buyer image.
     */
    public void setSellerRankImage2(final String sellerRankImage) {
        this.sellerRankImage2 = sellerRankImage;
    }

    @Override
    public String getBuyerRankImage() {
        return buyerRankImage2;
    }

    public void setBuyerRankImage2(final String buyerRankImage2) {
        this.buyerRankImage2 = buyerRankImage2;
    }

    @Override
    public int getSellerChannel() {
        return sellerChannel;
    }

    public void setSellerChannel(int sellerChannel) {
        this.sellerChannel = sellerChannel;
    }
}
