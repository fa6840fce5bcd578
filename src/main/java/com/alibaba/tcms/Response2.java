package com.alibaba.tcms;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply envelope of the push service: a result code (0 is success), an optional message and
 * optional data. toString gives the JSON text that ResponseCodec.decode reads back.
 */
public class Response2<T> {

	private int code;

	private T data;

	private String msg;

	public Response2() {
	}

	public Response2(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Short name of getCode used by the command handlers.
	 */
	public int a() {
		return code;
	}

	/**
	 * Short name of setCode used by the command handlers.
	 */
	public void a(int code) {
		this.code = code;
	}

	/**
	 * Short name of setData used by the command handlers.
	 */
	public void a(T data) {
		this.data = data;
	}

	/**
	 * Short name of getData used by the command handlers.
	 */
	public T c() {
		return data;
	}

	public boolean isSuccess() {
		return code == 0;
	}

	/**
	 * {"code":..,"data":..,"msg":..}; a null data or msg is left out.
	 */
	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put("code", code);
			json.put("data", data);
			json.put("msg", msg);
		} catch (JSONException e) {
			// Only a non-finite number as data fails here; the fields put so far are kept.
		}
		return json.toString();
	}
}
