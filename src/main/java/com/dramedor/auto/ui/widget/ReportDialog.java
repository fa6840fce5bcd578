/*
 * Popup of actions on one article: report, favourite or unfavourite, delete and cancel. The
 * constructor inflates the layout, binds the views and reads the current user. It shows the delete
 * entry only when a logged-in user owns the article, and it labels the favourite entry from the
 * article's favourite flag. Every click handler dismisses first. Report and favourite send a
 * logged-out user to LoginActivity. Delete and the favourite calls go through ArticleImpl, and
 * their callbacks update the label and the flag on the same Article object or post an
 * ArticleHolder on the default EventBus.
 */
package com.dramedor.auto.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dramedor.auto.R;
import com.dramedor.auto.api.impl.ArticleImpl;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.event.ArticleHolder;
import com.dramedor.auto.model.Article;
import com.dramedor.auto.net.HttpCallback;
import com.dramedor.auto.ui.activity.LoginActivity;
import com.dramedor.auto.utils.DensityUtils;
import com.dramedor.auto.utils.ToastUtils;
import com.vallator.tdraccount.sdk.database2.CurrentUserDao;
import com.vallator.tdraccount.sdk.entity.CurrentLoginUser;

import org.greenrobot.eventbus.EventBus;

public class ReportDialog extends Dialog {
    @Bind(R.id.dialog_report)
    public FrameLayout reportView;
    @Bind(R.id.dialog_report_cancel)
    public FrameLayout reportCancelView;
    @Bind(R.id.dialog_collection)
    public FrameLayout collectionView;
    @Bind(R.id.dialog_delete)
    public FrameLayout deleteView;
    @Bind(R.id.dialog_col_text)
    public TextView colText;

    /**
     * Set only by the Article constructor; onCreate, the handlers and the callbacks use it for
     * sizes, strings, toasts and starting LoginActivity.
     */
    private Context context;

    /**
     * Only applies the theme: it does not inflate the layout or set context, article or loginUser,
     * and onCreate and every click handler read those fields.
     */
    public ReportDialog(Context context, int theme) {
        super(context, theme);
    }

    private Article article;
    /**
     * Snapshot of the current user taken in the constructor; the handlers read this field instead
     * of querying again, so a login made after the dialog is built is not seen by it.
     */
    private CurrentLoginUser loginUser;

    /**
     * Order matters: deleteView and colText stay null until ButterKnife.bind fills them, and
     * requestWindowFeature must run before setContentView because Android rejects it afterwards.
     */
    public ReportDialog(Context context, Article article) {
        this(context, R.style.normal_dialog);
        this.context = context;
        View view = getLayoutInflater().inflate(R.layout.dialog_report, null);
        ButterKnife.bind(this, view);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        //得到User对象
        loginUser = CurrentUserDao.getInstance().getCurrentUser(this.context);
        //判断是否有人登录APP
        if ((loginUser != null) && (DvrApp.getInstance().getLoginState() == 1)) {
            if (loginUser != null) {
                String currentId = loginUser.userId;
                //判断要删除的文章是否属于当前登录用户
                if (currentId.equals(article.getUserId())) {
                    //如果是当前登录用户，可以删除文章
                    deleteView.setVisibility(View.VISIBLE);
                } else {
                    //不是当前登录用户，不可删除文章(隐藏删除图标)
                    deleteView.setVisibility(View.GONE);
                }
            }
        } else {
            //当前没人登录，则隐藏删除图标
            deleteView.setVisibility(View.GONE);
        }
        // The visibility check above reads the parameter directly; the handlers and callbacks use
        // this field.
        this.article = article;
        //判断文章是否被当前用户收藏
        if (article.getFavoriteFlag() == 0) {
            colText.setText(this.context.getString(R.string.dialog_collection));
        } else {
            colText.setText(this.context.getString(R.string.dialog_cancel_collection));
        }

    }

    /**
     * Sizes the window to 194 by 135 dp, converted to pixels with the dialog's context, so the
     * popup keeps the same physical size across screen densities; the edited attributes take
     * effect only once they are written back with setAttributes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = DensityUtils.dpToPx(context, 194);
        lp.height = DensityUtils.dpToPx(context, 135);
        getWindow().setAttributes(lp);
    }

    /**
     * No request is sent here: a logged-in user only sees the success toast, and anyone else is
     * sent to LoginActivity.
     */
    @OnClick({R.id.dialog_report})
    void clickReport() {//举报
        dismiss();
        if ((loginUser != null) && (DvrApp.getInstance().getLoginState() == 1)) {//用户登录
            ToastUtils.showToast(context, context.getString(R.string.dialog_report_successful), 0);
        } else { //跳转到登录页面
            Intent it = new Intent(context, LoginActivity.class);
            context.startActivity(it);
        }
    }

    @OnClick({R.id.dialog_report_cancel})
    void clickReportCancel() {//取消
        dismiss();
    }

    /**
     * The constructor hides this entry from logged-out users and from users who do not own the
     * article; here only a null user stops the request.
     */
    @OnClick({R.id.dialog_delete})
    void clickDelete() {//删除
        dismiss();
        //检验用户
        if (loginUser == null) return;
        String userId = loginUser.userId;
        String token = loginUser.token;

        ArticleImpl.getInstance().deleteArticle(context, userId, token, article.getId(), new HttpCallback() {
            @Override
            public void onBefore() {
            }

            // Only success posts an ArticleHolder for this article; the failure and network-error
            // callbacks are empty, so a failed delete shows nothing.
            @Override
            public void onSuccess(Object event) {
                //发出Eventbus
                ArticleHolder articleHolder = new ArticleHolder(article);
                EventBus.getDefault().post(articleHolder);
            }

            @Override
            public void onAfter() {
            }

            @Override
            public void onFailure(Object reason, Object event) {
            }

            @Override
            public void onNetWorkError() {
            }
        });
    }

    /**
     * Chooses add or cancel from the article's current flag; the earlier callbacks update that
     * flag on the same object, so a new dialog on this Article shows the toggled state.
     */
    @OnClick({R.id.dialog_collection})
    void clickCollection() {//收藏
        dismiss();
        if ((loginUser != null) && (DvrApp.getInstance().getLoginState() == 1)) {
            //判断文章是否被当前用户收藏
            if (article.getFavoriteFlag() == 0) {//未收藏
                addFavorite();
            } else {//已收藏
                cancelFavorite3();
            }
        } else {
            //跳转到登录页面
            Intent it = new Intent(context, LoginActivity.class);
            context.startActivity(it);
        }
    }

    /**
     * Sends the cancel request; on success it switches the label back to the favourite text and
     * sets the flag to 0, keeping colText and the Article in step for the next toggle.
     */
    private void cancelFavorite3() {
        //检验用户
        if (loginUser == null) return;
        String userId = loginUser.userId;
        String token = loginUser.token;

        ArticleImpl.getInstance().cancelFavorite(context, userId, token, article.getId(), new HttpCallback() {
            @Override
            public void onBefore() {
            }

            @Override
            public void onSuccess(Object event) {
                ToastUtils.showToast(context, context.getString(R.string.rem_cancel_collection_success), 0);
                colText.setText(context.getString(R.string.dialog_collection));
                article.setFavoriteFlag(0);
            }

            @Override
            public void onAfter() {
            }

            @Override
            public void onFailure(Object reason, Object event) {
                // Only a failure whose event string equals this fixed code gets handled: it shows
                // the rem_article_delete message and posts an ArticleHolder, as a successful
                // delete does. Every other failure is silent.
                if (event.toString().equals("020109")) {
                    ToastUtils.showToast(context, context.getString(R.string.rem_article_delete), 0);
                    //发出Eventbus
                    ArticleHolder articleHolder = new ArticleHolder(article);
                    EventBus.getDefault().post(articleHolder);
                }
            }

            @Override
            public void onNetWorkError() {
            }
        });
    }

    /**
     * Mirrors cancelFavorite3 but calls saveFavorite: success shows the cancel text and sets the
     * flag to 1, and failures are handled in the same way.
     */
    private void addFavorite() {
        //检验用户
        if (loginUser == null) return;
        String userId = loginUser.userId;
        String token = loginUser.token;

        ArticleImpl.getInstance().saveFavorite(context, userId, token, article.getId(), new HttpCallback() {
            @Override
            public void onBefore() {
            }

            @Override
            public void onSuccess(Object event) {
                ToastUtils.showToast(context, context.getString(R.string.rem_collection_success), 0);
                colText.setText(context.getString(R.string.dialog_cancel_collection));
                article.setFavoriteFlag(1);
            }

            @Override
            public void onAfter() {
            }

            @Override
            public void onFailure(Object reason, Object event) {
                if (event.toString().equals("020109")) {
                    ToastUtils.showToast(context, context.getString(R.string.rem_article_delete), 0);
                    //发出Eventbus
                    ArticleHolder articleHolder = new ArticleHolder(article);
                    EventBus.getDefault().post(articleHolder);
                }
            }

            @Override
            public void onNetWorkError() {
            }
        });
    }
}
