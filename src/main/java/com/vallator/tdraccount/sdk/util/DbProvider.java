/*
 * Thin static wrappers that turn the URI string of a DBEntity into ContentResolver calls, so the
 * caller picks the table through the entity. No state is kept, and each call parses the URI again.
 * Single calls take effect at once. newInsert only builds an operation, which takes effect when
 * applyBatch runs the list.
 */
package com.vallator.tdraccount.sdk.util;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.vallator.tdraccount.sdk.DBEntity;
import com.vallator.tdraccount.sdk.contentprovide.UriConstants;

import java.util.ArrayList;

/**
 * Reaches the account tables through the account provider (authority UriConstants.AUTHORITY).
 */
public class DbProvider {

    public static Uri insert(Context context, DBEntity entity, ContentValues values) {
        // Returns the URI of the new row as the provider reports it, and that URI may be null.
        return context.getContentResolver().insert(Uri.parse(entity.getUri()), values);
    }

    public static int delete(Context context, DBEntity entity, String where, String[] whereArgs) {
        return context.getContentResolver().delete(Uri.parse(entity.getUri()), where, whereArgs);
    }

    public static int update(Context context, DBEntity entity, ContentValues values, String where, String[] whereArgs) {
        return context.getContentResolver().update(Uri.parse(entity.getUri()), values, where, whereArgs);
    }

    public static Cursor query(Context context, DBEntity entity, String selection, String[] selectionArgs) {
        // A null projection and a null sort order fetch all columns in the provider's own order.
        // The caller must close the returned cursor, and the cursor can be null.
        return context.getContentResolver().query(Uri.parse(entity.getUri()), null, selection, selectionArgs, null);
    }

    public static ContentProviderOperation newInsert(DBEntity entity, ContentValues values) {
        return ContentProviderOperation.newInsert(Uri.parse(entity.getUri())).withValues(values).build();
    }

    public static ContentProviderResult[] applyBatch(Context context, ArrayList<ContentProviderOperation> operations)
            throws RemoteException, OperationApplicationException {
        // The whole list goes to the provider of UriConstants.AUTHORITY. A failure in that
        // provider surfaces as RemoteException or OperationApplicationException.
        return context.getContentResolver().applyBatch(UriConstants.AUTHORITY, operations);
    }
}
