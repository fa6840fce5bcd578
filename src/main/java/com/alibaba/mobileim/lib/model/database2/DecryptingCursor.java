/*
 * Wraps a query Cursor for a given content URI and decrypts text on read. getString asks
 * ColumnCrypto whether the column name is encrypted for that URI and, if so, returns the decrypted
 * value. Every other Cursor method forwards unchanged to the wrapped cursor, including navigation,
 * typed getters, observers and close. The wrapper owns no resources of its own.
 */
package com.alibaba.mobileim.lib.model.database2;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.alibaba.wxlib.exception.WXRuntimeException;

public class DecryptingCursor implements Cursor {
	
	/**
	 * The wrapped cursor, which receives every call. Its position is the wrapper's position.
	 */
	private Cursor cursor;
	/**
	 * The query URI, used only to choose which columns getString decrypts.
	 */
	private Uri uri;

	/**
	 * Both arguments must be non-null, or a WXRuntimeException is thrown at construction time, not
	 * at the first read.
	 */
	public DecryptingCursor(Cursor cursor, Uri uri){
		if(cursor == null)
			throw new WXRuntimeException("cursor is null");
		if(uri == null)
			throw new WXRuntimeException("uri is null");
		this.cursor = cursor;
		this.uri = uri;
	}

	/**
	 * The methods below forward to the wrapped cursor, so count, position and movement match it
	 * exactly.
	 */
	@Override
	public int getCount() {
		return cursor.getCount();
	}

	@Override
	public int getPosition() {
		return cursor.getPosition();
	}

	@Override
	public boolean move(int offset) {
		return cursor.move(offset);
	}

	@Override
	public boolean moveToPosition(int position) {
		return cursor.moveToPosition(position);
	}

	@Override
	public boolean moveToFirst() {
		return cursor.moveToFirst();
	}

	@Override
	public boolean moveToLast() {
		return cursor.moveToLast();
	}

	@Override
	public boolean moveToNext() {
		return cursor.moveToNext();
	}

	@Override
	public boolean moveToPrevious() {
		return cursor.moveToPrevious();
	}

	@Override
	public boolean isFirst() {
		return cursor.isFirst();
	}

	@Override
	public boolean isLast() {
		return cursor.isLast();
	}

	@Override
	public boolean isBeforeFirst() {
		return cursor.isBeforeFirst();
	}

	@Override
	public boolean isAfterLast() {
		return cursor.isAfterLast();
	}

	@Override
	public int getColumnIndex(String columnName) {
		return cursor.getColumnIndex(columnName);
	}

	@Override
	public int getColumnIndexOrThrow(String columnName)
			throws IllegalArgumentException {
		return cursor.getColumnIndexOrThrow(columnName);
	}

	@Override
	public String getColumnName(int columnIndex) {
		return cursor.getColumnName(columnIndex);
	}

	@Override
	public String[] getColumnNames() {
		return cursor.getColumnNames();
	}

	@Override
	public int getColumnCount() {
		return cursor.getColumnCount();
	}

	@Override
	public byte[] getBlob(int columnIndex) {
		return cursor.getBlob(columnIndex);
	}

	@Override
	public String getString(int columnIndex) {
		// The column name is resolved and matched against the URI's encrypted list on every call,
		// not cached.
		if(ColumnCrypto.isEncryptedColumn(uri, getColumnName(columnIndex))){
			// decryptValue maps a SQL NULL to "", so an encrypted column never reads back as null
			// through this method.
			String value = ColumnCrypto.decryptValue(cursor.getString(columnIndex));
			// decryptValue never returns null in its shown paths, so in practice this re-read of
			// the raw value does not run.
			return value == null ? cursor.getString(columnIndex) : value;
		}
		return cursor.getString(columnIndex);
	}

	@Override
	public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
		cursor.copyStringToBuffer(columnIndex, buffer);
	}

	@Override
	public short getShort(int columnIndex) {
		return cursor.getShort(columnIndex);
	}

	@Override
	public int getInt(int columnIndex) {
		return cursor.getInt(columnIndex);
	}

	@Override
	public long getLong(int columnIndex) {
		return cursor.getLong(columnIndex);
	}

	@Override
	public float getFloat(int columnIndex) {
		return cursor.getFloat(columnIndex);
	}

	@Override
	public double getDouble(int columnIndex) {
		return cursor.getDouble(columnIndex);
	}

	/**
	 * Forwards without a version check. The annotation only marks the API level that introduced
	 * getType.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public int getType(int columnIndex) {
		return cursor.getType(columnIndex);
	}

	@Override
	public boolean isNull(int columnIndex) {
		return cursor.isNull(columnIndex);
	}

	@Override
	public void deactivate() {
		cursor.deactivate();
	}

	@Override
	public boolean requery() {
		return cursor.requery();
	}

	@Override
	public void close() {
		cursor.close();
	}

	@Override
	public boolean isClosed() {
		return cursor.isClosed();
	}

	@Override
	public void registerContentObserver(ContentObserver observer) {
		cursor.registerContentObserver(observer);
	}

	@Override
	public void unregisterContentObserver(ContentObserver observer) {
		cursor.unregisterContentObserver(observer);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		cursor.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		cursor.unregisterDataSetObserver(observer);
	}

	@Override
	public void setNotificationUri(ContentResolver cr, Uri uri) {
		cursor.setNotificationUri(cr, uri);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public Uri getNotificationUri() {
		return cursor.getNotificationUri();
	}

	@Override
	public boolean getWantsAllOnMoveCalls() {
		return cursor.getWantsAllOnMoveCalls();
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void setExtras(Bundle extras) {
		// Cursor.setExtras first exists on API 23, so on older devices the call is dropped instead
		// of failing.
		if(Build.VERSION.SDK_INT < 23)
			return;
		cursor.setExtras(extras);
	}

	@Override
	public Bundle getExtras() {
		return cursor.getExtras();
	}

	@Override
	public Bundle respond(Bundle extras) {
		return cursor.respond(extras);
	}

}
