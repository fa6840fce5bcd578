/*
 * Decodes a shared-content packet into a single MessageItem. The msgContent.content value is
 * itself a JSON string whose type selects a profile card (type 52) or a generic share message
 * (subtype 55), and whose own content string is handed to the matching parser.
 */
package com.alibaba.mobileim.channel.itf.json;

import com.alibaba.mobileim.channel.itf.MessageParser;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.message.profilecard.ProfileCardParser;
import com.alibaba.mobileim.channel.message.profilecard.ProfileMessageItem;
import com.alibaba.mobileim.channel.message.share.ShareContentParser;
import com.alibaba.mobileim.channel.message.share.ShareMsg;
import com.alibaba.mobileim.channel.util.ChannelUtil;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.wxlib.util.WxStringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareMsgParser
  implements MessageParser
{
  /**
   * Cleared at the start of each unpackData; holds at most one item afterwards.
   */
  private List<MessageItem> items = new ArrayList();

  @Override
  public int unpackData(String message)
  {
    this.items.clear();
    try {
      JSONObject jPkt = new JSONObject(message);
      String fromId = WxStringUtil.toLocalId(jPkt.getString("fromId"));
      int type = jPkt.getInt("msgSendTime");
      long uuid = jPkt.getLong("uuid"); if (uuid == 0L) uuid = ChannelUtil.newMsgId();
      int tribeType = jPkt.optInt("tribeType");
      JSONObject jsContent = jPkt.getJSONObject("msgContent");

      String content = jsContent.getString("content");
      // The inner content arrives as a string, so it needs its own JSON parse.
      JSONObject jContent = new JSONObject(content);
      String shareContent = jContent.getString("content");
      if (jContent.optInt("type") == 52)
      {
        ProfileMessageItem messageItem = new ProfileMessageItem(uuid);
        messageItem.setTime(type);
        messageItem.setAuthorId(fromId);
        messageItem.setSubType(52);
        ProfileCardParser profileCard = new ProfileCardParser(messageItem);
        int res = profileCard.parse(shareContent);
        // A result of 0 means the card parsed, so no raw data is kept; any other result stores the
        // unparsed text as bytes in the platform default charset.
        if (res == 0) {
          messageItem.setRawData(null);
        } else {
          messageItem.setRawData(shareContent.getBytes());
        }
        messageItem.setTribeType(tribeType);
        this.items.add(messageItem);
      } else {
        ShareMsg shareMsg = new ShareMsg(uuid);
        shareMsg.setTime(type);
        shareMsg.setAuthorId(fromId);
        shareMsg.setSubType(55);
        ShareContentParser shareMsgCard = new ShareContentParser(shareMsg);
        int res = shareMsgCard.parse(shareContent);
        // Same rule as the profile card: raw bytes are kept only when parsing returns non-zero.
        if (res == 0) {
          shareMsg.setRawData(null);
        } else {
          shareMsg.setRawData(shareContent.getBytes());
        }
        shareMsg.setTribeType(tribeType);

        this.items.add(shareMsg);
      }
    } catch (JSONException e) {
      // A malformed packet leaves items empty, and unpackData still returns 0.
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
