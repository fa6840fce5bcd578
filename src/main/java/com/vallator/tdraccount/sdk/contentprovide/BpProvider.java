/*
 * Exposes four SQLite tables (current user, device info, user and device-user links) through
 * Android's ContentProvider interface. A static UriMatcher maps each table path to a code, and
 * each path with a trailing numeric id to its own code. Every operation switches on that code to
 * pick the table and, for id URIs, to narrow the selection to one _id. The database handle is
 * opened once in onCreate and shared by all operations. Unknown URIs throw
 * IllegalArgumentException in every method, and batches run inside one database transaction.
 */
package com.vallator.tdraccount.sdk.contentprovide;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.vallator.tdraccount.sdk.database.DatabaseHelper;
import com.vallator.tdraccount.sdk.util.Logger;

import java.util.ArrayList;

public class BpProvider extends ContentProvider {
    /**
     * Assigned only in onCreate; the CRUD methods and applyBatch dereference it without a check,
     * relying on the framework calling onCreate before any of them.
     */
    SQLiteDatabase database = null;
    /**
     * MIME 类型前缀
     */
    public static final String MIME_ITEM_PREFIX = "vnd.android.cursor.item/";
    public static final String MIME_DIR_PREFIX = "vnd.android.cursor.dir/";

    // 本地存储
    public static final int MATCH_CURRENT_USER = 1;
    public static final int MATCH_CURRENT_USER_ID = 2;
    // 本地存储
    public static final int MATCH_DEVICE_INFO = 3;
    public static final int MATCH_DEVICE_INFO_ID = 4;
    // 本地存储
    public static final int MATCH_USER = 5;
    public static final int MATCH_USER_ID = 6;
    // 本地存储
    public static final int MATCH_DEVICE_LINK_USER = 7;
    public static final int MATCH_DEVICE_LINK_USER_ID = 8;

    /**
     * Created once when the class loads; match returns UriMatcher.NO_MATCH for any URI not
     * registered below, and each switch sends that to its default branch.
     */
    private static UriMatcher uriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    static {
        // Each table is registered twice: the bare path gets an odd code and the path plus '/#'
        // gets the next even code, where '#' matches one numeric segment such as user/42.
        uriMatcher.addURI(UriConstants.AUTHORITY, UriConstants.CURRENT_USER_TABLE,
                MATCH_CURRENT_USER);
        uriMatcher.addURI(UriConstants.AUTHORITY,
                UriConstants.CURRENT_USER_TABLE + "/#", MATCH_CURRENT_USER_ID);

        uriMatcher.addURI(UriConstants.AUTHORITY, UriConstants.DEVICE_INFO_TABLE,
                MATCH_DEVICE_INFO);
        uriMatcher.addURI(UriConstants.AUTHORITY, UriConstants.DEVICE_INFO_TABLE + "/#",
                MATCH_DEVICE_INFO_ID);

        uriMatcher.addURI(UriConstants.AUTHORITY, UriConstants.USER_TABLE,
                MATCH_USER);
        uriMatcher.addURI(UriConstants.AUTHORITY, UriConstants.USER_TABLE + "/#",
                MATCH_USER_ID);

        uriMatcher.addURI(UriConstants.AUTHORITY, UriConstants.DEVICE_LINK_USER_TABLE,
                MATCH_DEVICE_LINK_USER);
        uriMatcher.addURI(UriConstants.AUTHORITY, UriConstants.DEVICE_LINK_USER_TABLE + "/#",
                MATCH_DEVICE_LINK_USER_ID);
    }


    /**
     * Returns the row count from SQLiteDatabase.delete; for table URIs the caller's selection
     * passes through unchanged, so a null selection deletes every row of that table.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Logger.log("provider_dev", "delete uri == " + uri.toString());
        switch (uriMatcher.match(uri)) {
            case MATCH_CURRENT_USER:
                return database.delete(
                        UriConstants.CURRENT_USER_TABLE,
                        selection, selectionArgs);
            case MATCH_CURRENT_USER_ID:
                // The id comes from the last path segment and is written into the SQL text, while
                // selectionArgs pass through unchanged; selection 'name = ?' with a URI ending /5
                // becomes 'name = ? and _id = 5', and a null selection becomes ' _id = 5'.
                long id = ContentUris.parseId(uri);
                selection = (selection == null ? " _id = "
                        : (selection + " and _id = ")) + id;
                return database.delete(
                        UriConstants.CURRENT_USER_TABLE,
                        selection, selectionArgs);
            case MATCH_DEVICE_INFO:
                return database.delete(
                        UriConstants.DEVICE_INFO_TABLE,
                        selection, selectionArgs);
            case MATCH_DEVICE_INFO_ID:
                id = ContentUris.parseId(uri);
                selection = (selection == null ? " _id = "
                        : (selection + " and _id = ")) + id;
                return database.delete(
                        UriConstants.DEVICE_INFO_TABLE,
                        selection, selectionArgs);
            case MATCH_USER:
                return database.delete(
                        UriConstants.USER_TABLE,
                        selection, selectionArgs);
            case MATCH_USER_ID:
                id = ContentUris.parseId(uri);
                selection = (selection == null ? " _id = "
                        : (selection + " and _id = ")) + id;
                return database.delete(
                        UriConstants.USER_TABLE,
                        selection, selectionArgs);
            case MATCH_DEVICE_LINK_USER:
                return database.delete(
                        UriConstants.DEVICE_LINK_USER_TABLE,
                        selection, selectionArgs);
            case MATCH_DEVICE_LINK_USER_ID:
                id = ContentUris.parseId(uri);
                selection = (selection == null ? " _id = "
                        : (selection + " and _id = ")) + id;
                return database.delete(
                        UriConstants.DEVICE_LINK_USER_TABLE,
                        selection, selectionArgs);
            default:
                throw new IllegalArgumentException("UnKnow uri " + uri);
        }
    }

    /**
     * Table URIs get the dir MIME type and single-row URIs the item type, so a URI ending user/3
     * gives vnd.android.cursor.item/user.
     */
    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case MATCH_CURRENT_USER:
                return MIME_DIR_PREFIX
                        + UriConstants.CURRENT_USER_TABLE;
            case MATCH_CURRENT_USER_ID:
                return MIME_ITEM_PREFIX
                        + UriConstants.CURRENT_USER_TABLE;
            case MATCH_DEVICE_INFO:
                return MIME_DIR_PREFIX
                        + UriConstants.DEVICE_INFO_TABLE;
            case MATCH_DEVICE_INFO_ID:
                return MIME_ITEM_PREFIX
                        + UriConstants.DEVICE_INFO_TABLE;
            case MATCH_USER:
                return MIME_DIR_PREFIX
                        + UriConstants.USER_TABLE;
            case MATCH_USER_ID:
                return MIME_ITEM_PREFIX
                        + UriConstants.USER_TABLE;
            case MATCH_DEVICE_LINK_USER:
                return MIME_DIR_PREFIX
                        + UriConstants.DEVICE_LINK_USER_TABLE;
            case MATCH_DEVICE_LINK_USER_ID:
                return MIME_ITEM_PREFIX
                        + UriConstants.DEVICE_LINK_USER_TABLE;
            default:
                throw new IllegalArgumentException("UnKnow uri " + uri);
        }

    }

    /**
     * Accepts only table URIs; an id URI has no case here and throws. The returned URI carries
     * whatever row id SQLiteDatabase.insert reports, which is -1 when the row could not be
     * inserted.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Logger.log("provider_dev", "insert uri == " + uri.toString());
        switch (uriMatcher.match(uri)) {
            case MATCH_CURRENT_USER:
                long id = database.insert(
                        UriConstants.CURRENT_USER_TABLE,
                        null, values);
                return ContentUris.withAppendedId(uri, id);
            case MATCH_DEVICE_INFO:
                id = database.insert(
                        UriConstants.DEVICE_INFO_TABLE,
                        null, values);
                return ContentUris.withAppendedId(uri, id);
            case MATCH_USER:
                id = database.insert(
                        UriConstants.USER_TABLE,
                        null, values);
                return ContentUris.withAppendedId(uri, id);
            case MATCH_DEVICE_LINK_USER:
                id = database.insert(
                        UriConstants.DEVICE_LINK_USER_TABLE,
                        null, values);
                return ContentUris.withAppendedId(uri, id);
            default:
                throw new IllegalArgumentException("UnKnow uri " + uri);
        }
    }

    /**
     * Opens the shared handle and reports success unconditionally; every other method depends on
     * this having run.
     */
    @Override
    public boolean onCreate() {
        database = DatabaseHelper.open(getContext());
        return true;
    }

    /**
     * Works in two passes over the same match code: the first switch rewrites selection for id
     * URIs and rejects unknown URIs, the second picks the table, so a table and its id form share
     * one query call. Null is passed as the column list, so every column is returned whatever
     * projection the caller gives.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Logger.log("provider_dev", "query uri == " + uri.toString());
        switch (uriMatcher.match(uri)) {
            case MATCH_CURRENT_USER:
                break;
            case MATCH_CURRENT_USER_ID:
                long id = ContentUris.parseId(uri);
                // This branch writes '_id=' plus the id with no spaces and AND in upper case,
                // equivalent in SQL to the ' _id = ' form the other branches build.
                selection = (selection == null) ? "_id=" + id
                        : (selection + " AND _id=" + id);
                break;
            case MATCH_DEVICE_INFO:
                break;
            case MATCH_DEVICE_INFO_ID:
                id = ContentUris.parseId(uri);
                selection = (selection == null ? " _id = "
                        : (selection + " and _id = ")) + id;
                break;
            case MATCH_USER:
                break;
            case MATCH_USER_ID:
                id = ContentUris.parseId(uri);
                selection = (selection == null ? " _id = "
                        : (selection + " and _id = ")) + id;
                break;
            case MATCH_DEVICE_LINK_USER:
                break;
            case MATCH_DEVICE_LINK_USER_ID:
                id = ContentUris.parseId(uri);
                selection = (selection == null ? " _id = "
                        : (selection + " and _id = ")) + id;
                break;
            default:
                throw new IllegalArgumentException("UnKnow uri " + uri);

        }

        switch (uriMatcher.match(uri)) {
            case MATCH_CURRENT_USER:
            case MATCH_CURRENT_USER_ID:
                return database.query(
                        UriConstants.CURRENT_USER_TABLE, null,
                        selection, selectionArgs, null, null, sortOrder);
            case MATCH_DEVICE_INFO:
            case MATCH_DEVICE_INFO_ID:
                return database.query(
                        UriConstants.DEVICE_INFO_TABLE, null,
                        selection, selectionArgs, null, null, sortOrder);
            case MATCH_USER:
            case MATCH_USER_ID:
                return database.query(
                        UriConstants.USER_TABLE, null,
                        selection, selectionArgs, null, null, sortOrder);
            case MATCH_DEVICE_LINK_USER:
            case MATCH_DEVICE_LINK_USER_ID:
                return database.query(
                        UriConstants.DEVICE_LINK_USER_TABLE, null,
                        selection, selectionArgs, null, null, sortOrder);
        }
        // Not reached for unknown URIs, which the first switch already rejected; Java still
        // requires a return or throw after this switch.
        throw new IllegalArgumentException("UnKnow uri " + uri);
    }

    /**
     * Mirrors delete: table URIs update with the caller's selection as given, id URIs add the _id
     * condition, and the result is the affected row count.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        Logger.log("provider_dev", "update uri == " + uri.toString());
        switch (uriMatcher.match(uri)) {
            case MATCH_CURRENT_USER:
                return database.update(
                        UriConstants.CURRENT_USER_TABLE,
                        values, selection, selectionArgs);
            case MATCH_CURRENT_USER_ID:
                long id = ContentUris.parseId(uri);
                // For selection 'a = ?' and id 7 this yields 'a = ? and _id =7'; the missing space
                // does not change the SQL meaning.
                selection = (selection == null ? "_id = "
                        : selection + " and _id =") + id;
                return database.update(
                        UriConstants.CURRENT_USER_TABLE,
                        values, selection, selectionArgs);
            case MATCH_DEVICE_INFO:
                return database.update(
                        UriConstants.DEVICE_INFO_TABLE,
                        values, selection, selectionArgs);
            case MATCH_DEVICE_INFO_ID:
                id = ContentUris.parseId(uri);
                selection = (selection == null ? " _id = "
                        : (selection + " and _id = ")) + id;
                return database.update(
                        UriConstants.DEVICE_INFO_TABLE,
                        values, selection, selectionArgs);
            case MATCH_USER:
                return database.update(
                        UriConstants.USER_TABLE,
                        values, selection, selectionArgs);
            case MATCH_USER_ID:
                id = ContentUris.parseId(uri);
                selection = (selection == null ? " _id = "
                        : (selection + " and _id = ")) + id;
                return database.update(
                        UriConstants.USER_TABLE,
                        values, selection, selectionArgs);
            case MATCH_DEVICE_LINK_USER:
                return database.update(
                        UriConstants.DEVICE_LINK_USER_TABLE,
                        values, selection, selectionArgs);
            case MATCH_DEVICE_LINK_USER_ID:
                id = ContentUris.parseId(uri);
                selection = (selection == null ? " _id = "
                        : (selection + " and _id = ")) + id;
                return database.update(
                        UriConstants.DEVICE_LINK_USER_TABLE,
                        values, selection, selectionArgs);
            default:
                throw new IllegalArgumentException("UnKnow uri " + uri);
        }
    }

    /**
     * Runs the default ContentProvider batch, which applies each operation through this provider's
     * insert, update and delete, inside one transaction on the shared database. If any operation
     * throws, setTransactionSuccessful is skipped and endTransaction in finally rolls back every
     * change in the batch.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        Logger.log("provider_dev", "insert List uri == ");
        database.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            database.setTransactionSuccessful();
            return results;
        }finally {
            database.endTransaction();
        }
    }
}
