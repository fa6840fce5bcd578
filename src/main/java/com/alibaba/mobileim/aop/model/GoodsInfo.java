/*
 * A goods summary filled by a single constructor. toJson serialises the four text fields under
 * fixed keys and leaves out the bitmap, which is reachable only through getPicture.
 */
package com.alibaba.mobileim.aop.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.DiagnosticLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsInfo {
	private String name;
	private String pricing;
	private String price;
	private String postFee;

	private static final String KEY_NAME = "name";
	private static final String KEY_PRICE = "priceAsString";
	private static final String KEY_POST_FEE = "postFeeAsString";
	private static final String KEY_PRICING = "pricingAsString";

	private Bitmap picture;

	public GoodsInfo(String name, String pricing, String price, String postFee,Bitmap bitmap) {
		super();
		this.name = name;
		this.pricing = pricing;
		this.price = price;
		this.postFee = postFee;
    	this.picture = bitmap;
	}

	/**
	 * Null or empty fields are omitted rather than written, since TextUtils.isEmpty treats both
	 * alike. A JSONException is logged and the object built so far is returned, so the result is
	 * never null.
	 */
	public JSONObject toJson(){
		JSONObject jo = new JSONObject();
		try {
			if(!TextUtils.isEmpty(name)) {
				jo.put(KEY_NAME, name);
			}
			if(!TextUtils.isEmpty(pricing)){
				jo.put(KEY_PRICING, pricing);
			}
			if(!TextUtils.isEmpty(price)){
				jo.put(KEY_PRICE, price);
			}
			if(!TextUtils.isEmpty(postFee)){
				jo.put(KEY_POST_FEE, postFee);
			}
		} catch (JSONException e) {
			DiagnosticLog.error("GoodsInfo", e.toString());
		}
		return jo;
	}
	
	public Bitmap getPicture(){
		return picture;
	}

}
