/*
 * Holds a shop contact's profile as a mutable bean: setters store values one at a time and the
 * ShopInfo getters hand them back. The protected constructor means instances are built inside this
 * package or by subclasses. ContactInfoParser creates and fills one, and ContactInfoCallback
 * passes it on to its listener. Most getters return a stored field unchanged. getBuyerBenefits,
 * getMemberLevelName and getShopCreateDate turn the buyer fields into display text and return an
 * empty string when their inputs are unset.
 */
package com.alibaba.mobileim.channel.shop;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContactInfo implements ShopInfo {
	private String shopId;
	private String sellerNick;
	private String buyerNick;
	private String logoUrl;
	/**
	 * Starts at -2 and keeps that value until setStatus is called.
	 */
	private int status = -2;
	private String shopTitle;
	private List<Offer> offers;
	/**
	 * Starts at -1 and is protected, so subclasses can read and change it directly;
	 * ContactInfoParser overwrites it only when the response has an "identity" key.
	 */
	protected int identity = -1;
	private String bgImage;
	private String shopName;
	private String shopUrl;
	private long buyerRank;
	private String buyerRankImage;
	private long sellerRank;
	private String sellerRankImage;
	private String sellerGoodPercent;
	private String merchScore;
	private int merchFlag;
	private String merchGap;
	private String serviceScore;
	private int serviceFlag;
	private String serviceGap;
	private String consignScore;
	private int consignFlag;
	private String consignGap;
	/**
	 * Stays 0 unless set; ContactInfoParser stores -1 when the response has no "vip_level" key.
	 */
	private int vipLevel;
	private String pubNick;
    private String pubDesc;
    /**
     * ContactInfoParser stores 2 here when the response lacks "pub_follow_flag".
     */
    private int pubFollowFlag;
    private long pubId;
    private String aliClerkFlag;
    /**
     * These four are boxed so that null means the value never arrived; the display getters check
     * for null before using them.
     */
    private Long shopCreateTime;
    private Integer buyerRelation;
    private Integer buyerDiscount;
    private String buyerPoint;
    /**
     * Primitive, so it is false until set and then adds no free-postage text to getBuyerBenefits.
     */
    private boolean freePostage;
    
    /**
     * Protected, so objects are created inside this package, as ContactInfoParser does, or by
     * subclasses.
     */
    protected ContactInfo() {
    	
    }
    
    public void setBuyerRelation(Integer buyerRelation) {
    	this.buyerRelation = buyerRelation;
    }
    
    public void setBuyerDiscount(Integer buyerDiscount) {
    	this.buyerDiscount = buyerDiscount;
    }
    
    /**
     * Takes a Boolean but stores a boolean, so passing null throws NullPointerException on
     * unboxing.
     */
    public void setFreePostage(Boolean freePostage) {
    	this.freePostage = freePostage;
    }
    
    public void setBuyerPoint(String buyerPoint) {
    	this.buyerPoint = buyerPoint;
    }
    
    public void setShopCreateTime(Long createTime) {
    	this.shopCreateTime = createTime;
    }
    
    @Override
    public String getBuyerBenefits() {
    	// Parts are collected in a fixed order (discount, then points, then free postage), and
    	// each is added only when its field is set.
    	List<String> list = new ArrayList<String>();
    	//折扣
    	if (null != buyerDiscount) { 
    		// The stored discount is in hundredths: 850 becomes 8.5 and prints as "8.5折". A value
    		// of 1000 or more gives 10.0 or above and adds no discount text.
    		float discount = buyerDiscount/100.0f;
    		if (discount < 10.0f) {
    			list.add(""+discount + "折");
    		} 
    	}
    	//积分
    	if (null != buyerPoint) {
    		// Any non-null points string is used as given, so "100" yields "100积分".
    		list.add(buyerPoint + "积分");
    	}
    	//包邮
    	if (freePostage) {
    		list.add("包邮");
    	}
    	
       StringBuilder builder = new StringBuilder();
       if (!list.isEmpty()) {
    	   int pos = 0;
    	   for (String string : list) {
			// pos is 0 only for the first part, so one space goes between parts and none at the
			// start; discount 850, points "100" and free postage give "8.5折 100积分 包邮", and no
			// parts give an empty string.
			if (pos++ > 0) {
				builder.append(" ");
			}
			builder.append(string);
		   }
      }
       return builder.toString();
    }
    
    @Override
    public String getMemberLevelName() {
    	String levelName = "";
    	// Null must be caught here because the comparisons below unbox the Integer.
    	if (null == buyerRelation) {
    		return "";
    	}
    	// Codes 1 to 4 map to the four level names; any other code, such as 0 or 5, falls through
    	// and returns an empty string.
    	if (buyerRelation == 1) {
    		levelName = "普通会员";
    	} else if (buyerRelation == 2) {
    		levelName = "高级会员";
    	}else if (buyerRelation == 3) {
    		levelName = "vip会员";
    	}else if (buyerRelation == 4) {
    		levelName = "至尊会员";
    	}
    	return levelName;
    }
    
    @Override
    public String getShopCreateDate() {
    	if (null == shopCreateTime) {
    		return "";
    	}
    	// shopCreateTime is read as milliseconds since the epoch and formatted in the device's
    	// default time zone, so the same value can show a different day in another zone.
    	Date d = new Date(shopCreateTime.longValue());
        // A new SimpleDateFormat is built per call, so callers share no formatter state.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    	return sdf.format(d);
    }
    
    public void setSellerNick(String sellerNick) {
    	this.sellerNick = sellerNick;
    }
    
    public void setBuyerNick(String buyerNick) {
    	this.buyerNick = buyerNick;
    }
    
    public void setShopId(String shopId) {
    	this.shopId = shopId;
    }
    
    public void setStatus(int status) {
    	this.status = status;
    }
    
	@Override
	public String getSellerNick() {
		return sellerNick;
	}

	@Override
	public String getBuyerNick() {
		return buyerNick;
	}

	@Override
	public String getLogoUrl() {
		return shopId;
	}
	
	public void setLogoUrl(String url) {
		this.logoUrl = url;
	}

	@Override
	public String getPubAvatar() {
		return logoUrl;
	}
	
	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public String getShopTitle() {
		return shopTitle;
	}
	
	@Override
	public String getPubNick() {
		return pubNick;
	}
	
	@Override
	public String getPubDesc() {
		return pubDesc;
	}

	@Override
	public List<Offer> getOffers() {
		// Returns the stored list itself, or null if setOffers was never called.
		return offers;
	}
	
	public void setOffers(List<Offer> offers) {
		this.offers = offers;
	}

	@Override
	public int getIdentity() {
		return identity;
	}
	
	public void setIdentity(int identity) {
		this.identity = identity;
	}
	
	public void setShopTitle(String title) {
		this.shopTitle = title;
	}

	@Override
	public String getBgImage() {
		return bgImage;
	}
	
	public void setBgImage(String bgImage) {
		this.bgImage = bgImage;
	}

	@Override
	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	
	public void setPubNick(String pubNick) {
		this.pubNick = pubNick;
	}
	
	public void setPubDesc(String pubDesc) {
		this.pubDesc = pubDesc;
	}
	
	@Override
	public String getShopId() {
		return shopUrl;
	}
	
	public void setShopUrl(String shopUrl) {
		this.shopUrl = shopUrl;
	}
	
	@Override
	public long getSellerRank() {
		return sellerRank;
	}
	
	public void setSellerRank(long sellerRank) {
		this.sellerRank = sellerRank;
	}
	
	@Override
	public long getBuyerRank() {
		return buyerRank;
	}
	
	public void setBuyerRank(long buyerRank) {
		this.buyerRank = buyerRank;
	}
	
	@Override
	public String getBuyerRankImage() {
		return buyerRankImage;
	}
	
	public void setBuyerRankImage(String buyerRankImage) {
		this.buyerRankImage = buyerRankImage;
	}
	
	@Override
	public String getSellerRankImage() {
		return sellerRankImage;
	}
	
	public void setSellerRankImage(String sellerRankImage) {
		this.sellerRankImage = sellerRankImage;
	}
	
	@Override
	public String getSellerGoodPercent() {
		return sellerGoodPercent;
	}
	
	public void setSellerGoodPercent(String sellerGoodPercent) {
		this.sellerGoodPercent = sellerGoodPercent;
	}
	
	@Override
	public String getMerchScore() {
		return merchScore;
	}

	public void setMerchScore(String merchScore) {
		this.merchScore = merchScore;
	}
	
	@Override
	public int getMerchFlag() {
		return merchFlag;
	}

	public void setMerchFlag(int merchFlag) {
		this.merchFlag = merchFlag;
	}
	
	@Override
	public String getMerchGap() {
		return merchGap;
	}

	public void setMerchGap(String merchGap) {
		this.merchGap = merchGap;
	}
	
	@Override
	public String getServiceScore() {
		return serviceScore;
	}

	public void setServiceScore(String serviceScore) {
		this.serviceScore = serviceScore;
	}
	
	@Override
	public int getServiceFlag() {
		return serviceFlag;
	}

	public void setServiceFlag(int serviceFlag) {
		this.serviceFlag = serviceFlag;
	}
	
	@Override
	public String getServiceGap() {
		return serviceGap;
	}

	public void setServiceGap(String serviceGap) {
		this.serviceGap = serviceGap;
	}
	
	@Override
	public String getConsignScore() {
		return consignScore;
	}

	public void setConsignScore(String consignScore) {
		this.consignScore = consignScore;
	}
	
	@Override
	public int getConsignFlag() {
		return consignFlag;
	}

	public void setConsignFlag(int consignFlag) {
		this.consignFlag = consignFlag;
	}

	@Override
	public String getConsignGap() {
		return consignGap;
	}

	public void setConsignGap(String consignGap) {
		this.consignGap = consignGap;
	}
	
	@Override
	public int getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}
	
	@Override
	public int getPubFollowFlag() {
		return pubFollowFlag;
	}

	public void setPubFollowFlag(int pubFollowFlag) {
		this.pubFollowFlag = pubFollowFlag;
	}

	@Override
	public long getPubId() {
		return pubId;
	}
	
	public void setPubId(long pubId) {
		this.pubId = pubId;
	}

	@Override
	public String getAliClerkFlag() {
		return aliClerkFlag;
	}
	
	public void setAliClerkFlag(String aliClerkFlag) {
		this.aliClerkFlag = aliClerkFlag;
	}
}
