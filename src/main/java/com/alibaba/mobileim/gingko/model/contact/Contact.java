package com.alibaba.mobileim.gingko.model.contact;

import com.alibaba.mobileim.gingko.presenter.contact.IContact;

/**
 * A contact in a selectable list, searchable by its pinyin spellings.
 */
public interface Contact extends IContact {

	/**
	 * Id that identifies the contact within a list.
	 */
	String getId();

	/**
	 * Pinyin spellings of the show name, without tones.
	 */
	String[] getPinyins();

	/**
	 * Pinyin spellings of the show name, with tones.
	 */
	String[] getPinyinsWithTone();
}
