/*
 * Holds three app-id and secret-id pairs, prefixed wx, wb and qq, each behind a plain getter and
 * setter. Nothing is validated or defaulted, so every field stays null until its own setter runs,
 * and each setter replaces only its own field.
 */
package com.dramedor.auto.model;

public class OtherAppKey {

	private String wxAppId;
	private String wxSecretId;

	private String wbAppId;
	private String wbSecretId;

	private String qqAppId;
	private String qqSecretId;

	public String getWxAppId() {
		return wxAppId;
	}

	public void setWxAppId(String wxAppId) {
		this.wxAppId = wxAppId;
	}

	public String getWxSecretId() {
		return wxSecretId;
	}

	public void setWxSecretId(String wxSecretId) {
		this.wxSecretId = wxSecretId;
	}

	public String getWbAppId() {
		return wbAppId;
	}

	public void setWbAppId(String wbAppId) {
		this.wbAppId = wbAppId;
	}

	public String getWbSecretId() {
		return wbSecretId;
	}

	public void setWbSecretId(String wbSecretId) {
		this.wbSecretId = wbSecretId;
	}

	public String getQqAppId() {
		return qqAppId;
	}

	public void setQqAppId(String qqAppId) {
		this.qqAppId = qqAppId;
	}

	public String getQqSecretId() {
		return qqSecretId;
	}

	public void setQqSecretId(String qqSecretId) {
		this.qqSecretId = qqSecretId;
	}

}
