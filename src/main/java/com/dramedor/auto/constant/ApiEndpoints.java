/*
 * Builds the full request addresses for the app's server calls by joining one base address with
 * endpoint names that end in ".do". Each endpoint has a path constant and a static method that
 * joins baseUrl, the empty blankPath and that constant in that order. Callers ask a method for an
 * address instead of building strings themselves. The base is fixed once, when the class is first
 * loaded, so every method returns addresses that start with the same prefix for the life of the
 * process.
 */
package com.dramedor.auto.constant;

public class ApiEndpoints {

    /**
     * Path constants have no leading slash and are appended straight after baseUrl, so the slash
     * between base and endpoint must come from the base itself.
     */
    public static final String listAllPlateTypePath = "listAllPlateType.do";

    public static final String saveVehiclePath = "saveVehicle.do";

    public static final String deleteVehiclePath = "deleteVehicle.do";

    public static final String updateVehiclePath = "updateVehicle.do";

    public static final String listVehiclePath = "listVehicle.do";

    public static final String uploadDvrInfoUserPath = "uploadDvrInfoUser.do";

    public static final String saveFeedbackPath = "saveFeedback.do";

    public static final String loadLocalInfoPath = "loadLocalInfo.do";

    public static final String checkVersionsPath = "checkVersions.do";

    public static final String deleteArticlePath = "deleteArticle.do";

    public static final String checkDvrFirmwarePath = "checkDvrFirmware.do";

    public static final String shareArticlePath = "shareArticle.do";

    /**
     * Read from the system property "dramedor.server.url" during static initialization, with the
     * built-in default used when the property is absent; a property set after this class has
     * loaded is not seen. An overriding value must end with "/": a base of "B" joins with
     * "loadArticle.do" into "BloadArticle.do" instead of "B/loadArticle.do".
     */
    public static final String baseUrl = System.getProperty("dramedor.server.url", "http://www.dvr-service.example:8080/dvr/app/");

    /**
     * Empty segment placed between base and path by every URL method; because it is "", it adds
     * nothing to the result, and giving it a value here would insert that same segment into every
     * built address at once.
     */
    public static final String blankPath = "";

    public static final String uploadHeadPicCallbackOssPath = "uploadHeadPicCallbackOss.do";

    public static final String uploadArticleCallbackOssPath = "uploadArticleCallbackOss.do";

    public static final String loadWellChosenArticlePath = "loadWellChosenArticle.do";

    public static final String loadUploadTokenOauthOssPath = "loadUploadTokenOauthOss.do";

    public static final String loadLatestArticlePath = "loadLatestArticle.do";

    public static final String listByCategoryArticlePath = "listByCategoryArticle.do";

    public static final String loadArticlePath = "loadArticle.do";

    public static final String listFavoritePath = "listFavorite.do";

    public static final String saveFavoritePath = "saveFavorite.do";

    public static final String cancelFavoritePath = "cancelFavorite.do";

    public static final String listPraisePath = "listPraise.do";

    public static final String savePraisePath = "savePraise.do";

    public static final String cancelPraisePath = "cancelPraise.do";

    public static final String saveRewardPath = "saveReward.do";

    public static final String saveCommentPath = "saveComment.do";

    public static final String listByArticleCommentPath = "listByArticleComment.do";

    public static final String listByUserArticlePath = "listByUserArticle.do";

    public static final String listByFocusArticlePath = "listByFocusArticle.do";

    public static final String listSlideAdvertisementPath = "listSlideAdvertisement.do";

    public static final String uploadClicksArticlePath = "uploadClicksArticle.do";

    public static final String loginByWeixinPath = "loginByWeixin.do";

    public static final String queryTrafficViolationPath = "queryTrafficViolation.do";

    public static final String loadHistoryTrafficViolationPath = "loadHistoryTrafficViolation.do";

    public static final String listSupportedCarOrgPath = "listSupportedCarOrg.do";

    /**
     * Creates a new StringBuffer from baseUrl on each call, so each call returns a new String; for
     * base "B/" the chain gives "B/" + "" + "loadWellChosenArticle.do" =
     * "B/loadWellChosenArticle.do".
     */
    public static String loadWellChosenArticleUrl() {
        return new StringBuffer(baseUrl).append(blankPath).append(loadWellChosenArticlePath).toString();
    }

    /**
     * Like the other URL methods this takes no arguments, and the returned address carries no
     * query parameters.
     */
    public static String loadUploadTokenOauthOssUrl() {
        return new StringBuffer(baseUrl).append(blankPath).append(loadUploadTokenOauthOssPath).toString();
    }

    public static String uploadHeadPicCallbackOssUrl() {
        return new StringBuffer(baseUrl).append(blankPath).append(uploadHeadPicCallbackOssPath).toString();
    }

    public static String uploadArticleCallbackOssUrl() {
        return new StringBuffer(baseUrl).append(blankPath).append(uploadArticleCallbackOssPath).toString();
    }

    public static String loadLatestArticleUrl() {
        return new StringBuffer(baseUrl).append(blankPath).append(loadLatestArticlePath).toString();
    }

    public static String listByCategoryArticleUrl() {
        return new StringBuffer(baseUrl).append(blankPath).append(listByCategoryArticlePath).toString();
    }

    public static String loadArticleUrl() {
        return new StringBuffer(baseUrl).append(blankPath).append(loadArticlePath).toString();
    }

    public static String listFavoriteUrl() {
        return new StringBuffer(baseUrl).append(blankPath).append(listFavoritePath).toString();
    }

    public static String saveFavoriteUrl() {
        return new StringBuffer(baseUrl).append(blankPath).append(saveFavoritePath).toString();
    }

    public static String listPraiseUrl() {
        return new StringBuffer(baseUrl).append(blankPath).append(listPraisePath).toString();
    }

    public static String savePraiseUrl() {
        return new StringBuffer(baseUrl).append(blankPath).append(savePraisePath).toString();
    }

    public static String saveRewardUrl() {
        return new StringBuffer(baseUrl).append(blankPath).append(saveRewardPath).toString();
    }

    public static String saveCommentUrl() {
        return new StringBuffer(baseUrl).append(blankPath).append(saveCommentPath).toString();
    }

    public static String listByArticleCommentUrl() {
        return new StringBuffer(baseUrl).append(blankPath).append(listByArticleCommentPath).toString();
    }

    public static String listByUserArticleUrl() {
        return new StringBuffer(baseUrl).append(blankPath).append(listByUserArticlePath).toString();
    }

    public static String listSlideAdvertisementUrl() {
        return new StringBuffer(baseUrl).append(blankPath).append(listSlideAdvertisementPath).toString();
    }

    /**
     * Because baseUrl is read only once, code that needs a different server, such as a test, must
     * set the system property before anything first touches ApiEndpoints.
     */
    public static String loadLocalInfoUrl() {
        return new StringBuffer(baseUrl).append(blankPath).append(loadLocalInfoPath).toString();
    }

    public static String checkVersionsUrl() {
        return new StringBuffer(baseUrl).append(blankPath).append(checkVersionsPath).toString();
    }

    public static String listByFocusArticleUrl() {
        return new StringBuffer(baseUrl).append(blankPath).append(listByFocusArticlePath).toString();
    }

    public static String cancelFavoriteUrl() {
        return new StringBuffer(baseUrl).append(blankPath).append(cancelFavoritePath).toString();
    }

    public static String cancelPraiseUrl() {
        return new StringBuffer(baseUrl).append(blankPath).append(cancelPraisePath).toString();
    }

    public static String uploadClicksArticleUrl() {
        return new StringBuffer(baseUrl).append(blankPath).append(uploadClicksArticlePath).toString();
    }

    /**
     * The StringBuffer is a local variable and baseUrl never changes after loading, so concurrent
     * calls from several threads do not interfere with each other.
     */
    public static String loginByWeixinUrl() {
        return new StringBuffer(baseUrl).append(blankPath).append(loginByWeixinPath).toString();
    }

    public static String queryTrafficViolationUrl() {
        return new StringBuffer(baseUrl).append(blankPath).append(queryTrafficViolationPath).toString();
    }

    public static String loadHistoryTrafficViolationUrl() {
        return new StringBuffer(baseUrl).append(blankPath).append(loadHistoryTrafficViolationPath).toString();
    }

    public static String listSupportedCarOrgUrl() {
        return new StringBuffer(baseUrl).append(blankPath).append(listSupportedCarOrgPath).toString();
    }

    /**
     * The plate type and vehicle methods below use the same join; for base "B/" this one yields
     * "B/listAllPlateType.do".
     */
    public static String listAllPlateTypeUrl() {
        return new StringBuffer(baseUrl).append(blankPath).append(listAllPlateTypePath).toString();
    }

    public static String saveVehicleUrl() {
        return new StringBuffer(baseUrl).append(blankPath).append(saveVehiclePath).toString();
    }

    public static String deleteVehicleUrl() {
        return new StringBuffer(baseUrl).append(blankPath).append(deleteVehiclePath).toString();
    }

    public static String updateVehicleUrl() {
        return new StringBuffer(baseUrl).append(blankPath).append(updateVehiclePath).toString();
    }

    public static String listVehicleUrl() {
        return new StringBuffer(baseUrl).append(blankPath).append(listVehiclePath).toString();
    }

    public static String uploadDvrInfoUserUrl() {
        return new StringBuffer(baseUrl).append(blankPath).append(uploadDvrInfoUserPath).toString();
    }

    public static String saveFeedbackUrl() {
        return new StringBuffer(baseUrl).append(blankPath).append(saveFeedbackPath).toString();
    }

    public static String deleteArticleUrl() {
        return new StringBuffer(baseUrl).append(blankPath).append(deleteArticlePath).toString();
    }

    public static String checkDvrFirmwareUrl() {
        return new StringBuffer(baseUrl).append(blankPath).append(checkDvrFirmwarePath).toString();
    }

    /**
     * To add an endpoint, declare a path constant beside the others and a method of this same
     * form; a path constant on its own is never combined with baseUrl.
     */
    public static String shareArticleUrl() {
        return new StringBuffer(baseUrl).append(blankPath).append(shareArticlePath).toString();
    }
}
