/*
 * Defines the SQLite table "conversation" in the contract, table and item pattern.
 * ConversationContract exposes the name, a content URI under WXProvider.CONTENT_URI and the column
 * names from ConversationColumns. ConversationTable builds and runs the CREATE statement and
 * reports the directory MIME type. ConversationItemTable shares the table, reports the single-row
 * type and creates nothing.
 */
package com.alibaba.mobileim.lib.model.database2;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.alibaba.mobileim.gingko.model.provider.WXProvider;

/**
 * 定义了和会话有关的表格结构。
 */
public class ConversationTables implements DatabaseSchema {

	protected interface ConversationColumns {
		public static final String conversationIdColumn = "conversationId";
		public static final String contentColumn = "content";
		public static final String userIdsColumn = "userIds";
		public static final String messageTimeColumn = "messageTime";
		public static final String unReadCountColumn = "unReadCount";
		public static final String extendDataColumn = "extendData";
		public static final String extendInt1Column = "extendInt1";
		public static final String topColumn = "top";
		public static final String readTimestampColumn = "readTimestamp";
		public static final String typeColumn = "type";
		// 标记该会话最近一条消息的发送者
		public static final String latestAuthorIdColumn = "latestAuthorId";
	}

	public static final class ConversationContract implements ConversationColumns, Contract {
		private ConversationContract() {
		}

		public static final String tableName = "conversation";
		public static final Uri contentUri = Uri.withAppendedPath(WXProvider.CONTENT_URI, tableName);
	}

	public static class ConversationTable implements Table {

		/**
		 * conversationId is "text not null unique", which keeps one row per conversation.
		 * unReadCount is "integer not null" with no default, so every insert must supply it, for
		 * example 0 for a new conversation. top defaults to 0. latestAuthorId follows content in
		 * the DDL although the interface declares it last; the order sets only the physical
		 * layout.
		 */
		private static final String createSql = new StringBuilder(256).append("create table if not exists ")
				.append(ConversationContract.tableName).append(" (").append(BaseColumns._ID).append(" integer primary key autoincrement,")
				.append(ConversationColumns.conversationIdColumn).append(" text not null unique,")
				.append(ConversationColumns.contentColumn).append(" text,").append(ConversationColumns.latestAuthorIdColumn).append(" text,")
				.append(ConversationColumns.userIdsColumn).append(" text,")
				.append(ConversationColumns.messageTimeColumn).append(" long,")
				.append(ConversationColumns.extendDataColumn).append(" text,")
				.append(ConversationColumns.readTimestampColumn).append(" long,")
				.append(ConversationColumns.unReadCountColumn).append(" integer not null,")
				.append(ConversationColumns.extendInt1Column).append(" integer,").append(ConversationColumns.typeColumn).append(" integer,")
				.append(ConversationColumns.topColumn).append(" long default 0")
				.append(");").toString();

		@Override
		public String getCreateSql() {
			return createSql;
		}

		@Override
		public Uri getContentUri() {
			return ConversationContract.contentUri;
		}

		/**
		 * Because of "if not exists", a repeat call leaves an existing conversation table
		 * unchanged.
		 */
		@Override
		public void createTable(SQLiteDatabase db) {
			db.execSQL(createSql);
		}

		@Override
		public String getTableName() {
			return ConversationContract.tableName;
		}

		@Override
		public boolean isItemType() {
			return false;
		}

		@Override
		public String getMimeType() {
			return "vnd.android.cursor.dir/conversation";
		}

	}

	/**
	 * Item view of conversation: its empty createTable means the table is built only through
	 * ConversationTable.
	 */
	public static class ConversationItemTable extends ConversationTable {

		@Override
		public boolean isItemType() {
			return true;
		}

		@Override
		public String getMimeType() {
			return "vnd.android.cursor.item/conversation";
		}

		/* 条目类型与目录类型共用同一张表，不再建表 */
		@Override
		public void createTable(SQLiteDatabase db) {
		}
	}
}
