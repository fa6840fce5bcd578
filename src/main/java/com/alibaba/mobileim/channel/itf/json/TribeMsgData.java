/*
 * Plain data holder with fifteen fields and a getter and setter for each. It has no logic or
 * validation, and every field stays at zero or null until it is set.
 */
package com.alibaba.mobileim.channel.itf.json;

public class TribeMsgData
{
  private int index;
  private int state;
  private int kind;
  private int flag;
  private String label;
  private String note;
  private String value;
  private String key;
  private String url;
  private String summary;
  /**
   * The only long field; the others are int or String.
   */
  private long id;
  private String text;
  private int count;
  private int size;
  private int level;

  public int getFlag()
  {
    return this.flag;
  }

  /**
   * Like every setter here, it stores the value as given, so negative numbers and null strings are
   * kept unchanged.
   */
  public void setFlag(int flag) {
    this.flag = flag;
  }

  public long getId() {
    return this.id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public String getText() {
    return this.text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public int getSize() {
    return this.size;
  }

  public void setSize(int size) {
    this.size = size;
  }

  public String getNote() {
    return this.note;
  }

  public void setNote(String note) {
    this.note = note;
  }

  public int getKind() {
    return this.kind;
  }

  public void setKind(int kind) {
    this.kind = kind;
  }

  public String getUrl() {
    return this.url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getLabel() {
    return this.label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public int getLevel() {
    return this.level;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public int getIndex() {
    return this.index;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public String getValue() {
    return this.value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String getKey() {
    return this.key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public int getState() {
    return this.state;
  }

  public void setState(int state) {
    this.state = state;
  }

  public int getCount() {
    return this.count;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public String getSummary() {
    return this.summary;
  }

  public void setSummary(String summary) {
    this.summary = summary;
  }
}
