/*
 * Extracts the fields of a sync response: tribe id, message array, optional ack id and offline
 * flag. Callers read them through the getters after unpackData returns 0.
 */
package com.alibaba.mobileim.channel.itf.json;

import com.alibaba.mobileim.channel.itf.MessageParser;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncResultParser
  implements MessageParser
{
  private String ackId;
  private long tid;
  private JSONArray messages;
  private boolean offline;

  @Override
  public int unpackData(String message)
  {
    try
    {
      JSONObject jPkt = new JSONObject(message);
      // ackId and isOffline are optional and keep their earlier values when absent, so a reused
      // parser can report values from a previous packet. isOffline counts as true only when it
      // equals 1.
      if (jPkt.has("ackId"))
        this.ackId = jPkt.getString("ackId");
      if (jPkt.has("isOffline"))
        this.offline = (jPkt.getInt("isOffline") == 1);
      // tid and messages are required. A missing one returns -1, possibly after ackId and offline
      // were already updated.
      this.tid = jPkt.getLong("tid");
      this.messages = jPkt.getJSONArray("messages");

      return 0;
    } catch (JSONException e) {
      DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
      return -1;
    }
  }

  @Override
  public String packData()
  {
    return null;
  }

  public String getAckId() {
    return this.ackId;
  }

  public JSONArray getMessages() {
    return this.messages;
  }

  public long getTid() {
    return this.tid;
  }

  public boolean isOffline() {
    return this.offline;
  }
}
