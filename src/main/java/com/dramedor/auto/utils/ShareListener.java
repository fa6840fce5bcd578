package com.dramedor.auto.utils;

import android.content.Context;
import android.widget.Toast;

import com.dramedor.auto.R;
import com.dramedor.auto.api.impl.ArticleImpl;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.net.HttpCallback;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Result of a share to QQ or QZone. As for WeChat (WXEntryActivity), a completed share is reported
 * to the server with the article id and share type that ShareDialog stored before sharing, when a
 * user is logged in.
 */
public class ShareListener implements IUiListener {

    private static ShareListener instance;

    private final Context context;

    private ShareListener(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ShareListener getInstance(Context context) {
        if (instance == null) {
            instance = new ShareListener(context);
        }
        return instance;
    }

    @Override
    public void onComplete(Object response) {
        DvrApp app = DvrApp.getInstance();
        if (app == null || app.loginUser == null) {
            return;
        }
        String articleId = (String) PreferenceUtils.getValue(context, "share_articleid", "");
        int shareType = (int) PreferenceUtils.getValue(context, "share_type", 3);
        ArticleImpl.getInstance().shareArticleOut(context, app.loginUser.userId, app.loginUser.token, articleId,
                shareType, new HttpCallback() {
                    @Override
                    public void onBefore() {
                    }

                    @Override
                    public void onAfter() {
                    }

                    @Override
                    public void onSuccess(Object result) {
                        ToastUtils.showToast(context, context.getString(R.string.share_article_out_ok),
                                Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onFailure(Object request, Object object) {
                    }

                    @Override
                    public void onNetWorkError() {
                    }
                });
    }

    @Override
    public void onError(UiError error) {
    }

    @Override
    public void onCancel() {
    }
}
