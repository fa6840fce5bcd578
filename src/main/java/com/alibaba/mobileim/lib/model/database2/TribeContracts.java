/*
 * Defines two tables, "wwTribe" and "wwTribeUser", under the WXProvider authority. For each one
 * there is a column-name interface, a constants class holding the table name and content URI, and
 * a ContractTable pair. The list variant creates the table and reports a dir MIME type. The item
 * subclass reports single-row status and an item MIME type but creates nothing. The column
 * interfaces feed both the CREATE SQL and, through the constants classes, callers that build
 * queries.
 */
package com.alibaba.mobileim.lib.model.database2;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.alibaba.mobileim.gingko.model.provider.WXProvider;

public class TribeContracts implements DbTableContract{


    /**
     * Column names for wwTribe. Being protected, outside code reaches them through TribeDbColumns.
     */
    protected interface TribeColumns {
        
        public static final String tribeIdColumn = "tribeid";
        
        public static final String tribeNameColumn = "tribeName";
       
        public static final String tribeIconColumn = "tribeIcon";
        
        public static final String tribeBulletinColumn = "tribeBulletin";
        
        public static final String tribeDescColumn = "tribeDesc";
        
        public static final String recTypeColumn = "recType";
        
        public static final String typeColumn = "type";
        
        public static final String tribeTypeColumn = "tribeType";
        
        public static final String masterColumn = "master";
        
        public static final String checkModeColumn = "checkMode";
        
        public static final String tribeRoleColumn = "tribeRole";
        
        public static final String tribeMemberCountColumn = "tribeMemberCount";
        
        public static final String bulletinLastModifiedColumn = "bulletin_last_modified";

        public static final String infoLastModifiedColumn = "info_last_modified";

        public static final String memberLastModifiedColumn = "member_last_modified";
        
        public static final String fullnameColumn = "fullname";
        
        public static final String shortnameColumn = "shortname";
        
        public static final String validatecodeColumn = "validatecode";
    }
    
    /**
     * Gathers the table name and URI together with _ID, _sqlReplace and the tribe column names.
     * The private constructor blocks instantiation.
     */
    public static final class TribeDbColumns implements ContractColumns, TribeColumns {
        public static final String tableName = "wwTribe";
        /**
         * Resolves to WXProvider.CONTENT_URI with "/wwTribe" appended.
         */
        public static final Uri contentUri = Uri.withAppendedPath(WXProvider.CONTENT_URI, tableName);

        private TribeDbColumns(){
        }
    }

    public static class WwTribeTable implements ContractTable {
        /**
         * The column order here is the table's physical order. tribeid is NOT NULL and UNIQUE, so
         * a second row with the same tribe id violates the constraint.
         */
        private static final String createTableSql = new StringBuilder(256)
                .append("create table if not exists ").append(TribeDbColumns.tableName).append(" (")
                .append(ContractColumns._ID).append(" integer primary key autoincrement,")
                .append(TribeColumns.tribeIdColumn).append(" long not null unique, ")
                        //群名称
                .append(TribeColumns.tribeNameColumn).append(" text, ")
                        //群公告
                .append(TribeColumns.tribeBulletinColumn).append(" text, ")
                        //群描述
                .append(TribeColumns.tribeDescColumn).append(" text, ")
                        //群头像
                .append(TribeColumns.tribeIconColumn).append(" text, ")
                        //可能是群类型
                .append(TribeColumns.recTypeColumn).append(" integer, ")
                        //群类型
                .append(TribeColumns.typeColumn).append(" integer, ")
                        //群级别
                .append(TribeColumns.tribeTypeColumn).append(" integer, ")
                        //群授权模式
                .append(TribeColumns.checkModeColumn).append(" integer, ")
                        //群成员数
                .append(TribeColumns.tribeMemberCountColumn).append(" integer, ")
                        //群主
                .append(TribeColumns.masterColumn).append(" text,")
                        //群角色
                .append(TribeColumns.tribeRoleColumn).append(" text,")
                        //群名称
                .append(TribeColumns.fullnameColumn).append(" text, ")
                        //群短名称
                .append(TribeColumns.shortnameColumn).append(" text, ")
                        //群验证码
                .append(TribeColumns.validatecodeColumn).append(" text, ")
                        //群公告最后更新时间
                .append(TribeColumns.bulletinLastModifiedColumn).append(" integer,")
                        //群成员最后更新时间
                .append(TribeColumns.memberLastModifiedColumn).append(" integer,")
                        //群自身信息最后更新时间
                .append(TribeColumns.infoLastModifiedColumn).append(" integer")
                .append(");").toString();

        @Override
        public Uri getContentUri() {
            return TribeDbColumns.contentUri;
        }

        @Override
        public String getCreateSql() {
            return createTableSql;
        }

        @Override
        public String getTableName() {
            return TribeDbColumns.tableName;
        }

        @Override
        public boolean isSingleRow() {
            return false;
        }

        @Override
        public void createTable(SQLiteDatabase db) {
            // Safe to repeat because the SQL says "if not exists".
            db.execSQL(createTableSql);
        }

        @Override
        public String getContentType() {
            // Gives "vnd.android.cursor.dir/wwTribe".
            return dirTypePrefix+TribeDbColumns.tableName;
        }
    }

    /**
     * Same table, URI and SQL as WwTribeTable. Only the row mode and MIME type differ.
     */
    public static class WwTribeItemTable extends WwTribeTable {

        @Override
        public boolean isSingleRow() {
            return true;
        }

        /**
         * Empty so that only WwTribeTable issues the CREATE statement.
         */
        @Override
        public void createTable(SQLiteDatabase db) {
        }

        @Override
        public String getContentType() {
            // Gives "vnd.android.cursor.item/wwTribe".
            return itemTypePrefix+TribeDbColumns.tableName;
        }
    }
    
    /**
     * Column names for the tribe–member link table. Note that tribe_id and tribe_role are
     * snake_case, while the wwTribe columns are spelled tribeid and tribeRole.
     */
    protected interface TribeUserColumns {
        
        public static final String tribeRoleColumn = "tribe_role";
        
        public static final String userTribeNickColumn = "user_tribe_nick";
        
        public static final String tribeIdColumn = "tribe_id";
        
        public static final String userIdColumn2 = "user_id";
    }

    /**
     * Besides the table name and URI, it inherits the user field constants from
     * ContactsTables.UserFieldColumns and the ContractColumns constants. This lets member queries
     * use user column names through one class.
     */
    public static final class TribeUserUris implements ContactsTables.UserFieldColumns, ContractColumns, TribeUserColumns {
        public static final String tableName = "wwTribeUser";
        public static final Uri contentUri = Uri.withAppendedPath(WXProvider.CONTENT_URI, tableName);

        private TribeUserUris(){}
    }
    public static class WwTribeUserTable implements ContractTable {
        /**
         * The composite UNIQUE (tribe_id, user_id) constraint allows a user to appear once per
         * tribe, while the same user can appear in many tribes.
         */
        private static final String createTableSql = new StringBuilder(128)
                .append("create table if not exists ").append(TribeUserUris.tableName).append(" (")
                .append(ContractColumns._ID).append(" integer primary key autoincrement,")
                .append(TribeUserColumns.tribeIdColumn).append(" long, ")
                
                .append(TribeUserColumns.tribeRoleColumn).append(" text, ")
                
                .append(TribeUserColumns.userTribeNickColumn).append(" text, ")
                
                .append(TribeUserColumns.userIdColumn2).append(" text, ")
                
                .append("CONSTRAINT uq UNIQUE (").append(TribeUserColumns.tribeIdColumn).append(",")
                .append(TribeUserColumns.userIdColumn2).append(")").append(");")
                .toString();
        
        @Override
        public String getCreateSql() {
            return createTableSql;
        }

        @Override
        public Uri getContentUri() {
            return TribeUserUris.contentUri;
        }

        @Override
        public void createTable(SQLiteDatabase db) {
            // Runs the statement above, which is harmless if the table already exists.
            db.execSQL(createTableSql);
        }

        @Override
        public String getTableName() {
            return TribeUserUris.tableName;
        }

        @Override
        public boolean isSingleRow() {
            return false;
        }

        @Override
        public String getContentType() {
            // Gives "vnd.android.cursor.dir/wwTribeUser".
            return dirTypePrefix+TribeUserUris.tableName;
        }
    }

    /**
     * Single-row view of wwTribeUser. It inherits the URI, table name and create SQL.
     */
    public static class WwTribeUserItemTable extends WwTribeUserTable {

        @Override
        public boolean isSingleRow() {
            return true;
        }

        /**
         * Empty so that only WwTribeUserTable issues the CREATE statement.
         */
        @Override
        public void createTable(SQLiteDatabase db) {
        }

        @Override
        public String getContentType() {
            // Gives "vnd.android.cursor.item/wwTribeUser".
            return itemTypePrefix+TribeUserUris.tableName;
        }
    }
}
