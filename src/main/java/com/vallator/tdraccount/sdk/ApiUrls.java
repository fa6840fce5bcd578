package com.vallator.tdraccount.sdk;

/**
 * Addresses of the account server: the base URL plus one path per call. The base comes from the
 * system property "dramedor.account.url" and ends with a slash.
 */
public class ApiUrls {

    public static final String BASE_URL_PROPERTY = "dramedor.account.url";
    public static final String DEFAULT_BASE_URL = "http://uc.cloud.example/";

    public static String getBaseUrl() {
        String base = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        return base.endsWith("/") ? base : base + "/";
    }

    private static String build(String path) {
        return getBaseUrl() + path;
    }

    public static String getLoginUrl() {
        return build("login.do");
    }

    public static String getAnonLoginUrl() {
        return build("defaultReg.do");
    }

    public static String getRegisterUrl() {
        return build("register.do");
    }

    public static String getUserInfoUrl() {
        return build("loadInfoUser.do");
    }

    public static String getUpdateNicknameUrl() {
        return build("updateNickNameUser.do");
    }

    public static String getUpdateSelfItdUrl() {
        return build("updateSelfItdUser.do");
    }

    public static String getUpdateInfoUrl() {
        return build("updateInfoUser.do");
    }

    public static String getUpdatePasswordUrl() {
        return build("updatePasswordUser.do");
    }

    public static String getRetakePasswordUrl() {
        return build("retakePasswordUser.do");
    }

    public static String getRefreshTokenUrl() {
        return build("refreshToken.do");
    }

    public static String getLogoutUrl() {
        return build("logout.do");
    }

    public static String getLoadSecurityCodeUrl() {
        return build("getSecurityCode.do");
    }

    public static String getCheckSecurityCodeUrl() {
        return build("checkSecurityCode.do");
    }

    public static String getDeviceAddUrl() {
        return build("addDevice.do");
    }

    public static String getDeviceQueryUrl() {
        return build("queryDevice.do");
    }

    public static String getUpdatePwdUserUrl() {
        return build("fillPasswordUser.do");
    }

    public static String getCheckPhoneUrl() {
        return build("checkPhone.do");
    }

    public static String getListFocusUrl() {
        return build("listFocus.do");
    }

    public static String getSaveFocusUrl() {
        return build("saveFocus.do");
    }

    public static String getCancelFocusUrl() {
        return build("cancelFocus.do");
    }

    public static String getSignInUrl() {
        return build("signInUser.do");
    }

    public static String getLoadSignInStatsUrl() {
        return build("loadSignInfoUser.do");
    }

    public static String getLoadSummaryUrl() {
        return build("loadSummaryInfoUser.do");
    }

    public static String getLoadTotalPriceUrl() {
        return build("loadTotalPrice.do");
    }

    public static String getListPriceUrl() {
        return build("listPrice.do");
    }

    public static String getUploadPositionUrl() {
        return build("uploadPositionUser.do");
    }
}
