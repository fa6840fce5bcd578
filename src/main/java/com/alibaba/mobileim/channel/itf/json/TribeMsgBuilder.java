/*
 * Collects the fields of an outgoing tribe message through setters and serializes them in packData
 * into a JSON string with tid, uuid, msgTime, the mapped msgType, content, extData and optional
 * mention data.
 */
package com.alibaba.mobileim.channel.itf.json;

import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.itf.MessageParser;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.channel.util.ImUtils;
import com.alibaba.wxlib.util.WxStringUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializes an outgoing tribe message. packData rewrites msgType as it runs, so calling it again
 * can see an already mapped value.
 */
public class TribeMsgBuilder implements MessageParser
{
  private static final String UID_KEY = "uid";
  private static final String DISPLAY_NAME_KEY = "displayName";
  private long tid;
  private long uuid;
  private int msgType;
  private long msgTime;
  private String content;
  private String extData;
  /**
   * A negative value leaves atflag out of the packet; only 1 adds the mention list.
   */
  private int atFlag = 0;

  /**
   * Plain user ids; when set, this list takes precedence over atMemberMaps.
   */
  private List<String> atMembers = null;

  /**
   * Mentions as uid and displayName maps, used only when atMembers is null.
   */
  private List<HashMap<String, String>> atMemberMaps = null;

  public long getTid()
  {
    return this.tid;
  }

  public void setTid(long tid) {
    this.tid = tid;
  }

  public long getUuid() {
    return this.uuid;
  }

  public void setUuid(long uuid) {
    this.uuid = uuid;
  }

  public int getMsgType() {
    return this.msgType;
  }

  public void setMsgType(int type) {
    this.msgType = type;
  }

  public String getContent() {
    return this.content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  /**
   * Outgoing only; always returns 0.
   */
  @Override
  public int unpackData(String json)
  {
    return 0;
  }

  @Override
  public String packData()
  {
    JSONObject json = new JSONObject();
    try
    {
      json.put("tid", this.tid);
      json.put("uuid", this.uuid);
      json.put("msgTime", this.msgTime);

      // Type mapping for the server: 6 becomes 0, 1 or 4 become the tribe image type, and 55 or 52
      // become 9, so a profile card (52) is sent as 9; other values pass unchanged.
      if (this.msgType == 6) {
        this.msgType = 0;
      }
      if ((this.msgType == 1) || (this.msgType == 4)) {
        this.msgType = WXType.WXTribeMsgType.image.getValue();
      }
      if ((this.msgType == 55) || (this.msgType == 52)) this.msgType = 9;

      json.put("msgType", this.msgType);

      // org.json drops a key whose value is null, so a null content or extData is left out of the
      // packet.
      json.put("msgContent", this.content);

      json.put("extData", this.extData);

      if (this.atFlag >= 0) {
        json.put("atflag", this.atFlag);
      }

      if (this.atFlag == 1) {
        JSONArray atMemberArray = new JSONArray();
        if (this.atMembers != null) {
          // An empty list returns early, and the null put means no atmembers key appears.
          if (this.atMembers.size() <= 0) {
            json.put("atmembers", null);
            return json.toString();
          }
          for (String atMember : this.atMembers) {
            JSONObject atMemberObject = new JSONObject();
            // Each id is normalized through ImUtils.toLongUserId, lowercased, then converted to
            // the server form.
            atMemberObject.put("uid", WxStringUtil.toServerId(ImUtils.toLongUserId(atMember).toLowerCase()));
            atMemberArray.put(atMemberObject);
          }
          json.put("atmembers", atMemberArray);
          // Logged only when ChannelConfig.debug is set.
          if (ChannelConfig.debug)
            DiagnosticLog.debug("@tribe", "atMembers:" + atMemberArray.toString());
        }
        else if (this.atMemberMaps != null) {
          // Same handling as the id list, also copying displayName; with both lists null the
          // packet carries no atmembers.
          if (this.atMemberMaps.size() <= 0) {
            json.put("atmembers", null);
            return json.toString();
          }
          for (HashMap<String, String> atMemberMap : this.atMemberMaps) {
            JSONObject atMemberObject = new JSONObject();
            atMemberObject.put("uid", WxStringUtil.toServerId(ImUtils.toLongUserId(atMemberMap.get("uid")).toLowerCase()));
            atMemberObject.put("displayName", atMemberMap.get("displayName"));
            atMemberArray.put(atMemberObject);
          }
          json.put("atmembers", atMemberArray);
          if (ChannelConfig.debug)
            DiagnosticLog.debug("@tribe", "atMembers:" + atMemberArray.toString());
        }
      }
    }
    catch (JSONException e) {
      // Any JSONException yields null instead of a partial packet.
      DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
      return null;
    }
    return json.toString();
  }

  public long getMsgTime() {
    return this.msgTime;
  }

  public void setMsgTime(long msgTime) {
    this.msgTime = msgTime;
  }

  public String getExtData() {
    return this.extData;
  }

  public void setExtData(String extData) {
    this.extData = extData;
  }

  public int getAtFlag() {
    return this.atFlag;
  }

  public void setAtFlag(int atFlag) {
    this.atFlag = atFlag;
  }

  public List<String> getAtMembers() {
    return this.atMembers;
  }

  public void setAtMembers(List<String> atMembers)
  {
    this.atMembers = atMembers;
  }

  public void setAtMemberMaps(List<HashMap<String, String>> atMemberMaps)
  {
    this.atMemberMaps = atMemberMaps;
  }
}
