package com.alibaba.mobileim.channel.message.share;

import com.alibaba.mobileim.channel.util.DiagnosticLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a share body, a JSON object whose keys are the share's field names (shareMsgSubtype,
 * title, text, link, image, imgWidth, imgHeight, snsId, feedId, items), into a share message.
 */
public class ShareContentParser {

	/** parse's result for a body that is not a JSON object. */
	public static final int ERROR_BAD_CONTENT = 1;

	private final ShareMessageInfo message;

	public ShareContentParser(ShareMessageInfo message) {
		this.message = message;
	}

	/** Returns 0 when the body was read, ERROR_BAD_CONTENT otherwise; absent keys leave fields unset. */
	public int parse(String content) {
		return fill(message, content);
	}

	static int fill(ShareMessageInfo message, String content) {
		if (content == null) {
			return ERROR_BAD_CONTENT;
		}
		try {
			JSONObject json = new JSONObject(content);
			message.setShareMsgSubtype(json.optInt("shareMsgSubtype", message.getShareMsgSubtype()));
			message.setTitle(json.optString("title", message.getTitle()));
			message.setText(json.optString("text", message.getText()));
			message.setLink(json.optString("link", message.getLink()));
			message.setImage(json.optString("image", message.getImage()));
			message.setImgWidth(json.optInt("imgWidth", message.getImgWidth()));
			message.setImgHeight(json.optInt("imgHeight", message.getImgHeight()));
			message.setSnsId(json.optLong("snsId", message.getSnsId()));
			message.setFeedId(json.optLong("feedId", message.getFeedId()));
			JSONArray items = json.optJSONArray("items");
			if (items != null) {
				message.setShareMsgItems(items.toString());
			}
			return 0;
		} catch (JSONException e) {
			DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
			return ERROR_BAD_CONTENT;
		}
	}
}
