/*
 * Parses a single-profile response of the form {data: {...}} into a ContactInfo. It first reads
 * the shop extras from the ext_sp sub-object, then the shared fields through fillProfile.
 * unpackData returns 0 on success and -1 on null input or any JSON error.
 */
package com.alibaba.mobileim.channel.shop;

import android.text.Html;

import org.json.JSONException;
import org.json.JSONObject;

import com.alibaba.mobileim.channel.itf.MessageParser;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.channel.util.ImUtils;

class ContactInfoPacker extends BaseProfilePacker implements MessageParser{
	
	protected ContactInfoPacker(){
		super();
	}
	
	private static final String TAG3 = "f";
		
	private ContactInfo profile;	
		
	public ContactInfo getProfile() {
		return profile;
	}

	@Override
	public int unpackData(String in) {
		if(in == null ) {
			return -1;
		}
		
		JSONObject json;
		JSONObject jsonExt;
		
		try {
			DiagnosticLog.info(TAG3, "ContactInfoPacker result:" + in);
			
			json = new JSONObject(in);
			json = json.getJSONObject("data");
			
			//user_nick缺失时按解析失败处理
			ImUtils.addTaobaoPrefix(json.getString("user_nick"));

			// Created only after data and user_nick have been read, so a failure at those steps
			// leaves getProfile at its earlier value, which is null on a fresh packer.
			profile = new ContactInfo();
			
			if (json.has("ext_sp")) {
				jsonExt = json.getJSONObject("ext_sp");
				if (jsonExt.has("bg_image")) {
					profile.setBgImage(jsonExt.getString("bg_image"));
				}
				
				if(jsonExt.has("user_identity")){
					// A non-integer user_identity throws and makes the whole parse return -1, even
					// though profile has already been assigned.
					profile.setIdentity(jsonExt.getInt("user_identity"));
				}
				
				if (jsonExt.has("shop_name")) { //店铺名
					String shopName = Html.fromHtml(jsonExt.getString("shop_name")).toString();
					profile.setShopName(shopName);
				}
			}
			
			//填充数据
			fillProfile(profile, json);

		} catch (JSONException e) {
			DiagnosticLog.warnThrowable(TAG3, e);
			DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
			return -1;
		}
		
		return 0;

	}

	@Override
	public String packData() {
		return null;
	}

}
