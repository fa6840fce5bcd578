/*
 * Decodes an incoming tribe message JSON packet into MessageItem objects that getItems exposes
 * after unpackData. Packet fields such as sender, send time, id, tribe type and at flag are read
 * once and copied onto an item for each msgContent element. Each element becomes an
 * acknowledgement item, an image or text item, or a G item that replaces all other output.
 */
package com.alibaba.mobileim.channel.itf.json;

import android.text.TextUtils;

import com.alibaba.image.ImageMessageHelper;
import com.alibaba.mobileim.channel.itf.MessageParser;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.util.ChannelUtil;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.wxlib.util.WxStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AtMsgParser
  implements MessageParser
{
  /**
   * unpackData clears this same list and getItems returns it, so a later unpack empties a list a
   * caller still holds.
   */
  private List<MessageItem> items = new ArrayList();

  @Override
  public int unpackData(String message)
  {
    this.items.clear();
    try {
      JSONObject jPkt = new JSONObject(message);
      String fromId = WxStringUtil.toLocalId(jPkt.getString("fromId"));
      String content = null;
      int type = jPkt.getInt("msgSendTime");
      long uuid = jPkt.getLong("uuid");
      // Falls back to a generated id when uuid is 0; uuid itself stays raw for the G case.
      long msgId = uuid;
      if (uuid == 0L)
      {
        msgId = ChannelUtil.newMsgId();
      }

      int atFlag = jPkt.has("atflag") ? jPkt.getInt("atflag") : 0;
      List atMemberMaps = null;

      // Each mention map holds only the uid and displayName keys present in the entry; an entry
      // with neither still adds an empty map.
      if (jPkt.has("atmembers")) {
        JSONArray jatmembers = jPkt.getJSONArray("atmembers");
        atMemberMaps = new ArrayList(jatmembers.length());
        HashMap atmember = null;
        for (int i = 0; i < jatmembers.length(); i++) {
          atmember = new HashMap();
          JSONObject ate = jatmembers.getJSONObject(i);
          if (ate.has("uid")) {
            atmember.put("uid", ate.getString("uid"));
          }

          if (ate.has("displayName")) {
            atmember.put("displayName", ate.getString("displayName"));
          }
          atMemberMaps.add(atmember);
        }
      }

      int tribeType = jPkt.optInt("tribeType");

      JSONArray jPktMessages = new JSONArray();
      // getJSONArray throws when msgContent is a single object, which is then wrapped as a
      // one-element array; if it is neither, getJSONObject throws to the outer catch and no items
      // are produced.
      try {
        jPktMessages = jPkt.getJSONArray("msgContent");
      } catch (Exception e) {
        jPktMessages.put(jPkt.getJSONObject("msgContent"));
      }
      JSONObject securityInfo = null;
      if (jPkt.has("securityInfo")) {
        securityInfo = jPkt.getJSONObject("securityInfo");
      }
      int pktMessageCount = jPktMessages.length();
      for (int i = 0; i < pktMessageCount; i++) {
        MessageItem imItem = new MessageItem();
        imItem.setAuthorId(WxStringUtil.toLocalId(fromId));
        imItem.setTime(type);
        imItem.setMsgId(msgId);
        imItem.setTribeType(tribeType);
        imItem.setAtFlag(atFlag);

        boolean groupInvitation = false;
        try {
          JSONObject msgResponseItem = jPktMessages.getJSONObject(i);
          // An object with both sendId and uuid is an acknowledgement item and skips the msgId
          // increment, so the next item reuses that id; a non-object element throws and the empty
          // catch lets it fall through to array parsing.
          if ((msgResponseItem.has("sendId")) && (msgResponseItem.has("uuid"))) {
            imItem.setAtSendId(WxStringUtil.toLocalId(msgResponseItem.getString("sendId")));
            imItem.setAtUuid(msgResponseItem.getString("uuid"));
            groupInvitation = true;
            imItem.setAtAck(groupInvitation);
            this.items.add(imItem);
            continue;
          }
        }
        catch (Exception jsonObjectException)
        {
        }

        // Other elements are read as a [key, text] array; one that is not an array throws
        // JSONException and ends the whole parse, keeping the items added so far. Arrays of
        // another length are added with no content or subtype.
        JSONArray msgResponse = new JSONArray(jPktMessages.optString(i));

        if (msgResponse.length() == 2) {
          // With an at flag set, the text keeps its surrounding whitespace.
          if (imItem.getAtFlag() == 0)
            content = msgResponse.optString(1).trim();
          else {
            content = msgResponse.optString(1);
          }

          // Empty text drops the element without using an id.
          if (TextUtils.isEmpty(content)) {
            continue;
          }
          String objKey = msgResponse.optString(0);
          if ("P".equals(objKey)) {
            imItem.setSubType(6);
            imItem.setContent(content);
            // An http link becomes an image (subtype 1) with a thumbnail preview URL; other P
            // content stays subtype 6.
            if ((!TextUtils.isEmpty(content)) && (content.startsWith("http"))) {
              String previewUrl = ImageMessageHelper.appendDefaultThumbSize(content);
              imItem.setPreviewUrl(previewUrl);
              imItem.setSubType(1);
            }
          }
          else {
            // A G element takes the raw packet uuid, discards all items collected so far and
            // returns at once, leaving just this item.
            if ("G".equals(objKey)) {
              imItem.setSubType(8);
              imItem.setMsgId(uuid);
              ChannelUtil.applyTextExtra(content, imItem);

              this.items.clear();
              this.items.add(imItem);
              return 0;
            }
            if ("Z".equals(objKey)) {
              continue;
            }
            // Only text items (subtype 0) get security data and the mention list.
            if (securityInfo != null) {
              applyExtData(imItem, securityInfo.toString());
            }
            imItem.setSubType(0);
            imItem.setContent(content);

            imItem.setAtMembers(atMemberMaps);
          }
        }

        this.items.add(imItem);
        // Items added here get consecutive ids: starting at 100, two text elements get 100 and
        // 101.
        msgId += 1L;
      }
    } catch (JSONException e) {
      DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
    }

    return 0;
  }

  /**
   * Re-parses the serialized security object; security is set only when present, while tips are
   * always set, possibly as an empty list.
   */
  private void applyExtData(MessageItem info, String extData) {
    if (TextUtils.isEmpty(extData)) {
      return;
    }
    try {
      JSONObject json = new JSONObject(extData);
      if (json != null) {
        if (json.has("security")) {
          info.setSecurity(json.optInt("security"));
        }

        info.setSecurityTips(parseTips(json));
      }
    } catch (JSONException e) {
      DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
    }
  }

  /**
   * Keeps each non-empty ntf_msg string from the object entries of the tips array, skipping
   * entries that are not objects or lack the key.
   */
  private List<String> parseTips(JSONObject securityInfo) {
    List tips = new ArrayList();
    if (securityInfo.has("tips")) {
      JSONArray securityTips = securityInfo.optJSONArray("tips");
      for (int i = 0; i < securityTips.length(); i++) {
        JSONObject tipInfo = securityTips.optJSONObject(i);
        if ((tipInfo != null) && (tipInfo.has("ntf_msg"))) {
          String tip = tipInfo.optString("ntf_msg");
          if (!TextUtils.isEmpty(tip)) {
            tips.add(tip);
          }
        }
      }
    }
    return tips;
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
