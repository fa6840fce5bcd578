package com.alibaba.mobileim.gingko.model.contact;

/**
 * A tribe member shown in the member picker.
 */
public interface TribeMember extends Contact {

	/**
	 * Whether the member is ticked in the picker.
	 */
	boolean isSelected();
}
