/*
 * Parses a profile packet into the single MessageItem created with the parser, whose subtype is
 * fixed by the constructor. unpackData copies the header fields and the whole raw packet text as
 * content, taking userId and userName from msgContent when present. Because the item is reused,
 * fields set by an earlier call remain when a later packet lacks them.
 */
package com.alibaba.mobileim.channel.itf.json;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.itf.MessageParser;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.util.ChannelUtil;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.channel.util.ImUtils;
import com.alibaba.wxlib.util.WxStringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileMsgParser implements MessageParser
{
  private MessageItem item = new MessageItem();

  public ProfileMsgParser(int type) {
    this.item.setSubType(type);
  }

  @Override
  public int unpackData(String message) {
    try {
      JSONObject jPkt = new JSONObject(message);
      String fromId = WxStringUtil.toLocalId(jPkt.getString("fromId"));
      int type = jPkt.getInt("msgSendTime");
      long uuid = jPkt.getLong("uuid"); if (uuid == 0L) uuid = ChannelUtil.newMsgId();
      int tribeType = jPkt.optInt("tribeType");
      JSONObject jcontent = jPkt.getJSONObject("msgContent");

      if (jcontent.has("userId")) {
        String fromId2 = WxStringUtil.toLocalId(jcontent.getString("userId"));
        this.item.setUserId(fromId2);
      }
      if (jcontent.has("userName")) {
        String posterName = jcontent.getString("userName");
        this.item.setAuthorName(posterName);
      }
      // Without a userName, the author name falls back to the short form of the sender id given by
      // ImUtils.getShortUserId.
      if ((TextUtils.isEmpty(this.item.getAuthorName())) && (!TextUtils.isEmpty(fromId))) {
        this.item.setAuthorName(ImUtils.getShortUserId(fromId));
      }
      this.item.setAuthorId(fromId);
      this.item.setTime(type);
      this.item.setMsgId(uuid);
      // Content is the full packet JSON, not just msgContent.
      this.item.setContent(message);
      this.item.setTribeType(tribeType);
    } catch (JSONException e) {
      DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
    }
    // Returns 0 even after a JSON error.
    return 0;
  }

  @Override
  public String packData()
  {
    return null;
  }

  public MessageItem getItem() {
    return this.item;
  }
}
