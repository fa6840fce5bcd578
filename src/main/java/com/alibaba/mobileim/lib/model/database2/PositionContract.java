/*
 * Declares the schema and ContentProvider metadata for the "position" table under the WXProvider
 * authority. PositionTable describes the whole table, creates it and reports a dir MIME type.
 * PositionItemTable reuses the same name, URI and SQL but reports a single-row item type.
 */
package com.alibaba.mobileim.lib.model.database2;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.alibaba.mobileim.gingko.model.provider.WXProvider;

public class PositionContract implements DbTableContract {

    public static final class PositionUris implements ContractColumns {
        public static final String tableName = "position";
        /**
         * Resolves to WXProvider.CONTENT_URI with "/position" appended.
         */
        public static final Uri contentUri = Uri.withAppendedPath(WXProvider.CONTENT_URI, tableName);
    }

    public static class PositionTable implements ContractTable {
        /**
         * Uses IF NOT EXISTS, so createTable can run on every open without failing once the table
         * exists.
         */
        private static final String createTableSql = "CREATE TABLE IF NOT EXISTS " + PositionUris.tableName + " (" +
                BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "path VARCHAR, " +
                "file_id varchar, " +
                "position INTEGER, " +
                "block_order INTEGER, " +
                "gmt_create date, " +
                "gmt_modified data" +
                ")";

        @Override
        public Uri getContentUri() {
            return PositionUris.contentUri;
        }

        @Override
        public String getCreateSql() {
            return createTableSql;
        }

        @Override
        public String getTableName() {
            return PositionUris.tableName;
        }

        @Override
        public boolean isSingleRow() {
            return false;
        }

        @Override
        public void createTable(SQLiteDatabase db) {
            db.execSQL(createTableSql);
        }

        @Override
        public String getContentType() {
            // Gives "vnd.android.cursor.dir/position".
            return dirTypePrefix + PositionUris.tableName;
        }
    }

    /**
     * Describes single-row access to the same table. It shares the URI and create SQL with
     * PositionTable.
     */
    public static class PositionItemTable extends PositionTable {

        @Override
        public boolean isSingleRow() {
            return true;
        }

        /**
         * Left empty so the shared table is created only through PositionTable.
         */
        @Override
        public void createTable(SQLiteDatabase db) {

        }

        @Override
        public String getContentType() {
            return itemTypePrefix + PositionUris.tableName;
        }
    }

}
