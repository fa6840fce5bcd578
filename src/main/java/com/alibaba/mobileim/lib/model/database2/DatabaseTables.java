/*
 * Defines three SQLite tables, message, atMessages and atUserListTable, in the contract, table and
 * item pattern of this package. Each Contract exposes a table name, a URI under
 * WXProvider.CONTENT_URI and column names; MessageContract gathers columns from five interfaces.
 * Each Table runs its static CREATE statement first and then its index statements, because an
 * index needs its table to exist. Item subclasses skip both steps. Each table has a composite
 * UNIQUE constraint named uq instead of a unique single column.
 */
package com.alibaba.mobileim.lib.model.database2;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.alibaba.mobileim.gingko.model.provider.WXProvider;

/**
 * 定义了和消息，@消息有关的表格结构。
 */
public class DatabaseTables implements DatabaseSchema {

	/**
	 * 私聊和群的聊天内容。
	 */
	protected interface MessageColumns {
		/**
		 * Not unique on its own: uniqueness holds only together with sendId and conversationId.
		 */
		public static final String messageIdColumn = "messageId";
		public static final String conversationIdColumn = "conversationId";
		public static final String sendIdColumn = "sendId";
		public static final String contentColumn = "content";
		public static final String mimeTypeColumn = "mimeType";
		public static final String mediaMimeTypeColumn = "mediamimetype";
		public static final String hasReadColumn = "hasRead";
		public static final String msgReallyReadColumn = "msgreallyreaded";
		public static final String hasSendColumn = "hasSend";
		public static final String hasDownLoadColumn = "hasDownLoad";
		public static final String timeColumn = "time";
		public static final String changerIdColumn = "changerId";// 修改者的id。
		public static final String tribeSysMsgTypeColumn = "tribeSysMsgType";// 群系统消息type。

		public static final String stringData1Column = "stringData1";
		public static final String stringData2Column = "stringData2";
		public static final String stringData3Column = "stringData3";
		public static final String intData1Column = "intData1";
		public static final String isCloudMsgColumn = "isCloudMsg";
		/**
		 * 消息来源
		 */
		public static final String msgFromColumn = "msgFrom";
		/**标记当前消息是否是被删除的消息*/
		public static final String deletedColumn = "deleted";
		public static final String blockColumn = "block";// 消息的BLOB对象
		public static final String atFlagColumn = "atFlag";//@消息标识位
	}

	/**
	 * Both are stored as "double", which gives them REAL affinity in SQLite.
	 */
	protected interface LocationColumns {
		public static final String longitudeColumn = "longitude";
		public static final String latitudeColumn = "latitude";
	}

	/**
	 * Shared base of DurationColumns and ImageColumns.
	 */
	protected interface MediaSizeColumns {
		public static final String mediaSizeColumn = "mediaSize";
	}

	protected interface DurationColumns extends MediaSizeColumns {
		public static final String durationColumn = "duration";
	}

	protected interface ImageColumns extends MediaSizeColumns {
		public static final String imagePreUrlColumn = "imagePreUrl";// 预览图片的地址。
		public static final String imageWidthColumn = "imageWidth";// 图片的宽度。
		public static final String imageHeightColumn = "imageHeight";// 图片的高度。
	}

	/**
	 * MessageContract reaches mediaSizeColumn through both DurationColumns and ImageColumns. Java
	 * counts a field inherited from the same declaration on several paths only once, so
	 * MessageContract.mediaSizeColumn is not ambiguous.
	 */
	public static final class MessageContract implements DurationColumns, LocationColumns, ImageColumns, 
	MessageColumns, Contract {
		private MessageContract() {
		}

		public static final String tableName = "message";
		public static final Uri contentUri = Uri.withAppendedPath(WXProvider.CONTENT_URI, tableName);
	}

	public static class MessageTable implements Table {
		/**
		 * messageId and conversationId are required, and uq spans (messageId, sendId,
		 * conversationId), so the same messageId may appear in two conversations. sendId is
		 * nullable, and SQLite treats NULLs as distinct under UNIQUE, so two rows (5, null, "c1")
		 * do not conflict. deleted defaults to 0. atFlag has no declared type, so SQLite stores
		 * its values as given. A separate append(",") after atFlag puts the comma before the
		 * constraint.
		 */
		private static final String createSql = new StringBuilder(256)
				.append("create table if not exists ").append(MessageContract.tableName).append(" (").append(BaseColumns._ID)
				.append(" integer primary key autoincrement,")
				.append(MessageColumns.messageIdColumn).append(" long not null,")
				.append(MessageColumns.conversationIdColumn).append(" text not null,")
				.append(MessageColumns.sendIdColumn).append(" text,")
				.append(MessageColumns.contentColumn).append(" text,")
				.append(MessageContract.durationColumn).append(" integer,")
				.append(MessageColumns.mimeTypeColumn).append(" integer,")
				.append(MessageContract.mediaMimeTypeColumn).append(" text,")
				.append(MessageContract.mediaSizeColumn).append(" integer,")
				.append(MessageContract.imagePreUrlColumn).append(" text,")
				.append(MessageContract.hasReadColumn).append(" integer,")
				.append(MessageContract.hasSendColumn).append(" integer,")
				.append(MessageContract.hasDownLoadColumn).append(" integer,")
				.append(MessageContract.timeColumn).append(" long,")
				.append(MessageContract.imageWidthColumn).append(" integer,").append(MessageContract.imageHeightColumn).append(" integer,")
				.append(MessageContract.tribeSysMsgTypeColumn).append(" text,").append(MessageContract.changerIdColumn).append(" integer,")
				.append(MessageContract.msgReallyReadColumn).append(" integer,")
				.append(MessageContract.stringData1Column).append(" text,")
				.append(MessageContract.stringData2Column).append(" text,")
				.append(MessageContract.stringData3Column).append(" text,")
				.append(MessageContract.intData1Column).append(" integer,")
				.append(MessageContract.isCloudMsgColumn).append(" integer,")
				.append(MessageContract.longitudeColumn).append(" double,").append(MessageContract.latitudeColumn).append(" double,")
				.append(MessageContract.msgFromColumn).append(" text,")
				.append(MessageContract.deletedColumn).append(" integer default 0,")
				.append(MessageContract.blockColumn).append(" blob,")// 消息的BLOB对象
				.append(MessageContract.atFlagColumn).append(",")// 标识是否是@消息
				.append("CONSTRAINT uq UNIQUE (").append(MessageColumns.messageIdColumn).append(",")
				.append(MessageContract.sendIdColumn).append(",")
				.append(MessageContract.conversationIdColumn).append(")")
				.append(");")
				.toString();
		/**
		 * An instance field, so each MessageTable object holds its own array. index_cvsId covers
		 * conversationId alone; index_cloud_single covers the same three columns as uq.
		 */
		private final String[] indexSqls = new String[]{
			"create index if not exists index_cvsId on " + MessageContract.tableName + "(" + MessageContract.conversationIdColumn + ")",
			"create index if not exists index_cloud_single on " + MessageContract.tableName + "("+MessageContract.messageIdColumn+","+MessageContract.sendIdColumn+","+MessageContract.conversationIdColumn+")"
		};

		@Override
		public String getCreateSql() {
			return createSql;
		}

		@Override
		public Uri getContentUri() {
			return MessageContract.contentUri;
		}

		/**
		 * The table must be created before createIndexes runs; in the reverse order the index
		 * statements would fail on a missing table.
		 */
		@Override
		public void createTable(SQLiteDatabase db) {
			db.execSQL(createSql);
			createIndexes(db);
		}

		/**
		 * TextUtils.isEmpty skips null and zero-length entries, and the remaining statements run
		 * in array order.
		 */
		private void createIndexes(SQLiteDatabase db) {
			for (final String sql : indexSqls) {
				if (!TextUtils.isEmpty(sql)) {
					db.execSQL(sql);
				}
			}

		}

		@Override
		public String getTableName() {
			return MessageContract.tableName;
		}

		@Override
		public boolean isItemType() {
			return false;
		}

		@Override
		public String getMimeType() {
			return "vnd.android.cursor.dir/message";
		}

	}

	/**
	 * Item view of message: the empty createTable also skips the index step, which
	 * MessageTable.createTable performs.
	 */
	public static class MessageItemTable extends MessageTable {

		@Override
		public boolean isItemType() {
			return true;
		}

		@Override
		public String getMimeType() {
			return "vnd.android.cursor.item/message";
		}

		/* 条目类型与目录类型共用同一张表，不再建表 */
		@Override
		public void createTable(SQLiteDatabase db) {
		}
	}

	/**
	 * Holds the name of the @-message table and its URI under WXProvider.CONTENT_URI.
	 */
	public static final class AtMessagesContract implements AtMessagesColumns, Contract {
		private AtMessagesContract() {
		}

		public static final String tableName = "atMessages";// AtMessages

		public static final Uri contentUri = Uri.withAppendedPath(WXProvider.CONTENT_URI, tableName);
	}

	protected interface AtMessagesColumns {
		/**
		 * Interface fields are implicitly public static final, so these four are constants even
		 * though they are not declared final.
		 */
		public static int flagOne = 1;
		public static int flagZero = 0;
		public static int extraFlagOne = 1;
		public static int extraFlagZero = 0;

		public static final String msgIdColumn = "msgId";// 消息的id
		public static final String conversationIdColumn = "conversationId";// 会话ID
		public static final String readCountColumn = "readCount";// @准确阅读人数
		public static final String unReadCountColumn = "unReadCount";// @准确未阅读人数
		public static final String readStateColumn = "readState";//标识@消息是否被读过  0 未读  1已读
		public static final String directionColumn = "direction";
		public static final String senderIdColumn = "senderId";
		public static final String sendTimeColumn = "sendTime";// @消息发出时间

	}

	public static class AtMessagesTable implements Table {
		/**
		 * msgId and conversationId are required, and uq spans (msgId, senderId, conversationId);
		 * senderId is nullable. sendTime is declared integer. The senderId line ends in " text "
		 * and a separate append(",") adds the separator before the constraint.
		 */
		private static final String createSql = new StringBuilder(256)
				.append("create table if not exists ").append(AtMessagesContract.tableName).append(" (").append(BaseColumns._ID)
				.append(" integer primary key autoincrement,")
				.append(AtMessagesColumns.msgIdColumn).append(" long not null,")
				.append(AtMessagesColumns.conversationIdColumn).append(" text not null,")
				.append(AtMessagesColumns.readCountColumn).append(" integer,")
				.append(AtMessagesColumns.unReadCountColumn).append(" integer,")
				.append(AtMessagesColumns.readStateColumn).append(" integer,")
				.append(AtMessagesColumns.directionColumn).append(" integer,")
				.append(AtMessagesColumns.sendTimeColumn).append(" integer,")
				.append(AtMessagesColumns.senderIdColumn).append(" text ")
				.append(",").append("CONSTRAINT uq UNIQUE (")
					.append(AtMessagesColumns.msgIdColumn).append(",")
					.append(AtMessagesColumns.senderIdColumn).append(",")
					.append(AtMessagesColumns.conversationIdColumn).append(")")
				.append(");").toString();

		/**
		 * index_cvsId here covers msgId only; index_single covers (msgId, conversationId,
		 * senderId).
		 */
		private final String[] indexSqls = new String[]{
				"create index if not exists index_cvsId on " + AtMessagesContract.tableName + "(" + AtMessagesColumns.msgIdColumn + ")",
				"create index if not exists index_single on " + AtMessagesContract.tableName + "(" + AtMessagesColumns.msgIdColumn+"," +
						AtMessagesColumns.conversationIdColumn+","+AtMessagesColumns.senderIdColumn +")"
		};

		@Override
		public String getCreateSql() {
			return createSql;
		}

		@Override
		public Uri getContentUri() {
			return AtMessagesContract.contentUri;
		}

		/**
		 * Same order as MessageTable: table first, then indexes.
		 */
		@Override
		public void createTable(SQLiteDatabase db) {
			db.execSQL(createSql);
			createIndexes(db);
		}

		/**
		 * Skips null or empty entries and runs the rest in order.
		 */
		private void createIndexes(SQLiteDatabase db) {
			for (final String sql : indexSqls) {
				if (!TextUtils.isEmpty(sql)) {
					db.execSQL(sql);
				}
			}
		}

		@Override
		public String getTableName() {
			return AtMessagesContract.tableName;
		}

		@Override
		public boolean isItemType() {
			return false;
		}

		@Override
		public String getMimeType() {
			return "vnd.android.cursor.dir/atMessages";
		}

	}

	/**
	 * Item view of atMessages that neither creates the table nor adds indexes.
	 */
	public static class AtMessagesItemTable extends AtMessagesTable {

		@Override
		public boolean isItemType() {
			return true;
		}

		@Override
		public String getMimeType() {
			return "vnd.android.cursor.item/atMessages";
		}

		/* 条目类型与目录类型共用同一张表，不再建表 */
		@Override
		public void createTable(SQLiteDatabase db) {
		}
	}

	public static final class AtUserListContract implements AtUserListColumns, Contract {
		private AtUserListContract() {
		}
		/**
		 * Also used as the MIME subtype, as in "vnd.android.cursor.dir/atUserListTable".
		 */
		public static final String tableName = "atUserListTable";

		public static final Uri contentUri = Uri.withAppendedPath(WXProvider.CONTENT_URI, tableName);
	}

	protected interface AtUserListColumns {
		/**
		 * Implicitly static final, like the flags in AtMessagesColumns.
		 */
		public static int flagOne = 1;
		public static int flagZero = 0;

		public static final String atMsgIdColumn = "atMsgId";// atMessage表中的mid
		public static final String uidColumn = "uid"; // atName的id

		public static final String readStateColumn = "readState"; //标识@消息读状态 0 未读  1阅读
	}

	public static class AtUserListTable implements Table {
		/**
		 * uq makes each (atMsgId, uid) pair unique; atMsgId is required, while uid and readState
		 * are nullable and have no default.
		 */
		private static final String createSql = new StringBuilder(256)
				.append("create table if not exists ")
				.append(AtUserListContract.tableName).append(" (").append(BaseColumns._ID)
				.append(" integer primary key autoincrement,")
				.append(AtUserListContract.atMsgIdColumn).append(" long not null,")
				.append(AtUserListContract.uidColumn).append(" text,")
				.append(AtUserListContract.readStateColumn).append(" integer")
				.append(",").append("CONSTRAINT uq UNIQUE (")
				.append(AtUserListContract.atMsgIdColumn).append(",")
				.append(AtUserListContract.uidColumn).append(")")
				.append(");").toString();

		/**
		 * One index over the same pair that uq covers.
		 */
		private final String[] indexSqls = new String[]{
				"create index if not exists index_cvsId on " + AtUserListContract.tableName + "(" + AtUserListContract.atMsgIdColumn
						+","+AtUserListContract.uidColumn +")"
		};

		@Override
		public String getCreateSql() {
			return createSql;
		}

		@Override
		public Uri getContentUri() {
			return AtUserListContract.contentUri;
		}

		@Override
		public void createTable(SQLiteDatabase db) {
			db.execSQL(createSql);
			createIndexes(db);
		}

		/**
		 * Runs every entry without the empty-string check used by the other two tables; the single
		 * entry here is a non-empty literal.
		 */
		private void createIndexes(SQLiteDatabase db) {
			for (final String sql : indexSqls) {
				db.execSQL(sql);
			}

		}

		@Override
		public String getTableName() {
			return AtUserListContract.tableName;
		}

		@Override
		public boolean isItemType() {
			return false;
		}

		@Override
		public String getMimeType() {
			return "vnd.android.cursor.dir/atUserListTable";
		}

	}

	/**
	 * Declared final, unlike the other item classes, so it cannot be subclassed. It shares the
	 * table, reports the single-row type and creates nothing.
	 */
	public static final class AtUserListItemTable extends AtUserListTable {

		@Override
		public boolean isItemType() {
			return true;
		}

		@Override
		public String getMimeType() {
			return "vnd.android.cursor.item/atUserListTable";
		}

		/* 条目类型与目录类型共用同一张表，不再建表 */
		@Override
		public void createTable(SQLiteDatabase db) {
		}
	}

}
