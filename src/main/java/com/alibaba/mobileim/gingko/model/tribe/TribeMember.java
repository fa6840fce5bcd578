package com.alibaba.mobileim.gingko.model.tribe;

import com.alibaba.mobileim.lib.model.database2.TribeContracts.TribeDbColumns;

/**
 * A tribe kept in memory and in the tribe table, with its recommendation flag and category (stored
 * together as recType = recFlag | recCategory << 8).
 */
public class TribeMember extends TribeBase {

	private int recFlag;
	private int recCategory;

	public int getRecFlag() {
		return recFlag;
	}

	public void setRecFlag(int recFlag) {
		this.recFlag = recFlag;
	}

	public int getRecCategory() {
		return recCategory;
	}

	public void setRecCategory(int recCategory) {
		this.recCategory = recCategory;
	}

	/** The tribe table's recType: recFlag | recCategory << 8. */
	public int getRecType() {
		return recFlag | recCategory << 8;
	}

	/** The id the account's tribe cache (TribeNickCache) finds this tribe by: the tribe id. */
	public long getUserId() {
		return getTribeId();
	}

	/** The tribe table's tribe type: 1 a group (CHATTING_GROUP), else a tribe. */
	public int getMemberType() {
		return getTribeType() == YWTribeType.CHATTING_GROUP ? 1 : 0;
	}

	/** Reads a row of the account's tribe table (TribeContracts.TribeDbColumns), as TribeManager2 keeps it. */
	public void setFromCursor(android.database.Cursor cursor) {
		setTribeId(cursor.getLong(cursor.getColumnIndex(TribeDbColumns.tribeIdColumn)));
		setName(cursor.getString(cursor.getColumnIndex(TribeDbColumns.tribeNameColumn)));
		setTribeIcon(cursor.getString(cursor.getColumnIndex(TribeDbColumns.tribeIconColumn)));
		int recType = cursor.getInt(cursor.getColumnIndex(TribeDbColumns.recTypeColumn));
		setRecFlag(recType & 0xff);
		setRecCategory(recType >> 8);
		setTribeType(cursor.getInt(cursor.getColumnIndex(TribeDbColumns.tribeTypeColumn)) == 1
				? YWTribeType.CHATTING_GROUP : YWTribeType.CHATTING_TRIBE);
		setState(1);
	}
}
