package com.alibaba.mobileim.gingko.model.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.lib.model.database2.ColumnCrypto;
import com.alibaba.mobileim.lib.model.database2.ContactsTables;
import com.alibaba.mobileim.lib.model.database2.ConversationTables;
import com.alibaba.mobileim.lib.model.database2.DatabaseSchema;
import com.alibaba.mobileim.lib.model.database2.DatabaseTables;
import com.alibaba.mobileim.lib.model.database2.DbTableContract;
import com.alibaba.mobileim.lib.model.database2.DecryptingCursor;
import com.alibaba.mobileim.lib.model.database2.PositionContract;
import com.alibaba.mobileim.lib.model.database2.TribeContracts;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The IM kit's content provider. URIs are content://AUTHORITY/table/account[/_id]: each account has
 * its own SQLite database holding every table of database2; the listed columns are stored through
 * ColumnCrypto and read back through DecryptingCursor.
 */
public class WXProvider extends ContentProvider {

	public static final String AUTHORITY = "com.alibaba.mobileim.gingko.model.provider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	/** Marks an insert as insert-or-replace; DataBaseUtils adds it, it is never stored. */
	private static final String SQL_REPLACE = DbTableContract.ContractColumns.sqlReplace;
	private static final int DB_VERSION = 1;

	/** Directory and item forms of every table the provider serves, in pairs. */
	private static final TableInfo[] TABLES = new TableInfo[] {
			new TableInfo(new DatabaseTables.MessageTable()), new TableInfo(new DatabaseTables.MessageItemTable()),
			new TableInfo(new DatabaseTables.AtMessagesTable()), new TableInfo(new DatabaseTables.AtMessagesItemTable()),
			new TableInfo(new DatabaseTables.AtUserListTable()), new TableInfo(new DatabaseTables.AtUserListItemTable()),
			new TableInfo(new ConversationTables.ConversationTable()), new TableInfo(new ConversationTables.ConversationItemTable()),
			new TableInfo(new ContactsTables.UserTable()), new TableInfo(new ContactsTables.UserItemTable()),
			new TableInfo(new ContactsTables.ContactStoreTable()), new TableInfo(new ContactsTables.ContactStoreItemTable()),
			new TableInfo(new ContactsTables.PhoneContactsTable()), new TableInfo(new ContactsTables.PhoneContactsItemTable()),
			new TableInfo(new ContactsTables.WwGroupTable()), new TableInfo(new ContactsTables.WwGroupItemTable()),
			new TableInfo(new ContactsTables.CloudMsgTimeLineTable()), new TableInfo(new ContactsTables.CloudMsgTimeLineItemTable()),
			new TableInfo(new PositionContract.PositionTable()), new TableInfo(new PositionContract.PositionItemTable()),
			new TableInfo(new TribeContracts.WwTribeTable()), new TableInfo(new TribeContracts.WwTribeItemTable()),
			new TableInfo(new TribeContracts.WwTribeUserTable()), new TableInfo(new TribeContracts.WwTribeUserItemTable()) };

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		for (int i = 0; i < TABLES.length; i++) {
			TableInfo table = TABLES[i];
			MATCHER.addURI(AUTHORITY, table.name + (table.item ? "/*/#" : "/*"), i);
		}
	}

	/** Open databases by account, shared by the system-created and the in-process instance. */
	private static final Map<String, DatabaseHelper> helpers = new HashMap<String, DatabaseHelper>();

	private static volatile boolean registered;

	private Context context;

	/**
	 * True once the system has created the provider declared in the manifest; until then callers
	 * use an in-process instance set up with init().
	 */
	public static boolean isProviderRegistered() {
		return registered;
	}

	@Override
	public boolean onCreate() {
		context = getContext();
		registered = true;
		return true;
	}

	/**
	 * Sets up an instance that the system did not create, on the kit's application context.
	 */
	public void init() {
		context = ChannelConfig.getContext();
	}

	@Override
	public String getType(Uri uri) {
		return match(uri).mimeType;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		TableInfo table = match(uri);
		selectionArgs = ColumnCrypto.encryptSelectionArgs(uri, selection, selectionArgs);
		if (table.item) {
			selection = appendIdSelection(selection);
			selectionArgs = appendIdArg(selectionArgs, uri);
		}
		SQLiteDatabase db = getDatabase(uri);
		Cursor cursor = db.query(table.name, projection, selection, selectionArgs, null, null, sortOrder);
		if (context != null) {
			cursor.setNotificationUri(context.getContentResolver(), uri);
		}
		if (ColumnCrypto.isEncryptedUri(uri)) {
			return new DecryptingCursor(cursor, uri);
		}
		return cursor;
	}

	/**
	 * Inserts one row; with _sqlReplace set a row clashing on a unique key is replaced, otherwise
	 * the clash leaves the old row and null is returned.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		TableInfo table = match(uri);
		long id = insertRow(getDatabase(uri), uri, table, values);
		if (id < 0) {
			return null;
		}
		notifyChange(uri);
		return ContentUris.withAppendedId(uri, id);
	}

	/**
	 * Inserts all rows in one transaction and returns how many were written.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		TableInfo table = match(uri);
		SQLiteDatabase db = getDatabase(uri);
		int count = 0;
		db.beginTransaction();
		try {
			for (ContentValues value : values) {
				if (insertRow(db, uri, table, value) >= 0) {
					count++;
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		TableInfo table = match(uri);
		int count = updateRows(getDatabase(uri), uri, table, values, selection, selectionArgs);
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	/**
	 * Updates row i with values[i] and selectionArgs.get(i), all in one transaction; returns the
	 * number of rows changed.
	 */
	public int bulkUpdate(Uri uri, ContentValues[] values, String selection, List<String[]> selectionArgs) {
		TableInfo table = match(uri);
		SQLiteDatabase db = getDatabase(uri);
		int count = 0;
		db.beginTransaction();
		try {
			for (int i = 0; i < values.length; i++) {
				count += updateRows(db, uri, table, values[i], selection, selectionArgs.get(i));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		TableInfo table = match(uri);
		selectionArgs = ColumnCrypto.encryptSelectionArgs(uri, selection, selectionArgs);
		if (table.item) {
			selection = appendIdSelection(selection);
			selectionArgs = appendIdArg(selectionArgs, uri);
		}
		int count = getDatabase(uri).delete(table.name, selection, selectionArgs);
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	/**
	 * Runs sql on the database of the given account (DataBaseUtils.rawQuery passes it second). The
	 * cursor is not decrypted: no table URI is known for raw SQL.
	 */
	public Cursor rawQuery(String sql, String account, String[] selectionArgs) {
		return getHelper(account).getWritableDatabase().rawQuery(sql, selectionArgs);
	}

	private long insertRow(SQLiteDatabase db, Uri uri, TableInfo table, ContentValues values) {
		ContentValues row = new ContentValues(values);
		boolean replace = row.containsKey(SQL_REPLACE) && Boolean.TRUE.equals(row.getAsBoolean(SQL_REPLACE));
		row.remove(SQL_REPLACE);
		ColumnCrypto.encryptValues(uri, row);
		if (replace) {
			return db.insertWithOnConflict(table.name, null, row, SQLiteDatabase.CONFLICT_REPLACE);
		}
		return db.insert(table.name, null, row);
	}

	private int updateRows(SQLiteDatabase db, Uri uri, TableInfo table, ContentValues values, String selection,
			String[] selectionArgs) {
		ContentValues row = new ContentValues(values);
		row.remove(SQL_REPLACE);
		ColumnCrypto.encryptValues(uri, row);
		selectionArgs = ColumnCrypto.encryptSelectionArgs(uri, selection, selectionArgs);
		if (table.item) {
			selection = appendIdSelection(selection);
			selectionArgs = appendIdArg(selectionArgs, uri);
		}
		return db.update(table.name, row, selection, selectionArgs);
	}

	private static String appendIdSelection(String selection) {
		String byId = BaseColumns._ID + "=?";
		return TextUtils.isEmpty(selection) ? byId : "(" + selection + ") AND " + byId;
	}

	private static String[] appendIdArg(String[] selectionArgs, Uri uri) {
		int length = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[length + 1];
		if (length > 0) {
			System.arraycopy(selectionArgs, 0, args, 0, length);
		}
		args[length] = uri.getLastPathSegment();
		return args;
	}

	private static TableInfo match(Uri uri) {
		int index = MATCHER.match(uri);
		if (index < 0) {
			throw new IllegalArgumentException("Unknown uri: " + uri);
		}
		return TABLES[index];
	}

	private void notifyChange(Uri uri) {
		if (context != null) {
			context.getContentResolver().notifyChange(uri, null);
		}
	}

	/** The account is the path segment after the table name. */
	private SQLiteDatabase getDatabase(Uri uri) {
		return getHelper(uri.getPathSegments().get(1)).getWritableDatabase();
	}

	private DatabaseHelper getHelper(String account) {
		if (TextUtils.isEmpty(account)) {
			throw new IllegalArgumentException("account is empty");
		}
		if (context == null) {
			throw new IllegalStateException("WXProvider has no context");
		}
		synchronized (helpers) {
			DatabaseHelper helper = helpers.get(account);
			if (helper == null) {
				helper = new DatabaseHelper(context.getApplicationContext(), databaseName(account));
				helpers.put(account, helper);
			}
			return helper;
		}
	}

	/** Account ids may hold characters unfit for file names, so the file is named by their MD5. */
	private static String databaseName(String account) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(account.getBytes("UTF-8"));
			StringBuilder name = new StringBuilder("wx_");
			for (byte b : digest) {
				name.append(String.format("%02x", b & 0xff));
			}
			return name.append(".db").toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Creates every table (the item forms create nothing) when an account's database is new. */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context, String name) {
			super(context, name, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			for (TableInfo table : TABLES) {
				table.create(db);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onCreate(db);
		}
	}

	/** Joins the two table descriptions of database2 (DatabaseSchema and DbTableContract). */
	private static class TableInfo {
		final String name;
		final boolean item;
		final String mimeType;
		private final DatabaseSchema.Table schemaTable;
		private final DbTableContract.ContractTable contractTable;

		TableInfo(DatabaseSchema.Table table) {
			name = table.getTableName();
			item = table.isItemType();
			mimeType = table.getMimeType();
			schemaTable = table;
			contractTable = null;
		}

		TableInfo(DbTableContract.ContractTable table) {
			name = table.getTableName();
			item = table.isSingleRow();
			mimeType = table.getContentType();
			schemaTable = null;
			contractTable = table;
		}

		void create(SQLiteDatabase db) {
			if (schemaTable != null) {
				schemaTable.createTable(db);
			} else {
				contractTable.createTable(db);
			}
		}
	}
}
