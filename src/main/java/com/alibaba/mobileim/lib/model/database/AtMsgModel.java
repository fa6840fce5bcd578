/*
 * Extends DbModel with the row that insertAtMsgModels writes in bulk.
 */
package com.alibaba.mobileim.lib.model.database;

import android.content.ContentValues;

public interface AtMsgModel extends DbModel {
	ContentValues getAtMsgContentValues();
}
