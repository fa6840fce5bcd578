package com.alibaba.mobileim.aop.model;

import android.graphics.Bitmap;

import org.json.JSONObject;

/**
 * A trade card an app shows in the chat: its rendered picture and the template data it was built from.
 */
public class TradeCardData {

	private Bitmap cardBitmap;
	private JSONObject templateData;

	public Bitmap getCardBitmap() {
		return cardBitmap;
	}

	public void setCardBitmap(Bitmap cardBitmap) {
		this.cardBitmap = cardBitmap;
	}

	public JSONObject getTemplateData() {
		return templateData;
	}

	public void setTemplateData(JSONObject templateData) {
		this.templateData = templateData;
	}
}
