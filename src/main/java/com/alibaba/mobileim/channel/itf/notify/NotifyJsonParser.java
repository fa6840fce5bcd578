/*
 * Turns JSON from notification payloads into model objects and styled text. parseStringList and
 * parseContent read string arrays and an "L" text with "A" tags. parseTemplatePlugin reads a
 * required "BIZ" object through parseBizDraft and an optional "TMP" object, then copies both into
 * a NotifyPlugin. The id helpers map plain ids into and out of a system-plugin range by adding or
 * subtracting one fixed offset. applyTextTag renders a JSON text tag onto a TextView, and shows
 * the raw string when it is not valid JSON.
 */
package com.alibaba.mobileim.channel.itf.notify;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.widget.TextView;

import com.alibaba.mobileim.channel.itf.mimsc.NotifyPlugin;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyJsonParser {
	/**
	 * Offset marking the system-plugin id range: encodeSysId(0x12) gives 0x400012, which equals
	 * SYS_PLUGIN_TYPE, and isSysId accepts any id at or above the offset.
	 */
	private static final int SYS_PLUGIN_OFFSET = 0x400000;
	public static final int SYS_PLUGIN_TYPE = 0x400012;
	
	/**
	 * Returns null for null input or when any element fails getString, so a caller never receives
	 * a partially filled list.
	 */
	public static NotifyTextList parseStringList(JSONArray jArray) {
		if (jArray == null) return null;

		NotifyTextList list = new NotifyTextList();
		
		int n = jArray.length();
		try {
			for (int i = 0; i < n; ++i) {
				list.items.add(jArray.getString(i));
			}
		} catch (JSONException e) {
			return null;
		}
		
		return list;
	}
	
	/**
	 * Keys that are absent leave the defaults of NotifyContent in place; any read error is logged
	 * and yields null instead of partial content.
	 */
	public static NotifyContent parseContent(JSONObject jObject) {
		if (jObject == null) return null;

		NotifyContent text = new NotifyContent();

		try {
			if (jObject.has("L")) {
				text.text = jObject.getString("L");
			}
			
			if (jObject.has("A")) {
				JSONArray jTags = jObject.getJSONArray("A");			
				int n = jTags.length();
				for (int i = 0; i < n; ++i) {
					text.tags.items.add(jTags.getString(i));
				}
			}
		} catch (JSONException e) {
			DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
			return null;
		}
		
		return text;
	}
	
	/**
	 * A draft without "tmpId" is rejected with null, which parseTemplatePlugin treats as an
	 * unusable payload; every other key is optional.
	 */
	private static BizDraft parseBizDraft(JSONObject jObject) {
		BizDraft biz = new BizDraft();
		try {
			if (jObject.has("tmpId")) {
				biz.tmpId = jObject.getInt("tmpId");
			} else {
				return null;
			}

			if (jObject.has("title")) {
				biz.title = jObject.getString("title");
			}

			if (jObject.has("summary")) {
				biz.summary = jObject.getString("summary");
			}

			if (jObject.has("bizType")) {
				biz.bizType = jObject.getString("bizType");
			}

			if (jObject.has("icon")) {
				biz.icon = jObject.getString("icon");
			}

			if (jObject.has("bizMode")) {
				biz.bizMode = jObject.getInt("bizMode");
			}

			if (jObject.has("action")) {
				// Wraps the action array in an object string, so [1,2] is stored as
				// {"action":[1,2]}.
				biz.action = "{\"action\":" + jObject.getJSONArray("action").toString() + "}";
			}

			if (jObject.has("expTime")) {
				biz.expTime = jObject.getInt("expTime");
			}

			if (jObject.has("itemId")) {
				biz.itemId = jObject.getString("itemId");
			}

			if (jObject.has("body")) {
				biz.body = jObject.getString("body");
			}

		} catch (JSONException e) {
			DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
			return null;
		}
		
		return biz;
	}
	
	public static NotifyPlugin parseTemplatePlugin(String jsonText) {
		BizDraft biz = null;
		String data = null;
		if (jsonText != null) {
			JSONObject jObject;
			try {
				jObject = new JSONObject(jsonText);
				// A missing or non-object "BIZ" throws here and ends parsing with null.
				JSONObject jBizDraft = jObject.getJSONObject("BIZ");
				if (jBizDraft == null) return null;
				biz = parseBizDraft(jBizDraft);
			} catch (JSONException e) {
				DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
				return null;
			}

			// a missing or broken template leaves the data empty
			try {
				Object tmpValue = jObject.get("TMP");
				if (tmpValue instanceof JSONObject) {
					JSONObject jTemplate = (JSONObject) tmpValue;
					if (biz != null) {
						// Copies the business type into the template before it is serialised, so
						// the template data carries it alongside the draft fields.
						jTemplate.put("bizType", biz.bizType);
					}
					data = jTemplate.toString();
				}
			} catch (JSONException e) {
				DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
			}
		}

		// Reached with biz still null when jsonText is null or the draft lacked "tmpId"; template
		// data alone never produces a plugin.
		if (biz == null) return null;

		/* save to plugin */
		NotifyPlugin plugin = new NotifyPlugin();
		plugin.setItemId(biz.itemId);
		plugin.setExpireTime(biz.expTime);
		plugin.setTemplateId(biz.tmpId);
		plugin.setTitle(biz.title);
		plugin.setIcon(biz.icon);
		plugin.setSummary(biz.summary);
		plugin.setTemplateData(data);
		plugin.setAction(biz.action);
		// The plugin type is fixed at 16 for every template plugin, while the type comes from the
		// draft's bizMode.
		plugin.setPluginType(16);
		plugin.setType(biz.bizMode);
		
		return plugin;
	}

	public static String toSysPluginName(int id) {
		return "sysplugin" + encodeSysId(id);
	}

	public static int encodeSysId(int id) {
		return id + SYS_PLUGIN_OFFSET;
	}

	/**
	 * Inverse of encodeSysId; an id below the offset decodes to a negative number.
	 */
	public static int decodeSysId(int plugin_id) {
		return plugin_id - SYS_PLUGIN_OFFSET;
	}

	public static boolean isSysId(int id) {
		return id >= SYS_PLUGIN_OFFSET;
	}
	
	public static void applyTextTag(TextView view, String textTag) {
        // A null view or an empty tag leaves the view unchanged.
        if (view == null || TextUtils.isEmpty(textTag)) return;

        DiagnosticLog.debug("TextTagLog", "textTag:" + textTag);

        JSONObject jObject = null;
        try {
            jObject = new JSONObject(textTag);
        } catch (JSONException e) {
            // not json format
            view.setText(textTag);
            return;
        }

        // Without "L" the method returns with the view's text untouched.
        if (jObject.has("L")) {
            String text = null;
            try {
                text = jObject.getString("L");
            } catch (JSONException e) {
                view.setText(textTag);
                return;
            }

            SpannableStringBuilder ssb = new SpannableStringBuilder(text);

            try {
                if (jObject.has("C")) {
                    // The first character of "C" (for example '#') is skipped, so "#FFFF0000"
                    // gives opaque red. A non-hex value throws NumberFormatException, which this
                    // handler catches, leaving the text uncoloured.
                    int color = (int) Long.parseLong(jObject.getString("C").substring(1), 16);
                    ForegroundColorSpan fcs = new ForegroundColorSpan(color);
                    ssb.setSpan(fcs, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (JSONException e) {
            } catch (NumberFormatException e) {
            } catch (IndexOutOfBoundsException e) {
            }

            // Strikethrough applies when the "A" string contains S anywhere, so "BS" also matches.
            try {
                if (jObject.has("A") && jObject.getString("A").contains("S")) {
                    StrikethroughSpan scs = new StrikethroughSpan();
                    ssb.setSpan(scs, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (JSONException e) {
            }
            // Colour and strikethrough are handled in separate try blocks, so a bad colour value
            // still lets the strikethrough apply, and the reverse.
            view.setText(ssb);
        }
    }
}
