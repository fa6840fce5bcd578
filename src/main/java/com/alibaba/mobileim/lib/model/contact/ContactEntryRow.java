/*
 * Maps one contact group between the wwGroup table and memory: setFromCursor fills id, name and
 * parent id from a cursor's current row, and toContentValues writes the same three columns back.
 * Through ContactEntry the group exposes its numeric id as a string, its parentId again as the
 * version, and a creation time of 0. Its contacts list starts empty and can only be filled through
 * the list getContacts returns.
 */
package com.alibaba.mobileim.lib.model.contact;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.mobileim.gingko.presenter.contact.ContactEntry;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.lib.model.database2.ContactsTables.WwGroupContract;

import java.util.ArrayList;
import java.util.List;

/** One contact group of the account as a row of the wwGroup table (group id, name, parent id). */
public class ContactEntryRow implements ContactEntry {

	private long id;
	private String name;
	private long parentId;
	/**
	 * Final and never null; getContacts hands out this same instance, so callers' additions stay
	 * with the group.
	 */
	private final List<IWxContact> contacts = new ArrayList<IWxContact>();

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public long getParentId() {
		return parentId;
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(WwGroupContract.groupIdColumn, id);
		values.put(WwGroupContract.groupNameColumn, name);
		values.put(WwGroupContract.parentIdColumn, parentId);
		return values;
	}

	public void setFromCursor(Cursor cursor) {
		// All three columns must be in the cursor's projection, because the column index is used
		// without checking for a missing column.
		id = cursor.getLong(cursor.getColumnIndex(WwGroupContract.groupIdColumn));
		name = cursor.getString(cursor.getColumnIndex(WwGroupContract.groupNameColumn));
		parentId = cursor.getLong(cursor.getColumnIndex(WwGroupContract.parentIdColumn));
	}

	@Override
	public String getId() {
		// The long id as text, e.g. 12 gives "12"; an unset id gives "0".
		return String.valueOf(id);
	}

	/** The group's parent id. */
	@Override
	public long getVersion() {
		return parentId;
	}

	@Override
	public List<IWxContact> getContacts() {
		return contacts;
	}

	@Override
	public long getCreatedTime() {
		// The creation time is not stored, so it is always 0.
		return 0;
	}
}
