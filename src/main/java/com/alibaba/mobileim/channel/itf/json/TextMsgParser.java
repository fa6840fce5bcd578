/*
 * Converts a plain text packet into one MessageItem of subtype 17, with the msgContent string as
 * its content. The item goes into a list that is cleared on every call and read through getItems.
 * As in the other parsers, the sender is converted with toLocalId, a zero uuid is replaced by a
 * fresh id, and tribeType defaults to 0.
 */
package com.alibaba.mobileim.channel.itf.json;

import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.itf.MessageParser;
import com.alibaba.mobileim.channel.util.ChannelUtil;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.wxlib.util.WxStringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TextMsgParser implements MessageParser
{
  private List<MessageItem> items = new ArrayList();

  @Override
  public int unpackData(String message)
  {
    this.items.clear();
    try
    {
      JSONObject jPkt = new JSONObject(message);
      String fromId = WxStringUtil.toLocalId(jPkt.getString("fromId"));
      int type = jPkt.getInt("msgSendTime");
      long uuid = jPkt.getLong("uuid"); if (uuid == 0L) uuid = ChannelUtil.newMsgId();
      int tribeType = jPkt.optInt("tribeType");
      String content = jPkt.getString("msgContent");
      MessageItem item = new MessageItem();
      item.setAuthorId(fromId);
      item.setTime(type);
      item.setMsgId(uuid);
      item.setContent(content);
      item.setSubType(17);
      item.setTribeType(tribeType);
      this.items.add(item);
    } catch (JSONException e) {
      DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
    }
    return 0;
  }

  @Override
  public String packData()
  {
    return null;
  }

  public List<MessageItem> getItems() {
    return this.items;
  }
}
