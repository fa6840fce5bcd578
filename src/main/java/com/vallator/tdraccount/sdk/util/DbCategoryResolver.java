package com.vallator.tdraccount.sdk.util;

import android.content.Context;
import android.content.pm.ProviderInfo;

import com.vallator.tdraccount.sdk.DBOperationCategory;
import com.vallator.tdraccount.sdk.contentprovide.UriConstants;

/**
 * Picks the storage route for the calling package: the host packages own the account store and
 * write it directly (UC); any other package goes through the account provider when one is
 * installed (HAS_UC) and uses the local database when none is (NO_UC).
 */
public class DbCategoryResolver {

    public static DBOperationCategory getOperationCategory(Context context) {
        String packageName = context.getPackageName();
        if ("com.vallator.hello".equals(packageName) || "com.vallator.dvr".equals(packageName)) {
            return DBOperationCategory.UC;
        }
        ProviderInfo provider = context.getPackageManager().resolveContentProvider(UriConstants.AUTHORITY, 0);
        return provider != null ? DBOperationCategory.HAS_UC : DBOperationCategory.NO_UC;
    }

    public static DBOperationCategory getCategory(Context context) {
        return getOperationCategory(context);
    }
}
