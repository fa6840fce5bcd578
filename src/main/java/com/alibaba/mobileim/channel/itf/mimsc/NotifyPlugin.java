/*
 * Holds one parsed notification plugin's values in private fields, each read and written only
 * through its own getter and setter, with no checks or derived values, so an unset number reads as
 * 0 and an unset text as null.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

/**
 * A notification plugin message as the notify parsers build it: a system plugin (biz data, type,
 * app ids, flag) or a template notification (template id and data, title, icon, action).
 */
public class NotifyPlugin {

	/**
	 * The system-plugin values come first; the template values further down keep their defaults
	 * unless a parser sets them, and nothing here stops both kinds from being filled.
	 */
	private String bizData;

	private int type;

	private String summary;

	private int fromAppId;

	private int toAppId;

	private String flag;

	private String itemId;

	/**
	 * Stored as given with no unit or range check, so 0 is both the default and a value a parser
	 * may set.
	 */
	private int expireTime;

	private int templateId;

	private String title;

	private String icon;

	private String templateData;

	private String action;

	/**
	 * Separate from type: setting one never changes the other, and no code here relates them.
	 */
	private int pluginType;

	public String getBizData() {
		return bizData;
	}

	public void setBizData(String bizData) {
		this.bizData = bizData;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getFromAppId() {
		return fromAppId;
	}

	public void setFromAppId(int fromAppId) {
		this.fromAppId = fromAppId;
	}

	public int getToAppId() {
		return toAppId;
	}

	public void setToAppId(int toAppId) {
		this.toAppId = toAppId;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public int getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(int expireTime) {
		this.expireTime = expireTime;
	}

	public int getTemplateId() {
		return templateId;
	}

	public void setTemplateId(int templateId) {
		this.templateId = templateId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTemplateData() {
		return templateData;
	}

	public void setTemplateData(String templateData) {
		this.templateData = templateData;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public int getPluginType() {
		return pluginType;
	}

	public void setPluginType(int pluginType) {
		this.pluginType = pluginType;
	}
}
