/*
 * Extends DbModel with an array of target rows plus one further getAtMsgTargetAckValues row.
 */
package com.alibaba.mobileim.lib.model.database;

import android.content.ContentValues;

public interface AtMsgTargetModel extends DbModel {
	ContentValues[] getAtMsgTargetsValues();
	ContentValues getAtMsgTargetAckValues();
}
