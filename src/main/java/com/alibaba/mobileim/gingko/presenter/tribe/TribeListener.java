package com.alibaba.mobileim.gingko.presenter.tribe;

import com.alibaba.mobileim.gingko.model.tribe.Tribe;

/**
 * Told by a TribeManager when one of the account's tribes changes or goes away.
 */
public interface TribeListener {

	/** The tribe's information (name, type, ...) changed, or the tribe is new to the account. */
	void onTribeInfoUpdated(Tribe tribe);

	/** The account is no longer in the tribe (it quit, or the tribe went away). */
	void onTribeRemoved(long tribeId);
}
