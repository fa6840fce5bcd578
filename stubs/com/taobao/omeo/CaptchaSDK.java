// Plain stand-in for the click-captcha SDK com.taobao.omeo (no registry serves it): it talks to no
// captcha service; it hands out the captchas it was given and checks clicks against their targets.
package com.taobao.omeo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The captcha SDK as the kit calls it (CaptchaManager). A captcha is an image (url, id), its hint
 * tags, the target the user must click (a rectangle in fractions of the image's width and height)
 * and the check code a correct click earns. getCaptcha hands out the captchas of a biz code in the
 * order they were added; checkCaptcha answers {"message":"SUCCESS.","checkcode":...} for a click
 * inside the target, {"message":"ERROR."} for one outside, and null for an image it never gave.
 */
public class CaptchaSDK {

	private static final CaptchaSDK INSTANCE = new CaptchaSDK();

	private static final class Captcha {
		String bizCode, imgUrl, imgId, checkcode;
		String[] tags;
		float left, top, right, bottom;
		boolean given;
	}

	private final List<Captcha> captchas = new ArrayList<Captcha>();
	private int environment;

	public static CaptchaSDK getInstance() {
		return INSTANCE;
	}

	/** 0 online, 1 test (the kit's choice); kept, as this stand-in serves both alike. */
	public synchronized void setEnvironment(int environment) {
		this.environment = environment;
	}

	/** Gives the SDK a captcha of bizCode; the target is in fractions (0..1) of the image. */
	public synchronized void addCaptcha(String bizCode, String imgUrl, String imgId, String[] tags, float left,
			float top, float right, float bottom, String checkcode) {
		Captcha c = new Captcha();
		c.bizCode = bizCode;
		c.imgUrl = imgUrl;
		c.imgId = imgId;
		c.tags = tags;
		c.left = left;
		c.top = top;
		c.right = right;
		c.bottom = bottom;
		c.checkcode = checkcode;
		captchas.add(c);
	}

	/** The next captcha of bizCode not handed out yet: {imgurl, imgid, tag:[...]}; null when none. */
	public synchronized JSONObject getCaptcha(String bizCode, String biz, String scene, Map<String, String> extra) {
		for (Captcha c : captchas) {
			if (!c.given && c.bizCode.equals(bizCode)) {
				c.given = true;
				try {
					JSONObject json = new JSONObject().put("imgurl", c.imgUrl).put("imgid", c.imgId);
					if (c.tags != null) {
						json.put("tag", new JSONArray(java.util.Arrays.asList(c.tags)));
					}
					return json;
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return null;
	}

	/** Checks a click at (x, y) on the image imgId shown width by height. */
	public synchronized JSONObject checkCaptcha(String bizCode, String biz, String imgId, float x, float y,
			float width, float height, Map<String, String> extra) {
		for (Captcha c : captchas) {
			if (c.given && c.bizCode.equals(bizCode) && c.imgId.equals(imgId)) {
				float fx = width > 0 ? x / width : -1;
				float fy = height > 0 ? y / height : -1;
				boolean hit = fx >= c.left && fx <= c.right && fy >= c.top && fy <= c.bottom;
				try {
					if (!hit) {
						return new JSONObject().put("message", "ERROR.");
					}
					return new JSONObject().put("message", "SUCCESS.").put("checkcode", c.checkcode);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return null;
	}
}
