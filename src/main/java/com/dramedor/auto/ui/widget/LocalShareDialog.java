/*
 * Shows a bottom-anchored dialog that offers four share targets for one local image: two WeChat
 * scenes and two QQ SDK shares. The two-argument constructor inflates and binds the layout, and
 * the three-argument one then stores the context, image path and share type. onCreate runs when
 * the dialog is first shown and looks up the stored app keys. Without keys it asks SystemImpl to
 * load them and closes itself; with keys it creates whichever SDK clients have an id and builds
 * the icon grid. A tapped grid position picks the target, and only shareType 1 sends anything.
 */
package com.dramedor.auto.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dramedor.auto.R;
import com.dramedor.auto.adapter.ShareIconAdapter;
import com.dramedor.auto.api.impl.SystemImpl;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.dao.OtherAppKeyDao;
import com.dramedor.auto.model.OtherAppKey;
import com.dramedor.auto.model.ShareIconInfo;
import com.dramedor.auto.net.HttpCallback;
import com.dramedor.auto.utils.BitmapUtils;
import com.dramedor.auto.utils.PhoneInfoUtils;
import com.dramedor.auto.utils.SystemUtils;
import com.dramedor.auto.utils.ToastUtils;
import com.vallator.tdraccount.sdk.entity.PhoneData;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

public class LocalShareDialog extends Dialog{

    private Context context;
    /**
     * Built in setupShareList, one entry per icon, in the same order as iconResIds.
     */
    private List<ShareIconInfo> shareItems;

    @Bind(R.id.pop_share_rec)
    public RecyclerView mPopRecView;

    @Bind(R.id.pop_share_cancel)
    public FrameLayout mCancelView;

    /**
     * Only the value 1 leads to a share; with any other value a tap just closes the dialog without
     * sending anything.
     */
    private int shareType;
    /**
     * Each client stays null when the key record lacks its id, and every share case checks for
     * null and returns before use.
     */
    private IWXAPI wxApi;
    private Tencent qqApi;

    private String imagePath;
    private String shareUrl = "http://www.vendor.example";

    /**
     * Parallel arrays: index i of each describes grid position i, and the switch in onItemClick
     * relies on this order (0 and 1 are WeChat session and timeline, 2 and 3 are the QQ SDK
     * shares). Both must keep the same length, because setupShareList indexes labelResIds by the
     * length of iconResIds.
     */
    private static final int[] iconResIds = new int[]{R.mipmap.weixin,R.mipmap.pengyouquan,R.mipmap.qqkongjian,R.mipmap.qq};
    private static final int[] labelResIds = new int[]{R.string.share_social_app_weixin,R.string.share_social_app_weixin_cycle
            ,R.string.share_social_app_qzone,R.string.share_social_app_qq};

    /**
     * The fields are assigned after the chained constructor has already inflated the view. That
     * works because nothing reads them until onCreate.
     */
    public LocalShareDialog(Context context, String path,int type) {
        this(context, R.style.share_dialog);
        this.context = context;
        this.imagePath = path;
        this.shareType = type;
    }

    /**
     * Only the three-argument path sets context, imagePath and shareType, which onCreate reads.
     * requestWindowFeature has to run before setContentView, or Android throws.
     */
    public LocalShareDialog(Context context, int themeResId) {
        super(context, themeResId);
        View view = getLayoutInflater().inflate(R.layout.popdialog_share, null);
        ButterKnife.bind(this, view);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Anchors the window at the bottom and widens it to the full display width, so the sheet
        // spans the screen.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.AnimBottom);
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = d.getWidth();
        getWindow().setAttributes(p);
        // Without stored app keys, neither SDK client can be created, so sharing is abandoned for
        // this showing.
        OtherAppKey otherAppKey = OtherAppKeyDao.getInstance().getOtherAppKey(context);
        if (otherAppKey == null){
            ToastUtils.showToast(context,context.getString(R.string.rem_share_no_key),Toast.LENGTH_SHORT);
            // With no logged-in user, userId, token and deviceId all go to the request as null,
            // while phone data is collected either way.
            String userId = null;
            String token = null;
            String deviceId =null;
            if (DvrApp.getInstance().loginUser != null){
                userId = DvrApp.getInstance().loginUser.userId;
                token = DvrApp.getInstance().loginUser.token;
                deviceId = SystemUtils.getDeviceId2(context);
            }
            PhoneData phoneData = PhoneInfoUtils.getPhoneData(context);
            // The callback ignores every outcome and the dialog does not wait for it. It closes
            // right after issuing the request, so the user has to open it again once keys have
            // loaded.
            SystemImpl.getInstance().loadLocalInfo(context, userId, token, deviceId, phoneData, new HttpCallback() {

                @Override
                public void onFailure(Object errorCode, Object errorMessage) {
                }

                @Override
                public void onSuccess(Object result) {
                }

                @Override
                public void onNetWorkError() {
                }

                @Override
                public void onBefore() {
                }

                @Override
                public void onAfter() {

                }
            });
            // Returning here skips setupShareList, so this instance never builds its grid.
            dismiss();
            return ;
        }else {
            // The two ids are checked independently, so one platform can be usable while the
            // other's cases return early.
            if (otherAppKey.getWxAppId() != null){
                wxApi = WXAPIFactory.createWXAPI(context, otherAppKey.getWxAppId(),false);
            }
            if (otherAppKey.getQqAppId() != null){
                qqApi = Tencent.createInstance(otherAppKey.getQqAppId(),context);
            }
        }
        setupShareList();
    }

    /**
     * Appends the current millisecond count to the type, so "img" at 1000 ms gives "img1000" and
     * null gives "1000".
     */
    private String createTransactionId(String type){
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    private void setupShareList() {
        shareItems = new ArrayList<>();
        // Builds one ShareIconInfo per icon, resolving its label string through the context.
        for (int i = 0;i<iconResIds.length;i++){
            ShareIconInfo shareIconInfo = new ShareIconInfo();
            shareIconInfo.setImgResource(iconResIds[i]);
            shareIconInfo.setImgInfo(context.getString(labelResIds[i]));
            shareItems.add(shareIconInfo);
        }

        ShareIconAdapter shareIconAdapter = new ShareIconAdapter(mPopRecView, context, shareItems);
        shareIconAdapter.setOnItemClickListener(new ShareIconAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The dialog closes before any share work, so every early return below leaves it
                // closed with nothing sent.
                LocalShareDialog.this.dismiss();
                // Declared outside the switch but used only by the two WeChat cases to hold the
                // encoded thumbnail.
                byte[] thumb = null;
                switch (position) {
                    case 0:{
                        if (shareType == 1){
                            if (imagePath == null || wxApi == null){
                                return ;
                            }
                            // The message body uses the image decoded at up to 1280x720, separate
                            // from the smaller thumbnail decoded in the loop.
                            Bitmap bmp = BitmapUtils.decodeBitmap(imagePath, 1280,720);
                            WXImageObject imgObj = new WXImageObject(bmp);
                            WXMediaMessage msg = new WXMediaMessage();
                            msg.mediaObject = imgObj;

                            // shrink the thumbnail step by step until it can be encoded
                            int i = 0;
                            // Each pass divides the 360x240 bound by the attempt count: 360x240,
                            // 180x120, 120x80 and so on. Once i exceeds 240 the height bound
                            // becomes 0, and past 360 both are 0. The loop ends when
                            // bitmapToBytes returns non-null, or gives up the share when the
                            // image cannot be decoded.
                            while (null == thumb){
                                i++;
                                bmp = BitmapUtils.decodeBitmap(imagePath,360/i,240/i);
                                if (null ==bmp){
                                    return ;
                                }
                                thumb = BitmapUtils.bitmapToBytes(bmp);
                            }

                            // bmp now refers to the last thumbnail bitmap, which is the one
                            // recycled here.
                            msg.thumbData = thumb;
                            bmp.recycle();

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = createTransactionId("img");
                            req.message = msg;
                            // WXSceneSession sends the image to a WeChat chat.
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                            wxApi.sendReq(req);
                        }
                    }
                    break;
                    case 1:{
                        if (shareType == 1){
                            if (imagePath == null || wxApi == null){
                                return ;
                            }
                            // Same steps as case 0; only the scene at the end differs.
                            Bitmap bmp = BitmapUtils.decodeBitmap(imagePath, 1280,720);
                            WXImageObject imgObj = new WXImageObject(bmp);
                            WXMediaMessage msg = new WXMediaMessage();
                            msg.mediaObject = imgObj;

                            // shrink the thumbnail step by step until it can be encoded
                            int i = 0;
                            // Same shrinking loop as case 0, giving up the share when the image
                            // cannot be decoded.
                            while (null == thumb){
                                i++;
                                bmp = BitmapUtils.decodeBitmap(imagePath,360/i,240/i);
                                if (null ==bmp){
                                    return ;
                                }
                                thumb = BitmapUtils.bitmapToBytes(bmp);
                            }
                            msg.thumbData = thumb;
                            bmp.recycle();

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = createTransactionId("img");
                            req.message = msg;
                            // WXSceneTimeline posts the image to WeChat Moments instead of a chat.
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                            wxApi.sendReq(req);
                        }
                    }
                    break;
                    case 2:{
                        if (shareType == 1){
                            if (imagePath == null || qqApi == null){
                                return ;
                            }
                            // These keys are read by the Tencent SDK. The cflag value is the only
                            // difference from case 3.
                            Bundle bundle = new Bundle();
                            bundle.putString("imageLocalUrl", imagePath);
                            bundle.putString("appName", context.getString(R.string.app_name));
                            bundle.putInt("req_type", 5);
                            bundle.putInt("cflag", 1);
                            // The cast requires that the dialog was built with an Activity
                            // context; any other Context type throws ClassCastException here. The
                            // listener ignores completion, errors and cancellation.
                            qqApi.shareToQQ((Activity) context,bundle,new IUiListener() {
                                @Override
                                public void onComplete(Object o) {
                                }

                                @Override
                                public void onError(UiError uiError) {
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                        }
                    }
                    break;
                    case 3:{
                        if (shareType == 1){
                            if (imagePath == null || qqApi == null){
                                return ;
                            }
                            // Same bundle as case 2 apart from cflag.
                            Bundle bundle1 = new Bundle();
                            bundle1.putString("imageLocalUrl", imagePath);
                            bundle1.putString("appName", context.getString(R.string.app_name));
                            bundle1.putInt("req_type", 5);
                            bundle1.putInt("cflag", 2);
                            qqApi.shareToQQ((Activity) context,bundle1,new IUiListener() {
                                @Override
                                public void onComplete(Object o) {
                                }

                                @Override
                                public void onError(UiError uiError) {
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                        }
                    }break;
                    default:
                        break;
                }
            }
        });
        // Four columns, so all four share items sit in a single row.
        mPopRecView.setLayoutManager(new GridLayoutManager(context, 4));
        mPopRecView.setAdapter(shareIconAdapter);
    }

    /**
     * Bound by ButterKnife to the cancel frame during construction, so it works even when onCreate
     * returned early.
     */
    @OnClick(R.id.pop_share_cancel)
    void cancelShare() {
        this.dismiss();
    }
}
