/*
 * Provides static helpers that read and write the app's database through either the system
 * ContentResolver or an in-process WXProvider, chosen at each call by
 * WXProvider.isProviderRegistered(). Every write method logs, then posts a Runnable to the handler
 * from ThreadUtils.getHandler() and returns at once; the branch choice, the URI built from uri
 * plus segment, and any conversion of models to ContentValues all happen later on that handler's
 * thread. The two read methods, query2 and rawQuery, run on the caller's thread and return a
 * Cursor. The lazily built provider field is shared by all methods and is created at most once
 * through ensureProvider. In debug mode a failure is rethrown as a RuntimeException; otherwise it
 * is logged and dropped.
 */
package com.alibaba.mobileim.lib.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.channel.util.ThreadUtils;
import com.alibaba.mobileim.gingko.model.provider.WXProvider;

import java.util.List;

/**
 * Routes every database call to the system ContentResolver when the provider is registered, else
 * to a lazily created in-process WXProvider; rawQuery always uses the in-process one.
 */
public class DataBaseUtils {
	private static final String TAG = "DataBaseUtils";
	
	/**
	 * Written only inside ensureProvider's synchronized block; volatile lets the unlocked null
	 * check there see a fully initialised instance once it is set.
	 */
	private static volatile WXProvider provider;

	/**
	 * Decides whether caught exceptions are rethrown or only logged. It is read when the failure
	 * happens, so a change to ChannelConfig.debug after posting affects queued work.
	 */
	private static boolean isDebugMode(){
		return ChannelConfig.debug;
	}

    /**
     * Every write posts here. Errors thrown by a Runnable therefore surface on that handler's
     * thread, never in the caller, and the caller gets no result or completion signal.
     */
    private static Handler getWorkHandler() {
        return ThreadUtils.getHandler();
    }
    /**
     * Private so the class is used only through its static methods.
     */
    private DataBaseUtils() {
	}

	/**
	 * Runs synchronously, unlike the write methods. It returns null when context is null, or when
	 * the query throws while debug mode is off. Callers must check for null and close any Cursor
	 * they get. The uri is dereferenced by the log line before the context check, so uri must be
	 * non-null.
	 */
	public static Cursor query2(final Context context, final Uri uri,final String segment, final String[] projection,
			final String selection, final String[] selectionArgs, final String sortOrder){
	    DiagnosticLog.verbose(TAG, "doContentResolverQueryWrapper uri=" + uri.toString());
		   if (context == null) return null;
	       try{
			Uri uriWithAppend = Uri.withAppendedPath(uri, segment);
	    	if(WXProvider.isProviderRegistered()){
	    		return 	context.getContentResolver().query(uriWithAppend, projection, selection, selectionArgs, sortOrder);
	    	}else{
	    		ensureProvider();
	    		return provider.query(uriWithAppend, projection, selection, selectionArgs, sortOrder);
	    	}
		 } catch (Exception e) {
			 // In debug mode the exception is wrapped and rethrown to the caller instead of being
			 // swallowed, so query problems show up during development.
			 if (isDebugMode()) {
				 throw new RuntimeException(e);
			 }
			DiagnosticLog.warnThrowable(TAG, e);
		 }
	     return null;
	}

    /**
     * Same as insertValue except for the added marker key. The key is added inside the Runnable,
     * so the caller's ContentValues object gains "_sqlReplace" later, on the worker thread. The
     * caller should not change or reuse it after this call.
     */
    public static void replaceValues(final Context context, final Uri uri,final String segment, final ContentValues values){
        DiagnosticLog.verbose(TAG, "replaceValue uri=" + uri.toString());
        getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // This key is the only thing that distinguishes a replace from a plain insert
                    // in this class. Both paths pass it to insert unchanged.
                    values.put("_sqlReplace", true);
                    if (WXProvider.isProviderRegistered()) {
                        context.getContentResolver().insert(Uri.withAppendedPath(uri, segment), values);
                    } else {
                        ensureProvider();
                        provider.insert(Uri.withAppendedPath(uri, segment), values);
                    }
                } catch (Exception e) {
                    if (isDebugMode()) {
                        throw new RuntimeException(e);
                    }
                    DiagnosticLog.warnThrowable(TAG, e);
                }
            }
        });
    }

	/**
	 * The model is read only when the Runnable runs. Changes made to the model between this call
	 * and that moment are what get written.
	 */
	public static void replaceModel(final Context context, final Uri uri,final String segment, final DbModel model){
        DiagnosticLog.verbose(TAG, "replaceValue uri=" + uri.toString() + " dbmodel");
		getWorkHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					// The marker is put on the ContentValues that getContentValues returns, not on
					// the model.
					ContentValues values = model.getContentValues();
		    		values.put("_sqlReplace", true);

					if (WXProvider.isProviderRegistered()) {
						context.getContentResolver().insert(Uri.withAppendedPath(uri, segment), values);
					} else {
						ensureProvider();
						provider.insert(Uri.withAppendedPath(uri, segment), values);
					}

				} catch (Exception e) {
					if (isDebugMode()) {
						throw new RuntimeException(e);
					}
					DiagnosticLog.warnThrowable(TAG, e);
				}
			}
		});

	}

    /**
     * Every element of the caller's array is marked, and the whole array goes to one bulkInsert.
     * An empty array still makes a bulkInsert call with no rows.
     */
    public static void replaceValuesArray(final Context context, final Uri uri, final String segment , final ContentValues[] values){
        DiagnosticLog.verbose(TAG, "replaceValue uri=" + uri.toString() + " ContentValues[]");
        getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null element throws here before anything is written. The exception lands
                    // in the catch below, so the batch is skipped entirely.
                    for(ContentValues value : values){
                        value.put("_sqlReplace", true);
                    }

                    if (WXProvider.isProviderRegistered()) {
                        context.getContentResolver().bulkInsert(Uri.withAppendedPath(uri, segment), values);
                    } else {
                        ensureProvider();
                        provider.bulkInsert(Uri.withAppendedPath(uri, segment), values);
                    }

                } catch (Exception e) {
                    if (isDebugMode()) {
                        throw new RuntimeException(e);
                    }
                    DiagnosticLog.warnThrowable(TAG, e);
                }
            }
        });
    }

    
    
    /**
     * Converts the models in list order into a same-sized array, with element i taken from
     * models.get(i), then writes them in one bulkInsert. The list is read on the worker thread, so
     * it must not be changed until the task has run.
     */
    public static void replaceModels(final Context context, final Uri uri,final String segment, final List<DbModel> models){
    	 DiagnosticLog.verbose(TAG, "replaceValue uri=" + uri.toString() + " List<IDBModel>");
        getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The size is read again for the loop bound. This relies on the list not
                    // changing while the loop runs.
                    ContentValues[] contentValues = new ContentValues[models.size()];
                    for (int i = 0, N = models.size(); i < N; i++) {
                        DbModel item = models.get(i);
                        ContentValues values = item.getContentValues();
                        values.put("_sqlReplace", true);
                        contentValues[i] = values;
                    }

                    if (WXProvider.isProviderRegistered()) {
                        context.getContentResolver().bulkInsert(Uri.withAppendedPath(uri, segment), contentValues);
                    } else {
                        ensureProvider();
                        provider.bulkInsert(Uri.withAppendedPath(uri, segment), contentValues);
                    }

                } catch (Exception e) {
                    if (isDebugMode()) {
                        throw new RuntimeException(e);
                    }
                    DiagnosticLog.warnThrowable(TAG, e);
                }
            }
        });
    	 
    }

    /**
     * A plain bulk insert with no replace marker. The returned row count is only written to the
     * verbose log; callers have no way to get it.
     */
    public static void insertValues(final Context context, final Uri uri,final String segment , final ContentValues[] values){
        DiagnosticLog.verbose(TAG, "insertValue uri=" + uri.toString() + " ContentValues[]");
        getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    int insert = 0;
    				if (WXProvider.isProviderRegistered()) {
                        insert = context.getContentResolver().bulkInsert(Uri.withAppendedPath(uri, segment), values);
                    } else {
                        ensureProvider();
                        insert = provider.bulkInsert(Uri.withAppendedPath(uri, segment), values);
                    }
    				DiagnosticLog.verbose(TAG, "\u63d2\u5165\u6570\u636e\u6210\u529f\u4e86\u5417?++++++" + insert);
                } catch (Exception e) {
                    if (isDebugMode()) {
                        throw new RuntimeException(e);
                    }
                    DiagnosticLog.warnThrowable(TAG, e);
                }
            }
        });
    }

    /**
     * Inserts one row as given, without the "_sqlReplace" key. The result of insert is discarded.
     */
    public static void insertValue(final Context context, final Uri uri,final String segment ,  final ContentValues values){
        DiagnosticLog.verbose(TAG, "insertValue uri=" + uri.toString() + " ContentValues");
        getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (WXProvider.isProviderRegistered()) {
                        context.getContentResolver().insert(Uri.withAppendedPath(uri, segment), values);
                    } else {
                        ensureProvider();
                        provider.insert(Uri.withAppendedPath(uri, segment), values);
                    }

                } catch (Exception e) {
                    if (isDebugMode()) {
                        throw new RuntimeException(e);
                    }
                    DiagnosticLog.warnThrowable(TAG, e);
                }
            }
        });
    }
    
   /**
    * Applies one ContentValues to the rows matched by selection and selectionArgs. The
    * affected-row count is discarded; updateVlaue below logs it instead.
    */
   public static void updateValue(final Context context, final Uri uri,final String segment , final String selection,
                                  final String[] selectionArgs, final ContentValues values){
	   DiagnosticLog.verbose(TAG, "updateValue uri=" + uri.toString() + " ContentValues");
       getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (WXProvider.isProviderRegistered()) {
                        context.getContentResolver().update(Uri.withAppendedPath(uri, segment), values, selection, selectionArgs);
                    } else {
                        ensureProvider();
                        provider.update(Uri.withAppendedPath(uri, segment), values, selection, selectionArgs);
                    }

                } catch (Exception e) {
                    if (isDebugMode()) {
                        throw new RuntimeException(e);
                    }
                    DiagnosticLog.warnThrowable(TAG, e);
                }
            }
        });
    }
   
   /**
    * selectionArgs is matched to values by index: values[i] is applied with selectionArgs.get(i).
    */
   public static void updateValues(final Context context, final Uri uri,final String segment , final String selection,
                                   final List<String[]> selectionArgs, final ContentValues[] values){
	   DiagnosticLog.verbose(TAG, "updateValue uri=" + uri.toString() + " ContentValues[]");
       getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // With the system provider, each element becomes its own update call. If the
                    // list is shorter than the array, e.g. 3 values but 2 argument arrays, the
                    // first 2 updates are applied before get(2) throws. That exception ends in the
                    // catch, so the batch is left partly applied.
                    if (WXProvider.isProviderRegistered()) {
                        DiagnosticLog.info(TAG, "\u4f7f\u7528\u7cfb\u7edf\u7684provider");
                        for(int i=0; i<values.length; i++){
                            context.getContentResolver().update(Uri.withAppendedPath(uri, segment), values[i], selection , selectionArgs.get(i));
                        }
                    } else {
                        ensureProvider();
                        // The in-process path hands the whole array and list to one bulkUpdate
                        // call. How that call pairs values with arguments is up to WXProvider.
                        provider.bulkUpdate(Uri.withAppendedPath(uri, segment), values, selection, selectionArgs);
                    }

                } catch (Exception e) {
                    if (isDebugMode()) {
                        throw new RuntimeException(e);
                    }
                    DiagnosticLog.warnThrowable(TAG, e);
                }
            }
        });
   }
   
   /**
    * getContentValues is called only inside the chosen branch, on the worker thread, so the values
    * written reflect the model at that time.
    */
   public static void insertModel(final Context context, final Uri uri,final String segment, final  DbModel model){
	   DiagnosticLog.verbose(TAG, "insertValue uri=" + uri.toString() + " IDBModel");
       getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (WXProvider.isProviderRegistered()) {
                        context.getContentResolver().insert(Uri.withAppendedPath(uri, segment), model.getContentValues());
                    } else {
                        ensureProvider();
                        provider.insert(Uri.withAppendedPath(uri, segment), model.getContentValues());
                    }

                } catch (Exception e) {
                    if (isDebugMode()) {
                        throw new RuntimeException(e);
                    }
                    DiagnosticLog.warnThrowable(TAG, e);
                }
            }
        });
   }
   
   
   /**
    * Each model must be an AtMsgModel, and its getAtMsgContentValues output is what gets stored,
    * without the replace marker. The whole array is built before any write, so a model of another
    * type throws ClassCastException and nothing from the batch is inserted.
    */
   public static void insertAtMsgModels(final Context context, final Uri uri,final String segment, final List<DbModel> models){
	   DiagnosticLog.verbose(TAG, "insertAtMsgValue uri=" + uri.toString() + " List<IDBModel>");
       getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentValues[] contentValues = new ContentValues[models.size()];
    				for(int i=0 , N=models.size(); i<N; i++){
    					DbModel item = models.get(i);
    					ContentValues values = ((AtMsgModel) item).getAtMsgContentValues();
    					contentValues[i] = values;
    				}
    				if (WXProvider.isProviderRegistered()) {
    					context.getContentResolver().bulkInsert(Uri.withAppendedPath(uri, segment), contentValues);
    				} else {
    					ensureProvider();
    					provider.bulkInsert(Uri.withAppendedPath(uri, segment), contentValues);
    				}
                } catch (Exception e) {
                    if (isDebugMode()) {
                        throw new RuntimeException(e);
                    }
                    DiagnosticLog.warnThrowable(TAG, e);
                }
            }
        });
   }
   
   
   /**
    * Like replaceModels but without the "_sqlReplace" key. Each model's getContentValues result is
    * inserted as is, in list order.
    */
   public static void insertModels(final Context context, final Uri uri,final String segment, final List<DbModel> models){
	   DiagnosticLog.verbose(TAG, "insertValue uri=" + uri.toString() + " List<IDBModel>");
       getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentValues[] contentValues = new ContentValues[models.size()];
				for(int i=0 , N=models.size(); i<N; i++){
					DbModel item = models.get(i);
					ContentValues values = item.getContentValues();
					contentValues[i] = values;
				}
				if (WXProvider.isProviderRegistered()) {
					context.getContentResolver().bulkInsert(Uri.withAppendedPath(uri, segment), contentValues);
				} else {
					ensureProvider();
					provider.bulkInsert(Uri.withAppendedPath(uri, segment), contentValues);
				}
                } catch (Exception e) {
                    if (isDebugMode()) {
                        throw new RuntimeException(e);
                    }
                    DiagnosticLog.warnThrowable(TAG, e);
                }
            }
        });
   }
    
   /**
    * The model's ContentValues are built on the worker thread and applied to every row matched by
    * selection. A null or empty selection is passed through unchanged.
    */
   public static  void updateModel(final Context context, final Uri uri,final String segment,final  String selection, final String[] selectionArgs, 
		   final DbModel model){
	   DiagnosticLog.verbose(TAG, "updateValue uri=" + uri.toString() + " IDBModel");
       getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (WXProvider.isProviderRegistered()) {
                        context.getContentResolver().update(Uri.withAppendedPath(uri, segment), model.getContentValues() , selection, selectionArgs);
                    } else {
                        ensureProvider();
                        provider.update(Uri.withAppendedPath(uri, segment), model.getContentValues(), selection, selectionArgs);
                    }

                } catch (Exception e) {
                    if (isDebugMode()) {
                        throw new RuntimeException(e);
                    }
                    DiagnosticLog.warnThrowable(TAG, e);
                }
            }
        });
   }
   
    /**
     * Deletes the rows matched by selection and selectionArgs. The count of deleted rows is
     * discarded.
     */
    public static void deleteValue(final Context context, final Uri uri,final String segment, final String selection, 
    		final String[] selectionArgs){
    	 DiagnosticLog.verbose(TAG, "deleteValue uri=" + uri.toString());
            getWorkHandler().post(new Runnable() {
                 @Override
                 public void run() {
                     try {
                         if (WXProvider.isProviderRegistered()) {
                             context.getContentResolver().delete(Uri.withAppendedPath(uri, segment), selection, selectionArgs);
                         } else {
                             ensureProvider();
                             provider.delete(Uri.withAppendedPath(uri, segment), selection, selectionArgs);
                         }

                     } catch (Exception e) {
                         if (isDebugMode()) {
                             throw new RuntimeException(e);
                         }
                         DiagnosticLog.warnThrowable(TAG, e);
                     }
                 }
             });
    }
    
    /**
     * Double-checked creation. The unlocked check keeps the common path free of locking. The
     * second check inside the lock stops two threads that both saw null from each building a
     * provider.
     */
    private static void ensureProvider() {
		if (provider != null) {
			return;
		}

		synchronized(DataBaseUtils.class) {
			if (provider == null) {
				// The instance is fully built and init() has run before it is published to the
				// shared field. Other threads therefore never get a provider that has not been
				// initialised.
				WXProvider created = new WXProvider();
				// If init throws, the field stays null and the exception reaches the caller's
				// catch. The next call then tries again from scratch.
				created.init();
				provider = created;
			}
		}
		
	}

	/**
	 * Uses the in-process provider directly, also when the system provider is registered (both
	 * open the same databases); ensureProvider creates it if no call has yet.
	 */
	public static Cursor rawQuery(String sql, String limit, String[] selectionArgs){
		// Unlike query2, there is no try/catch here. Any exception from ensureProvider or rawQuery
		// reaches the caller whatever the debug setting, and the caller owns and must close the
		// returned Cursor.
		DiagnosticLog.verbose(TAG, "rawQueryForCursor sql=" + sql);
		ensureProvider();
		return provider.rawQuery(sql, limit, selectionArgs);
	}
	
   /**
    * Note the argument order here, values before selection, which is the reverse of updateValue.
    * Apart from that it does the same work, and it logs how many rows the update changed.
    */
   public static void updateVlaue(final Context context, final Uri uri,final String segment, final ContentValues values, final String selection, final String[] selectionArgs){
	   DiagnosticLog.verbose(TAG, "updateVlaue uri=" + uri);
       getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    int update = 0;
                    if (WXProvider.isProviderRegistered()) {
                        update = context.getContentResolver().update(Uri.withAppendedPath(uri, segment), values, selection, selectionArgs);
                    } else {
                        ensureProvider();
                        update = provider.update(Uri.withAppendedPath(uri, segment), values, selection, selectionArgs);
                    }
                    // The count comes from whichever branch ran. It stays 0 only if that update
                    // reported no matching rows.
                    DiagnosticLog.verbose(TAG, "\u66f4\u65b0\u6570\u636e\u6210\u529f\u4e86\u5417?++++++" + update);
                } catch (Exception e) {
                    if (isDebugMode()) {
                        throw new RuntimeException(e);
                    }
                    DiagnosticLog.warnThrowable(TAG, e);
                }
            }
        });
	}
}
