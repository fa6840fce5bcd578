/*
 * Launches the system camera or a content picker for images. The result goes to the fragment when
 * one is given and to the activity otherwise, with position passed through as the request code.
 * Both methods need mounted external storage and otherwise show a toast whose text is looked up by
 * resource name.
 */
package com.alibaba.mobileim.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.alibaba.mobileim.channel.util.LogUtil;

import java.io.File;

public class PhotoPickerUtils {
	private static final String TAG = "k";
	/**
	 * The camera app writes the photo to path through EXTRA_OUTPUT, so the caller should read that
	 * file when the result arrives.
	 */
	public static void openCamera(Activity activity, Fragment fragment, 
			File path, int position) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED) && path != null) {
			try {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				Uri uri = Uri.fromFile(path);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				if (fragment != null) {
					fragment.startActivityForResult(intent, position);
				} else {
					activity.startActivityForResult(intent, position);
				}
			} catch (ActivityNotFoundException e) {
				// A missing camera app or an illegal fragment state is only logged; no toast is
				// shown.
				LogUtil.error(TAG, e);
			} catch (IllegalStateException e) {
				LogUtil.error(TAG, e);
			}
		} else if (path == null) {
			// A null path is reported before the storage state is considered, so this message wins
			// even when storage is also unmounted.
			Toast.makeText(activity,
					ResourceUtil.getIdentifier(activity, "string", "aliwx_start_camera_error"),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, ResourceUtil.getIdentifier(activity, "string", "aliwx_insert_sdcard"),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void openAlbum(Activity activity, Fragment fragment, int position) {
    	if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                if (fragment != null) {
                    fragment.startActivityForResult(intent, position);
                } else {
                    activity.startActivityForResult(intent, position);
                }

            } catch (ActivityNotFoundException e) {
            	LogUtil.error(TAG, e);
            	// Both kinds of launch failure show the same cannot-launch toast.
            	Toast.makeText(activity, ResourceUtil.getIdentifier(activity, "string", "aliwx_cannot_launch_album"), Toast.LENGTH_SHORT).show();
            } catch (SecurityException e) {
            	e.printStackTrace();
            	Toast.makeText(activity, ResourceUtil.getIdentifier(activity, "string", "aliwx_cannot_launch_album"), Toast.LENGTH_SHORT).show();
            }
        } else {
        	Toast.makeText(activity, ResourceUtil.getIdentifier(activity, "string", "aliwx_insert_sdcard"), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 是否有Activity可以处理该Intent
     * @param intent 希望启动的Intent
     * @return 是否可以处理
     */
	public static boolean canResolveIntent(Context context, Intent intent) {  
        // True when at least one activity matches with no query flags, letting callers avoid
        // ActivityNotFoundException before starting the intent.
        return context.getPackageManager().queryIntentActivities(intent, 0).size() > 0;  
    }
}
