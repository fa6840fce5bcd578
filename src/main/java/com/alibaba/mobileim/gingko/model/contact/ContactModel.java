package com.alibaba.mobileim.gingko.model.contact;

/**
 * A contact row that can be pinned to the top of a list.
 */
public interface ContactModel {

	String getNickName();

	boolean isPinned();
}
