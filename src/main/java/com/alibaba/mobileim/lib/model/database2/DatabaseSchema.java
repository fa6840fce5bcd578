package com.alibaba.mobileim.lib.model.database2;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The two roles a table description plays for WXProvider: a Contract names the columns (with _id),
 * a Table creates the table and tells the provider its name, URI, item/dir kind and MIME type.
 */
public interface DatabaseSchema {

	/**
	 * Column-name holder of one table; every table has the _id key.
	 */
	public interface Contract extends BaseColumns {
	}

	/**
	 * One table as the provider serves it; the item form shares the table of the directory form.
	 */
	public interface Table {
		public String getCreateSql();

		public Uri getContentUri();

		public void createTable(SQLiteDatabase db);

		public String getTableName();

		public boolean isItemType();

		public String getMimeType();
	}
}
