package com.alibaba.mobileim.gingko.model.tribe;

/**
 * Fields every locally kept tribe has: id, name, icon, kind and state.
 */
public abstract class TribeBase implements Tribe {

	private long tribeId;
	private String name;
	private String tribeIcon;
	private YWTribeType tribeType = YWTribeType.CHATTING_TRIBE;
	/**
	 * 1 marks a tribe the user is currently in; the manager lists only those.
	 */
	private int state;

	@Override
	public long getTribeId() {
		return tribeId;
	}

	public void setTribeId(long tribeId) {
		this.tribeId = tribeId;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getTribeIcon() {
		return tribeIcon;
	}

	public void setTribeIcon(String tribeIcon) {
		this.tribeIcon = tribeIcon;
	}

	@Override
	public YWTribeType getTribeType() {
		return tribeType;
	}

	public void setTribeType(YWTribeType tribeType) {
		this.tribeType = tribeType;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
