/*
 * Turns JSON message batches from a sync response into lists of ChatMessage objects. The public
 * and package entry points walk a "msgs" or "data" array, work out a sender id for each element,
 * and pass each element to parseMessageList or parseSingleMessage. Those two methods read the high
 * byte of "type" and then build one of three things: a TemplateMsg, a single MessageItem holding
 * an object payload, or a run of items split from an array of [tag, value] segments.
 * applyMediaInfo and applyPreviewUrl then classify URL content and fill in sizes and preview URLs.
 * The type filter and the three URL regexes are static state shared by every parse, and
 * setTypeFilter and setUrlPatterns replace them.
 */
package com.alibaba.mobileim.channel.cloud.sync;

import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.image.ImageMessageHelper;
import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.captcha.CaptchaSizer;
import com.alibaba.mobileim.channel.message.ChatMessage;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.message.template.TemplateMsg;
import com.alibaba.mobileim.channel.message.template.TemplateParser;
import com.alibaba.mobileim.channel.util.ChannelUtil;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.channel.util.ImUtils;
import com.alibaba.wxlib.util.WxStringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AtMessageParser {

	/**
	 * Swapped in for DOWNLOAD_PRI_FILE_ACTION inside a type=1 media URL to turn the download link
	 * into the preview link.
	 */
	private static final String THUMBNAIL_ACTION = "getThumbnail";

	private static final String DOWNLOAD_PRI_FILE_ACTION = "downloadPriFile";

	public static final String TAOBAO_CDN = "taobaocdn";
	/**
	 * Checked with String.matches, so the whole content must match. The optional "http:" prefix
	 * also admits protocol-relative URLs that start with "//".
	 */
	private static final String IMG_URL_PATTERN = "^(http:)?//img[0-9][0-9]\\.((taobaocdn\\.com)|(daily\\.taobaocdn\\.net)).*";

	private static final String FTSPROXY_URL_PATTERN = "^(http:)?//ftsproxy\\.wangxin\\.((taobao\\.com)|(daily\\.taobao\\.net)).*";

	public static final String INTERFACE_URL_PATTERN = "^(http:)?//interface\\.((im\\.taobao\\.com)|(im\\.daily\\.taobao\\.net)).*";

	/**
	 * These mutable copies are what applyMediaInfo actually reads. setUrlPatterns swaps them for
	 * every caller in the process.
	 */
	private static String imgUrlRegex = IMG_URL_PATTERN;
	private static String ftsUrlRegex = FTSPROXY_URL_PATTERN;
	private static String interfaceUrlRegex = INTERFACE_URL_PATTERN;

	/**
	 * Receives the raw "type" integer of each message. Any nonzero return makes the parsers drop
	 * that message and return an empty list for it.
	 */
	static public interface TypeFilter {
		public int filter(int type);
	};

	/**
	 * The default filter returns 0 for every type, so no message is dropped.
	 */
	static private TypeFilter typeFilter = new TypeFilter() {//用于屏蔽收到的某些类型的消息
		@Override
		public int filter(int type) {
			return 0;
		}
	};

	/**
	 * Passing null also turns filtering off, because both parsers check typeFilter for null before
	 * calling it.
	 */
	public static void setTypeFilter(TypeFilter filter) {
		typeFilter = filter;
	}

	/**
	 * Returns an empty map when the input is empty or has no '?'. Otherwise it splits the part
	 * after the first '?' on '&' and URL-decodes each name=value pair as UTF-8. Example:
	 * "x?type=1&width=200" gives {type=1, width=200}. A repeated name keeps its last value.
	 */
	public static final Map<String, String> parseUrlParams(String urlim) {
		Map<String, String> urlparams = new HashMap<String, String>();
		if (!TextUtils.isEmpty(urlim)) {
			String urlp = null;
			int n = urlim.indexOf('?');
			if (n >= 0) {
				urlp = urlim.substring(n + 1);
			} else {
				return urlparams;
			}
			StringTokenizer suCommands = new StringTokenizer(urlp, "&");
			while (suCommands.hasMoreTokens()) {
				String setTokens = suCommands.nextToken();
				// A pair such as "a=" yields only one token, so the second nextToken throws
				// NoSuchElementException; that pair is logged and skipped. In "a=b=c" the third
				// token is ignored, giving a=b.
				if (setTokens.contains("=")) {
					StringTokenizer setToken = new StringTokenizer(setTokens,
							"=");
					try {
						String name = URLDecoder.decode(setToken.nextToken(),
								"UTF-8");
						String value = URLDecoder.decode(setToken.nextToken(),
								"UTF-8");
						urlparams.put(name, value);
					} catch (NoSuchElementException e) {
						DiagnosticLog.errorWithThrowable("WxException",
								e.getMessage(), e);
					} catch (UnsupportedEncodingException e) {
						DiagnosticLog.errorWithThrowable("WxException",
								e.getMessage(), e);
					} catch (IllegalArgumentException e) {
						DiagnosticLog.errorWithThrowable("WxException",
								e.getMessage(), e);
					}
				}
			}

		}
		return urlparams;
	}

	/**
	 * Groups parsed messages by sender id. "uid" overrides "fromid" when both are present, and
	 * Taobao ids are converted. Elements with no id are skipped. A JSONException in any element
	 * stops the loop, and the map built so far is returned.
	 */
	public static Map<String, List<ChatMessage>> parseMessageMap(
			JSONObject allMessages, String userid) {
		String fromid = null;

		Map<String, List<ChatMessage>> messageMap = new HashMap<String, List<ChatMessage>>();
		try {
			if (allMessages != null) {

				JSONArray msgs = allMessages.getJSONArray("msgs");
				for (int i = 0; i < msgs.length(); i++) {
					JSONObject message = msgs.getJSONObject(i);
					// Cleared for each element so that a message without an id does not inherit
					// the previous element's sender.
					fromid = null;
					if (message.has("fromid")) {
						fromid = WxStringUtil.normalizeId(message.getString("fromid"));
					}
					if (message.has("uid")) {
						fromid = WxStringUtil.normalizeId(message.getString("uid"));
					}
					if (!TextUtils.isEmpty(fromid)) {

						if (ImUtils.isTaobao(fromid)) {
							fromid = ImUtils.toHupanUserId(fromid);
						}
						List<ChatMessage> parsedMessList = parseMessageList(
								message, userid, fromid);
						// The same sender can appear in several elements, so later lists are
						// appended to the first one.
						List<ChatMessage> messList = messageMap.get(fromid);
						if (messList != null) {
							messList.addAll(parsedMessList);
						} else {
							messageMap.put(fromid, parsedMessList);
						}
					}
				}
			}
		} catch (JSONException e) {
			DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
		}
		return messageMap;
	}

	/**
	 * Unlike parseMessageMap, fromid is not reset per element. An element with neither "fromid"
	 * nor "uid" reuses the previous element's id or the parameter. A JSONException ends parsing
	 * and returns what was collected.
	 */
	static List<ChatMessage> parseMessages(JSONObject allMessages,
			String userid, String fromid) {
		List<ChatMessage> recvMessages = new ArrayList<ChatMessage>();
		try {
			if (allMessages != null) {

				JSONArray msgs = allMessages.getJSONArray("msgs");
				for (int i = 0; i < msgs.length(); i++) {
					JSONObject message = msgs.getJSONObject(i);
					if (message.has("fromid")) {
						fromid = WxStringUtil.normalizeId(message.getString("fromid"));
					}
					if (message.has("uid")) {
						fromid = WxStringUtil.normalizeId(message.getString("uid"));
					}
					if (!TextUtils.isEmpty(fromid)) {

						String sender = ImUtils.isTaobao(fromid) ? ImUtils
								.toHupanUserId(fromid) : fromid;
						// The recipient id gets the same Taobao conversion as the sender, so both
						// sides are compared in one id form later on.
						if (ImUtils.isTaobao(userid)) {
							userid = ImUtils.toHupanUserId(userid);
						}
						List<ChatMessage> parsedMessList = parseMessageList(
								message, userid, sender);
						recvMessages.addAll(parsedMessList);
					}

				}
			}
		} catch (JSONException e) {
			DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
		}
		return recvMessages;
	}

	/**
	 * Only "uid" can override fromId. The converted sender id goes into parseSingleMessage's
	 * userid slot, which becomes the item's session id, and the converted uid goes into its fromid
	 * slot.
	 */
	static List<ChatMessage> parseMessagesByUid(JSONObject allMessages,
			String fromId, String uid) {
		List<ChatMessage> recvMessages = new ArrayList<ChatMessage>();
		try {
			if (allMessages != null) {

				JSONArray msgs = allMessages.getJSONArray("msgs");
				for (int i = 0; i < msgs.length(); i++) {
					JSONObject message = msgs.getJSONObject(i);
					if (message.has("uid")) {
						fromId = WxStringUtil.normalizeId(message.getString("uid"));
					}
					if (!TextUtils.isEmpty(fromId)) {
						String sessionId = ImUtils.isTaobao(fromId) ? ImUtils
								.toHupanUserId(fromId) : fromId;
						if (ImUtils.isTaobao(uid)) {
							uid = ImUtils.toHupanUserId(uid);
						}
						List<ChatMessage> parsedMessList = parseSingleMessage(message, sessionId, uid);
						recvMessages.addAll(parsedMessList);
					}

				}
			}
		} catch (JSONException e) {
			DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
		}
		return recvMessages;
	}

	/**
	 * Here userid is the session id and fromid the other party. When "direction" is absent, fromid
	 * must be non-null, and the direction is 1 if the two differ and 0 if they are equal. "uuid"
	 * is required, while "time" defaults to 0 and "atflag" to 0.
	 */
	static List<ChatMessage> parseSingleMessage(JSONObject message,
			String userid, String fromid) throws JSONException {
		List<ChatMessage> messItemList = new ArrayList<ChatMessage>();

		long timelong = 0;
		long uuid = message.getLong("uuid");
		if (message.has("time")) {
			timelong = message.getLong("time");
		}
		int datatype = -1;
		JSONArray msgarry = null;
		int direction = -1;
		if (message.has("direction")) {
			direction = message.getInt("direction");
		}
		if (direction == -1) {
			if (!fromid.equals(userid)) {
				direction = 1;
			} else {
				direction = 0;
			}
		}

		int atflag = 0;
		if (message.has("atflag")) {
			atflag = message.getInt("atflag");
		}

		JSONObject msgOb = null;
		TemplateMsg templateMsg = null;

		if (message.has("type")) {
			int type = message.getInt("type");
			if (typeFilter != null && typeFilter.filter(type) != 0) {
				return messItemList;
			}

			// datatype is the top byte of type. For example, 0x02000005 gives 2 and 0x04000000
			// gives 4. The mask with 0xFF keeps the result in 0..255 even for negative types.
			datatype = ((type >> 24) & (0xFF)) & (0xFFFF);

			// Datatype 2 is a template message, passed to TemplateParser with subtype 65. When
			// parse returns 0 the thumb data is cleared and the template is returned as the only
			// item.
			if (datatype == 2) {
				msgOb = message.optJSONObject("msg");
				templateMsg = new TemplateMsg(uuid);
				templateMsg.setTime(timelong);
				templateMsg.setSessionId(userid);
				templateMsg.setDirection(direction);
				templateMsg.setAtFlag(atflag);
				templateMsg.setContent(msgOb.toString());
				templateMsg.setSubType(65);
				TemplateParser parser = new TemplateParser(templateMsg,
						new CaptchaSizer(ChannelConfig.getContext()));
				if (parser.parse(msgOb.toString()) == 0) {
					templateMsg.setThumbData(null);
				} else {
					templateMsg = null;
				}
				messItemList.add(templateMsg);
				return messItemList;
			}

		} else {
			// Without "type", datatype stays -1 and "msg" is taken as an object only if it is one.
			// Otherwise msgOb stays null and the array branch below is tried.
			msgOb = message.optJSONObject("msg");
		}

		if (message.has("msg")) {
			// Datatype 4 always carries an object payload. It is relabelled 66 when the message
			// has a "from" field, and 17 otherwise.
			if (datatype == 4) {
				msgOb = message.getJSONObject("msg");
				if (message.has("from")) {
					datatype = 66;
				} else {
					datatype = 17;
				}
			} else if (msgOb == null) {
				msgarry = message.getJSONArray("msg");
				// An empty segment array produces no items. A message with no "msg" key at all
				// also returns an empty list.
				if (msgarry.length() <= 0) {
					return messItemList;
				}
			}
		} else {
			return messItemList;
		}

		// An object payload becomes one item whose content is the JSON text. Its id is uuid plus
		// 0, since the list is still empty.
		if (msgOb != null) {
			MessageItem mess = new MessageItem();
			mess.setSubType(datatype);
			mess.setMsgId(uuid + messItemList.size());
			mess.setTime(timelong);
			mess.setContent(msgOb.toString());
			mess.setSessionId(userid);
			mess.setDirection(direction);
			mess.setAtFlag(atflag);
			messItemList.add(mess);
			return messItemList;
		}
		// mess always points at the last item built, so later "T" and "Z" segments can extend it.
		// isSecurity is raised by an "A" segment and used up by the next text item.
		MessageItem mess = null;
		boolean isSecurity = false;
		for (int i = 0; i < msgarry.length(); i++) {
			JSONArray data = msgarry.getJSONArray(i);
			if (data.length() == 2) {
				String type = data.getString(0);
				if ("T".equals(type) || "P".equals(type) || "G".equals(type)) {
					String content = data.getString(1).trim();
					if (!TextUtils.isEmpty(content)) {

						// "P" maps to subtype 1 (picture), "G" to 8, and "T" to 0 (text).
						// applyMediaInfo may later change a text item's subtype.
						int subType = "P".equals(type) ? 1
								: ("G".equals(type) ? 8 : 0);

						// Consecutive "T" segments are joined into one item, and applyMediaInfo
						// runs again on the joined text. Once that item has been reclassified away
						// from 0, the next text segment starts a new item instead.
						if (subType == 0 && mess != null
								&& mess.getSubType() == subType) {
							mess.setContent(mess.getContent() + content);
							mess.setAtFlag(atflag);
							mess.setDirection(direction);
							applyMediaInfo(mess);
						} else {
							mess = new MessageItem();
							mess.setSubType(subType);
							// Ids are uuid plus the current list size, so items from one message
							// stay distinct. For example, uuid 1000 with two items already listed
							// gives 1002.
							mess.setMsgId(uuid + messItemList.size());
							mess.setTime(timelong);
							mess.setContent(content);
							mess.setSessionId(userid);
							mess.setDirection(direction);
							mess.setAtFlag(atflag);

							// A "G" segment discards every earlier item, takes the bare uuid as
							// its id, and returns at once, so later segments are never read.
							if (subType == 8) {
								messItemList.clear();
								mess.setMsgId(uuid);
								ChannelUtil.applyTextExtra(content, mess);
								messItemList.add(mess);
								return messItemList;
							}
							if (subType == 0) {
								applyMediaInfo(mess);
							} else if (subType == 1) {
								applyPreviewUrl(mess);
							}
							messItemList.add(mess);
						}
						// The notice is added only after a text item that has not been flagged
						// yet. Marking the item with security 1 and clearing isSecurity means one
						// "A" segment yields at most one notice, and it must come before the text
						// it applies to.
						if (isSecurity && mess.getSecurity() == 0
								&& subType == 0) {
							MessageItem safeMsg = new MessageItem(uuid
									+ messItemList.size());
							safeMsg.setTime(timelong);
							safeMsg.setSessionId(userid);
							safeMsg.setSubType(-3);
							// A fixed system notice with subtype -3 and no direction or at-flag.
							// It uses the next free id, uuid plus the list size.
							safeMsg.setContent("对方消息中包含的链接安全性未知，请谨慎访问");
							messItemList.add(safeMsg);
							mess.setSecurity(1);
							isSecurity = false;
						}
					}
				} else if ("A".equals(type)) {
					int safelevel = 1;
					String level = data.getString(1).trim();
					// Only the level "0" raises the flag. Any other level leaves an already raised
					// flag unchanged.
					if (level.equalsIgnoreCase("0")) {
						safelevel = 0;
					}
					if (safelevel == 0) {
						isSecurity = true;
					}
				} else if ("Z".equals(type)) {
					// A "Z" value is Base64 (DEFAULT flags) of a JSON object. Its "imgSize" and
					// "atmembers" apply to the last item built. Any decode or JSON error is
					// logged, and the remaining segments are still processed.
					String info = data.getString(1).trim();

					if (!TextUtils.isEmpty(info)) {
						try {
							String infoDecode = new String(Base64.decode(
									info, 0));
							JSONObject js = new JSONObject(infoDecode);
							if (js.has("imgSize")) {
								JSONObject imgSize = js
										.getJSONObject("imgSize");
								int width = imgSize.getInt("w");
								int high = imgSize.getInt("h");
								if (mess != null) {
									mess.setWidth(width);
									mess.setHeight(high);
								}
							}
							if (js.has("atmembers")) {
								JSONArray atmembersJS = js
										.getJSONArray("atmembers");
								// Each member map holds only the keys present in the JSON, so
								// "uid" or "displayName" may be missing.
								List<HashMap<String, String>> atmembers = new ArrayList<HashMap<String, String>>(
										atmembersJS.length());
								for (int ii = 0; ii < atmembersJS.length(); ii++) {
									HashMap<String, String> m = new HashMap<String, String>();
									JSONObject atmember = atmembersJS
											.getJSONObject(ii);
									if (atmember.has("uid")) {
										m.put("uid",
												atmember.getString("uid"));
									}
									if (atmember.has("displayName")) {
										m.put("displayName",
												atmember.getString("displayName"));
									}
									atmembers.add(m);
								}
								mess.setAtMembers(atmembers);
							}
						} catch (Exception e) {
							DiagnosticLog.errorWithThrowable("WxException",
									e.getMessage(), e);
						}
					}
				}
			}
		}

		return messItemList;
	}

	/**
	 * The session id is fromattr: "from" when given, otherwise fromid. For a message with
	 * direction 0 it is msgto instead, which is the converted groupId for Taobao group ids and
	 * userid otherwise. Without "direction", the direction is 1 when fromid differs from msgto;
	 * fromid must be non-null in that case. "readflag" defaults to 1.
	 */
	public static List<ChatMessage> parseMessageList(JSONObject message,
			String userid, String fromid) throws JSONException {
		List<ChatMessage> messItemList = new ArrayList<ChatMessage>();
		int atflag = 0;
		if (message.has("atflag"))
			atflag = message.getInt("atflag");
		long uuid = message.getLong("uuid");
		String msgto = null;
		if (message.has("groupId")) {
			String groupId = WxStringUtil.normalizeId(message.getString("groupId"));
			if (ImUtils.isTaobao(groupId)) {
				msgto = ImUtils.toHupanUserId(groupId);
			} else
				msgto = userid;
		} else
			msgto = userid;

		long timelong = 0;

		String fromattr = null;
		if (message.has("from")) {
			fromattr = WxStringUtil.normalizeId(message.getString("from"));
			if (ImUtils.isTaobao(fromattr)) {
				fromattr = ImUtils.toHupanUserId(fromattr);
			}

		} else {
			fromattr = fromid;
		}

		int direction = 0;
		if (message.has("direction")) {
			direction = message.getInt("direction");
			if (direction == 0) {
				fromattr = msgto;
			}
		} else {
			if (!fromid.equals(msgto)) {
				direction = 1;
			} else {
				direction = 0;
			}
		}

		if (message.has("time")) {
			timelong = message.getLong("time");
		}

		int iReadFlag = 1;
		if (message.has("readflag")) {
			iReadFlag = message.getInt("readflag");
		}
		int datatype = -1;
		JSONObject msgOb = null;
		if (message.has("type")) {
			int type = message.getInt("type");
			if (typeFilter != null && typeFilter.filter(type) != 0) {
				return messItemList;
			}
			datatype = ((type >> 24) & (0xFF)) & (0xFFFF);
			if (datatype == 2) {
				msgOb = message.optJSONObject("msg");
				TemplateMsg templateMsg = new TemplateMsg(uuid);
				templateMsg.setTime(timelong);
				templateMsg.setSessionId(fromattr);
				templateMsg.setContent(msgOb.toString());
				templateMsg.setAtFlag(atflag);
				templateMsg.setDirection(direction);
				templateMsg.setSubType(65);
				templateMsg.setMsgReadStatus(iReadFlag);
				TemplateParser parser = new TemplateParser(templateMsg,
						new CaptchaSizer(ChannelConfig.getContext()));
				if (parser.parse(msgOb.toString()) == 0) {
					templateMsg.setThumbData(null);
				} else {
					templateMsg = null;
				}
				messItemList.add(templateMsg);
				return messItemList;
			}
		}

		JSONArray msgarry = null;
		if (message.has("msg")) {
			// Apart from datatype 4, "msg" must be an array here. An object payload without type 4
			// makes getJSONArray throw a JSONException to the caller, unlike parseSingleMessage,
			// which accepts it.
			if (datatype == 4) {
				msgOb = message.getJSONObject("msg");
				if (message.has("from")) {
					datatype = 66;
				} else {
					datatype = 17;
				}
			} else {
				msgarry = message.getJSONArray("msg");
				if (msgarry.length() <= 0)
					return messItemList;
			}
		} else {
			return messItemList;
		}

		if (msgOb != null) {
			MessageItem mess = new MessageItem();
			mess.setSubType(datatype);
			mess.setMsgId(uuid + messItemList.size());
			mess.setTime(timelong);
			mess.setContent(msgOb.toString());
			mess.setAtFlag(atflag);
			mess.setDirection(direction);
			mess.setSessionId(fromattr);
			mess.setMsgReadStatus(iReadFlag);
			messItemList.add(mess);
			return messItemList;
		}

		MessageItem mess = null;
		boolean isSecurity = false;
		for (int i = 0; i < msgarry.length(); i++) {
			JSONArray data = msgarry.getJSONArray(i);
			if (data.length() == 2) {
				String type = data.getString(0);
				if ("T".equals(type) || "P".equals(type) || "G".equals(type)) {
					String content = null;
					// When the message has a nonzero at-flag, the text keeps its surrounding
					// whitespace. Otherwise it is trimmed.
					if (atflag == 0)
						content = data.getString(1).trim();
					else
						content = data.getString(1);
					if (!TextUtils.isEmpty(content)) {
						int subType = "P".equals(type) ? 1
								: ("G".equals(type) ? 8 : 0);
						if (subType == 0 && mess != null
								&& mess.getSubType() == subType) {
							mess.setContent(mess.getContent() + content);
							mess.setAtFlag(atflag);
							mess.setDirection(direction);
							mess.setMsgReadStatus(iReadFlag);
							applyMediaInfo(mess);
						} else {
							mess = new MessageItem();
							mess.setMsgReadStatus(iReadFlag);
							mess.setSubType(subType);
							mess.setMsgId(uuid + messItemList.size());
							mess.setTime(timelong);
							mess.setAtFlag(atflag);
							mess.setDirection(direction);
							mess.setContent(content);
							mess.setSessionId(fromattr);
							if (subType == 8) {
								messItemList.clear();
								mess.setMsgId(uuid);
								ChannelUtil.applyTextExtra(content, mess);
								messItemList.add(mess);
								return messItemList;
							}
							if (subType == 0) {
								applyMediaInfo(mess);
							} else if (subType == 1) {
								applyPreviewUrl(mess);
							}
							messItemList.add(mess);
						}
						if (isSecurity && mess.getSecurity() == 0
								&& subType == 0) {
							MessageItem safeMsg = new MessageItem(uuid
									+ messItemList.size());
							safeMsg.setTime(timelong);
							safeMsg.setSessionId(fromattr);
							safeMsg.setSubType(-3);
							safeMsg.setContent("对方消息中包含的链接安全性未知，请谨慎访问");
							safeMsg.setMsgReadStatus(iReadFlag);
							messItemList.add(safeMsg);
							mess.setSecurity(1);
							isSecurity = false;
						}
					}
				} else if ("A".equals(type)) {
					// "A" segments are skipped when the session equals msgto, for example a
					// direction-0 message, whose fromattr was set to msgto above. No security
					// notice is produced for those.
					if (TextUtils.equals(msgto, fromattr)) {
						continue;
					}
					int safelevel = 1;
					String level = data.getString(1).trim();
					if (level.equalsIgnoreCase("0")) {
						safelevel = 0;
					}
					if (safelevel == 0) {
						isSecurity = true;
					}
				} else if ("Z".equals(type)) {
					String info = data.getString(1).trim();
					if (!TextUtils.isEmpty(info)) {
						try {
							String infoDecode = new String(Base64.decode(
									info, 0));
							JSONObject obj = new JSONObject(infoDecode);
							// The decoded image JSON is handed to ImageMessageHelper for the last
							// item built. Errors are logged and the loop continues.
							ImageMessageHelper.putImageJson(mess, obj);
						} catch (Exception e) {
							DiagnosticLog.errorWithThrowable("WxException",
									e.getMessage(), e);
						}
					}
				}
			}
		}

		return messItemList;
	}

	/**
	 * Returns null when message is null or lacks "msg". If reading subType, serviceType or data
	 * fails, the item is still built with whatever fields were read before the failure and
	 * defaults (0 or null) for the rest.
	 */
	private static MessageItem buildServiceMessage(JSONObject message, long uuid, long timestamp,
			String userId) {
		MessageItem rst = null;
		if (message == null || !message.has("msg")) {
			return null;
		}
		int msgType = 0;
		int serviceType = 0;
		String data = null;
		try {
			JSONObject msg = message.getJSONObject("msg");
			msgType = msg.getInt("subType");
			serviceType = msg.getInt("serviceType");
			data = msg.getString("data");
		} catch (Exception e) {
			DiagnosticLog.error(AtMessageParser.class.getSimpleName(), e.toString());
		}
		rst = new MessageItem(uuid);
		rst.setSubType(msgType);
		rst.setMsgId(uuid);
		rst.setContent(data);
		rst.setSessionId(userId);
		rst.setShortUserId(ImUtils.getShortUserId(userId));
		rst.setTime(timestamp);
		rst.setServiceType(serviceType);
		return rst;

	}

	/**
	 * Tests the branches in this order: query type=1 image; type=4 on an interface URL; type=2
	 * voice; image CDN URL; file-proxy URL; plain text. Every media branch strips all whitespace
	 * from the URL. Because the query is parsed from the message text itself, ordinary text
	 * containing '?' can still pick up parameters.
	 */
	private static void applyMediaInfo(MessageItem message) {
		String content = message.getContent();
		Map<String, String> params = parseUrlParams(message.getContent());

		String type = params.get("type");
		if (type != null && type.equals("1")) {
			message.setSubType(1);
			String mediaSizeStrImage = params.get("mediaSize");
			String fileSuffix = params.get("suffix");
			String imageWidth = params.get("width");
			String imageHeight = params.get("height");
			String url = content.replaceAll("\\s", "");
			message.setContent(url);
			CaptchaSizer sizer = new CaptchaSizer(ChannelConfig.getContext());
			Rect thumbRect = sizer.getDefaultRect();
			int oriWidth = thumbRect.width();
			int oriHeigth = thumbRect.height();
			int w;
			int h;
			// When both width and height are all digits, they are scaled through
			// CaptchaSizer.getThumbRect, and the scaled size is stored on the item. Otherwise the
			// default thumbnail rect is used.
			if (imageWidth != null && TextUtils.isDigitsOnly(imageWidth)
					&& imageHeight != null
					&& TextUtils.isDigitsOnly(imageHeight)) {
				w = Integer.parseInt(imageWidth);
				h = Integer.parseInt(imageHeight);

				thumbRect.set(0, 0, w, h);
				Rect imgRect = sizer.getThumbRect(thumbRect);
				oriWidth = imgRect.width();
				oriHeigth = imgRect.height();
			}
			message.setHeight(oriHeigth);
			message.setWidth(oriWidth);
			if (mediaSizeStrImage != null
					&& TextUtils.isDigitsOnly(mediaSizeStrImage)) {
				message.setMediaSize(Integer.parseInt(mediaSizeStrImage));
			}
			// A "gif" suffix turns the item into subtype 4 after the size has already been set as
			// for a picture.
			if (fileSuffix != null && fileSuffix.equals("gif")) {
				message.setSubType(4);
			}

			String thumbUrl = url.replace(DOWNLOAD_PRI_FILE_ACTION,
					THUMBNAIL_ACTION);
			String thumbWSize = params.get("thumb_width");

			// A size is appended to the preview URL only when the URL does not already carry a
			// thumb_width parameter.
			if (thumbWSize == null) {
				thumbUrl = ImageMessageHelper.appendThumbSize(thumbUrl,
						oriWidth, oriHeigth);
			}

			message.setPreviewUrl(thumbUrl);
		} else if (type != null && type.equals("4")
				&& !TextUtils.isEmpty(content)
				&& content.matches(interfaceUrlRegex)) {

			message.setSubType(4);
			String mediaSizeStrImage = params.get("mediaSize");
			String imageWidth = params.get("width");
			String imageHeight = params.get("height");
			String url = content.replaceAll("\\s", "");
			message.setContent(url);
			CaptchaSizer sizer = new CaptchaSizer(ChannelConfig.getContext());
			Rect thumbRect = sizer.getDefaultRect();
			int oriWidth = thumbRect.width();
			int oriHeigth = thumbRect.height();
			// Unlike the type=1 branch, the item keeps the raw width and height. Only the preview
			// URL uses the scaled rect.
			if (imageWidth != null && TextUtils.isDigitsOnly(imageWidth)
					&& imageHeight != null
					&& TextUtils.isDigitsOnly(imageHeight)) {
				oriWidth = Integer.parseInt(imageWidth);
				oriHeigth = Integer.parseInt(imageHeight);
			}
			message.setHeight(oriHeigth);
			message.setWidth(oriWidth);
			if (mediaSizeStrImage != null
					&& TextUtils.isDigitsOnly(mediaSizeStrImage)) {
				message.setMediaSize(Integer.parseInt(mediaSizeStrImage));
			}
			thumbRect.set(0, 0, oriWidth, oriHeigth);
			Rect imgRect = sizer.getThumbRect(thumbRect);
			String thumbUrl = url;
			thumbUrl = ImageMessageHelper.appendThumbSize(thumbUrl,
					imgRect.width(), imgRect.height());

			message.setPreviewUrl(thumbUrl);
		} else if (type != null && type.equals("2")) {
			message.setSubType(2);
			String mediaSizeStrVoice = params.get("mediaSize");
			// Malformed mediaSize or duration numbers are silently ignored, leaving those fields
			// unset by this call.
			if (!TextUtils.isEmpty(mediaSizeStrVoice)) {
				try {
					message.setMediaSize(Integer.parseInt(mediaSizeStrVoice));
				} catch (NumberFormatException e) {
				}
			}
			String url = content.replaceAll("\\s", "");
			message.setContent(url);
			String duration = params.get("duration");
			if (!TextUtils.isEmpty(duration)) {
				try {
					message.setDuration(Integer.parseInt(duration));
				} catch (NumberFormatException e) {
				}
			}
		} else if (!TextUtils.isEmpty(content) && content.matches(imgUrlRegex)) {
			message.setSubType(1);
			String url = content.replaceAll("\\s", "");
			message.setContent(url);
			CaptchaSizer sizer = new CaptchaSizer(ChannelConfig.getContext());
			Rect thumbRect = sizer.getDefaultRect();
			int oriWidth = thumbRect.width();
			int oriHeigth = thumbRect.height();
			message.setHeight(oriHeigth);
			message.setWidth(oriWidth);
			String thumbUrl = ImageMessageHelper.appendThumbSize(url,
					oriWidth, oriHeigth);

			message.setPreviewUrl(thumbUrl);
		} else if (!TextUtils.isEmpty(content)
				&& content.matches(ftsUrlRegex)) {

			String wImage = params.get("width");
			String hImage = params.get("height");

			// If either width or height is missing, both are taken from the thumb_ parameters
			// instead.
			if (wImage == null || hImage == null) {
				wImage = params.get("thumb_width");
				hImage = params.get("thumb_height");
			}

			Rect defaultRect = new CaptchaSizer(ChannelConfig.getContext())
					.getDefaultRect();
			int width = defaultRect.width();
			int height = defaultRect.height();
			// A parse failure stops at the first bad value. For example, width "12x" keeps both
			// defaults, while width "200" with height "x" gives 200 and the default height.
			try {
				if (wImage != null) {
					width = Integer.valueOf(wImage);
				}
				if (hImage != null) {
					height = Integer.valueOf(hImage);
				}
			} catch (NumberFormatException e) {
				DiagnosticLog.errorWithThrowable("WxException", e.getMessage(),
						e);
			}
			String fileSuffix = params.get("suffix");
			if (!TextUtils.isEmpty(fileSuffix)
					&& fileSuffix.equalsIgnoreCase("gif")) {
				message.setSubType(4);
			} else {
				message.setSubType(1);
			}

			String url = content.replaceAll("\\s", "");
			message.setContent(url);
			message.setHeight(height);
			message.setWidth(width);
			String thumbUrl = ImageMessageHelper.appendThumbSize(url, width,
					height);
			message.setPreviewUrl(thumbUrl);

		} else {
			message.setSubType(0);
			message.setContent(content);
		}
	}

	/**
	 * Used for "P" segments. A CDN URL ending in "gif" becomes subtype 4 and gets a screen-sized
	 * preview along with CaptchaSizer's quality dimensions. Every other picture gets the default
	 * preview size and default dimensions.
	 */
	private static void applyPreviewUrl(MessageItem message) {

		String url = message.getContent();
		if (url != null && url.contains("taobaocdn") && url.endsWith("gif")) {
			message.setSubType(4);
		}

		if (message.getSubType() == 4) {
			String thumbUrl = ImageMessageHelper.appendScreenThumbSize(url);
			message.setPreviewUrl(thumbUrl);
			CaptchaSizer sizer = new CaptchaSizer(ChannelConfig.getContext());
			int w = sizer.getThumbQuality();
			int h = sizer.getQualityForHeight();
			message.setWidth(w);
			message.setHeight(h);
		} else {
			String thumbUrl = ImageMessageHelper.appendDefaultThumbSize(url);
			message.setPreviewUrl(thumbUrl);
			CaptchaSizer sizer = new CaptchaSizer(ChannelConfig.getContext());
			int w = sizer.getDefaultWidth();
			int h = sizer.getDefaultHeight();
			message.setWidth(w);
			message.setHeight(h);
		}
	}

	/**
	 * The sender is read once from the top-level object ("uid" over "fromid" over the fromId
	 * argument) and applied to every element of "data", or of "msgs" when "data" is absent. Any
	 * exception, including one from parseMessageList, ends the loop and returns the messages
	 * parsed so far.
	 */
	static List<ChatMessage> parseDataMessages(JSONObject allMessages,
			String userid, String fromId) {
		String fromid = null;
		List<ChatMessage> recvMessages = new ArrayList<ChatMessage>();
		if(allMessages == null) return recvMessages;
		try {
			if (allMessages.has("fromid")) {
				fromid = WxStringUtil.normalizeId(allMessages.getString("fromid"));
			} else
				fromid = fromId;
			if (allMessages.has("uid")) {
				fromid = WxStringUtil.normalizeId(allMessages.getString("uid"));
			}
			JSONArray jSONArray = new JSONArray();
			if (allMessages.has("data")) {
				jSONArray = allMessages.getJSONArray("data");
			} else if (allMessages.has("msgs")) {
				jSONArray = allMessages.getJSONArray("msgs");
			}
			for (int i = 0; i < jSONArray.length(); i++) {
				JSONObject message = jSONArray.getJSONObject(i);
				if (!TextUtils.isEmpty(fromid)) {

					String sender = ImUtils.isTaobao(fromid) ? ImUtils
							.toHupanUserId(fromid) : fromid;
					if (ImUtils.isTaobao(userid)) {
						userid = ImUtils.toHupanUserId(userid);
					}
					List<ChatMessage> parsedMessList = parseMessageList(
							message, userid, sender);
					recvMessages.addAll(parsedMessList);
				}
			}
		} catch (Exception e) {
			DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
		}
		return recvMessages;
	}
	/**
	 * 替换图片、文件代理和接口地址的匹配规则，参数为空时保留原规则
	 */
	public static void setUrlPatterns(String imgUrl,String ftsUrl,String interfaceUrl){
		// Patterns are used with String.matches, so each must match an entire URL. A change
		// affects every later parse in the process.
		if(!TextUtils.isEmpty(imgUrl)){
			AtMessageParser.imgUrlRegex = imgUrl;
		}
		
		if(!TextUtils.isEmpty(ftsUrl)){
			AtMessageParser.ftsUrlRegex = ftsUrl;
		}
		
		if(!TextUtils.isEmpty(interfaceUrl)){
			AtMessageParser.interfaceUrlRegex = interfaceUrl;
		}
	}
}
