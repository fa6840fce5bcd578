/*
 * Turns a JSON profile response into a ContactInfo. unpackData checks the envelope and reads the
 * "data" object. It copies each optional key that is present into a new ContactInfo through its
 * setters, then hands the object and the data to the base class's fillProfile. It returns -1 for
 * null input, malformed JSON or missing required keys, the envelope's own code when that is not
 * 200, and 0 otherwise. getContactInfo is meaningful only after unpackData returns 0, which is how
 * ContactInfoCallback uses it.
 */
package com.alibaba.mobileim.channel.shop;

import android.text.Html;

import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.itf.MessageParser;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.channel.util.ImUtils;

import org.json.JSONException;
import org.json.JSONObject;

class ContactInfoParser extends BaseProfilePacker implements MessageParser {
	private static final String TAG = "i";
	/**
	 * Not cleared at the start of unpackData, so a call that fails before a new object is created
	 * leaves the previous result in place.
	 */
	private ContactInfo contactInfo;
	
	protected ContactInfoParser() {

	}

	
	public ContactInfo getContactInfo(){
		return contactInfo;
	}

	@Override
	public int unpackData(String apiResult) {
		// -1 is the result of every failure except a non-200 envelope code.
		int retCode = -1;
		if (apiResult == null) {
			return retCode;
		}
		JSONObject obj;
		// The full raw response is logged only when debug is on.
		if (ChannelConfig.debug) {
			DiagnosticLog.info(TAG, "ContactInfoPacker result:"+apiResult);
		}
		try {
			obj = new JSONObject(apiResult);
			if (obj == null) {
				return retCode;
			}
			// A missing or non-integer "code" throws and yields -1; any code other than 200, such
			// as 500, is returned as is.
			int code = obj.getInt("code");
			if (code != 200) {
				retCode = code;
				return retCode;
			}
			// From here obj is the "data" object, so every key below is read from it, not from the
			// envelope.
			obj = obj.getJSONObject("data");
		} catch (JSONException e) {
			DiagnosticLog.warnThrowable(TAG, e);
			DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
			return retCode;
		}
		// field failures inside the inner try are only logged; the result still counts as parsed
		try {
			// A missing "user_nick" throws here, before contactInfo is created, and the method
			// then returns -1.
			String sellerNick = obj.getString("user_nick");
			
			// The converted nick is discarded; only the side effects of addTaobaoPrefix, if any,
			// remain.
			ImUtils.addTaobaoPrefix(sellerNick);	
			contactInfo = new ContactInfo();
			// Keys are read in order, and the first one with a wrong type ends this block, leaving
			// every later field at its ContactInfo default; a bad "buyer_rank", for example,
			// leaves vipLevel set but pubFollowFlag at 0 instead of 2.
			try {
				if (obj.has("bg_image")) {
					contactInfo.setBgImage(obj.getString("bg_image"));
				}
				
				if (obj.has("identity")) {
					contactInfo.setIdentity(obj.getInt("identity"));
				}
				
				if (obj.has("ali_clerk_flag")) {
					contactInfo.setAliClerkFlag(obj.getString("ali_clerk_flag"));
				}
				
				if (obj.has("shop_name")) {
					String shopName = obj.getString("shop_name");	
					// The shop name may arrive HTML-escaped; for example "A&amp;B" becomes "A&B".
					shopName = Html.fromHtml(shopName).toString();
					contactInfo.setShopName(shopName);
				}
				
				if (obj.has("vip_level")) {				
					int vipLevel = obj.getInt("vip_level");
					contactInfo.setVipLevel(vipLevel);
				} else {
					// -1 marks a missing vip_level, distinct from the 0 a ContactInfo starts with.
					contactInfo.setVipLevel(-1);
				}
							
				if (obj.has("shop_url")) {			
					String shopId = obj.getString("shop_url");
					contactInfo.setShopUrl(shopId);
				}
				
				if (obj.has("buyer_rank")) {
					long buyerRank = obj.getLong("buyer_rank");
					contactInfo.setBuyerRank(buyerRank);
				}
				
				if (obj.has("buyer_rank_image")) {
					String buyerRankImage = obj.getString("buyer_rank_image");
					contactInfo.setBuyerRankImage(buyerRankImage);
				}
				
				if (obj.has("seller_rank")) {
					long sellerRank = obj.getLong("seller_rank");
					contactInfo.setSellerRank(sellerRank);
				}
				
				if (obj.has("seller_good_percent")) {
					String sellerGoodPercent = obj.getString("seller_good_percent");
					contactInfo.setSellerGoodPercent(sellerGoodPercent);
				}
				
				if (obj.has("seller_rank_image")) {
					String sellerRankImage = obj.getString("seller_rank_image");
					contactInfo.setSellerRankImage(sellerRankImage);
				}
				
				//商品评分
				if (obj.has("merch_score")) {
					String merchScore = obj.getString("merch_score");
					contactInfo.setMerchScore(merchScore);
				}
				
				if (obj.has("merch_flag")) {
					int merchFlag = obj.getInt("merch_flag");
					contactInfo.setMerchFlag(merchFlag);
				}
				
				if (obj.has("merch_gap")) {
					String merchGap = obj.getString("merch_gap");
					contactInfo.setMerchGap(merchGap);
				}
				
				//服务评分
				if (obj.has("service_score")) {		
					String serviceScore = obj.getString("service_score");
					contactInfo.setServiceScore(serviceScore);
				}
				if (obj.has("service_flag")) {
				int serviceFlag = obj.getInt("service_flag");
				contactInfo.setServiceFlag(serviceFlag);
				}
				if (obj.has("service_gap")) {
					String serviceGap = obj.getString("service_gap");
					contactInfo.setServiceGap(serviceGap);
				}
				
				//物流服务
				if (obj.has("consign_score")) {		
					String consignScore = obj.getString("consign_score");
					contactInfo.setConsignScore(consignScore);
				}
				
				if (obj.has("consign_flag")) {	
					int consignFlag = obj.getInt("consign_flag");
					contactInfo.setConsignFlag(consignFlag);
				}
				
				if (obj.has("consign_gap")) {
					String consignGap = obj.getString("consign_gap");
					contactInfo.setConsignGap(consignGap);
				}
				
				//服务号
	            if (obj.has("pub_nick")) {
	            	String pubNick = obj.getString("pub_nick");
	            	contactInfo.setPubNick(pubNick);
	            }
	            
	            if (obj.has("pub_desc")) {
	            	String pubDesc = obj.getString("pub_desc");
	            	contactInfo.setPubDesc(pubDesc);
	            }
	                        
	            if (obj.has("pub_id")) {
	            	long pubId = obj.getLong("pub_id");
	            	contactInfo.setPubId(pubId);
	            }
	            
	            if (obj.has("pub_follow_flag")) {
	            	int pubFollowFlag = obj.getInt("pub_follow_flag");
	            	contactInfo.setPubFollowFlag(pubFollowFlag);
	            } else {
	            	// A missing follow flag is stored as 2 rather than left at 0.
	            	contactInfo.setPubFollowFlag(2);
	            }
	            
	            if(obj.has("shop_create_time")) {
	            	long createTime = obj.getLong("shop_create_time");
	            	// Stored unchanged; getShopCreateDate later reads it as milliseconds since the
	            	// epoch.
	            	contactInfo.setShopCreateTime(Long.valueOf(createTime));
	            }
	            
	            if(obj.has("shop_buyer_relation")) {
	            	// Relation codes 1 to 4 become member level names in getMemberLevelName.
	            	Integer buyerRelation = obj.getInt("shop_buyer_relation");
	            	contactInfo.setBuyerRelation(buyerRelation);
	            }
	            
	            if(obj.has("shop_buyer_discount")) {
	            	// Kept in hundredths, as getBuyerBenefits expects when it divides by 100.
	            	Integer buyerDiscount = obj.getInt("shop_buyer_discount");
	            	contactInfo.setBuyerDiscount(buyerDiscount);
	            }
	            
	            if(obj.has("shop_buyer_point")) {
	            	String buyerPoint = obj.getString("shop_buyer_point");
	            	contactInfo.setBuyerPoint(buyerPoint);
	            }
	            
	            if(obj.has("shop_buyer_free_postage")) {
	            	// This is the last key read, so a type error here loses no other field.
	            	Boolean buyerFreePostage = obj.getBoolean("shop_buyer_free_postage");
	            	contactInfo.setFreePostage(buyerFreePostage);
	            }
			} catch (JSONException e) {
				DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
			}
			// Runs even when the inner block stopped early, so fillProfile may receive a partly
			// filled object; if it throws a JSONException the method returns -1 although
			// contactInfo is already assigned.
			this.fillProfile(contactInfo, obj);
		} catch (JSONException e) {
			DiagnosticLog.warnThrowable(TAG, e);
			return retCode;
		}
	
		// 0 means the envelope and user_nick were valid, not that every optional field was read.
		retCode = 0;
		return retCode;
	}

	@Override
	public String packData() {
		return null;
	}

}
