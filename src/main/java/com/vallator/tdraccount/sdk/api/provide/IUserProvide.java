/*
 * Defines the contract for the SDK's user account operations: login, anonymous login, registration
 * and logout, plus security codes, password changes, profile edits, sign-in, position upload,
 * follows, prices and picture upload. Nearly every method takes an Android Context and returns
 * nothing, handing its outcome to the ResultCallback passed as the last argument, so results must
 * be read inside that callback. Only the four accessors for username, user id, token and current
 * user return values directly. Most profile methods identify the user by a token plus a user id
 * string.
 */
package com.vallator.tdraccount.sdk.api.provide;

import android.content.Context;

import com.vallator.tdraccount.sdk.ResultCallback;
import com.vallator.tdraccount.sdk.entity.CurrentLoginUser;
import com.vallator.tdraccount.sdk.entity.GrapherData;
import com.vallator.tdraccount.sdk.entity.PhoneData;

import java.io.File;

public interface IUserProvide {

    void retakeUserPassword(Context mContext, String code, String phone, String newPassword, final ResultCallback mResultCallback);


    void checkPhone(Context mContext, String phone, final ResultCallback mResultCallback);

    /**
     * Unlike checkPhone, this also carries a password and an int type, the same kind of int type
     * that getSecurityCode takes.
     */
    void checkSecurityCode(Context mContext, String phone, String checkCode, String password, int type, final ResultCallback mResultCallback);

    void refreshUserToken(Context mContext, String phone, final ResultCallback mResultCallback);

    void updateUserNickName(Context mContext, String token, String uid, String nickName, final ResultCallback mResultCallback);

    /**
     * Sex is passed as an int while birthday is a plain string, so any date format is left to the
     * implementation.
     */
    void updateInfoUser(Context mContext, String token, String uid, String userMailbox, String userPhone, int userSex, String userBirthday, final ResultCallback mResultCallback);

    /**
     * Takes the new password twice, as newpwd and renewpwd, alongside the old one.
     */
    void updatePassword(Context mContext, String token, String uid, String oldpwd, String newpwd, String renewpwd, final ResultCallback mResultCallback);

    void updateUserSelfItd(Context mContext, String token, String userId, String userSelfItd, final ResultCallback mResultCallback);

    void loadSignInfoUser(Context mContext, String token, String uid, final ResultCallback mResultCallback);

    void signInUser(Context mContext, String token, String uid, final ResultCallback mResultCallback);

    /**
     * Identifies the caller by uuid rather than uid, and passes latitude and longitude as strings.
     */
    void uploadPositionUser(Context mContext, String uuid, String token, String address, String latitude, String longitude, String pattern, final ResultCallback mResultCallback);

    void loadSummaryInfoUser(Context mContext, String token, String uid, String type, final ResultCallback mResultCallback);

    void saveFocus(Context mContext, String token, String userId, String id, final ResultCallback mResultCallback);

    /**
     * Paging uses three ints: page, recordId and currentPage.
     */
    void listFocus(Context mContext, String token, String userId, int page, int recordId, int currentPage, final ResultCallback mResultCallback);

    void cancelFocus(Context mContext, String token, String userId, String id, final ResultCallback mResultCallback);

    void listPrice(Context mContext, String token, String userId, int pageName, int currentPage, final ResultCallback mResultCallback);

    void loadTotalPrice(Context mContext, String token, String userId, final ResultCallback mResultCallback);

    void uploadpic(Context mContext, String token, String userId, File file, final ResultCallback mResultCallback);

    void getUserInfo(Context mContext, String token, String userId, final ResultCallback mResultCallback);

    void login(Context mContext, final String username, final String password, String phoneType,
               String phoneDevice, GrapherData grapherData, PhoneData phoneData,  final ResultCallback resultCallback);

    /**
     * The argument order differs from login: here phoneDevice comes before phoneType, and because
     * both are strings a swapped call still compiles.
     */
    void anonLogin(Context mContext, final String username, final String password, String remark,
                              String phoneDevice, String phoneType, final ResultCallback mResultCallback);
    void logout(Context mContext, String username, String userId, final ResultCallback mResultCallback);

    /**
     * These accessors take only a Context and return at once, with no callback.
     */
    String getUsername(Context mContext);

    String getUserId(Context mContext);

    String getToken(Context mContext);

    void getSecurityCode(Context mContext,String username,  final String phone,int type, final ResultCallback resultCallback);

    void register(Context mContext,final String username, final String password, String mail,
                  String phone, String nickName, String code, final ResultCallback resultCallback);

    public  CurrentLoginUser getUser(Context mContext);
}
