/*
 * Builds the profile-editing screen from the session's login user and its stored user row, then
 * runs two separate server chains. The title's save button calls saveNickname, whose success alone
 * triggers saveSignature, whose success writes the row and closes the screen. Tapping the avatar
 * starts a picker; its result flows through onActivityResult into uploadHeadPic, which fetches an
 * upload token before handing the file to OSSImpl. The upload's outcome comes back as a
 * TypedValueHolder event on the main thread, so the screen stays registered on EventBus from
 * initView until onDestroy.
 */
package com.dramedor.auto.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dramedor.auto.BaseActivity;
import com.dramedor.auto.R;
import com.dramedor.auto.api.impl.ArticleImpl;
import com.dramedor.auto.api.impl.OSSImpl;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.constant.AppConstants;
import com.dramedor.auto.event.TypedValueHolder;
import com.dramedor.auto.net.HttpCallback;
import com.dramedor.auto.net.request.UploadHeadPicReq;
import com.dramedor.auto.net.response.LoadUploadTokenOauthOssRsp;
import com.dramedor.auto.utils.BitmapUtils;
import com.dramedor.auto.utils.SystemUtils;
import com.vallator.tdraccount.sdk.ResultCallback;
import com.vallator.tdraccount.sdk.api.provide.UserProvide;
import com.vallator.tdraccount.sdk.database2.UserDao;
import com.vallator.tdraccount.sdk.entity.CurrentLoginUser;
import com.vallator.tdraccount.sdk.entity.User;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.InputStream;

/**
 * Edits the signed-in user's nickname and signature: the right title button sends both to the
 * account server and, once accepted, stores them in the local user row that the homepage reads.
 * The avatar picks a picture with the system's picture picker and uploads it to object storage with
 * the community server's head-picture callback; the profile is then loaded again into that row.
 */
public class UserInfoEditActivity extends BaseActivity {

    /**
     * Request code for the picture picker, matched in onActivityResult so results of other
     * requests are ignored.
     */
    private static final int PICK_HEAD_PIC = 1;

    /**
     * Supplies the user id and token sent with every server call here.
     */
    private CurrentLoginUser loginUser;
    /**
     * The stored user row: the edit fields start from it, and it is written back after each
     * accepted change.
     */
    private User user;
    private EditText nickEdit;
    private EditText signatureEdit;
    private ImageView headPicView;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_user_info_edit);
    }

    @Override
    protected void initData() {
        loginUser = DvrApp.getInstance().loginUser;
        // With no login user the row is never looked up, so both cases lead to the login screen.
        user = loginUser == null ? null : UserDao.getInstance().getUserById(this, loginUser.userId);
        if (user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    @Override
    protected void initView() {
        nickEdit = (EditText) findViewById(R.id.et_edit_nick);
        signatureEdit = (EditText) findViewById(R.id.et_edit_signature);
        nickEdit.setText(user.nickname);
        signatureEdit.setText(user.selfItd);
        headPicView = (ImageView) findViewById(R.id.iv_edit_head_pic);
        headPicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_HEAD_PIC);
            }
        });
        // Without this registration onEventHeadPicUploaded would never run; onDestroy removes it
        // again.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without a Uri is dropped with no message.
        if (requestCode == PICK_HEAD_PIC && resultCode == RESULT_OK && data != null && data.getData() != null) {
            uploadHeadPic(data.getData());
        }
    }

    /** Keeps the picked picture as a JPEG at HEAD_PIC_PATH and uploads it with a fresh upload token. */
    private void uploadHeadPic(Uri picture) {
        Bitmap bitmap = null;
        try {
            // A failed open or decode only logs the exception and leaves bitmap null; the save
            // check below decides whether to go on.
            InputStream in = getContentResolver().openInputStream(picture);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!BitmapUtils.saveBitmap(bitmap, AppConstants.HEAD_PIC_PATH)) {
            showToast(getString(R.string.head_pic_upload_fail));
            return;
        }
        // The preview is set before any network call, so it shows the new picture even if the
        // upload later fails.
        headPicView.setImageBitmap(bitmap);
        // The storage upload needs a token from the community server first, so the file is only
        // sent from this callback.
        ArticleImpl.getInstance().loadUploadTokenOauthOss(this, loginUser.userId, loginUser.token, new HttpCallback() {
            @Override
            public void onSuccess(Object token) {
                // The uploaded object is named from the user id with a jpg extension and is read
                // from the file just saved at HEAD_PIC_PATH.
                OSSImpl.getInstance((LoadUploadTokenOauthOssRsp) token).uploadHeadPic(UserInfoEditActivity.this,
                        new UploadHeadPicReq(loginUser.userId, loginUser.token), AppConstants.HEAD_PIC_DIR_NAME,
                        SystemUtils.buildFileName(loginUser.userId, null, "jpg"), AppConstants.HEAD_PIC_PATH);
            }

            @Override
            public void onFailure(Object msg, Object code) {
                showToast(getString(R.string.head_pic_upload_fail));
            }

            @Override
            public void onNetWorkError() {
                showToast(getString(R.string.head_pic_upload_fail));
            }

            @Override
            public void onBefore() {
            }

            @Override
            public void onAfter() {
            }
        });
    }

    /** The head-picture upload's result: the profile, with the new picture, is loaded again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventHeadPicUploaded(TypedValueHolder result) {
        // Type 0 means the upload succeeded; every other type is reported as a failure and the
        // profile is not fetched.
        if (result.getType() != 0) {
            showToast(getString(R.string.head_pic_upload_fail));
            return;
        }
        UserProvide.getInstance().getUserInfo(this, loginUser.userId, loginUser.token, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                // Only the picture address is taken from the fetched profile, into both the local
                // user and the session's login user.
                user.headpic = ((User) data).headpic;
                loginUser.userHeadPic = user.headpic;
                showToast(getString(R.string.save_user_info_ok));
            }

            @Override
            public void onResult(Object msg, Object code) {
                // Shows the server's message when it sends one; a null message shows nothing.
                if (msg != null) {
                    showToast(msg.toString());
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    protected void initTitleBar() {
        setupTitleBar(true, getString(R.string.edit_user_info));
        setRightText(getString(R.string.save_user_info), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so leading or trailing spaces are never sent.
                saveNickname(nickEdit.getText().toString().trim(), signatureEdit.getText().toString().trim());
            }
        });
    }

    /**
     * The signature is sent only after the server accepts the nickname, so a rejected nickname
     * leaves the signature unsent. An accepted nickname is stored locally at once, even if the
     * signature then fails.
     */
    private void saveNickname(final String nickname, final String signature) {
        UserProvide.getInstance().updateUserNickName(this, loginUser.userId, nickname, loginUser.token,
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        user.nickname = nickname;
                        UserDao.getInstance().updateUser(user, UserInfoEditActivity.this);
                        saveSignature(signature);
                    }

                    @Override
                    public void onResult(Object msg, Object code) {
                        if (msg != null) {
                            showToast(msg.toString());
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Called only from saveNickname's success, as the second step of the save.
     */
    private void saveSignature(final String signature) {
        UserProvide.getInstance().updateUserSelfItd(this, loginUser.userId, signature, loginUser.token,
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        user.selfItd = signature;
                        UserDao.getInstance().updateUser(user, UserInfoEditActivity.this);
                        showToast(getString(R.string.save_user_info_ok));
                        // The screen closes only after both changes are accepted and stored.
                        finish();
                    }

                    @Override
                    public void onResult(Object msg, Object code) {
                        if (msg != null) {
                            showToast(msg.toString());
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
