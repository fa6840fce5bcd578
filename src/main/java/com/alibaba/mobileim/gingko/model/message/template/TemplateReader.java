/*
 * Builds the data object of a template message from its "tmp" JSON, choosing the class by template
 * id in read. read passes nested parts to private builders: vertical and horizontal make the
 * image-and-text items, and the multi template reuses both. item and items make SubItems, strings
 * copies action arrays, and box recurses through a flex-grid tree. All reads use the org.json opt
 * getters, so an absent key leaves null, 0, an empty array or an empty list.
 */
package com.alibaba.mobileim.gingko.model.message.template;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The template's reader: makes the data object of a template message from its "tmp" JSON by the
 * template id. Keys are the data classes' field names (e.g. "image", "multitxt", "childrenItem").
 */
public class TemplateReader {

	/** The data of tmpid's kind, or null for kinds the chat list reads from the "tmp" text itself (web, text). */
	public static BaseTemplateMsg read(int tmpid, JSONObject tmp) {
		// The id picks the data class: 20006 is audio, 20010 one horizontal item, 20011 one
		// vertical item, 20012 a vertical header plus horizontal items, 20013 a list of SubItems
		// and 20014 a box tree.
		switch (tmpid) {
		case 20006:
			AudioTemplateMsg audio = new AudioTemplateMsg(tmp);
			// The null fallback leaves audioUrl null when the key is absent; playTime falls back
			// to 0.
			audio.setAudioUrl(tmp.optString("audioUrl", null));
			audio.setPlayTime(tmp.optInt("playTime"));
			return audio;
		case 20010:
			return horizontal(tmp);
		case 20011:
			return vertical(tmp);
		case 20012:
			MultiTextImageMsg multi = new MultiTextImageMsg(tmp);
			JSONObject header = tmp.optJSONObject("header");
			multi.setHeader(header == null ? null : vertical(header));
			JSONArray info = tmp.optJSONArray("info");
			// A missing "info" array gives a zero-length array, never null, so getInfo can be
			// looped over without a null check.
			HImageTextMsg[] infos = new HImageTextMsg[info == null ? 0 : info.length()];
			for (int i = 0; i < infos.length; i++) {
				infos[i] = horizontal(info.optJSONObject(i));
			}
			multi.setInfo(infos);
			return multi;
		case 20013:
			CloudAutoReplyTemplateMsg reply = new CloudAutoReplyTemplateMsg(tmp);
			// items never returns null, so the reply's list is empty when "items" is absent; it is
			// copied into an ArrayList because Arrays.asList gives a fixed-size list.
			reply.setItems(new ArrayList<SubItem>(java.util.Arrays.asList(items(tmp, "items"))));
			return reply;
		case 20014:
			FlexGridTemplateMsg flex = new FlexGridTemplateMsg(tmp);
			JSONObject view = tmp.optJSONObject("view");
			flex.setView(view == null ? null : box(view));
			return flex;
		default:
			return null;
		}
	}

	private static VImageTextMsg vertical(JSONObject json) {
		VImageTextMsg msg = new VImageTextMsg(json);
		msg.setTitle(item(json.optJSONObject("title")));
		msg.setImage(item(json.optJSONObject("image")));
		msg.setImageDescription(item(json.optJSONObject("imageDescription")));
		msg.setDescription(item(json.optJSONObject("description")));
		msg.setButtons(items(json, "buttons"));
		msg.setImageAlign(json.optString("imageAlign", null));
		msg.setAction(strings(json, "action"));
		return msg;
	}

	private static HImageTextMsg horizontal(JSONObject json) {
		HImageTextMsg msg = new HImageTextMsg(json);
		msg.setImage(item(json.optJSONObject("image")));
		msg.setImageAlign(json.optString("imageAlign", null));
		JSONObject text = json.optJSONObject("multitxt");
		// The "multitxt" block is optional: when it is absent getMultitxt stays null, while the
		// item's own "action" is read either way.
		if (text != null) {
			MultiTxt multitxt = new MultiTxt();
			multitxt.setTitle(item(text.optJSONObject("title")));
			multitxt.setDescription(item(text.optJSONObject("description")));
			multitxt.setAction(strings(text, "action"));
			msg.setMultitxt(multitxt);
		}
		msg.setAction(strings(json, "action"));
		return msg;
	}

	/**
	 * A missing object gives a null SubItem, so each optional part (title, image, button) stays
	 * null rather than becoming an empty item.
	 */
	private static SubItem item(JSONObject value) {
		if (value == null) {
			return null;
		}
		SubItem item = new SubItem();
		item.setType(value.optString("type", null));
		item.setLabel(value.optString("label", null));
		item.setUrl(value.optString("url", null));
		item.setColor(value.optString("color", null));
		item.setAttr(value.optString("attr", null));
		item.setAction(strings(value, "action"));
		return item;
	}

	/**
	 * Unlike strings, an absent array gives an empty array, not null; an element that is not an
	 * object becomes a null entry through item.
	 */
	private static SubItem[] items(JSONObject json, String key) {
		JSONArray array = json.optJSONArray(key);
		SubItem[] items = new SubItem[array == null ? 0 : array.length()];
		for (int i = 0; i < items.length; i++) {
			items[i] = item(array.optJSONObject(i));
		}
		return items;
	}

	/**
	 * An absent key gives null, which callers keep as "no action"; elements are read as text, so a
	 * number such as 5 becomes "5".
	 */
	private static String[] strings(JSONObject json, String key) {
		JSONArray array = json.optJSONArray(key);
		if (array == null) {
			return null;
		}
		String[] strings = new String[array.length()];
		for (int i = 0; i < strings.length; i++) {
			strings[i] = array.optString(i);
		}
		return strings;
	}

	/** A "fix" or "flex" box with its children, or a leaf (label, button, line, image) as a BoxItem. */
	private static Box box(JSONObject json) {
		// The "" fallback keeps the equalsIgnoreCase calls below from failing on a missing type,
		// and it makes a box without a type a leaf.
		String type = json.optString("type", "");
		boolean leaf = !type.equalsIgnoreCase("fix") && !type.equalsIgnoreCase("flex");
		// Only "fix" and "flex", in any case, are containers; every other type, e.g. "label",
		// becomes a BoxItem and gets the leaf fields below.
		Box box = leaf ? new BoxItem() : new Box();
		box.setType(type);
		box.setxSpan(json.optString("xSpan", null));
		box.setySpan(json.optString("ySpan", null));
		box.setxLocation(json.optString("xLocation", null));
		box.setyLocation(json.optString("yLocation", null));
		box.setAlign(json.optString("align", null));
		box.setBgColor(json.optString("bgColor", null));
		box.setFlexDirection(json.optString("flexDirection", null));
		box.setJustifyContent(json.optString("justifyContent", null));
		box.setAlignItems(json.optString("alignItems", null));
		box.setPaddingTop(json.optString("paddingTop", null));
		box.setPaddingRight(json.optString("paddingRight", null));
		box.setPaddingDown(json.optString("paddingDown", null));
		box.setPaddingLeft(json.optString("paddingLeft", null));
		box.setAction(strings(json, "action"));
		if (leaf) {
			BoxItem item = (BoxItem) box;
			item.setContent(json.optString("content", null));
			item.setColor(json.optString("color", null));
			item.setTextSize(json.optString("textSize", null));
			item.setTextDecoration(json.optString("textDecoration", null));
			item.setButtonStyle(json.optString("buttonStyle", null));
			item.setImageRender(json.optString("imageRender", null));
			item.setLineSyle(json.optString("lineSyle", null));
			item.setxLocationEnd(json.optString("xLocationEnd", null));
			item.setyLocationEnd(json.optString("yLocationEnd", null));
		} else {
			ArrayList<Box> children = new ArrayList<Box>();
			JSONArray array = json.optJSONArray("childrenItem");
			// Children are read recursively in array order; a container without "childrenItem"
			// still gets an empty list, never null.
			for (int i = 0; array != null && i < array.length(); i++) {
				children.add(box(array.optJSONObject(i)));
			}
			box.setChildrenItem(children);
		}
		return box;
	}
}
