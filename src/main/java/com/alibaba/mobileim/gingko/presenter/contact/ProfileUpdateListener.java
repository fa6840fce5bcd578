package com.alibaba.mobileim.gingko.presenter.contact;

/** Told by the contact service when fetched profiles changed. */
public interface ProfileUpdateListener {

	/** Some profiles changed. */
	void onProfileUpdated();

	/** The profile of userId of appKey changed. */
	void onProfileUpdated(String userId, String appKey);
}
