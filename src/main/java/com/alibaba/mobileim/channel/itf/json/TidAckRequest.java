/*
 * packData writes the tid set through setTid as a one-field JSON object, e.g. tid 42 gives
 * {"tid":42}. It returns null only if org.json rejects the put.
 */
package com.alibaba.mobileim.channel.itf.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acknowledgement body that carries only the tribe id; unpackData is a no-op.
 */
public class TidAckRequest extends TribePacket
{
  private long tid;

  @Override
  public int unpackData(String json)
  {
    return 0;
  }

  @Override
  public String packData()
  {
    JSONObject jo = new JSONObject();
    try {
      jo.put("tid", this.tid);
      return jo.toString();
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return null;
  }

  public long getTid()
  {
    return this.tid;
  }

  public void setTid(long tid) {
    this.tid = tid;
  }
}
