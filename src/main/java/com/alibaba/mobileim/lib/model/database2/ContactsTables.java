/*
 * Defines the SQLite layout of five content-provider tables: contactStore, phoneContacts,
 * cloudMsgTimeLine, wwGroup and user. Each table uses a trio of nested types. A Contract class
 * exposes the table name and the column names it inherits from the column interfaces. It also
 * exposes a content URI formed by appending that name to WXProvider.CONTENT_URI. A Table class
 * concatenates the same constants into a static CREATE statement, runs it in createTable and
 * reports the directory MIME type. Its Item subclass reuses that table, reports the single-row
 * MIME type and creates nothing. Because every statement uses "create table if not exists", an
 * existing table is left as it is, even if its columns differ from the constants here.
 */
package com.alibaba.mobileim.lib.model.database2;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.alibaba.mobileim.gingko.model.provider.WXProvider;

/**
 * 定义了和联系人，关注 有关的表格结构。
 */
public class ContactsTables implements DatabaseSchema {

	/**
	 * Directory-level Table for contactStore, and the object whose createTable actually builds the
	 * table; ContactStoreItemTable inherits its name, URI and DDL but not the creation step.
	 */
	public static class ContactStoreTable implements Table {
		/**
		 * Built once, when the class is initialized. numId is "long not null unique", so a second
		 * row with the same numId violates the constraint; every other column is nullable and has
		 * no default. SQLite gives the declared type "long" NUMERIC affinity. The final column,
		 * type, has no trailing comma, so a column added after it needs a comma appended to that
		 * line first.
		 */
		private static final String createSql = new StringBuilder(128)
				.append("create table if not exists ").append(ContactStoreContract.tableName).append(" (")
				.append(BaseColumns._ID).append(" integer primary key autoincrement,")
				.append(ContactStoreColumns.numIdColumn).append(" long not null unique,")
				.append(ContactStoreColumns.imgColumn).append(" text,")
				.append(ContactStoreColumns.newGoodsCountColumn).append(" long,")
				.append(ContactStoreColumns.ownerIdColumn).append(" long,")
				.append(ContactStoreColumns.collectTimeColumn).append(" long,")
				.append(ContactStoreColumns.ownerNickColumn).append(" text,")
				.append(ContactStoreColumns.titleColumn).append(" text,")
				.append(ContactStoreColumns.newGoodsColumn).append(" text,")
				.append(ContactStoreColumns.shortNameColumn).append(" text,")
				.append(ContactStoreColumns.fullNameColumn).append(" text,")
				.append(ContactStoreColumns.phoneColumn).append(" text,")
				.append(ContactStoreColumns.descColumn).append(" text,")
				.append(ContactStoreColumns.cityColumn).append(" text,")
				.append(ContactStoreColumns.newProductUrlColumn).append(" text,")
				.append(ContactStoreColumns.sellerGoodPercentColumn).append(" text,")
				.append(ContactStoreColumns.relationColumn).append(" integer,")
				.append(ContactStoreColumns.relationWeightColumn).append(" integer,")
				.append(ContactStoreColumns.typeColumn).append(" integer")
				.append(");").toString();

		/**
		 * Returns the very string that createTable executes, so the DDL can be read without a
		 * database handle.
		 */
		@Override
		public String getCreateSql() {
			return createSql;
		}

		/**
		 * Not overridden by the item subclass, so both views share one URI and are told apart only
		 * by isItemType and getMimeType.
		 */
		@Override
		public Uri getContentUri() {
			return ContactStoreContract.contentUri;
		}

		/**
		 * Calling this again on a database that already has the table does nothing, because of "if
		 * not exists".
		 */
		@Override
		public void createTable(SQLiteDatabase db) {
			db.execSQL(createSql);
		}

		@Override
		public String getTableName() {
			return ContactStoreContract.tableName;
		}

		/**
		 * false marks this object as the multi-row view of the table.
		 */
		@Override
		public boolean isItemType() {
			return false;
		}

		/**
		 * "vnd.android.cursor.dir/" is Android's prefix for a MIME type that describes a set of
		 * rows; the item subclass uses "vnd.android.cursor.item/" for a single row.
		 */
		@Override
		public String getMimeType() {
			return "vnd.android.cursor.dir/contactStore";
		}
	}

	/**
	 * Single-row view of the same contactStore table: it overrides only the item flag, the MIME
	 * type and creation, which it turns into a no-op so the table is created once.
	 */
	public static class ContactStoreItemTable extends ContactStoreTable {
		@Override
		public boolean isItemType() {
			return true;
		}

		@Override
		public String getMimeType() {
			return "vnd.android.cursor.item/contactStore";
		}

		/* 条目类型与目录类型共用同一张表，不再建表 */
		@Override
		public void createTable(SQLiteDatabase db) {
		}
	}

	/**
	 * 手机通讯录联系人表。
	 */
	public static final class PhoneContactsContract implements PhoneContactsColumns, Contract {
		/**
		 * The private constructor leaves the class as a holder of constants that cannot be
		 * instantiated.
		 */
		private PhoneContactsContract() {
		}

		public static final String tableName = "phoneContacts";
		/**
		 * Takes WXProvider.CONTENT_URI and appends "phoneContacts" as one more path segment; every
		 * contract in this file derives its URI this same way.
		 */
		public static final Uri contentUri = Uri.withAppendedPath(WXProvider.CONTENT_URI, tableName);
	}

	/**
	 * Directory Table for phoneContacts; its DDL names each column through
	 * ContactsTables.PhoneContactsColumns.
	 */
	public static class PhoneContactsTable implements Table {
		/**
		 * phoneContactsNumber is "text not null unique", so each number holds at most one row and
		 * a row without a number is rejected; phoneContactsName is also required.
		 * phoneContactsType becomes 2 when an insert leaves it out. contactId has no uniqueness,
		 * so several numbers may carry the same contactId.
		 */
		private static final String createSql = new StringBuilder(256)
				.append("create table if not exists ").append(ContactsTables.PhoneContactsContract.tableName).append(" (").append(BaseColumns._ID)
				.append(" integer primary key autoincrement,")
				.append(ContactsTables.PhoneContactsColumns.contactIdColumn).append(" text, ")
				.append(ContactsTables.PhoneContactsColumns.phoneContactsShortNameColumn).append(" text,")
				.append(ContactsTables.PhoneContactsColumns.phoneContactsFullNameColumn).append(" text,")
				.append(ContactsTables.PhoneContactsColumns.phoneContactsAvatarColumn).append(" text,")
				.append(ContactsTables.PhoneContactsColumns.phoneContactsMd5Column).append(" text,")
				.append(ContactsTables.PhoneContactsColumns.phoneContactsTypeColumn).append(" integer default 2,")
				.append(ContactsTables.PhoneContactsColumns.phoneContactsNumberColumn).append(" text not null unique,")
				.append(ContactsTables.PhoneContactsColumns.phoneContactsNameColumn).append(" text not null ")
				.append(");")
				.toString();

		@Override
		public Uri getContentUri() {
			return ContactsTables.PhoneContactsContract.contentUri;
		}

		@Override
		public String getCreateSql() {
			return createSql;
		}

		/**
		 * Issues only the CREATE statement; this table has no indexes beyond the one SQLite keeps
		 * for the unique number column.
		 */
		@Override
		public void createTable(SQLiteDatabase db) {
			db.execSQL(createSql);
		}

		@Override
		public String getTableName() {
			return ContactsTables.PhoneContactsContract.tableName;
		}

		@Override
		public boolean isItemType() {
			return false;
		}

		/**
		 * Directory MIME type; PhoneContactsItemTable swaps in the single-row form.
		 */
		@Override
		public String getMimeType() {
			return "vnd.android.cursor.dir/phoneContacts";
		}
	}

	/**
	 * Item view of phoneContacts that shares the table, reports the single-row MIME type and skips
	 * creation.
	 */
	public static class PhoneContactsItemTable extends PhoneContactsTable {

		@Override
		public boolean isItemType() {
			return true;
		}

		@Override
		public String getMimeType() {
			return "vnd.android.cursor.item/phoneContacts";
		}

		/* 条目类型与目录类型共用同一张表，不再建表 */
		@Override
		public void createTable(SQLiteDatabase db) {
		}
	}

	/**
	 * 用户关注表。
	 */
	public static final class ContactStoreContract implements ContactStoreColumns, Contract {
		private ContactStoreContract() {
		}

		/**
		 * ContactStoreTable, declared earlier in the file, also reads this name; because it is a
		 * compile-time constant, the order of declaration does not matter.
		 */
		public static final String tableName = "contactStore";
		public static final Uri contentUri = Uri.withAppendedPath(WXProvider.CONTENT_URI, tableName);
	}

	/**
	 * 云端消息时间线表。
	 */
	public static final class CloudMsgTimeLineContract implements CloudMsgTimeLineColumns, Contract {
		private CloudMsgTimeLineContract() {
		}

		/**
		 * The name supplies both the content URI segment and the MIME subtype "cloudMsgTimeLine".
		 */
		public static final String tableName = "cloudMsgTimeLine";
		public static final Uri contentUri = Uri.withAppendedPath(WXProvider.CONTENT_URI, tableName);
	}

	/**
	 * Directory Table for cloudMsgTimeLine, which holds one row per conversation.
	 */
	public static class CloudMsgTimeLineTable implements Table {
		/**
		 * conversationid is "text not null unique", so each conversation keeps a single row, and
		 * its messageTimeLine value is one text field. SQLite treats column names without regard
		 * to case, so "conversationid" here matches queries that spell it "conversationId".
		 */
		private static final String createSql = new StringBuilder(128)
				.append("create table if not exists ").append(CloudMsgTimeLineContract.tableName).append(" (")
				.append(BaseColumns._ID).append(" integer primary key autoincrement,")
				.append(CloudMsgTimeLineColumns.conversationIdColumn).append("  text not null unique, ")
				.append(CloudMsgTimeLineColumns.messageTimeLineColumn).append(" text")
				.append(");").toString();

		@Override
		public String getCreateSql() {
			return createSql;
		}

		@Override
		public Uri getContentUri() {
			return CloudMsgTimeLineContract.contentUri;
		}

		@Override
		public void createTable(SQLiteDatabase db) {
			db.execSQL(createSql);
		}

		@Override
		public String getTableName() {
			return CloudMsgTimeLineContract.tableName;
		}
		
		@Override
		public boolean isItemType() {
			return false;
		}
		@Override
		public String getMimeType() {
			return "vnd.android.cursor.dir/cloudMsgTimeLine";
		}
	}
	
	/**
	 * Item view of cloudMsgTimeLine that shares the table and creates nothing.
	 */
	public static class CloudMsgTimeLineItemTable extends CloudMsgTimeLineTable	{
		@Override
		public boolean isItemType() {
			return true;
		}
		@Override
		public String getMimeType() {
			return "vnd.android.cursor.item/cloudMsgTimeLine";
		}
		/* 条目类型与目录类型共用同一张表，不再建表 */
		@Override
		public void createTable(SQLiteDatabase db) {
		}
	}
	
	
	/**
	 *  单向关注好友信息
	 */
	protected interface ContactStoreColumns {
		/**
		 * 联系人id
		 */
		public static final String numIdColumn = "numId";
		/**
		 * 店铺名
		 */
		public static final String titleColumn = "title";
		/**
		 * 头像
		 */
		public static final String imgColumn = "img";
		/**
		 * 联系人名字
		 */
		public static final String ownerNickColumn = "ownernick";
		/**
		 * Stored as "long" in contactStore and, unlike numId, not unique.
		 */
		public static final String ownerIdColumn = "ownerId";
		/**
		 * 新品count
		 */
		public static final String newGoodsCountColumn = "newGoodsCount";
		/**
		 * "type" is also declared by UserFieldColumns; the two interfaces are never combined, so
		 * the names do not clash.
		 */
		public static final String typeColumn = "type";
		/**
		 * 新品图片
		 */
		public static final String newGoodsColumn = "newGoods";
		/**
		 * Stored as "long" in contactStore and spelled entirely in lowercase.
		 */
		public static final String collectTimeColumn = "collecttime";
		public static final String shortNameColumn = "shortname";
		public static final String fullNameColumn = "fullname";
		public static final String phoneColumn = "phone";

		public static final String descColumn = "desc";
		/**
		 * 城市
		 */
		public static final String cityColumn = "city";
		/**
		 * 新品商品URL
		 */
		public static final String newProductUrlColumn = "newProductURL";
		/**
		 * 商家好评率
		 */
		public static final String sellerGoodPercentColumn = "sellerGoodPercent";
		
		/**
		 * Stored as an integer column in contactStore, like relation_weight below.
		 */
		public static final String relationColumn = "relation";
		public static final String relationWeightColumn = "relation_weight";
	}

	/**
	 * 手机联系人表的列名。
	 */
	public interface PhoneContactsColumns {
		/**
		 * Tab-aligned column names for phoneContacts; PhoneContactsContract inherits all of them.
		 */
		public static final String contactIdColumn	= "contactId";
		public static final String phoneContactsNameColumn	= "phoneContactsName";
		public static final String phoneContactsShortNameColumn	= "phoneContactsShortName";
		public static final String phoneContactsFullNameColumn	= "phoneContactsFullName";
		public static final String phoneContactsMd5Column	= "phoneContactsMd5";
		public static final String phoneContactsAvatarColumn	= "phoneContactsAvatar";
		/**
		 * Declared "integer default 2" in the phoneContacts DDL.
		 */
		public static final String phoneContactsTypeColumn	= "phoneContactsType";
		/**
		 * The unique, required key of phoneContacts.
		 */
		public static final String phoneContactsNumberColumn	= "phoneContactsNumber";
		
	}
	
	/**
	 * Column names for the user table; UserContract merges them with four other interfaces.
	 */
	public interface UserFieldColumns {
		public static final String userIdColumn = "userId";
		public static final String nickNameColumn = "nickName";
		public static final String headPathColumn = "headPath";
		public static final String selfDescColumn = "selfDesc";
		public static final String md5PhoneColumn = "md5Phone";
		/**
		 * WwGroupColumns declares groupIdColumn with the same value. Because UserContract
		 * implements both interfaces, a bare UserContract.groupIdColumn is ambiguous in Java and
		 * does not compile, so code must name one interface, as UserTable's DDL does.
		 */
		public static final String groupIdColumn = "groupId";
		public static final String wxflagColumn = "wxflag";
		public static final String userIdentityColumn = "userIdentity";
		public static final String typeColumn = "type";
		public static final String isAliEmployeeColumn = "isAliEmployee";
	}

	protected interface WwGroupColumns {
		/**
		 * 群id
		 */
		public static final String groupIdColumn = "groupId";
		/**
		 * 群名字
		 */
		public static final String  groupNameColumn		    = "groupName";
		/**
		 * 父群id
		 */
		public static final String  parentIdColumn		    = "parentId";
		
	}
	
	protected interface CloudMsgTimeLineColumns {
		/**
		 * Lowercase "conversationid", unlike the "conversationId" used in the message and
		 * conversation tables.
		 */
		public static final String conversationIdColumn		= "conversationid";
		public static final String messageTimeLineColumn		= "messageTimeLine";
	}
	
	/**
	 * The single shop column, stored as text in the user table.
	 */
	protected interface ShopColumns {
		public static final String shopNameColumn = "shopName";

	}
	
	protected interface UserColumns {
		public static final String hadHeadColumn = "hadHead";
		public static final String fullNameColumn = "fullName";
		public static final String shortNameColumn = "shortName";
		public static final String contactNameColumn = "contactName";
		public static final String sexColumn = "sex";
		public static final String regionColumn = "region";
		// 扩展字段
		public static final String extColumn = "ext";

		/**
		 * Declared "integer default 2" in the user table.
		 */
		public static final String receiveFlagColumn = "receiveFlag";//消息接收模式

		public static final String pcwwProfileNameColumn = "pcwwProfileName";
		public static final String profileCardBgColumn = "profileCardBg";
		/**
		 * Declared "long default 0" in the user table.
		 */
		public static final String lastUpdateProfileColumn = "lastUpdateProfile";
		public static final String extraUserInfoColumn = "extraUserInfo";
		
	}
	
	protected interface UserAppkeyColumns {
		/**
		 * 联系人所属的帐号appkey
		 */
		public static final String appkeyColumn = "appkey";
	}
	
	/**
	 * Unlike the other contracts, this one also holds both MIME strings, which WwGroupTable and
	 * WwGroupItemTable return.
	 */
	public static final class WwGroupContract implements WwGroupColumns, Contract {
		private WwGroupContract() {
		}

		public static final String tableName = "wwGroup";
		public static final String dirMimeType = "vnd.android.cursor.dir/wwGroup";
		public static final String itemMimeType = "vnd.android.cursor.item/wwGroup";
		public static final Uri contentUri = Uri.withAppendedPath(WXProvider.CONTENT_URI, tableName);
	}

	public static class WwGroupTable implements Table {
		/**
		 * The DDL has no unique constraint: groupId and parentId are nullable "long" (NUMERIC
		 * affinity) columns, so nothing here stops two rows from sharing a groupId.
		 */
		private static final String createSql = new StringBuilder(128)
				.append("create table if not exists ").append(WwGroupContract.tableName).append(" (")
				.append(BaseColumns._ID).append(" integer primary key autoincrement,")
				.append(WwGroupColumns.groupIdColumn).append(" long, ")
				.append(WwGroupColumns.groupNameColumn).append(" text, ")
				.append(WwGroupColumns.parentIdColumn).append(" long ")
				.append(");").toString();

		@Override
		public Uri getContentUri() {
			return WwGroupContract.contentUri;
		}

		@Override
		public String getCreateSql() {
			return createSql;
		}

		@Override
		public void createTable(SQLiteDatabase db) {
			db.execSQL(createSql);
		}

		@Override
		public String getTableName() {
			return WwGroupContract.tableName;
		}

		@Override
		public boolean isItemType() {
			return false;
		}

		@Override
		public String getMimeType() {
			return WwGroupContract.dirMimeType;
		}
	}

	public static class WwGroupItemTable extends WwGroupTable {

		/* 条目类型与目录类型共用同一张表，不再建表 */
		@Override
		public void createTable(SQLiteDatabase db) {
		}

		@Override
		public boolean isItemType() {
			return true;
		}

		@Override
		public String getMimeType() {
			return WwGroupContract.itemMimeType;
		}
	}

	/**
	 * Implements five column interfaces so that one class names every user-table column, apart
	 * from groupIdColumn, which is ambiguous here.
	 */
	public static final class UserContract implements UserFieldColumns, UserColumns, ShopColumns, WwGroupColumns, UserAppkeyColumns, Contract {
		private UserContract() {
		}

		public static final String tableName = "user";

		public static final Uri contentUri = Uri.withAppendedPath(WXProvider.CONTENT_URI, tableName);

	}

	public static class UserTable implements Table {

		/**
		 * userId is "text not null unique" and is the table's key. wxflag and lastUpdateProfile
		 * default to 0, and receiveFlag defaults to 2. The receiveFlag line ends without a comma,
		 * which comes from the separate append(",") after it; keep that separator when reordering
		 * columns. The capacity of 256 is only a starting size, and the builder grows past it.
		 */
		private static final String createSql = new StringBuilder(256)
				.append("create table if not exists ").append(UserContract.tableName).append(" (")
				.append(BaseColumns._ID).append(" integer primary key autoincrement,")
				.append(ContactsTables.UserFieldColumns.userIdColumn).append(" text not null unique,")//用户id
				.append(ContactsTables.UserFieldColumns.nickNameColumn).append(" text,")//昵称
				.append(ContactsTables.UserFieldColumns.headPathColumn).append(" text,")//头像
				.append(ContactsTables.UserFieldColumns.selfDescColumn).append(" text,")//个性签名
				.append(ContactsTables.UserColumns.fullNameColumn).append(" text,")
				.append(ContactsTables.UserColumns.shortNameColumn).append(" text,")//自定义昵称
				.append(ContactsTables.UserColumns.hadHeadColumn).append(" integer,")//是否有头像
				.append(ContactsTables.UserColumns.sexColumn).append(" integer,")//性别
				.append(ContactsTables.UserColumns.contactNameColumn).append(" text,")//手机通讯录名字
				.append(ContactsTables.UserFieldColumns.md5PhoneColumn).append(" text,")//手机号
				.append(ContactsTables.UserColumns.regionColumn).append(" text,")
				.append(ContactsTables.UserFieldColumns.typeColumn).append(" integer,")
				.append(ContactsTables.UserFieldColumns.userIdentityColumn).append(" integer,")//用户类型
				.append(ContactsTables.UserColumns.extColumn).append(" text,")//扩展字段
				.append(ContactsTables.ShopColumns.shopNameColumn).append(" text,")
				.append(ContactsTables.UserFieldColumns.groupIdColumn).append(" long,")
				.append(ContactsTables.UserFieldColumns.wxflagColumn).append(" integer default 0,")
				.append(ContactsTables.UserColumns.lastUpdateProfileColumn).append(" long default 0,")
				.append(ContactsTables.UserColumns.pcwwProfileNameColumn).append(" text,")
				.append(ContactsTables.UserColumns.extraUserInfoColumn).append(" text,")
				.append(ContactsTables.UserColumns.profileCardBgColumn).append(" text,")
				.append(ContactsTables.UserColumns.receiveFlagColumn).append(" integer default 2")
				.append(",")
				.append(ContactsTables.UserFieldColumns.isAliEmployeeColumn).append(" text,")
				.append(ContactsTables.UserAppkeyColumns.appkeyColumn).append(" text")
				.append(");").toString();

		@Override
		public Uri getContentUri() {
			return UserContract.contentUri;
		}

		@Override
		public String getCreateSql() {
			return createSql;
		}

		@Override
		public void createTable(SQLiteDatabase db) {
			// Does nothing on a database that already has the user table, even if that table lacks
			// columns added to the DDL since.
			db.execSQL(createSql);
		}

		@Override
		public String getTableName() {
			return UserContract.tableName;
		}

		@Override
		public boolean isItemType() {
			return false;
		}

		@Override
		public String getMimeType() {
			return "vnd.android.cursor.dir/user";
		}
	}

	/**
	 * Item view of user that shares the table, reports the single-row MIME type and creates
	 * nothing.
	 */
	public static class UserItemTable extends UserTable {

		@Override
		public boolean isItemType() {
			return true;
		}

		@Override
		public String getMimeType() {
			return "vnd.android.cursor.item/user";
		}

		/* 条目类型与目录类型共用同一张表，不再建表 */
		@Override
		public void createTable(SQLiteDatabase db) {
		}
	}
}
