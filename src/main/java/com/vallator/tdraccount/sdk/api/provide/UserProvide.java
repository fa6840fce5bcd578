/*
 * Turns account operations into server calls: each public method builds a request model,
 * serializes it with Gson and hands it to requestTdrServer with a string key and a ReqCategory.
 * Usernames, passwords, phones and emails arrive in FieldCrypto form and are decrypted before
 * serialization, while some returned names and phones are passed back through FieldCrypto.encrypt.
 * Every HTTP response goes through parseJsonRespone, which picks a parser by the key. Each parser
 * treats errcode "0" as success and calls cb.onSuccess, or otherwise calls cb.onResult with errmsg
 * and errcode. Login, anonymous registration, token refresh, logout and user-info loading also
 * write CurrentUserDao or UserDao, which the getters read back.
 */
package com.vallator.tdraccount.sdk.api.provide;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallator.t_data_recorder.sdk.R;
import com.vallator.tdraccount.sdk.ReqCategory;
import com.vallator.tdraccount.sdk.ResultCallback;
import com.vallator.tdraccount.sdk.database2.CurrentUserDao;
import com.vallator.tdraccount.sdk.database2.UserDao;
import com.vallator.tdraccount.sdk.util.FieldCrypto;
import com.vallator.tdraccount.sdk.util.Logger;
import com.vallator.tdraccount.sdk.entity.CurrentLoginUser;
import com.vallator.tdraccount.sdk.entity.GrapherData;
import com.vallator.tdraccount.sdk.entity.PhoneData;
import com.vallator.tdraccount.sdk.entity.Price;
import com.vallator.tdraccount.sdk.entity.User;
import com.vallator.tdraccount.sdk.entity.UserFens;
import com.vallator.tdraccount.sdk.net.TdrNetClient;
import com.vallator.tdraccount.sdk.net.requestmodel.AnonLoginReqModel;
import com.vallator.tdraccount.sdk.net.requestmodel.CancelFocusReqModel;
import com.vallator.tdraccount.sdk.net.requestmodel.CheckPhoneReqModel;
import com.vallator.tdraccount.sdk.net.requestmodel.CheckSecurityCodeReqModel;
import com.vallator.tdraccount.sdk.net.requestmodel.GetSecurityCodeReqModel;
import com.vallator.tdraccount.sdk.net.requestmodel.ListFocusReqModel;
import com.vallator.tdraccount.sdk.net.requestmodel.ListPriceReq;
import com.vallator.tdraccount.sdk.net.requestmodel.LoadInfoUserReqModel;
import com.vallator.tdraccount.sdk.net.requestmodel.LoadSignInfoUserReq;
import com.vallator.tdraccount.sdk.net.requestmodel.LoadSummaryInfoUserReq;
import com.vallator.tdraccount.sdk.net.requestmodel.LoadTotalPriceReq;
import com.vallator.tdraccount.sdk.net.requestmodel.LoginReqModel;
import com.vallator.tdraccount.sdk.net.requestmodel.LogoutReqModel;
import com.vallator.tdraccount.sdk.net.requestmodel.RefreshTokenReqModel;
import com.vallator.tdraccount.sdk.net.requestmodel.RegisterReqModel;
import com.vallator.tdraccount.sdk.net.requestmodel.RetakePasswordUserReqModel;
import com.vallator.tdraccount.sdk.net.requestmodel.SaveFocusReqModel;
import com.vallator.tdraccount.sdk.net.requestmodel.SignInUserReq;
import com.vallator.tdraccount.sdk.net.requestmodel.UpdateNickNameUserReqModel;
import com.vallator.tdraccount.sdk.net.requestmodel.UpdatePasswordUserReqModel;
import com.vallator.tdraccount.sdk.net.requestmodel.UpdateSelfItdUserReqModel;
import com.vallator.tdraccount.sdk.net.requestmodel.UploadInfoUserReq;
import com.vallator.tdraccount.sdk.net.requestmodel.UploadPositionReq;
import com.vallator.tdraccount.sdk.net.responsemodel.AnonLoginRspModel;
import com.vallator.tdraccount.sdk.net.responsemodel.BaseRspWarp;
import com.vallator.tdraccount.sdk.net.responsemodel.CheckPhoneRspModel;
import com.vallator.tdraccount.sdk.net.responsemodel.CheckSecurityCodeRspModel;
import com.vallator.tdraccount.sdk.net.responsemodel.ListFocusRsqModel;
import com.vallator.tdraccount.sdk.net.responsemodel.ListPriceRsp;
import com.vallator.tdraccount.sdk.net.responsemodel.LoadInfoUserRspModel;
import com.vallator.tdraccount.sdk.net.responsemodel.LoadSignInfoUserRsp;
import com.vallator.tdraccount.sdk.net.responsemodel.LoadSummaryInfoUserRsq;
import com.vallator.tdraccount.sdk.net.responsemodel.LoadTotalPriceRsp;
import com.vallator.tdraccount.sdk.net.responsemodel.LoginRspModel;
import com.vallator.tdraccount.sdk.net.responsemodel.RefreshTokenRspModel;
import com.vallator.tdraccount.sdk.net.responsemodel.RegisterRspModel;
import com.vallator.tdraccount.sdk.net.responsemodel.SignInUserRsp;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Single shared implementation of IUserProvide with no per-request fields; each request's key,
 * context and callback travel inside the closure built by requestTdrServer, so concurrent requests
 * share only the static instance and the DAOs.
 */
public class UserProvide implements IUserProvide{

    /**
     * Private, so getInstance is the only way to obtain an object of this class.
     */
    private UserProvide() {
    }

    /**
     * Shared instance; it stays null until the first getInstance call creates it.
     */
    private static UserProvide instance;
    public static int resource;

    /**
     * When the field is still null, creates the instance while holding a lock on the class, then
     * returns the stored instance, so callers never receive null.
     */
    public static UserProvide getInstance(){
        if(instance==null){
            synchronized (UserProvide.class){
                instance = new UserProvide();
            }
        }

        return instance;
    }

    @Override
    public String getToken(Context context) {
        CurrentLoginUser currentUser = getUser(context);
        // parseLoginData stores type 0 and parseDefaultRegData stores type 1, so an anonymous user
        // yields null here even though its row exists. For example, after anonLogin the stored
        // token is the empty string, but the type check fails first and null is returned.
        if(currentUser != null && currentUser.type == 0 && currentUser.token != null) {
            return currentUser.token;
        }
        return null;
    }

    @Override
    public String getUserId(Context context) {
        CurrentLoginUser currentUser = getUser(context);
        // Applies the same type-0 filter as getToken, so the id of an anonymous user created by
        // default_reg is not returned here; getCommonUserId returns it.
        if(currentUser != null && currentUser.type == 0 && currentUser.userId != null) {
            return currentUser.userId;
        }
        return null;
    }
    /**
     * Returns the stored user id whatever the type, so both a logged-in user (type 0) and an
     * anonymous one (type 1) give their id; the result is null only when no current user is
     * stored.
     */
    public String getCommonUserId(Context context) {
        CurrentLoginUser currentUser = getUser(context);
        if(currentUser != null) {
            return currentUser.userId;
        }
        return null;
    }

    @Override
    public String getUsername(Context context) {
        CurrentLoginUser currentUser = getUser(context);
        // Only null is filtered out. A username stored as the empty string, as parseLoginData
        // does, is returned as the empty string.
        if(currentUser != null && currentUser.type == 0 && currentUser.username != null) {
            return currentUser.username;
        }
        return null;
    }

    @Override
    public CurrentLoginUser getUser(Context context) {
        // Reads the current user from CurrentUserDao on every call, with no caching in this class,
        // so a save, clear or updateByUserId done by a parser is seen by the next getter call; the
        // getters above treat null as no current user.
        CurrentLoginUser currentUser = CurrentUserDao.getInstance().getCurrentUser(context);

        return currentUser;
    }

    /**
     * Decrypts the FieldCrypto-form username and password, puts them with skin, icon, grapher and
     * phone data into a LoginReqModel and posts it under key "login", whose handler replaces the
     * stored current user. If either decrypt throws, the method prints the trace and returns
     * without calling callBack, so the caller gets neither success nor failure.
     */
    @Override
    public void login(Context context,String username, String password, String wpSkin, String iconUrl,GrapherData grapherData,PhoneData phoneData, ResultCallback callBack) {
        String passwdParam = null;
        String usernameParam = null;
        try {
            passwdParam = FieldCrypto.decrypt(password);
            usernameParam = FieldCrypto.decrypt(username);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        LoginReqModel loginReqModel = new LoginReqModel(usernameParam, passwdParam, wpSkin, iconUrl, grapherData, phoneData);
        Gson gson = new Gson();
        // gson.toJson already returns a String, so the toString call yields the same text.
        String jsonParam = gson.toJson(loginReqModel).toString();
        // Only a fixed marker is logged, since jsonParam at this point holds the decrypted
        // username and password.
        Logger.debug("login json built");
        // The key string must equal a branch in parseJsonRespone, here "login", which selects
        // parseLoginData; the category is passed to TdrNetClient.post along with the form
        // parameters.
        requestTdrServer(context, "login", jsonParam, ReqCategory.LOGIN, callBack);
    }

    /**
     * The device fields go out exactly as given, with no FieldCrypto step, under key
     * "default_reg". On success parseDefaultRegData stores an anonymous current user of type 1
     * with empty token fields.
     */
    @Override
    public void anonLogin(Context context, String deviceunique, String deviceToken, String country, String deviceSys,String wpSkin, ResultCallback callBack) {
        AnonLoginReqModel anonLoginReqModel = new AnonLoginReqModel(deviceunique, deviceToken, country, deviceSys, wpSkin);
        Gson gson = new Gson();
        String jsonParam = gson.toJson(anonLoginReqModel).toString();
        requestTdrServer(context, "default_reg", jsonParam, ReqCategory.USER_DEFAULT_USER_REG, callBack);
    }

    /**
     * Decrypts username, nickname, passwd and email in that order, while wpSkin and iconUrl are
     * sent as passed. The first decrypt that throws stops the rest, nothing is sent and no
     * callback fires. A successful register only returns the RegisterRspModel; unlike login, no
     * current user is saved.
     */
    @Override
    public void register(Context context, String username, String nickname, String passwd, String wpSkin,String email, String iconUrl, ResultCallback callBack) {
        String passwdParam = null;
        String usernameParam = null;
        String nicknameParam = null;
        String emailParam = null;
        try {
            passwdParam = FieldCrypto.decrypt(passwd);
            usernameParam = FieldCrypto.decrypt(username);
            nicknameParam = FieldCrypto.decrypt(nickname);
            emailParam = FieldCrypto.decrypt(email);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        RegisterReqModel registerReqModel = new RegisterReqModel(usernameParam, nicknameParam, passwdParam, wpSkin, emailParam, iconUrl);
        Gson gson = new Gson();
        String jsonParam = gson.toJson(registerReqModel).toString();
        Logger.debug("register jsonParam built");
        requestTdrServer(context, "register", jsonParam, ReqCategory.REGISTER, callBack);
    }

    /**
     * userId and token go out as passed. The reply goes to parseGetUserInfoData, which encrypts
     * username and phone, inserts or updates the matching UserDao row and then hands that User to
     * the callback.
     */
    @Override
    public void getUserInfo(Context context, String userId, String token, ResultCallback callBack) {
        LoadInfoUserReqModel loadInfoUserReqModel = new LoadInfoUserReqModel(userId, token);
        Gson gson = new Gson();
        String jsonParam = gson.toJson(loadInfoUserReqModel).toString();
        Logger.debug("getUserInfo json == " + jsonParam);
        requestTdrServer(context, "getuserinfo", jsonParam, ReqCategory.USER_QUERY_USER_INFO, callBack);
    }

    /**
     * The nickname is sent without FieldCrypto.decrypt, unlike in register. A success reply
     * carries no payload, so the callback gets onSuccess(null), and this class does not change the
     * local UserDao row.
     */
    @Override
    public void updateUserNickName(Context context, String userId, String nickname, String token, ResultCallback callBack) {
        UpdateNickNameUserReqModel updateNickNameUserReqModel = new UpdateNickNameUserReqModel(userId, nickname, token);
        Gson gson = new Gson();
        String jsonParam = gson.toJson(updateNickNameUserReqModel).toString();
        Logger.debug("updateUserNickName json == " + jsonParam);
        requestTdrServer(context, "updateNickName", jsonParam, ReqCategory.USER_UPDATE_USER_NICK, callBack);
    }

    /**
     * Same shape as updateUserNickName: selfItd is sent as given, and a success reply yields
     * onSuccess(null) with no change to the local store.
     */
    @Override
    public void updateUserSelfItd(Context context, String userId, String selfItd, String token,ResultCallback callBack) {
        UpdateSelfItdUserReqModel updateSelfItdUserReqModel = new UpdateSelfItdUserReqModel(userId, selfItd, token);
        Gson gson = new Gson();
        String jsonParam = gson.toJson(updateSelfItdUserReqModel).toString();
        Logger.debug("updateUserSelfItd json == " + jsonParam);
        requestTdrServer(context, "updateSelfItd", jsonParam, ReqCategory.USER_UPDATE_SELFITD, callBack);
    }

    /**
     * Decrypts the old, new and last password before sending, while userId and token go out as
     * passed. A failure on any decrypt returns without a callback. The model receives userId,
     * token, old, new and last, in that order.
     */
    @Override
    public void updatePassword(Context context, String userId, String token, String oldPwd, String password, String lastPwd, ResultCallback callBack) {
        String oldpwdPraam = null;
        String pwdPraam = null;
        String lastpwdParam = null;
        try {
            oldpwdPraam = FieldCrypto.decrypt(oldPwd);
            pwdPraam = FieldCrypto.decrypt(password);
            lastpwdParam = FieldCrypto.decrypt(lastPwd);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        UpdatePasswordUserReqModel updatePasswordUserReqModel = new UpdatePasswordUserReqModel(userId, token, oldpwdPraam, pwdPraam, lastpwdParam);
        Gson gson = new Gson();
        String jsonParam = gson.toJson(updatePasswordUserReqModel).toString();
        Logger.debug("updatePassword json built");
        requestTdrServer(context, "updatePwd", jsonParam, ReqCategory.USER_UPDATE_PWD, callBack);
    }

    /**
     * Only phone and lastPwd go through FieldCrypto.decrypt; pwd goes into the model as received
     * and comes first in the model's argument order. A failure on either decrypt returns without a
     * callback.
     */
    @Override
    public void retakeUserPassword(Context context, String pwd, String phone, String lastPwd, ResultCallback callBack) {
        String phoneParam = null;
        String lastPwdParam = null;
        try {
            phoneParam = FieldCrypto.decrypt(phone);
            lastPwdParam = FieldCrypto.decrypt(lastPwd);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        RetakePasswordUserReqModel retakePasswordUserReqModel = new RetakePasswordUserReqModel(pwd, phoneParam, lastPwdParam);
        Gson gson = new Gson();
        String jsonParam = gson.toJson(retakePasswordUserReqModel).toString();
        Logger.debug("retakeUserPassword json built");
        requestTdrServer(context, "retakePwd", jsonParam, ReqCategory.USER_RETAKE_PWD, callBack);
    }

    /**
     * The refresh token is sent as given. On success parseRefreshTokenData writes the new token,
     * refresh token and expiry into the stored current-user row for the returned user id, then
     * passes the umTags to the callback.
     */
    @Override
    public void refreshUserToken(Context context, String refreshToken, ResultCallback callBack) {
        RefreshTokenReqModel refreshTokenReqModel = new RefreshTokenReqModel(refreshToken);
        Gson gson = new Gson();
        String jsonParam = gson.toJson(refreshTokenReqModel).toString();
        Logger.debug("refreshUserToken json built");
        requestTdrServer(context, "refreshToken", jsonParam, ReqCategory.USER_REFRESH_TOKEN, callBack);
    }


    @Override
    public void uploadpic(Context context, String userId, String token, File file,ResultCallback callBack) {
    }

    /**
     * Decrypts the phone, then sends it with the skin and the int type unchanged. A success reply
     * yields onSuccess(null) because this parser reads no data from it. A decrypt failure returns
     * without a callback.
     */
    @Override
    public void getSecurityCode(Context context, String phone,String wpSkin,int type, ResultCallback callBack) {
        String phoneParam = null;
        try {
            phoneParam = FieldCrypto.decrypt(phone);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        GetSecurityCodeReqModel getSecurityCodeReqModel = new GetSecurityCodeReqModel(phoneParam, wpSkin,type);
        Gson gson = new Gson();
        String jsonParam = gson.toJson(getSecurityCodeReqModel).toString();
        Logger.debug("getSecurityCode json == " + jsonParam);
        requestTdrServer(context, "getSecurityCode", jsonParam, ReqCategory.SECURITY_CODE_GET, callBack);
    }

    @Override
    public void checkSecurityCode(Context context,String phone, String wpSkin, String code, int type,ResultCallback callBack) {
        String phoneParam = null;
        try {
            phoneParam = FieldCrypto.decrypt(phone);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The model takes wpSkin before phone, the reverse of this method's parameter order. code
        // and type pass through unchanged, and a success reply is decoded into a
        // CheckSecurityCodeRspModel.
        CheckSecurityCodeReqModel checkSecurityCodeReqModel = new CheckSecurityCodeReqModel(wpSkin, phoneParam, code, type);
        Gson gson = new Gson();
        String jsonParam = gson.toJson(checkSecurityCodeReqModel).toString();
        Logger.debug("getSecurityCode json == " + jsonParam);
        requestTdrServer(context, "checkSecurityCode", jsonParam, ReqCategory.SECURITY_CODE_CHECK, callBack);
    }

    /**
     * Unlike the other methods, a decrypt failure does not abort here: phoneParam starts as the
     * raw argument, so if decrypt throws, the request still goes out with the phone exactly as the
     * caller passed it.
     */
    @Override
    public void checkPhone(Context context, String phone, ResultCallback callBack) {
        String phoneParam = phone;
        try {
            phoneParam = FieldCrypto.decrypt(phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        CheckPhoneReqModel checkPhoneReqModel = new CheckPhoneReqModel(phoneParam);
        Gson gson = new Gson();
        String jsonParam = gson.toJson(checkPhoneReqModel).toString();
        requestTdrServer(context, "checkPhone", jsonParam, ReqCategory.USER_CHECK_PHONE, callBack);
    }

    /**
     * pageIndex, pageSize and type are forwarded unchanged. The reply is unpacked in two stages
     * into a ListFocusRsqModel that holds a total and a list of UserFens.
     */
    @Override
    public void listFocus(Context context, String userId, String token,int pageIndex,int pageSize,int type, ResultCallback callBack) {
        ListFocusReqModel listFocusReqModel = new ListFocusReqModel(userId, token, pageIndex, pageSize, type);

        Gson gson = new Gson();
        String jsonParam = gson.toJson(listFocusReqModel).toString();
        requestTdrServer(context, "listFocus", jsonParam, ReqCategory.USER_LIST_FOCUS, callBack);
    }

    /**
     * All three ids are forwarded as given. A success reply yields onSuccess(null) and nothing is
     * stored locally. The full JSON, token included, is logged at info level.
     */
    @Override
    public void saveFocus(Context context, String userId, String token, String focusUserId, ResultCallback callBack) {
        SaveFocusReqModel saveFocusReqModel = new SaveFocusReqModel(userId, token,focusUserId);
        Gson gson = new Gson();
        String jsonParam = gson.toJson(saveFocusReqModel);
        Logger.info(jsonParam);
        requestTdrServer(context, "saveFocus", jsonParam, ReqCategory.USER_SAVE_FOCUS, callBack);
    }

    /**
     * Builds the same request shape as saveFocus but sends it under key "cancelFocus"; only
     * errcode and errmsg of the reply are read.
     */
    @Override
    public void cancelFocus(Context context, String userId, String token, String focusUserId, ResultCallback callBack) {
        CancelFocusReqModel cancelFocusReqModel = new CancelFocusReqModel(userId, token, focusUserId);
        Gson gson = new Gson();
        String jsonParam = gson.toJson(cancelFocusReqModel);
        requestTdrServer(context, "cancelFocus", jsonParam, ReqCategory.USER_CANCEL_FOCUS, callBack);

    }

    /**
     * Key "signin" dispatches to parseSignInUserData, which decodes jsonData into a SignInUserRsp.
     * The category constant USER_SINGIN is used as it stands.
     */
    @Override
    public void signInUser(Context context, String userId, String token, ResultCallback callBack) {
        SignInUserReq signInUserReq = new SignInUserReq(userId, token);
        Gson gson = new Gson();
        String jsonParam = gson.toJson(signInUserReq);
        requestTdrServer(context, "signin", jsonParam, ReqCategory.USER_SINGIN, callBack);
    }

    /**
     * The reply's jsonData is decoded into a LoadSignInfoUserRsp and passed on unchanged.
     */
    @Override
    public void loadSignInfoUser(Context context, String userId, String token,ResultCallback callBack) {
        LoadSignInfoUserReq loadSignInfoUserReq = new LoadSignInfoUserReq(userId, token);
        Gson gson = new Gson();
        String jsonParam = gson.toJson(loadSignInfoUserReq);
        requestTdrServer(context, "loadSignin", jsonParam, ReqCategory.USER_LOAD_SIGNIN, callBack);
    }

    /**
     * freeUserId is forwarded alongside userId and token. The parser replaces the returned
     * username with its FieldCrypto.encrypt form before handing over the LoadSummaryInfoUserRsq.
     */
    @Override
    public void loadSummaryInfoUser(Context context, String userId, String token,String freeUserId,ResultCallback callBack) {
        LoadSummaryInfoUserReq loadSummaryInfoUserReq = new LoadSummaryInfoUserReq(userId, token, freeUserId);
        Gson gson = new Gson();
        String jsonParam = gson.toJson(loadSummaryInfoUserReq);
        requestTdrServer(context, "loadSummary", jsonParam, ReqCategory.USER_LOAD_SUMMARY, callBack);
    }

    /**
     * The reply's jsonData is decoded in one step into a LoadTotalPriceRsp; nothing is written
     * locally.
     */
    @Override
    public void loadTotalPrice(Context context, String userId, String token, ResultCallback callBack) {
        LoadTotalPriceReq loadTotalPriceReq = new LoadTotalPriceReq(userId, token);
        Gson gson = new Gson();
        String jsonParam = gson.toJson(loadTotalPriceReq);
        requestTdrServer(context, "loadTotalPrice", jsonParam, ReqCategory.USER_LOAD_TOTAL_PRICE, callBack);
    }

    /**
     * Forwards the paging values as given. The reply is unpacked in two stages into a ListPriceRsp
     * with the total and a typed list of Price.
     */
    @Override
    public void listPrice(Context context, String userId, String token, int pageIndex, int pageSize, ResultCallback callBack) {

        ListPriceReq listPriceReq = new ListPriceReq(userId, token, pageIndex, pageSize);
        Gson gson = new Gson();
        String jsonParam = gson.toJson(listPriceReq);
        requestTdrServer(context, "listPrice", jsonParam, ReqCategory.USER_LIST_PRICE, callBack);

    }

    /**
     * Longitude, latitude, address and time are all strings, sent with no conversion or range
     * check. A success reply carries no payload, so the callback gets onSuccess(null).
     */
    @Override
    public void uploadPositionUser(Context context, String userId, String token, String locationLongitude, String locationLatitude, String locationAddress, String locationTime, ResultCallback callBack) {

        UploadPositionReq uploadPositionReq = new UploadPositionReq(userId, token, locationLongitude, locationLatitude, locationAddress, locationTime);
        Gson gson = new Gson();
        String jsonParam = gson.toJson(uploadPositionReq);
        Logger.info(jsonParam);
        requestTdrServer(context, "uploadPosition", jsonParam, ReqCategory.USER_UPLOAD_POSITION, callBack);
    }

    /**
     * The two FromUrl values, fieldType and fieldValue are forwarded as given in an
     * UploadInfoUserReq. Key "updateInfoUser" routes the reply to parseUploadInfoUserData, which
     * reads only errcode and errmsg.
     */
    @Override
    public void updateInfoUser(Context context, String authKeyFromUrl, String authUserIdFromUrl, String userId, String token,int fieldType, String fieldValue, ResultCallback callBack) {
        UploadInfoUserReq uploadPositionReq = new UploadInfoUserReq(authKeyFromUrl, authUserIdFromUrl, userId, token, fieldType, fieldValue);
        Gson gson = new Gson();
        String jsonParam = gson.toJson(uploadPositionReq);
        Logger.info(jsonParam);
        requestTdrServer(context, "updateInfoUser", jsonParam, ReqCategory.UPLOAD_INFO_USER, callBack);
    }

    /**
     * Local state is cleared only after a "0" reply: parseLogoutData clears CurrentUserDao and
     * then calls onSuccess. A non-zero errcode or a reply that cannot be parsed leaves the stored
     * user in place.
     */
    @Override
    public void logout(Context context, String userId, String token,ResultCallback callBack) {
        LogoutReqModel logoutReqModel = new LogoutReqModel(userId, token);
        Gson gson = new Gson();
        String jsonParam = gson.toJson(logoutReqModel).toString();
        requestTdrServer(context, "logout", jsonParam, ReqCategory.LOGOUT, callBack);
    }

    /**
     * post http request
     */
    private void requestTdrServer(final Context context, final String reqkey, String jsonParam, ReqCategory category, final ResultCallback cb) {
        // The whole JSON body travels as one form field named "Json", so the request models'
        // fields reach the server only inside that single string value.
        Map<String, String> params = new HashMap<String, String>();
        params.put("Json", jsonParam);

        // reqkey, context and cb are captured as finals by the anonymous callback, so each
        // response is dispatched with its own request's key even when several requests are in
        // flight.
        TdrNetClient.post(category, params, new StringCallback() {

            // Every HTTP response body goes to parseJsonRespone. A body that is not JSON, or that
            // lacks errcode or errmsg, ends in the parser's catch and produces the localized
            // failure string.
            @Override
            public void onResponse(String rawJsonResponse) {
                Logger.info("rawJsonResponse ==" + rawJsonResponse);
                parseJsonRespone(context, rawJsonResponse, reqkey, cb);
            }
            // Transport failures reach the caller only through cb.onComplete; onSuccess and
            // onResult are not called on this path. The exception message, or "null", is only
            // logged. The null check covers onError being invoked without an exception.
            @Override
            public void onError(Call call, Exception e) {
                cb.onComplete();
                if(e!=null){
                    Logger.info(e.getMessage()==null?"null":e.getMessage());
                }else{
                    Logger.info("onError(Call call, Exception e) e is null");
                }
            }
        });

    }

    /**
     * Chooses the parser by exact, case-sensitive comparison of reqkey against the literals the
     * request methods pass. A key with no matching branch falls through and the callback is never
     * called. The method is protected, so a subclass can override the dispatch.
     */
    protected void parseJsonRespone(Context context, String jsonResponse, String reqkey, ResultCallback cb) {
        Logger.debug("rawJsonResponse ==== " + jsonResponse);
        if("login".equals(reqkey)){
            parseLoginData(context, jsonResponse, cb);
        }else if ("default_reg".equals(reqkey)){
            parseDefaultRegData(context, jsonResponse, cb);
        }else if ("getuserinfo".equals(reqkey)){
            parseGetUserInfoData(context, jsonResponse, cb);
        }else if ("register".equals(reqkey)){
            parseRegisterData(context, jsonResponse, cb);
        }else if("updateNickName".equals(reqkey)){
            parseUpdateUserNickData(context, jsonResponse, cb);
        }else if("updateSelfItd".equals(reqkey)){
            parseUpdateUserSelfItdData(context, jsonResponse, cb);
        }else if("updatePwd".equals(reqkey)){
            parseUpdatePwdData(context, jsonResponse, cb);
        }else if ("retakePwd".equals(reqkey)){
            parseRetakePwdData(context, jsonResponse, cb);
        }else if("refreshToken".equals(reqkey)){
            parseRefreshTokenData(context, jsonResponse, cb);
        }else if("logout".equals(reqkey)){
            parseLogoutData(context, jsonResponse, cb);
        }else if("getSecurityCode".equals(reqkey)){
            parseGetSecurityCodeData(context, jsonResponse, cb);
        }else if("checkSecurityCode".equals(reqkey)){
            parseCheckSecurityCodeData(context, jsonResponse, cb);
        }else if("checkPhone".equals(reqkey)){
            parseCheckPhoneData(context, jsonResponse, cb);
        }else if("listFocus".equals(reqkey)){
            parseListFocusData(context, jsonResponse, cb);
        }else if("saveFocus".equals(reqkey)){
            parseSaveFocusData(context, jsonResponse, cb);
        }else if("cancelFocus".equals(reqkey)){
            parseCancelFocusData(context, jsonResponse, cb);
        }else if("signin".equals(reqkey)){
            parseSignInUserData(context, jsonResponse, cb);
        }else if("loadSignin".equals(reqkey)){
            parseLoadSignInfoUserData(context, jsonResponse, cb);
        }else if("loadSummary".equals(reqkey)){
            parseLoadSummaryInfoUserData(context, jsonResponse, cb);
        }else if("loadTotalPrice".equals(reqkey)){
            parseLoadTotalPriceData(context, jsonResponse, cb);
        }else if("listPrice".equals(reqkey)){
            parseListPriceData(context, jsonResponse, cb);
        }else if("uploadPosition".equals(reqkey)){
            parseUploadPositionData(context, jsonResponse, cb);
        }else if("updateInfoUser".equals(reqkey)){
            parseUploadInfoUserData(context, jsonResponse, cb);
        }
    }

    /**
     * Every parser below uses this pattern. JSONObject.getString throws when errcode or errmsg is
     * absent, and the catch turns that into onResult with the localized failure string and a null
     * code. org.json's getString coerces numbers, so a numeric errcode 0 still equals "0". For
     * example, errcode "1001" with errmsg "busy" calls onResult("busy", "1001").
     */
    private void parseUploadInfoUserData(Context context, String jsonResponse, ResultCallback cb) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            String errcode = jsonObject.getString("errcode");
            String errmsg = jsonObject.getString("errmsg");
            // Only errcode "0" counts as success. This operation returns no data, so jsonData is
            // never read and onSuccess receives null.
            if ("0".equals(errcode)) {
                cb.onSuccess(null);
            } else {
                cb.onResult(errmsg, errcode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            cb.onResult(context.getString(R.string.failure), null);
        }

    }

    /**
     * Same check as parseUploadInfoUserData: a success reply carries no data and a non-zero code
     * is passed through with its message.
     */
    private void parseUploadPositionData(Context context, String jsonResponse, ResultCallback cb) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            String errcode = jsonObject.getString("errcode");
            String errmsg = jsonObject.getString("errmsg");
            if ("0".equals(errcode)) {
                cb.onSuccess(null);
            } else {
                cb.onResult(errmsg, errcode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            cb.onResult(context.getString(R.string.failure), null);
        }
    }

    /**
     * jsonData is not read, so a success reply does not need to contain it. Success gives
     * onSuccess(null).
     */
    private void parseCancelFocusData(Context context, String jsonResponse, ResultCallback cb) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            String errcode = jsonObject.getString("errcode");
            String errmsg = jsonObject.getString("errmsg");
            if ("0".equals(errcode)) {
                cb.onSuccess(null);
            } else {
                cb.onResult(errmsg, errcode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            cb.onResult(context.getString(R.string.failure), null);
        }

    }

    //parse ListPriceData
    private void parseListPriceData(Context context, String jsonResponse, ResultCallback cb) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            String errcode = jsonObject.getString("errcode");
            String errmsg = jsonObject.getString("errmsg");
            if ("0".equals(errcode)) {
                // jsonData is read only after success is established. A "0" reply without jsonData
                // throws here and reaches the caller as the failure string, not as success.
                String jsonData = jsonObject.getString("jsonData");
                Gson base = new Gson();
                // The first pass decodes the wrapper to get the total and the raw items. The
                // second pass decodes the items as List<Price>. For example, a wrapper with total
                // 25 and 10 items yields a ListPriceRsp whose total is 25 and whose list has 10
                // Price objects.
                BaseRspWarp baseRspWarp = base.fromJson(jsonData, BaseRspWarp.class);
                ListPriceRsp listPriceRsp = new ListPriceRsp();
                listPriceRsp.setTotal(baseRspWarp.getTotal());
                // The empty anonymous subclass lets TypeToken capture List<Price> past erasure;
                // with a plain List.class Gson would build untyped maps instead of Price objects.
                Type type = new TypeToken<List<Price>>() {
                }.getType();
                Gson itemsGson = new Gson();
                List<Price> items = itemsGson.fromJson(baseRspWarp.getItems(), type);
                listPriceRsp.setItems(items);
                cb.onSuccess(listPriceRsp);
            } else {
                cb.onResult(errmsg, errcode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            cb.onResult(context.getString(R.string.failure), null);
        }
    }

    //parse LoadTotalPriceData
    private void parseLoadTotalPriceData(Context context, String jsonResponse, ResultCallback cb) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            String errcode = jsonObject.getString("errcode");
            String errmsg = jsonObject.getString("errmsg");
            if ("0".equals(errcode)) {
                String jsonData = jsonObject.getString("jsonData");
                Gson gson = new Gson();
                // Decoded in one step and passed on unchanged; no local store is written.
                LoadTotalPriceRsp loadTotalPriceRsp = gson.fromJson(jsonData, LoadTotalPriceRsp.class);
                cb.onSuccess(loadTotalPriceRsp);
            } else {
                cb.onResult(errmsg, errcode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            cb.onResult(context.getString(R.string.failure), null);
        }
    }


    //parse LoadSummaryInfoUserData
    private void parseLoadSummaryInfoUserData(Context context, String jsonResponse, ResultCallback cb) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            String errcode = jsonObject.getString("errcode");
            String errmsg = jsonObject.getString("errmsg");
            if ("0".equals(errcode)) {
                String jsonData = jsonObject.getString("jsonData");
                Gson gson = new Gson();
                // If jsonData is the JSON literal null, Gson returns null, so the getUsername call
                // below throws. The inner catch absorbs that, and the callback then receives
                // onSuccess(null).
                LoadSummaryInfoUserRsq loadSummaryInfoUserRsq = gson.fromJson(jsonData, LoadSummaryInfoUserRsq.class);
                try {
                    // Replaces the decoded username with its FieldCrypto.encrypt form, the same
                    // form the request methods accept as input. If encrypt throws, the trace is
                    // printed and the object is still delivered with the username as decoded.
                    loadSummaryInfoUserRsq.setUsername(FieldCrypto.encrypt(loadSummaryInfoUserRsq.getUsername()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cb.onSuccess(loadSummaryInfoUserRsq);
            } else {
                cb.onResult(errmsg, errcode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            cb.onResult(context.getString(R.string.failure), null);
        }
    }

    //parse LoadSignInfoUserData
    private void parseLoadSignInfoUserData(Context context, String jsonResponse, ResultCallback cb) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            String errcode = jsonObject.getString("errcode");
            String errmsg = jsonObject.getString("errmsg");
            if ("0".equals(errcode)) {
                String jsonData = jsonObject.getString("jsonData");
                Gson gson = new Gson();
                // Decoded and passed on unchanged; nothing is stored locally.
                LoadSignInfoUserRsp loadSignInfoUserRsp = gson.fromJson(jsonData, LoadSignInfoUserRsp.class);
                cb.onSuccess(loadSignInfoUserRsp);
            } else {
                cb.onResult(errmsg, errcode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            cb.onResult(context.getString(R.string.failure), null);
        }
    }

    //parse SignInUserData
    private void parseSignInUserData(Context context, String jsonResponse, ResultCallback cb) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            String errcode = jsonObject.getString("errcode");
            String errmsg = jsonObject.getString("errmsg");
            if ("0".equals(errcode)) {
                String jsonData = jsonObject.getString("jsonData");
                Gson gson = new Gson();
                // Decoded and passed on unchanged; nothing is stored locally.
                SignInUserRsp signInUserRsp = gson.fromJson(jsonData, SignInUserRsp.class);
                cb.onSuccess(signInUserRsp);
            } else {
                cb.onResult(errmsg, errcode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            cb.onResult(context.getString(R.string.failure), null);
        }
    }

    //parse SaveFocusData
    private void parseSaveFocusData(Context context, String jsonResponse, ResultCallback cb) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            String errcode = jsonObject.getString("errcode");
            String errmsg = jsonObject.getString("errmsg");
            // A success reply carries no data; the callback gets onSuccess(null).
            if ("0".equals(errcode)) {
                cb.onSuccess(null);
            } else {
                cb.onResult(errmsg, errcode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            cb.onResult(context.getString(R.string.failure), null);
        }
    }

    //parse ListFocusData
    private void parseListFocusData(Context context, String jsonResponse, ResultCallback cb) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            String errcode = jsonObject.getString("errcode");
            String errmsg = jsonObject.getString("errmsg");
            if ("0".equals(errcode)) {
                String jsonData = jsonObject.getString("jsonData");
                Gson base = new Gson();
                // Follows the same two-stage decode as parseListPriceData: the wrapper supplies
                // the total, and the items are decoded with a TypeToken as List<UserFens>.
                BaseRspWarp baseRspWarp = base.fromJson(jsonData, BaseRspWarp.class);
                ListFocusRsqModel listFocusRsqModel = new ListFocusRsqModel();
                listFocusRsqModel.setTotal(baseRspWarp.getTotal());
                Type type = new TypeToken<List<UserFens>>() {
                }.getType();
                Gson itemsGson = new Gson();
                List<UserFens> items = itemsGson.fromJson(baseRspWarp.getItems(), type);
                listFocusRsqModel.setItems(items);
                cb.onSuccess(listFocusRsqModel);
            } else {
                cb.onResult(errmsg, errcode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            cb.onResult(context.getString(R.string.failure), null);
        }
    }

    //parse CheckPhoneData

    private void parseCheckPhoneData(Context context, String jsonResponse, ResultCallback cb) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            String errcode = jsonObject.getString("errcode");
            String errmsg = jsonObject.getString("errmsg");
            if ("0".equals(errcode)) {
                String jsonData = jsonObject.getString("jsonData");
                Gson gson = new Gson();
                // The decoded model is handed over as is, with no FieldCrypto step and no local
                // write.
                CheckPhoneRspModel checkPhoneRspModel = gson.fromJson(jsonData, CheckPhoneRspModel.class);
                cb.onSuccess(checkPhoneRspModel);

            } else {
                cb.onResult(errmsg, errcode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            cb.onResult(context.getString(R.string.failure), null);
        }
    }

    //parse CheckSecurityCodeData
    private void parseCheckSecurityCodeData(Context context, String jsonResponse, ResultCallback cb) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            String errcode = jsonObject.getString("errcode");
            String errmsg = jsonObject.getString("errmsg");
            if ("0".equals(errcode)) {
                String jsonData=jsonObject.getString("jsonData");
                Gson gson = new Gson();
                // The decoded CheckSecurityCodeRspModel goes to the caller unchanged.
                CheckSecurityCodeRspModel model = gson.fromJson(jsonData, CheckSecurityCodeRspModel.class);
                cb.onSuccess(model);
            } else {
                cb.onResult(errmsg, errcode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            cb.onResult(context.getString(R.string.failure), null);
        }
    }

    private void parseGetSecurityCodeData(Context context, String jsonResponse, ResultCallback cb) {

        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            String errcode = jsonObject.getString("errcode");
            String errmsg = jsonObject.getString("errmsg");
            if ("0".equals(errcode)) {
                // Only success or failure matters here; no data is read from a "0" reply.
                cb.onSuccess(null);
            } else {
                cb.onResult(errmsg, errcode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            cb.onResult(context.getString(R.string.failure), null);
        }
    }

    private void parseRefreshTokenData(Context context, String jsonResponse, ResultCallback cb) {
        
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            String errcode = jsonObject.getString("errcode");
            String errmsg = jsonObject.getString("errmsg");
            if ("0".equals(errcode)) {
                String jsonData=jsonObject.getString("jsonData");
                Gson gson = new Gson();
                // The decoded model supplies both the new token values and the user id whose
                // stored row is updated.
                RefreshTokenRspModel refreshTokenRspModel = gson.fromJson(jsonData, RefreshTokenRspModel.class);
                // update token
                CurrentUserDao dao = CurrentUserDao.getInstance();
                ContentValues contentValues = new ContentValues();
                // The keys token, refreshtoken and expire_in are the column names handed to
                // updateByUserId; only these three values change in the row.
                contentValues.put("token", refreshTokenRspModel.getToken());
                contentValues.put("refreshtoken", refreshTokenRspModel.getRefreshToken());
                // Integer.valueOf either boxes an int or parses a numeric string. A non-numeric
                // string throws here, before updateByUserId, so the stored tokens stay unchanged
                // and the caller gets the failure string.
                contentValues.put("expire_in", Integer.valueOf(refreshTokenRspModel.getExpireIn()));
                // The row is chosen by the user id in the reply, not by the id of the stored
                // current user.
                dao.updateByUserId(contentValues,context,refreshTokenRspModel.getUserId());
                // The callback receives the umTags from the reply, not the whole model.
                cb.onSuccess(refreshTokenRspModel.getUmTags());

            } else {
                cb.onResult(errmsg, errcode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            cb.onResult(context.getString(R.string.failure), null);
        }
    }

    private void parseUpdateUserSelfItdData(Context context, String jsonResponse, ResultCallback cb) {
        
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            String errcode = jsonObject.getString("errcode");
            String errmsg = jsonObject.getString("errmsg");
            if ("0".equals(errcode)) {
                // A success reply carries no data, and the local UserDao row is not touched.
                cb.onSuccess(null);
            } else {
                cb.onResult(errmsg, errcode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            cb.onResult(context.getString(R.string.failure), null);
        }
    }

    private void parseUpdateUserNickData(Context context, String jsonResponse, ResultCallback cb) {
        
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            String errcode = jsonObject.getString("errcode");
            String errmsg = jsonObject.getString("errmsg");
            if ("0".equals(errcode)) {
                // A success reply carries no data, and the local UserDao row is not touched.
                cb.onSuccess(null);
            } else {
                cb.onResult(errmsg, errcode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            cb.onResult(context.getString(R.string.failure), null);
        }
    }

    private void parseLogoutData(Context context, String jsonResponse, ResultCallback cb) {
        
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            String errcode = jsonObject.getString("errcode");
            String errmsg = jsonObject.getString("errmsg");
            if ("0".equals(errcode)) {
                //clear db
                CurrentUserDao.getInstance().clear(context);
                // The clear has already run when onSuccess fires, so a getter called from inside
                // the callback reads the store after the clear.
                cb.onSuccess(null);
            } else {
                cb.onResult(errmsg, errcode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            cb.onResult(context.getString(R.string.failure), null);
        }
    }

    private void parseDefaultRegData(Context context, String jsonResponse, ResultCallback cb) {
        // The raw reply is logged with the fixed tag "TAG" before parsing.
        Logger.log("TAG", "default Register == " + jsonResponse);
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            String errcode = jsonObject.getString("errcode");
            String errmsg = jsonObject.getString("errmsg");
            if ("0".equals(errcode)) {
                String jsonData=jsonObject.getString("jsonData");
                Gson gson = new Gson();
                // The decoded AnonLoginRspModel supplies the user id and the two IM values saved
                // below.
                AnonLoginRspModel anonLoginRspModel = gson.fromJson(jsonData, AnonLoginRspModel.class);
                CurrentUserDao currentUserDao = CurrentUserDao.getInstance();
                //clear db
                currentUserDao.clear(context);
                //save db
                CurrentLoginUser currentLoginUser = new CurrentLoginUser();
                currentLoginUser.userId = anonLoginRspModel.getUserId();
                currentLoginUser.IMAppId = anonLoginRspModel.getIMAppId();
                currentLoginUser.IMAppToken = anonLoginRspModel.getIMAppToken();
                currentLoginUser.token = "";
                currentLoginUser.refreshToken = "";
                currentLoginUser.expiresIn = 0;
                // Type 1 marks an anonymous user with an empty token, an empty refresh token and
                // an expiry of 0. This type makes getToken, getUserId and getUsername return null,
                // while getCommonUserId still returns the id.
                currentLoginUser.type = 1;
                //save current user
                currentUserDao.save(currentLoginUser,context);
                // The callback receives the reply model, not the stored CurrentLoginUser as
                // parseLoginData does.
                cb.onSuccess(anonLoginRspModel);
            } else {
                cb.onResult(errmsg, errcode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            cb.onResult(context.getString(R.string.failure), null);
        }
    }

    private void parseUploadpic(Context context, String jsonResponse, ResultCallback cb) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            int code = Integer.parseInt(jsonObject.getString("code"));
            if (code == 0) {
                String result = jsonObject.getString("result");
                JSONObject jsonObject2 = new JSONObject(result);
                int status = Integer.parseInt(jsonObject2.getString("status"));
                if (1 == status) {
                    String value = jsonObject2.getString("url");
                    ContentValues cv = new ContentValues();
                    cv.put("headpic", value);
                    UserDao userDao = UserDao.getInstance();
                    userDao.updateUserByName(getUsername(context), cv, context);
                    cb.onSuccess(value);
                } else {
                    cb.onResult(context.getString(R.string.failure), null);
                }
            } else if (3 == code) {
                cb.onResult(context.getString(R.string.failure), null);
                sendBroadCast(context);
            } else {
                cb.onResult(context.getString(R.string.failure), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            cb.onResult(context.getString(R.string.failure), null);
        }
    }

    private void parseGetUserInfoData(Context context, String jsonResponse, ResultCallback cb) {
        
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            String errcode = jsonObject.getString("errcode");
            String errmsg = jsonObject.getString("errmsg");
            if ("0".equals(errcode)) {
                String jsonData=jsonObject.getString("jsonData");
                Gson gson = new Gson();
                LoadInfoUserRspModel loadInfoUserRspModel = gson.fromJson(jsonData, LoadInfoUserRspModel.class);
                // The username is encrypted first and the phone second. If encrypt throws on the
                // username, the phone line is skipped and both keep their decoded values; if it
                // throws on the phone, only the username is encrypted. Storing continues in either
                // case.
                try {
                    loadInfoUserRspModel.setUsername(FieldCrypto.encrypt(loadInfoUserRspModel.getUsername()));
                    loadInfoUserRspModel.setPhone(FieldCrypto.encrypt(loadInfoUserRspModel.getPhone()));
                }catch (Exception e){
                    e.printStackTrace();
                }
                // 存储到本地
                // INSERT OR UPDATE
                UserDao userDao = UserDao.getInstance();
                User user = null;
                // The lookup uses the username as just set, so it matches rows stored in that same
                // form. A found row is updated; otherwise a new one is inserted.
                if (userDao.getUserByName(loadInfoUserRspModel.getUsername(), context) != null) {
                    // Both branches convert the reply the same way; only the DAO call differs.
                    user = getUserFromLoad(loadInfoUserRspModel);
                    userDao.updateUser(user, context);

                } else {
                    user = getUserFromLoad(loadInfoUserRspModel);
                    userDao.insertUser(user, context);
                }
                // The callback receives the same User object that was written to UserDao.
                cb.onSuccess(user);
            } else {
                cb.onResult(errmsg, errcode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            cb.onResult(context.getString(R.string.failure), null);
        }
    }

    /**
     * Copies the reply field by field into a new User. The reply's id becomes userId, and every
     * other field keeps its name.
     */
    private User getUserFromLoad(LoadInfoUserRspModel loadInfoUserRspModel) {

        User user = new User();
        user.userId = loadInfoUserRspModel.getId();
        user.username = loadInfoUserRspModel.getUsername();
        user.nickname = loadInfoUserRspModel.getNickname();
        user.userType = loadInfoUserRspModel.getUserType();
        user.userStatus = loadInfoUserRspModel.getUserStatus();
        user.phone = loadInfoUserRspModel.getPhone();
        user.address = loadInfoUserRspModel.getAddress();
        user.headpic = loadInfoUserRspModel.getHeadpic();
        user.locationLongitude = loadInfoUserRspModel.getLocationLongitude();
        user.locationLatitude = loadInfoUserRspModel.getLocationLatitude();
        user.locationAddress = loadInfoUserRspModel.getLocationAddress();
        user.selfItd = loadInfoUserRspModel.getSelfItd();
        user.currentRecordId = loadInfoUserRspModel.getCurrentRecordId();
        user.priceCount = loadInfoUserRspModel.getPriceCount();
        user.exp = loadInfoUserRspModel.getExp();
        user.level = loadInfoUserRspModel.getLevel();
        user.levelDesc = loadInfoUserRspModel.getLevelDesc();
        user.signCount = loadInfoUserRspModel.getSignCount();
        user.signDate = loadInfoUserRspModel.getSignDate();
        user.articleTotal = loadInfoUserRspModel.getArticleTotal();
        user.createTime = loadInfoUserRspModel.getCreateTime();
        user.remark = loadInfoUserRspModel.getRemark();
        user.remark1 = loadInfoUserRspModel.getRemark1();
        // The reply has no headpicFile, so it is set to the empty string.
        user.headpicFile = "";
        user.focusCount = loadInfoUserRspModel.getFocusCount();
        user.fansCount = loadInfoUserRspModel.getFansCount();
        user.birthday = loadInfoUserRspModel.getBirthday();
        user.zodiacNo = loadInfoUserRspModel.getZodiacNo();

        return user;
    }

    private void parseUpdatePwdData(Context context, String jsonResponse, ResultCallback cb) {
        
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            String errcode = jsonObject.getString("errcode");
            String errmsg = jsonObject.getString("errmsg");
            if ("0".equals(errcode)) {
                // A success reply carries no data. The stored token and the current-user row are
                // left as they are.
                cb.onSuccess(null);
            } else {
                cb.onResult(errmsg, errcode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            cb.onResult(context.getString(R.string.failure), null);
        }
    }

    private void parseRetakePwdData(Context context, String jsonResponse, ResultCallback cb) {
        
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            String errcode = jsonObject.getString("errcode");
            String errmsg = jsonObject.getString("errmsg");
            if ("0".equals(errcode)) {
                // A success reply carries no data, and nothing is written locally.
                cb.onSuccess(null);
            } else {
                cb.onResult(errmsg, errcode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            cb.onResult(context.getString(R.string.failure), null);
        }
    }

    /**
     * 注册返回信息
     */
    private void parseRegisterData(Context context, String jsonResponse, ResultCallback cb) {
        
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            String errcode = jsonObject.getString("errcode");
            String errmsg = jsonObject.getString("errmsg");
            if ("0".equals(errcode)) {
                String jsonData=jsonObject.getString("jsonData");
                Gson gson = new Gson();
                // The decoded RegisterRspModel is handed over as is; no current user is stored, so
                // a later login call is what fills CurrentUserDao.
                RegisterRspModel registerRspModel = gson.fromJson(jsonData, RegisterRspModel.class);

                cb.onSuccess(registerRspModel);
            } else {
                cb.onResult(errmsg, errcode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On a parse failure this parser passes -1 as the code, where the other parsers pass
            // null.
            cb.onResult(context.getString(R.string.failure), -1);
        }
    }

    private void parseLoginData(Context context, String jsonResponse, ResultCallback cb) {
        
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            String errcode = jsonObject.getString("errcode");
            String errmsg = jsonObject.getString("errmsg");

            if ("0".equals(errcode)) {
                String jsonData=jsonObject.getString("jsonData");
                Gson gson = new Gson();
                LoginRspModel loginRspModel = gson.fromJson(jsonData, LoginRspModel.class);
                // The clear runs before the save, so the previous current user, anonymous or not,
                // is removed before the new one is stored.
                CurrentUserDao currentUserDao = CurrentUserDao.getInstance();
                //clear db
                currentUserDao.clear(context);
                //save db
                CurrentLoginUser currentLoginUser = new CurrentLoginUser();
                currentLoginUser.userId = loginRspModel.getUserId();
                // The username is stored as the empty string and not taken from the reply, so
                // getUsername returns the empty string after a login.
                currentLoginUser.username = "";
                currentLoginUser.IMAppId = loginRspModel.getIMAppId();
                currentLoginUser.IMAppToken = loginRspModel.getIMAppToken();
                currentLoginUser.token = loginRspModel.getToken();
                currentLoginUser.refreshToken = loginRspModel.getRefreshToken();
                // Type 0 marks a logged-in user; getToken, getUserId and getUsername return values
                // only for this type.
                currentLoginUser.type = 0;
                currentLoginUser.expiresIn = loginRspModel.getExpiresIn();
                currentLoginUser.umTags = loginRspModel.getUmTags();
                //save current user
                CurrentUserDao.getInstance().save(currentLoginUser,context);

                // The callback receives the same CurrentLoginUser that was saved, with token,
                // refresh token, expiry and umTags filled.
                cb.onSuccess(currentLoginUser);
            } else {
                cb.onResult(errmsg, errcode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            cb.onResult(context.getString(R.string.failure), null);
        }
    }

    protected void sendBroadCast(Context mContext) {
        Intent intentDendChat = new Intent();
        intentDendChat.setAction("com.tcl.bigpad.refreshtoken");
        mContext.sendBroadcast(intentDendChat);
    }
}
