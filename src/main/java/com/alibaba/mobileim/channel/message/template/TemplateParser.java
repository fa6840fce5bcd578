package com.alibaba.mobileim.channel.message.template;

import com.alibaba.mobileim.channel.service.ImageSizeProvider;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the body of a template message (the "msg" object of a kind-2 message) into its
 * TemplateMsg: "tmpid" (required), "layout", "title", "summary" and "tmp" (the template's data,
 * an object or text, kept as JSON text).
 */
public class TemplateParser {

	private final TemplateMsg message;

	/** sizeProvider sizes template images; the fields read here need none. */
	public TemplateParser(TemplateMsg message, ImageSizeProvider sizeProvider) {
		this.message = message;
	}

	/** Fills the message from body; 0 on success, 1 when the body has no template id or does not read. */
	public int parse(String body) {
		try {
			JSONObject json = new JSONObject(body);
			if (!json.has("tmpid")) {
				return 1;
			}
			message.setTmpid(json.getInt("tmpid"));
			message.setLayout(json.optString("layout", null));
			message.setTitle(json.optString("title", null));
			message.setSummary(json.optString("summary", null));
			Object tmp = json.opt("tmp");
			message.setTmp(tmp == null ? null : tmp.toString());
			return 0;
		} catch (JSONException e) {
			DiagnosticLog.warn("TemplateParser", "template body does not read: " + e.getMessage());
			return 1;
		}
	}
}
