/*
 * Opens the "url" parameter with an ACTION_VIEW intent. It first asks the package manager whether
 * any activity can resolve the intent, and reports finished only when one can.
 */
package com.alibaba.mobileim.extra.actions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.mobileim.gingko.plugin.action.ActionMethod;
import com.alibaba.mobileim.gingko.plugin.action.ActionResult;

import java.util.List;
import java.util.Map;

/**
 * 示例：跳转外部Action，跳外部地址
 *
 */
public class UrlOpenAction {


    /**
     * An empty or missing url and an unresolvable intent both return unfinished, and in those
     * cases no activity is started.
     */
    @ActionMethod
    public ActionResult open(Context context, Map<String, String> params) {
        ActionResult result = new ActionResult();
        String url = params.get("url");
        if(!TextUtils.isEmpty(url)){
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            //判断是否有可以处理此intent的应用
            if(canHandle(context, intent)){
                //只有在确认能够处理此intent的情况下，才设置处理为finished
                result.setFinished(true);
                // The finished flag is set before startActivity, so an exception thrown here
                // escapes without the result being returned.
                context.startActivity(intent);
            }else{
                result.setFinished(false);
            }
        }else{
            result.setFinished(false);
        }
        return result;
    }

    /**
     * 判断是否可以被其他应用处理
     */
    public static boolean canHandle(Context context, Intent intent){
        // Flags of 0 match all activities that resolve the intent; one or more matches counts as
        // handleable.
        List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentActivities(intent,0);
        return resolveInfo.size()> 0;
    }
}
