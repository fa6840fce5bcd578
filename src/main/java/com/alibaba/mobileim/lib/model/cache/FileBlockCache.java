/*
 * Adapts the FileStore contract onto a FileBlockStore that the constructor builds as a
 * FileBlockDao for the given table. Each method delegates in one call: lookups go by path, deletes
 * and existence checks go by file id, and saves become inserts.
 */
package com.alibaba.mobileim.lib.model.cache;

import android.content.Context;

import com.alibaba.mobileim.channel.store.FileStore;
import com.alibaba.mobileim.channel.store.StoreEntry;
import com.alibaba.mobileim.lib.model.database2.PositionContract;

import java.io.File;

public class FileBlockCache implements FileStore {
	
	private FileBlockStore store;
	
	public FileBlockCache(Context context, String tableName){
		if(store == null){
			store = new FileBlockDao(context, PositionContract.PositionUris.contentUri
					, tableName);
		}	
	}

	@Override
	public StoreEntry fromFile(File file) {
		// Keyed by the absolute path, so a relative File for the same location finds the same
		// entry.
		return store.findByPath(file.getAbsolutePath());
	}

	@Override
	public boolean delete(StoreEntry entry) {
		return store.deleteByFileId(entry.fileId);
	}

	@Override
	public boolean save(StoreEntry entry) {
		return store.insert(entry);
	}

	@Override
	public boolean exists(String fileId) {
		// True when at least one stored row has a matching file_id.
		return !store.query("file_id=?", new String[] { fileId }).isEmpty();
	}
	
	
}
