/*
 * Maps StoreEntry objects to and from rows of a provider table through BaseDao, using file_id to
 * select rows for updates and deletes and path for single lookups; readBlock turns a cursor row
 * into an entry, and toValues builds the column values that update writes.
 */
package com.alibaba.mobileim.lib.model.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.alibaba.mobileim.channel.store.StoreEntry;

import java.util.List;

public class FileBlockDao extends BaseDao<StoreEntry> implements FileBlockStore {

	public FileBlockDao(Context context, Uri table, String tableName) {
		super(context, table, tableName);
	}

	@Override
	public boolean insert(StoreEntry entry) {
		return super.insert(entry);
	}

	@Override
	public boolean update(StoreEntry entry) {
		String id = entry.fileId;
		ContentValues values = toValues(entry);
		// Every row that shares this file_id receives the same values, and columns the entry
		// leaves unset keep their stored contents.
		return super.update(contentUri, values, "file_id=?", new String[] { id });
	}

	@Override
	public boolean deleteByFileId(String fileId) {
		return super.delete(contentUri, "file_id=?", new String[] { fileId });
	}

	@Override
	public StoreEntry findByPath(String path) {
		return (StoreEntry) super.queryOne("path=?", new String[] { path });
	}
	
	@Override
	public List<StoreEntry> query(String wheres, String[] selectionArgs){
		return super.query(wheres, selectionArgs);
	}

	@Override
	public StoreEntry readBlock(Cursor cursor) {
		StoreEntry entry = new StoreEntry();
		// Columns are looked up by name, so the cursor's column order does not matter.
		entry.id = cursor.getInt(cursor.getColumnIndex("_id"));
		entry.path = cursor.getString(cursor.getColumnIndex("path"));
		entry.fileId = cursor.getString(cursor.getColumnIndex("file_id"));
		entry.position = cursor.getLong(cursor.getColumnIndex("position"));
		entry.blockOrder = cursor.getInt(cursor.getColumnIndex("block_order"));
		return entry;
	}

	@Override
	public ContentValues toValues(StoreEntry block) {
		// Null numbers and null or empty strings are skipped, and _id is never written; an entry
		// with only position and fileId set yields just those two columns.
		ContentValues values = new ContentValues();
		Integer blockOrder = block.blockOrder;
		if (blockOrder != null) {
			values.put("block_order",
					blockOrder);
		}

		Long position = block.position;
		if (position != null) {
			values.put("position",
					position);
		}

		String path = block.path;
		if (path != null && !path.equalsIgnoreCase("")) {
			values.put("path",
					path);
		}

		String fileId = block.fileId;
		if (fileId != null && !fileId.equalsIgnoreCase("")) {
			values.put("file_id",
					fileId);
		}

		return values;
	}

}
