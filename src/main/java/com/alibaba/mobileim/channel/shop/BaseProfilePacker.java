/*
 * Copies fields from one profile JSON object into a ContactInfo. Each field is read in its own try
 * block, so a missing or malformed field leaves the others intact. HTML-encoded text fields are
 * decoded to plain text with Html.fromHtml before they are stored. Subclasses parse the response
 * envelope and call fillProfile once per profile object.
 */
package com.alibaba.mobileim.channel.shop;

import android.text.Html;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.channel.util.ImUtils;

public abstract class BaseProfilePacker   {
	
	private static final String TAG = "d";
	
	protected BaseProfilePacker(){
		
	}

	/**
	 * A null json leaves the profile unchanged. The setters do not match the JSON keys by name:
	 * user_nick with the prefix added goes to setLogoUrl, signature to setShopId, avatar to
	 * setBuyerNick, name to setSellerNick, gender to setStatus and region to setShopTitle.
	 */
	protected void fillProfile(ContactInfo profile, JSONObject json) {
	
		if (json == null) {
			return;
		}
		
		// user_nick and avatar are read without a has check, so a missing key only throws into the
		// empty catch and that setter is skipped.
		try {
			profile.setLogoUrl(ImUtils.addTaobaoPrefix(json.getString("user_nick")));
		} catch (JSONException e1) {
		}
		
		try {
			if(json.has("signature")){//签名
				profile.setShopId(Html.fromHtml(json.getString("signature")).toString());
			}
		} catch (JSONException e1) {
		}
		
		//头像
		try {
			profile.setBuyerNick(json.getString("avatar"));
			
		} catch (JSONException e1) {
		}
		
		try {//昵称
			if(json.has("name")){
				profile.setSellerNick(Html.fromHtml(json.getString("name")).toString());
			}
		} catch (JSONException e1) {
			DiagnosticLog.warnThrowable(TAG, e1);
		}
		
		try {//性别
			if(json.has("gender")){
				String title = json.getString("gender");
				// Gender text 男 maps to 1, 女 to 0 and any other value to -1; a missing gender key
				// leaves the status unset.
				if("男".equals(title)){
					profile.setStatus(1);
				}else if("女".equals(title)){
					profile.setStatus(0);
				}else{
					profile.setStatus(-1);
				}
			}
		} catch (JSONException e1) {
			DiagnosticLog.warnThrowable(TAG, e1);
		}
		
		try {//地区
			if(json.has("region")){
				profile.setShopTitle(json.getString("region"));
			}
		} catch (JSONException e1) {
			DiagnosticLog.warnThrowable(TAG, e1);
		}
		
		
		// Each ext element becomes one ProfileExtItem in array order, and type and index fall back
		// to 0 through optInt. An empty array leaves offers unset. A JSONException inside the
		// loop, such as one from a non-object element, drops the whole list.
		if(json.has("ext")){ //扩展列表
			try {
				JSONArray ext= json.getJSONArray("ext");
				if(ext!=null){
					if(ext.length()>0)
					{
						List<Offer> offers =  new ArrayList<Offer>();
						for(int i=0,size=ext.length();i<size;i++) {
							ProfileExtItem item = new ProfileExtItem();						
							JSONObject offer = ext.getJSONObject(i);
							if(offer.has("display_name"))
							{
								item.setName(Html.fromHtml(offer.getString("display_name")).toString());
							}
							item.setType(offer.optInt("type"));
							item.setIndex(offer.optInt("index"));
						
							if(offer.has("display_content"))
							{
								item.setDisplayContent(Html.fromHtml(offer.getString("display_content")).toString());
							}
						
							if(offer.has("action"))
							{
								item.setAction(Html.fromHtml(offer.getString("action")).toString());
							}
							offers.add(item);
						}
						profile.setOffers(offers);
					}
				}
			} catch (JSONException e) {
				DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
			}
		}
	}
}
