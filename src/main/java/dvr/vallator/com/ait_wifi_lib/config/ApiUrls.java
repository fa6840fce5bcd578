/*
 * Builds the endpoint strings for the remote user, friend, upload, IM, PK, device and version
 * services by joining BASE_URL, an optional section prefix and an operation path. Each public
 * getter passes one path constant to one private builder. Every builder creates a new buffer per
 * call and reads only constants, so getters hold no state and can be called in any order. The
 * payment order URL is the one exception: it is a complete address returned as-is and does not use
 * BASE_URL.
 */
package dvr.vallator.com.ait_wifi_lib.config;

public class ApiUrls {
    /**
     * Generic operation suffixes shared by the IM, imFriend, imwebex, PK and device sections; the
     * section prefix in front of them decides which service the same suffix reaches.
     */
    public static final String CREATE_BY_ROOT_PATH = "createByRoot";
    public static final String ADD_PATH = "add";
    public static final String DEL_PATH = "del";
    public static final String UPD_PATH = "upd";
    public static final String QUERY_PATH = "query";
    public static final String QUERY_ALL_PATH = "queryall";

    /**
     * BASE_URL ends with a slash and every section prefix below also ends with one, so plain
     * concatenation yields the path separators without adding any.
     */
    public static final String BASE_URL = "http://uc.cloud.example/bigpad/";
    public static final String PAYMENT_ORDER_URL = "http://payment.example/tvPay/bigPadOrderInfoAction_orderInfoList.action";

    /**
     * Appended between BASE_URL and the section in every builder; being empty it leaves each
     * result unchanged.
     */
    public static final String EMPTY_PATH = "";
    /**
     * Section prefixes, each ending in "/" so an operation path can follow it directly.
     */
    public static final String USER_PATH = "user/";
    public static final String FRIEND_PATH = "friend/";
    public static final String UPLOAD_PATH = "upload/";
    public static final String IM_PATH = "im/";
    public static final String IMWEBEX_PATH = "imwebex/";
    public static final String IM_FRIEND_PATH = "imFriend/";
    public static final String PK_PATH = "pk/";
    public static final String DEVICE_PATH = "device/";

    /**
     * TRAN_PATH, CAPTCHA_PATH and VERSION_VALID_PATH already carry their own section segment, so
     * they are joined straight to BASE_URL with no prefix.
     */
    public static final String VERSION_VALID_PATH = "version/valid";
    public static final String REGISTER_PATH = "reg";
    public static final String LOGOUT_PATH = "logout";
    public static final String UPDATE_USER_PATH = "updateUser";
    public static final String QUERY_USER_BY_USERNAME_PATH = "queryUserByUsername";
    public static final String USER_AUTH_PATH = "userAuth";
    public static final String ADD_FRIEND_PATH = "addFriend";
    public static final String DEL_FRIEND_PATH = "delFriend";
    public static final String UPD_FRIEND_PATH = "updFriend";
    public static final String QUERY_FRIEND_PATH = "queryFriend";
    public static final String QUERY_ALL_FRIEND_PATH = "queryAllFriend";
    public static final String TRAN_PATH = "mieUserOperTran/tran";
    public static final String CAPTCHA_PATH = "mieUserOperTran/getCapthcapic";
    public static final String PIC_UPLOAD_PATH = "picUpload";
    public static final String UPD_PWD_PATH = "updPwd";

    /**
     * Places path under the user section; for example, REGISTER_PATH gives BASE_URL + "user/reg".
     */
    private static String buildUserUrl(String path) {
        return new StringBuffer(BASE_URL)
                .append(EMPTY_PATH).append(USER_PATH).append(path)
                .toString();
    }

    /**
     * Adds no section prefix, so LOGOUT_PATH gives BASE_URL + "logout" rather than a path under
     * "user/".
     */
    private static String buildRootUrl(String path) {
        return new StringBuffer(BASE_URL)
                .append(EMPTY_PATH).append(path)
                .toString();
    }

    /**
     * Returns the same string as buildUserUrl for the same path.
     */
    private static String buildUsernameUrl(String path) {
        return new StringBuffer(BASE_URL)
                .append(EMPTY_PATH).append(USER_PATH).append(path)
                .toString();
    }

    private static String buildUserUpdateUrl(String path) {
        return new StringBuffer(BASE_URL)
                .append(EMPTY_PATH).append(USER_PATH).append(path)
                .toString();
    }

    /**
     * Places path under the friend section; for example, ADD_FRIEND_PATH gives BASE_URL +
     * "friend/addFriend".
     */
    private static String buildFriendUrl(String path) {
        return new StringBuffer(BASE_URL)
                .append(EMPTY_PATH).append(FRIEND_PATH).append(path)
                .toString();
    }

    private static String buildFriendDeleteUrl(String path) {
        return new StringBuffer(BASE_URL)
                .append(EMPTY_PATH).append(FRIEND_PATH).append(path)
                .toString();
    }

    private static String buildFriendQueryUrl(String path) {
        return new StringBuffer(BASE_URL)
                .append(EMPTY_PATH).append(FRIEND_PATH).append(path)
                .toString();
    }

    /**
     * Root-level like buildRootUrl; the path follows BASE_URL directly.
     */
    private static String buildRootPathUrl(String path) {
        return new StringBuffer(BASE_URL)
                .append(EMPTY_PATH).append(path)
                .toString();
    }

    private static String buildRootPathUrlAlt(String path) {
        return new StringBuffer(BASE_URL)
                .append(EMPTY_PATH).append(path)
                .toString();
    }

    public static String getRegisterUrl() {
        return buildUserUrl(REGISTER_PATH);
    }

    public static String getLogoutUrl() {
        // Logout sits at the root of BASE_URL, unlike register and the user update calls, which
        // sit under "user/".
        return buildRootUrl(LOGOUT_PATH);
    }

    public static String getQueryUserByUsernameUrl() {
        return buildUsernameUrl(QUERY_USER_BY_USERNAME_PATH);
    }

    public static String getUpdateUserUrl() {
        return buildUserUpdateUrl(UPDATE_USER_PATH);
    }

    public static String getAddFriendUrl() {
        return buildFriendUrl(ADD_FRIEND_PATH);
    }

    public static String getDelFriendUrl() {
        return buildFriendDeleteUrl(DEL_FRIEND_PATH);
    }

    public static String getQueryFriendUrl() {
        return buildFriendQueryUrl(QUERY_FRIEND_PATH);
    }

    public static String getUpdFriendUrl() {
        // The builder is defined further down and also uses the friend section, giving BASE_URL +
        // "friend/updFriend".
        return buildUpdFriendUrl(UPD_FRIEND_PATH);
    }

    public static String getQueryAllFriendUrl() {
        return buildFriendListUrl(QUERY_ALL_FRIEND_PATH);
    }

    private static String buildFriendListUrl(String path) {
        return new StringBuffer(BASE_URL)
                .append(EMPTY_PATH).append(FRIEND_PATH).append(path)
                .toString();
    }

    private static String buildUpdFriendUrl(String path) {
        return new StringBuffer(BASE_URL)
                .append(EMPTY_PATH).append(FRIEND_PATH).append(path)
                .toString();
    }

    /**
     * Root-level, giving BASE_URL + "userAuth".
     */
    public static String getUserAuthUrl() {
        return buildRootPathUrl(USER_AUTH_PATH);
    }

    /**
     * Produces BASE_URL + "mieUserOperTran/tran", because the segment before "tran" is part of the
     * constant itself.
     */
    public static String getTranUrl() {
        return buildRootPathUrlAlt(TRAN_PATH);
    }

    public static String getPicUploadUrl() {
        // Produces BASE_URL + "upload/picUpload".
        return buildUploadUrl(PIC_UPLOAD_PATH);
    }

    private static String buildUploadUrl(String path) {
        return new StringBuffer(BASE_URL)
                .append(EMPTY_PATH).append(UPLOAD_PATH).append(path)
                .toString();
    }

    public static String getCaptchaUrl() {
        // The captcha path shares the "mieUserOperTran/" segment with TRAN_PATH and is likewise
        // joined straight to BASE_URL.
        return buildBaseUrlWith(CAPTCHA_PATH);
    }

    private static String buildBaseUrlWith(String path) {
        return new StringBuffer(BASE_URL)
                .append(EMPTY_PATH).append(path)
                .toString();
    }

    /**
     * IM section; the four getters below differ only in their suffix, so ADD_PATH gives BASE_URL +
     * "im/add" and QUERY_PATH gives BASE_URL + "im/query".
     */
    private static String buildImUrl(String path) {
        return new StringBuffer(BASE_URL)
                .append(EMPTY_PATH).append(IM_PATH).append(path)
                .toString();
    }

    public static String getImAddUrl() {
        return buildImUrl(ADD_PATH);
    }

    public static String getImDelUrl() {
        return buildImUrl(DEL_PATH);
    }

    public static String getImUpdUrl() {
        return buildImUrl(UPD_PATH);
    }

    public static String getImQueryUrl() {
        return buildImUrl(QUERY_PATH);
    }

    /**
     * imFriend section; getImFriendQueryAllUrl further down also uses it with QUERY_ALL_PATH,
     * giving BASE_URL + "imFriend/queryall".
     */
    private static String buildImFriendUrl(String path) {
        return new StringBuffer(BASE_URL)
                .append(EMPTY_PATH).append(IM_FRIEND_PATH).append(path)
                .toString();
    }

    public static String getImFriendAddUrl() {
        return buildImFriendUrl(ADD_PATH);
    }

    public static String getImFriendDelUrl() {
        return buildImFriendUrl(DEL_PATH);
    }

    public static String getImFriendUpdUrl() {
        return buildImFriendUrl(UPD_PATH);
    }

    public static String getImFriendQueryUrl() {
        return buildImFriendUrl(QUERY_PATH);
    }

    /**
     * imwebex section for the add, del, upd and query suffixes; createByRoot reaches the same
     * section through buildImwebexRootUrl.
     */
    private static String buildImwebexUrl(String path) {
        return new StringBuffer(BASE_URL)
                .append(EMPTY_PATH).append(IMWEBEX_PATH).append(path)
                .toString();
    }

    public static String getImwebexAddUrl() {
        return buildImwebexUrl(ADD_PATH);
    }

    public static String getImwebexDelUrl() {
        return buildImwebexUrl(DEL_PATH);
    }

    public static String getImwebexUpdUrl() {
        return buildImwebexUrl(UPD_PATH);
    }

    public static String getImwebexQueryUrl() {
        return buildImwebexUrl(QUERY_PATH);
    }

    /**
     * PK section; among the sections here, only PK and imFriend are paired with QUERY_ALL_PATH.
     */
    private static String buildPkUrl(String path) {
        return new StringBuffer(BASE_URL)
                .append(EMPTY_PATH).append(PK_PATH).append(path)
                .toString();
    }

    public static String getPkAddUrl() {
        return buildPkUrl(ADD_PATH);
    }

    public static String getPkDelUrl() {
        return buildPkUrl(DEL_PATH);
    }

    public static String getPkUpdUrl() {
        return buildPkUrl(UPD_PATH);
    }

    public static String getPkQueryUrl() {
        return buildPkUrl(QUERY_PATH);
    }

    public static String getPkQueryAllUrl() {
        return buildPkUrl(QUERY_ALL_PATH);
    }

    public static String getImFriendQueryAllUrl() {
        return buildImFriendUrl(QUERY_ALL_PATH);
    }

    /**
     * Produces BASE_URL + "device/add"; the device section has only this getter and the query
     * getter.
     */
    public static String getDeviceAddUrl() {
        return buildDeviceUrl(ADD_PATH);
    }

    private static String buildDeviceUrl(String path) {
        return new StringBuffer(BASE_URL)
                .append(EMPTY_PATH).append(DEVICE_PATH).append(path)
                .toString();
    }

    public static String getDeviceQueryUrl() {
        return buildDeviceUrl(QUERY_PATH);
    }

    public static String getUpdPwdUrl() {
        return buildUserPwdUrl(UPD_PWD_PATH);
    }

    /**
     * Password update sits under the user section: BASE_URL + "user/updPwd".
     */
    private static String buildUserPwdUrl(String path) {
        return new StringBuffer(BASE_URL)
                .append(EMPTY_PATH).append(USER_PATH).append(path)
                .toString();
    }

    /**
     * Builds the same string as buildImwebexUrl, so getCreateByRootUrl gives BASE_URL +
     * "imwebex/createByRoot".
     */
    private static String buildImwebexRootUrl(String path) {
        return new StringBuffer(BASE_URL)
                .append(EMPTY_PATH).append(IMWEBEX_PATH).append(path)
                .toString();
    }

    public static String getCreateByRootUrl() {
        return buildImwebexRootUrl(CREATE_BY_ROOT_PATH);
    }

    /**
     * Built inline rather than through a builder; VERSION_VALID_PATH already includes its
     * "version/" segment.
     */
    public static String getVersionValidUrl() {
        return new StringBuffer(BASE_URL)
                .append(EMPTY_PATH).append(VERSION_VALID_PATH)
                .toString();
    }

    /**
     * Returns the constant unchanged; it is on a different host from BASE_URL, so none of the
     * builders apply.
     */
    public static String getPaymentOrderUrl() {
        return PAYMENT_ORDER_URL;
    }
}
