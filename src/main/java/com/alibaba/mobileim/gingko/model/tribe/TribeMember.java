package com.alibaba.mobileim.gingko.model.tribe;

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
}
