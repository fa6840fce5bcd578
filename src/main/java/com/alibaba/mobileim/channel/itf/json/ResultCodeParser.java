/*
 * Returns the integer code field of a response packet from unpackData, or logs and returns -1 when
 * the text is not JSON or lacks an integer code.
 */
package com.alibaba.mobileim.channel.itf.json;

import com.alibaba.mobileim.channel.itf.MessageParser;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultCodeParser
  implements MessageParser
{
  @Override
  public int unpackData(String message)
  {
    try
    {
      JSONObject jPkt = new JSONObject(message);
      return jPkt.getInt("code");
    } catch (JSONException e) {
      DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
    }return -1;
  }

  @Override
  public String packData()
  {
    return null;
  }
}
