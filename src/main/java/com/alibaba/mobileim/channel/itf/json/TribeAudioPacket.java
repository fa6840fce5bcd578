/*
 * Parses one incoming tribe audio message from JSON into a single MessageItem, kept in a reused
 * list that getItems returns after unpackData. Each call clears the list first, so earlier results
 * are dropped, and packData builds nothing.
 */
package com.alibaba.mobileim.channel.itf.json;

import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.util.ChannelUtil;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.channel.itf.MessageParser;
import com.alibaba.wxlib.util.WxStringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TribeAudioPacket implements MessageParser {

	private List<MessageItem> items = new ArrayList<MessageItem>();

	@Override
	public int unpackData(String data) {
		items.clear();
		try {
			JSONObject json = new JSONObject(data);
			String fromId = WxStringUtil.decodeUid(json.getString("fromId"));
			int msgCreateTime = json.getInt("msgSendTime");
			long id = json.getLong("uuid");
			// A zero uuid is replaced with a generated id, so the item never keeps zero as its
			// message id.
			if (id == 0) {
				id = ChannelUtil.generateUuid();
			}
			// optInt gives 0 when tribeType is absent, while the other fields use get and throw if
			// missing.
			int tribeType = json.optInt("tribeType");
			JSONObject msgContent = json.getJSONObject("msgContent");
			MessageItem msg = new MessageItem();
			msg.setAuthorId(fromId);
			msg.setTime(msgCreateTime);
			msg.setMsgId(id);
			msg.setContent(msgContent.getString("url"));
			msg.setPlayTime(msgContent.getInt("duration"));
			msg.setFileSize(msgContent.getInt("fileSize"));
			msg.setMimeType("amr");
			msg.setSubType(2);
			msg.setTribeType(tribeType);
			items.add(msg);
		} catch (JSONException e) {
			DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
		}
		// Returns 0 on both success and failure, so the outcome shows only in getItems.
		return 0;
	}

	public List<MessageItem> getItems() {
		return items;
	}

	@Override
	public String packData() {
		return null;
	}

}
