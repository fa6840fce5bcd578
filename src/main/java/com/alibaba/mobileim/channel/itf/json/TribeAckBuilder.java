/*
 * Builds the JSON body that acknowledges received group messages: the tid plus an acklist with one
 * sendId and uuid pair per non-null message given through setAckMessages. unpackData does nothing.
 */
package com.alibaba.mobileim.channel.itf.json;

import com.alibaba.mobileim.channel.itf.MessageParser;
import com.alibaba.mobileim.channel.message.ChatMessage;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.channel.util.ImUtils;
import com.alibaba.wxlib.util.WxStringUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TribeAckBuilder implements MessageParser
{
  public static final String SEND_ID_KEY = "sendId";
  public static final String UUID_KEY = "uuid";
  private long tid;
  private List<ChatMessage> ackMessages;
  public static final String TAG = "v";

  public long getTid()
  {
    return this.tid;
  }

  public void setTid(long tid) {
    this.tid = tid;
  }

  public List<ChatMessage> getAckMessages()
  {
    return this.ackMessages;
  }

  public void setAckMessages(List<ChatMessage> messages) {
    this.ackMessages = messages;
  }

  @Override
  public int unpackData(String json)
  {
    return 0;
  }

  @Override
  public String packData()
  {
    JSONObject json = new JSONObject();
    try {
      json.put("tid", this.tid);
      // With no messages, acklist is put as null, which org.json treats as removing the key, so
      // the body holds only tid.
      if ((this.ackMessages != null) && (this.ackMessages.size() > 0)) {
        JSONArray array = new JSONArray();
        for (ChatMessage msg : this.ackMessages) {
          if (msg != null) {
            JSONObject ackMsg = new JSONObject();

            // The author id is lower-cased before toServerId converts it. A message with a null
            // author id throws NullPointerException, which the JSONException handler does not
            // catch.
            ackMsg.put("sendId", WxStringUtil.toServerId(msg.getAuthorId().toLowerCase()));
            ackMsg.put("uuid", msg.getMsgId());
            array.put(ackMsg);
          }
        }
        json.put("acklist", array);
      }
      else {
        json.put("acklist", null);
      }
    } catch (JSONException e) {
      // Failures are logged at debug level and null is returned instead of a body.
      DiagnosticLog.debug(TAG, "send tribe at ack:" + e.getMessage());
      return null;
    }
    return json.toString();
  }

  /**
   * Keeps an id that already has the app prefix, converts cntaobao ids through
   * ImUtils.convertTaobaoId, and adds the app prefix to any other id.
   */
  private String normalizeAuthorId(ChatMessage msg) {
    String needSendId = msg.getAuthorId();
    if (msg.getAuthorId().startsWith(ImUtils.getAppPrefix()))
      needSendId = msg.getAuthorId();
    else if (msg.getAuthorId().startsWith("cntaobao"))
      needSendId = ImUtils.convertTaobaoId(msg.getAuthorId());
    else {
      needSendId = ImUtils.addAppPrefix(msg.getAuthorId());
    }
    return needSendId;
  }
}
