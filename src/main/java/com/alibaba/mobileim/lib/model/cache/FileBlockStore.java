/*
 * Persistence operations for StoreEntry records: inserting or updating an entry, deleting by file
 * id, finding by path, or querying with a where clause and arguments.
 */
package com.alibaba.mobileim.lib.model.cache;

import com.alibaba.mobileim.channel.store.StoreEntry;

import java.util.List;

public interface FileBlockStore {
	boolean insert(StoreEntry block);

	boolean update(StoreEntry block);

	boolean deleteByFileId(String fileId);

	StoreEntry findByPath(String path);

	List<StoreEntry> query(String wheres, String[] selectionArgs);

}
