package com.alibaba.mobileim.gingko.model.tribe;

/**
 * Kind of a tribe: a full tribe or a lightweight discussion group.
 */
public enum YWTribeType {
	CHATTING_TRIBE, CHATTING_GROUP
}
