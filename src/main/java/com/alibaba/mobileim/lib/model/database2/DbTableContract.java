package com.alibaba.mobileim.lib.model.database2;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

public interface DbTableContract {

    /**
     * Each table usually has two implementations, one for directories and one for single items,
     * that share a table name and URI.
     */
    public static interface ContractTable {

        /**
         * 
         * <p>
         * return table's Uri
         */
        public Uri getContentUri();

        /**
         * 
         * <p>
         * return create table sql
         */
        public String getCreateSql();
        
        /**
         * 
         * <p>
         * return table's name
         */
        public String getTableName();
        
        /**
         * 
         * <p>
         * if this table is the single REcord
         */
        public boolean isSingleRow();
        
        /**
         * 
         * <p>
         * return the mime type of the request.
         */
        public String getContentType();
        
        /**
         * 
         * <p>
         * do the work of the create table sql
         */
        public void createTable(SQLiteDatabase db);
    }

    public static interface ContractColumns extends BaseColumns {
        
        /**
         * column to sqlReplace
         */
        public static final String sqlReplace = "_sqlReplace";
    }
    
    /**
     * Joined with the table name to form the MIME type, for example
     * "vnd.android.cursor.item/position".
     */
    public static final String itemTypePrefix = "vnd.android.cursor.item/";
    
    /**
     * For example, "vnd.android.cursor.dir/wwTribe" for the tribe list.
     */
    public static final String dirTypePrefix = "vnd.android.cursor.dir/";
}
