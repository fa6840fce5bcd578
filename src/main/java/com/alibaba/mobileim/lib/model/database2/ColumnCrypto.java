/*
 * Encrypts and decrypts selected string columns of the message, conversation and contact tables
 * through the security guard's dynamic data encryption component. A static map keys each table's
 * content URI string to its column names. A request URI matches a table when its string contains
 * that key, so URIs with appended paths or ids still match. encryptValues rewrites ContentValues
 * before storage, encryptSelectionArgs rewrites query arguments for registered columns, and
 * decryptValue reverses single values. When the manager or component is null or throws, the value
 * is returned unchanged.
 */
package com.alibaba.mobileim.lib.model.database2;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.dynamicdataencrypt.IDynamicDataEncryptComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ColumnCrypto {

	/**
	 * Maps a contract content URI string to the column names that are stored encrypted; it is
	 * filled once in the static block and only read afterwards.
	 */
	private static Map<String, List<String>> encryptedColumns;
	static{
		encryptedColumns = new HashMap<String, List<String>>();
		List<String> strings = new ArrayList<String>();
		strings.add("content");
		strings.add("sendId");
		strings.add("conversationId");
		strings.add("imagePreUrl");
		encryptedColumns.put(DatabaseTables.MessageContract.contentUri.toString(), strings);
		
		strings = new ArrayList<String>();
		strings.add("content");
		strings.add("userIds");
		strings.add("conversationId");
		encryptedColumns.put(ConversationTables.ConversationContract.contentUri.toString(), strings);
		
		strings = new ArrayList<String>();
		strings.add("headPath");
		strings.add("nickName");
		strings.add("pcwwProfileName");
		strings.add("shopName");
		strings.add("userId");
		strings.add("contactName");
		strings.add("contactId");
		strings.add("phoneContactsName");
		strings.add("numId");
		strings.add("ownernick");
		strings.add("ownerId");
		encryptedColumns.put(ContactsTables.UserContract.contentUri.toString(), strings);
		
	}
	
	/**
	 * Replaces in place each registered column whose current value is a String with its encrypted
	 * form. Absent and non-string columns are left as they are, and a URI matching no table
	 * changes nothing because its column list is empty.
	 */
	public static void encryptValues(Uri uri, ContentValues values){
		if(uri == null || values == null)
			return;
		List<String> columns = getColumnsForUri(uri);
		for(String column : columns){
			Object object = values.get(column);
			if(object != null && object instanceof String){
				String value = encryptValue((String)object);
				if(value != null){
					values.put(column, value);
				}
			}
		}
	}
	
	/**
	 * Returns "" for null or empty input and the ciphertext when the component is available. It
	 * returns the plaintext when the manager or component is null or any Throwable is raised.
	 */
	public static String encryptValue(String value){
		try {
			if(TextUtils.isEmpty(value))
				return "";
			SecurityGuardManager smgr = SecurityGuardManager.getInstance(ChannelConfig.getContext());
			if(smgr == null)
				return value;
			IDynamicDataEncryptComponent comp = smgr.getDynamicDataEncryptComp();
			if(comp != null)
				return comp.dynamicEncrypt(value);
		} catch (Throwable error) {
		}
		return value;
	}
	
	/**
	 * Follows the same path as encryptValue: a value that cannot be decrypted comes back as given.
	 */
	public static String decryptValue(String value){
		try {
			if(TextUtils.isEmpty(value))
				return "";
			SecurityGuardManager smgr = SecurityGuardManager.getInstance(ChannelConfig.getContext());
			if(smgr == null)
				return value;
			IDynamicDataEncryptComponent comp = smgr.getDynamicDataEncryptComp();
			if(comp != null)
				return comp.dynamicDecrypt(value);
		} catch (Throwable error) {
		}
		return value;
	}
	
	/**
	 * Column names must match exactly through TextUtils.equals, so a qualified name such as
	 * "t.userId" is not treated as encrypted.
	 */
	public static boolean isEncryptedColumn(Uri uri, String column){
		List<String> columns = getColumnsForUri(uri);
		if(columns == null)
			return false;
		for(String c : columns){
			if(TextUtils.equals(c, column))
				return true;
		}
		return false;
	}
	
	public static boolean isEncryptedUri(Uri uri){
		if(uri == null)
			return false;
        return encryptedColumns.containsKey(findUriKey(uri));
	}

	/**
	 * 根据Uri定位加密存储的Key
	 */
	private static String findUriKey(Uri uri){
		if(uri == null)
			return "";
		String uriStr = uri.toString();
		Set<String> keySet = encryptedColumns.keySet();
		// Returns the first key the URI string contains; if several keys match, HashMap iteration
		// order decides which one.
		for(String key : keySet){
			if(uriStr.contains(key))
				return key;
		}
		return "";
	}

	/**
	 * 根据Uri定位加密存储的字段
	 */
	private static List<String> getColumnsForUri(Uri uri){
		List<String> columns = encryptedColumns.get(findUriKey(uri));
		return columns == null ? new ArrayList<String>() : columns;
	}
	
	/**
	 * Encrypts, in place in args, each argument whose '?' follows a registered column, so equality
	 * lookups compare against stored ciphertext. args is returned untouched for a null URI, an
	 * empty selection or an unregistered table.
	 */
	public static String[] encryptSelectionArgs(Uri uri, String selection, String[] args){
		if(uri == null || TextUtils.isEmpty(selection) || selection == null || selection.length() <= 0)
			return args;
		if(!isEncryptedUri(uri))
			return args;
		List<String> selectionColumns = parseSelectionColumns(selection);
		if(selectionColumns == null || selectionColumns.isEmpty())
			return args;
		// Arguments are matched by position to the parsed columns, which hold one entry per '?'
		// in the selection.
		int i = 0;
		for(String column : selectionColumns){
			if(isEncryptedColumn(uri, column)){
				// Placeholders beyond the supplied arguments are skipped.
				if(i < args.length){
					String encrypted = encryptValue(args[i]);
					if(encrypted != null)
						args[i] = encrypted;
				}
			}
			i++;
		}
		return args;
	}
	
	/**
	 * Collects the column name before each "= ?". For example, "userId = ? AND numId=?" gives
	 * ["userId", "numId"]. A '?' not preceded by '=' adds an empty placeholder.
	 */
	private static List<String> parseSelectionColumns(String selection){
		List<String> selectionColumns = new ArrayList<String>();
		if(selection == null)
			return selectionColumns;
		// This can handle "="
		selection = selection.trim();
		int index = -1, i = -1, j = -1;
		while((index = selection.indexOf('?', index + 1)) != -1){
			j = index - 1;
			while(j > 0){
				if(selection.charAt(j) != ' ')
					break;
				j--;
			}
			// For "a=?", the '?' is at 2 and j stops on the '=' at 1. j then drops to 0, i stays
			// 0, j is raised to 1, and substring(0,1) gives "a".
			if(j > 0 && selection.charAt(j) == '='){
				j -= 1;
				while(j > 0){
					if(selection.charAt(j) != ' ')
						break;
					j--;
				}
				// i walks back to the space before the name, or to 0. trim then drops that space,
				// and j += 1 makes the end exclusive.
				i = j;
				while(i > 0){
					if(selection.charAt(i) == ' ')
						break;
					i--;
				}
				j += 1;
				if(i >= 0 && i <= j)
					selectionColumns.add(selection.substring(i, j).trim());
			} else {
				selectionColumns.add("");
			}
		}
		return selectionColumns;
	}

}
