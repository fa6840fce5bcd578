/*
 * Supplies one row's column values for DataBaseUtils inserts, replaces and updates.
 */
package com.alibaba.mobileim.lib.model.database;

import android.content.ContentValues;

public  interface DbModel {
	ContentValues getContentValues();
}
