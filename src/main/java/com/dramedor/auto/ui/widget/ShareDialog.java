/*
 * Shows a full-width dialog at the bottom of the screen that shares one article to five targets: a
 * WeChat chat, WeChat Moments, Qzone, QQ, or a link copied to the clipboard. The Article
 * constructor picks a cover image and starts a background thread that loads a 100x100 thumbnail
 * into a shared field. Later, onCreate reads the stored third-party app keys, creates the SDK
 * handles and builds the icon grid, or dismisses the dialog if no keys are stored. Each grid click
 * closes the dialog, saves the article id and a target code to preferences, and builds the link
 * from the stored share_url base plus the article id.
 */
package com.dramedor.auto.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.dramedor.auto.R;
import com.dramedor.auto.adapter.ShareIconAdapter;
import com.dramedor.auto.api.impl.SystemImpl;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.dao.OtherAppKeyDao;
import com.dramedor.auto.model.Article;
import com.dramedor.auto.model.ArticleAttach;
import com.dramedor.auto.model.OtherAppKey;
import com.dramedor.auto.model.ShareIconInfo;
import com.dramedor.auto.net.HttpCallback;
import com.dramedor.auto.utils.ImageUtils;
import com.dramedor.auto.utils.PhoneInfoUtils;
import com.dramedor.auto.utils.PreferenceUtils;
import com.dramedor.auto.utils.ShareListener;
import com.dramedor.auto.utils.SystemUtils;
import com.dramedor.auto.utils.ToastUtils;
import com.vallator.tdraccount.sdk.entity.PhoneData;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class ShareDialog extends Dialog {
    @Bind(R.id.pop_share_rec)
    public RecyclerView mPopRecView;
    @Bind(R.id.pop_share_cancel)
    public FrameLayout mCancelView;

    /**
     * Set only by the Article constructor, yet onCreate, initShareList and every click handler
     * read it, so that constructor is the one callers must use.
     */
    private Context context;

    /**
     * Fallback cover used when the article supplies none; the QQ targets also send it as imageUrl.
     */
    private String coverImageUrl = "http://www.umeng.com/images/pic/social/integrated_3.png";
    private String shareUrl;
    private List<ShareIconInfo> gridviewDataArray;
    private String appName;
    private String articleTitle;
    private String articleId;
    private IWXAPI wxApi;
    /**
     * Written by the loader thread and read when a WeChat item is clicked; it stays null until a
     * load succeeds, and the click code then uses the launcher icon instead.
     */
    private Bitmap thumbnail;
    private ClipboardManager clipboardManager = null;

    private Tencent tencent;

    /**
     * iconImgs and iconNameId are parallel arrays, and index i is the click position handled by
     * the switch below, so both arrays and the cases must keep the same order and length.
     */
    private static final int[] iconImgs = new int[]{R.mipmap.weixin, R.mipmap.pengyouquan, R.mipmap.qqkongjian, R.mipmap.qq, R.mipmap.lianjie};
    private static final int[] iconNameId = new int[]{R.string.share_social_app_weixin, R.string.share_social_app_weixin_cycle,
            R.string.share_social_app_qzone, R.string.share_social_app_qq, R.string.share_social_copy_url};

    /**
     * Inflates the layout and binds the annotated views before setContentView; Android requires
     * requestWindowFeature to run before content is set.
     */
    public ShareDialog(Context context, int theme) {
        super(context, theme);
        View view = getLayoutInflater().inflate(R.layout.popdialog_share, null);
        ButterKnife.bind(this, view);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
    }

    public ShareDialog(final Context context, Article article) {
        this(context, R.style.share_dialog);
        this.context = context;

        appName = this.context.getString(R.string.app_name);


        //获取文章内容
        articleTitle = article.getTitle();
        // An empty or null title falls back to the app name, so the share description is never
        // blank.
        if (TextUtils.isEmpty(articleTitle)) {
            articleTitle = this.context.getString(R.string.app_name);
        }
        articleId = article.getId();


        // Type 1 articles use their cover image and type 2 use the first attachment's URL. Any
        // other type, or a missing image or empty list, keeps the default cover.
        if (article.getType() == 1) {
            if (article.getCoverImage() != null) {
                coverImageUrl = article.getCoverImage();
            }
        } else if (article.getType() == 2) {
            if (article.getAttachList().size() > 0) {
                coverImageUrl = ((ArticleAttach) article.getAttachList().get(0)).getUrl();
            }
        }

        // A type 2 attachment can supply a null URL; in that case no thumbnail is loaded and
        // thumbnail stays null.
        if (coverImageUrl != null) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Glide's get() blocks until the bitmap is ready, which is why this runs
                        // on its own thread. The memory cache is skipped and the image is
                        // center-cropped to 100x100. Any failure is only printed, so thumbnail
                        // stays null.
                        thumbnail = Glide.with(ShareDialog.this.context).load(coverImageUrl).asBitmap().skipMemoryCache(true).centerCrop().into(100, 100).get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            t.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Anchors the window to the bottom with a slide animation and stretches it to the full
        // display width.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.AnimBottom);
        Display dis = this.getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams wLayoutParams = getWindow().getAttributes();

        wLayoutParams.width = dis.getWidth();// 宽度为屏幕宽度
        getWindow().setAttributes(wLayoutParams);
        shareUrl = (String) PreferenceUtils.getValue(context, "share_url", "");
        // Prepends the plain-HTTP scheme when the stored base lacks it; an empty preference gives
        // just the scheme.
        if (!shareUrl.startsWith("http://")) {
            shareUrl = "http://" + shareUrl;
        }

        OtherAppKey otherAppKey = OtherAppKeyDao.getInstance().getOtherAppKey(context);
        // With no stored keys the grid is never built. The dialog shows a toast, asks the server
        // to reload local info, and closes. User id, token and device id are sent only when
        // someone is logged in, otherwise they are null. The callback ignores every outcome.
        if (otherAppKey == null) {
            ToastUtils.showToast(context, context.getString(R.string.rem_share_no_key), 0);
            String currentUserId = null;
            String currentToken = null;
            String imei = null;
            if (DvrApp.getInstance().loginUser != null) {
                currentUserId = DvrApp.getInstance().loginUser.userId;
                currentToken = DvrApp.getInstance().loginUser.token;
                imei = SystemUtils.getDeviceId2(context);
            }

            PhoneData phoneData = PhoneInfoUtils.getPhoneData(context);
            SystemImpl.getInstance().loadLocalInfo(context, currentUserId, currentToken, imei, phoneData, new HttpCallback() {
                @Override
                public void onBefore() {

                }

                @Override
                public void onSuccess(Object event) {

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

            this.dismiss();
            return;
        }

        String wxAppId = otherAppKey.getWxAppId();
        // A null app id leaves wxApi or tencent null, and the matching share cases then skip
        // the send.
        if (wxAppId != null) {
            wxApi = WXAPIFactory.createWXAPI(context, wxAppId, false);
        }

        String qqAppId = otherAppKey.getQqAppId();
        if (qqAppId != null) {
            tencent = Tencent.createInstance(qqAppId, context);
        }

        initShareList();
    }

    /**
     * Builds one ShareIconInfo per entry in iconImgs, taking its label from the same index in
     * iconNameId, and shows them in a four-column grid. With five icons, four sit on the first row
     * and the link item wraps to the second.
     */
    private void initShareList() {
        gridviewDataArray = new ArrayList<>();
        for (int i = 0, size = iconImgs.length; i < size; i++) {
            ShareIconInfo info = new ShareIconInfo();
            info.setImgResource(iconImgs[i]);
            info.setImgInfo(context.getString(iconNameId[i]));
            gridviewDataArray.add(info);
        }

        ShareIconAdapter adapter = new ShareIconAdapter(mPopRecView, context, gridviewDataArray);
        adapter.setOnItemClickListener(new ShareIconAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Dismisses before sending, so the dialog is gone even when a handle is null and
                // nothing is sent.
                dismiss();
                switch (position) {
                    case 0://分享到微信
                        // Records the article and a target code before the send call: 1 for a
                        // WeChat chat, 2 for Moments, 3 for QQ and 4 for Qzone.
                        PreferenceUtils.putValue(context, "share_articleid", articleId);
                        PreferenceUtils.putValue(context, "share_type", 1);

                        final WXWebpageObject webpage1 = new WXWebpageObject();
                        // The link is the stored base followed by "?id=" and the article id. For
                        // example, base "s" and id "42" give "s?id=42".
                        webpage1.webpageUrl = String.format(PreferenceUtils.getValue(context, "share_url", "") + "?id=%s", articleId);
                        WXMediaMessage msgFriend = new WXMediaMessage(webpage1);
                        msgFriend.title = appName;
                        msgFriend.description = articleTitle;
                        // The launcher icon is scaled to 100x100 as a fallback. The loaded
                        // thumbnail wins whenever it is already present when the item is clicked.
                        Bitmap thumbFriend = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
                        Bitmap friendBitmap = Bitmap.createScaledBitmap(thumbFriend, 100, 100, true);
                        if (thumbnail != null) {
                            msgFriend.thumbData = ImageUtils.bmpToByteArray(thumbnail, false);
                        } else {
                            msgFriend.thumbData = ImageUtils.bmpToByteArray(friendBitmap, true);
                        }

                        SendMessageToWX.Req reqFriend = new SendMessageToWX.Req();
                        reqFriend.transaction = buildTransaction("webpage");
                        reqFriend.message = msgFriend;
                        reqFriend.scene = SendMessageToWX.Req.WXSceneSession;
                        if (wxApi != null) {
                            wxApi.sendReq(reqFriend);
                        }
                        break;
                    case 1://分享到朋友圈
                        PreferenceUtils.putValue(context, "share_articleid", articleId);
                        PreferenceUtils.putValue(context, "share_type", 2);

                        final WXWebpageObject webpage2 = new WXWebpageObject();
                        webpage2.webpageUrl = String.format(PreferenceUtils.getValue(context, "share_url", "") + "?id=%s", articleId);
                        WXMediaMessage msgCircle = new WXMediaMessage(webpage2);
                        msgCircle.title = appName;
                        msgCircle.description = articleTitle;
                        // Unlike the chat case, the fallback icon here is passed at its decoded
                        // size without scaling.
                        Bitmap thumbCircle = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
                        if (thumbnail != null) {
                            msgCircle.thumbData = ImageUtils.bmpToByteArray(thumbnail, false);
                        } else {
                            msgCircle.thumbData = ImageUtils.bmpToByteArray(thumbCircle, true);
                        }

                        SendMessageToWX.Req reqCircle = new SendMessageToWX.Req();
                        reqCircle.transaction = buildTransaction("webpage");
                        reqCircle.message = msgCircle;
                        reqCircle.scene = SendMessageToWX.Req.WXSceneTimeline;
                        if (wxApi != null) {
                            wxApi.sendReq(reqCircle);
                        }
                        break;
                    // The Qzone and QQ cases build the same bundle and differ only in share_type
                    // and the cflag value. Both cast context to Activity, so the dialog must be
                    // created with an Activity.
                    case 2://分享到QQ空间
                        PreferenceUtils.putValue(context, "share_articleid", articleId);
                        PreferenceUtils.putValue(context, "share_type", 4);

                        Bundle params2 = new Bundle();
                        params2.putInt("req_type", 1);
                        params2.putString("title", appName);
                        params2.putString("summary", articleTitle);
                        params2.putString("targetUrl", String.format(PreferenceUtils.getValue(context, "share_url", "") + "?id=%s", articleId));
                        params2.putString("imageUrl", coverImageUrl);
                        params2.putString("appName", context.getString(R.string.app_name));

                        params2.putInt("cflag", 0x01);
                        if (tencent != null) {
                            tencent.shareToQQ((Activity) context, params2, ShareListener.getInstance(context));
                        }
                        break;
                    case 3://分享到QQ
                        PreferenceUtils.putValue(context, "share_articleid", articleId);
                        PreferenceUtils.putValue(context, "share_type", 3);

                        final Bundle params1 = new Bundle();

                        params1.putInt("req_type", 1);
                        params1.putString("title", appName);
                        params1.putString("summary", articleTitle);
                        params1.putString("targetUrl", String.format(PreferenceUtils.getValue(context, "share_url", "") + "?id=%s", articleId));
                        params1.putString("imageUrl", coverImageUrl);
                        params1.putString("appName", context.getString(R.string.app_name));
                        params1.putInt("cflag", 2);
                        if (tencent != null) {
                            tencent.shareToQQ((Activity) context, params1, ShareListener.getInstance(context));
                        }

                        break;
                    case 4://分享到复制链接
                        // The clipboard service is looked up on first use and kept for later
                        // clicks.
                        if (clipboardManager == null) {
                            clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        }
                        // The clip holds the same link the other targets send, with an empty
                        // label.
                        ClipData clip = ClipData.newPlainText("", String.format(PreferenceUtils.getValue(context, "share_url", "") + "?id=%s", articleId));// 创建一个新的文本clip对象
                        ToastUtils.showToast(context, context.getString(R.string.rem_copy), 0);
                        clipboardManager.setPrimaryClip(clip);// 把数据集设置（复制）到剪贴板

                        break;
                    default:
                        break;
                }
            }
        });
        mPopRecView.setLayoutManager(new GridLayoutManager(context, 4));
        mPopRecView.setAdapter(adapter);
    }

    /**
     * ButterKnife wires this handler to the cancel view when the constructor binds the views.
     */
    @OnClick(R.id.pop_share_cancel)
    void cancelShare() {
        dismiss();
    }

    /**
     * Appends the current time in milliseconds to the type so that each request gets a distinct
     * transaction string. For example, "webpage" at 12345 ms gives "webpage12345", and a null type
     * gives just "12345".
     */
    private String buildTransaction(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
