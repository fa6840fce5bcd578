/*
 * Starts other apps' screens for item details and web pages, with each call walking a chain of
 * intents and falling back when no activity handles one. The webview action and flags are static
 * state set by the setters and read by openWebview, so they affect every later call in the
 * process.
 */
package com.alibaba.mobileim.ui.route;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.DiagnosticLog;

public class TaobaoLauncher {
	private static String webviewAction;
	/**
	 * Defaults to 0, meaning no launch flags, until setWebviewFlags is called.
	 */
	private static int webviewFlags;
	
	/**
	 * 设置Activity打开WebView的action
	 * 
	 * @param webviewAction
	 */
	public static void setWebviewAction(String webviewAction) {
		TaobaoLauncher.webviewAction = webviewAction;
	}

	/**
	 * 设置Activity打开WebView的启动模式
	 * 
	 * @param webviewFlags
	 */
	public static void setWebviewFlags(int webviewFlags) {
		TaobaoLauncher.webviewFlags = webviewFlags;
	}

	public static String getCallerApp(Context context) {
		// Only an Activity has a launching intent to inspect; any other context, or any caller
		// other than TMALL_PACKAGE, yields "TaobaoApp".
		if(context instanceof Activity) {
			Intent intent = ((Activity)context).getIntent();
			String caller = intent.getStringExtra(JumpConstants.KEY_CALLER);
			if(caller!=null && caller.equals(JumpConstants.TMALL_PACKAGE)) {
				return "TMallApp";
			}
		}
		return "TaobaoApp";
	}
	
    public static boolean openTmallItemDetail(Context context, String callerPackage, String itemId) {
		if (context == null || TextUtils.isEmpty(itemId)) {
			return false;
		}
		String destAction = "tmall://mobile.tmall.com/page/itemDetail?itemId=" + itemId + "&sku=" + "true";
		String action = "tmall://tmallclient/?{\"action\":\"internal:url=" + destAction + "\"}";
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(action)
        		);
		// Any exception from starting the activity is swallowed and reported as false.
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
        return false;
    }
    
    public static boolean openItemDetail(Context context, String callerPackage, String itemId) {
        if (context == null || TextUtils.isEmpty(itemId)) {
            return false;
        }
        
        //打开商品详情
        if(null!=callerPackage) {
			if(callerPackage.equals(JumpConstants.TMALL_PACKAGE)) {
			    String action = "tmall://mobile.tmall.com/page/itemDetail?itemId=" + itemId;
			    String composed_action = "tmall://tmallclient/?{\"action\":\"internal:url=" + action + "\"}";
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(composed_action));
				try {
					context.startActivity(intent);
					return true;
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				}
			}
		}
        Intent intent = new Intent();
        intent.setAction("action_start_tb_detail");
        intent.putExtra(JumpConstants.KEY_CALLER, "wangxin");
        intent.putExtra("item_id", itemId);
        // Only missing-activity and security errors are caught here; other exceptions reach the
        // caller.
        try {
        	context.startActivity(intent);
        	return true;
        } catch (ActivityNotFoundException e) {
        	e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return false;
    }

	/**
	 * 用WebView打开url，找不到WebView时交给系统浏览器打开
	 */
	public static boolean openWebview(Context context, String url) {
		// A configured action is tried first with the configured flags; an empty or unset action
		// skips straight to the SDK web view action.
		if (!TextUtils.isEmpty(webviewAction)) {
			try {
				Intent intent = new Intent(webviewAction);
				intent.setFlags(webviewFlags);
				intent.putExtra("url", url);
				context.startActivity(intent);
				return true;
			} catch (ActivityNotFoundException e) {
				DiagnosticLog.warnThrowable("ToWebview", e);
			}
		}
		try {
            Intent intent = new Intent("COM_TAOBAO_TAE_SDK_TRADE_WEB_VIEW_ACTION");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("url", url);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
			DiagnosticLog.warnThrowable("ToWebview", e);
			// As a last resort the URL goes to any ACTION_VIEW handler; this start is not guarded,
			// so a failure here propagates, and every path that completes returns true.
			Uri uri = Uri.parse(url);  
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(it);
			return true;
		}
	}
}
