package com.alibaba.mobileim.conversation;

/**
 * Kind of a conversation; getValue() is the code stored in the conversation table.
 */
public enum YWConversationType {
	P2P(1), Tribe(2), SHOP(3), HJTribe(4), Custom(5), CustomViewConversation(6), unknow(-1);

	private final int value;

	YWConversationType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Returns the type stored under the given code, or unknow when no type has it.
	 */
	public static YWConversationType valueOf(int value) {
		for (YWConversationType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		return unknow;
	}
}
