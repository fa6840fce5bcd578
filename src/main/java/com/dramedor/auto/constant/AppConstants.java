/*
 * Groups the app's fixed strings and numbers as static members: nested classes hold response keys,
 * API method names, preference keys, code sets and intent extra names, and top-level members hold
 * storage paths and small int values. None of these classes has methods. The only work happens
 * when the class loads: the storage root is read once from Android's Environment, and the
 * directory and file paths are built from it by string concatenation. Most String values are
 * compile-time constants that Java copies into each class that reads them, so changing one needs
 * those classes recompiled.
 */
package com.dramedor.auto.constant;

import android.os.Environment;

public class AppConstants {

    /**
     * Three key strings; a lookup must use these exact spellings, since String equality is
     * case-sensitive.
     */
    public static class ResponseKeys {

        public final static String ERROR_CODE_KEY = "errcode";

        public final static String ERROR_MESSAGE_KEY = "errmsg";

        public final static String JSON_DATA_KEY = "jsonData";
    }

    /**
     * The values mix camelCase and snake_case forms, so each must be used exactly as written
     * rather than rebuilt from its constant name.
     */
    public static class ApiMethods {

        public final static String DELETE_CAR = "deleteCar";

        public final static String MODIFY_CAR = "modifyCar";

        public final static String LIST_CAR = "listCar";

        /** Api request method names. **/
        public final static String UPLOAD_DVR = "upload_dvr";

        public final static String UPLOAD_OPINION = "upload_opinion";

        public final static String DELETE_ARTICLE = "delete_article";

        public final static String CHECK_DVR_FIRMWARE = "check_dvr_firmware";

        public final static String SHARE_ARTICLE_OUT = "share_article_out";

        public final static String LOAD_UPLOAD_TOKEN_OAUTH = "loadUploadTokenOauth";

        public final static String LOAD_WELL_CHOSEN = "loadWellChosen";

        public final static String LOAD_CATEGORY = "loadCategory";

        public final static String LIST_BY_CATEGORY = "listByCategory";

        public final static String LOAD_DETAIL = "loadDetail";

        public final static String LIST_FAVORITE = "listFavorite";

        public final static String SAVE_FAVORITE = "saveFavorite";

        public final static String CANCEL_FAVORITE = "cancelFavorite";

        public final static String LIST_PRAISE = "listPraise";

        public final static String SAVE_PRAISE = "savePrise";

        public final static String CANCEL_PRAISE = "cancelPrise";

        public final static String SAVE_REWARD = "saveReword";

        public final static String SAVE_COMMENT = "saveComment";

        public final static String LIST_COMMENT = "listComment";

        public final static String LIST_BY_USER = "listByUser";

        public final static String LIST_SLIDE = "listSlide";

        public final static String CHECK_VERSIONS = "checkVersions";

        public final static String LOAD_LOCAL_INFO = "loadLocalInfo";

        public final static String LIST_BY_FOCUS = "listByFocus";

        public final static String CLICK_UPLOAD = "clickUpload";

        public final static String LOGIN_BY_WEIXIN = "loginByWeiXin";

        public final static String QUERY_TRAFFIC = "queryTraffic";

        public final static String QUERY_TRAFFIC_HISTORY = "queryTrafficHistory";

        public final static String QUERY_TRAFFIC_ORG = "queryTrafficOrg";

        public final static String LIST_CAR_CATEGORY = "listCarCategory";

        public final static String ADD_CAR = "addCar";
    }

    /**
     * Changing any of these values makes lookups under the new string miss whatever was already
     * stored under the old one.
     */
    public static class PreferenceKeys {

        public final static String PHONE = "phone";

        public final static String UM_TOKEN = "umToken";

        public final static String FIRST_USED_KEY = "key_first_used";

        public final static String FIRST_PUBLISH_KEY = "key_first_publish";

        public final static String SHARE_URL = "share_url";

        public final static String RECEIVE_ALL = "set_receive_all";

        public final static String RECEIVE_COMMENT = "set_receive_comment";

        public final static String RECEIVE_PRAISE = "set_receive_praise";

        public final static String RECEIVE_AT_DAY = "set_receive_at_day";

        public final static String SHOW_AGREEMENT_KEY = "show_agreement_key";
    }


    /**
     * Read once, when the class initializes, from the directory Android reports at that moment,
     * and File.toString gives its path. The result stays in a final field, so later storage
     * changes are not picked up.
     */
    public static final String EXTERNAL_STORAGE_ROOT = Environment.getExternalStorageDirectory().toString();

    /**
     * For example, if the storage root is "/storage/emulated/0", this is
     * "/storage/emulated/0/dramedor".
     */
    public static final String APP_ROOT_DIR = EXTERNAL_STORAGE_ROOT + "/dramedor";

    /**
     * A bare directory name with no slash or parent, unlike PICTURE_DIR, so callers must join it
     * to a parent path themselves.
     */
    public static final String HEAD_PIC_DIR_NAME = "headpic";

    /**
     * Must stay declared after APP_ROOT_DIR, because static initializers run in text order and
     * Java rejects a simple-name forward reference; with the example root this is
     * "/storage/emulated/0/dramedor/pic".
     */
    public static final String PICTURE_DIR = APP_ROOT_DIR + "/pic";

    /**
     * Another bare name that the caller joins to a parent path.
     */
    public static final String SNAPSHOT_DIR_NAME = "video_snapshot";


    /**
     * The capital J is part of the name and matters on case-sensitive file systems.
     */
    public static final String JSON_DIR_NAME = "Json";


    /**
     * The leading dot hides the directory under the Unix naming convention, so ordinary listings
     * skip it; with the example root the path is "/storage/emulated/0/dramedor/.thumbnails".
     */
    public static final String THUMBNAIL_DIR = APP_ROOT_DIR + "/.thumbnails";

    /**
     * Declared without final, so these ints are read at run time rather than inlined, and an
     * assignment anywhere changes the value every reader sees.
     */
    public static int STATUS_ONE = 1;

    public static int STATUS_TWO = 2;

    /**
     * Four descending values from 99 down to 96, all non-final like the STATUS values.
     */
    public static int CODE_NINETY_NINE = 99;

    public static int CODE_NINETY_EIGHT = 98;

    public static int CODE_NINETY_SEVEN = 97;

    public static int CODE_NINETY_SIX = 96;

    public static final String GPS_DVR_DIR_NAME = "gps_dvr";


    /**
     * A six-digit string rather than a number, so leading zeros are kept; compare it with equals,
     * since the same text appears in most CODE_B fields below.
     */
    public static final String PRODUCT_CODE_A = "010101";
    public static final String PRODUCT_CODE_B = "020109";

    /**
     * The OPTION, LEVEL and GROUP pairs, like STATUS, all use 1 and 2, so an int on its own does
     * not show which group it came from.
     */
    public static final int OPTION_ONE = 1;

    public static final int OPTION_TWO = 2;

    public final static int LEVEL_ONE = 1;

    public final static int LEVEL_TWO = 2;

    public final static int GROUP_ONE = 1;

    public final static int GROUP_TWO = 2;

    /**
     * Consecutive values from 1 to 4, so a step can be advanced by adding 1 and ordered with < or
     * >.
     */
    public final static int STEP_ONE = 1;

    public final static int STEP_TWO = 2;

    public final static int STEP_THREE = 3;

    public final static int STEP_FOUR = 4;

    /** --------------------------code set Start---------------------------------- **/

    public static class CodeSetOne {
        /**
         * Every CodeSet class from One to Thirty-Three sets CODE_A to "0". Most also set CODE_B to
         * "010101", but Fourteen, Fifteen, Sixteen and Nineteen have CODE_A only, and Thirty-Three
         * adds CODE_C.
         */
        public final static String CODE_A = "0";
        public final static String CODE_B = "010101";
    }

    /**
     * Holds the same values as CodeSetOne as separate constants, so editing one set does not
     * change the others.
     */
    public static class CodeSetTwo {
        public final static String CODE_A = "0";
        public final static String CODE_B = "010101";
    }

    public static class CodeSetThree {
        public final static String CODE_A = "0";
        public final static String CODE_B = "010101";
    }

    public static class CodeSetFour {
        public final static String CODE_A = "0";
        public final static String CODE_B = "010101";
    }

    public static class CodeSetFive {
        public final static String CODE_A = "0";
        public final static String CODE_B = "010101";
    }

    public static class CodeSetSix {
        public final static String CODE_A = "0";
        public final static String CODE_B = "010101";
    }

    public static class CodeSetSeven {
        public final static String CODE_A = "0";
        public final static String CODE_B = "010101";
    }

    public static class CodeSetEight {
        public final static String CODE_A = "0";
        public final static String CODE_B = "010101";
    }

    public static class CodeSetNine {
        public final static String CODE_A = "0";
        public final static String CODE_B = "010101";
    }

    public static class CodeSetTen {
        public final static String CODE_A = "0";
        public final static String CODE_B = "010101";
    }

    public static class CodeSetEleven {
        public final static String CODE_A = "0";
        public final static String CODE_B = "010101";
    }

    public static class CodeSetTwelve {
        public final static String CODE_A = "0";
        public final static String CODE_B = "010101";
    }

    public static class CodeSetThirteen {
        public final static String CODE_A = "0";
        public final static String CODE_B = "010101";
    }

    public static class CodeSetFourteen {
        /**
         * Has CODE_A only, so a reference to CodeSetFourteen.CODE_B does not compile.
         */
        public final static String CODE_A = "0";
    }

    public static class CodeSetFifteen {
        public final static String CODE_A = "0";
    }

    public static class CodeSetSixteen {
        public final static String CODE_A = "0";
    }

    public static class CodeSetSeventeen {
        public final static String CODE_A = "0";
        public final static String CODE_B = "010101";
    }

    public static class CodeSetEighteen {
        public final static String CODE_A = "0";
        public final static String CODE_B = "010101";
    }

    public static class CodeSetNineteen {
        /**
         * Like Fourteen to Sixteen, this set has CODE_A only.
         */
        public final static String CODE_A = "0";
    }

    public static class CodeSetTwenty {
        public final static String CODE_A = "0";
        public final static String CODE_B = "010101";
    }

    public static class CodeSetTwentyOne {
        public final static String CODE_A = "0";
        public final static String CODE_B = "010101";
    }

    public static class CodeSetTwentyTwo {
        public final static String CODE_A = "0";
        public final static String CODE_B = "010101";
    }

    public static class CodeSetTwentyThree {
        public final static String CODE_A = "0";
        public final static String CODE_B = "010101";
    }

    public static class CodeSetTwentyFour {
        public final static String CODE_A = "0";
        public final static String CODE_B = "010101";
    }

    public static class CodeSetTwentyFive {
        public final static String CODE_A = "0";
        public final static String CODE_B = "010101";
    }

    public static class CodeSetTwentySix {
        public final static String CODE_A = "0";
        public final static String CODE_B = "010101";
    }

    public static class CodeSetTwentySeven {
        public final static String CODE_A = "0";
        public final static String CODE_B = "010101";
    }

    public static class CodeSetTwentyEight {
        public final static String CODE_A = "0";
        public final static String CODE_B = "010101";
    }

    public static class CodeSetTwentyNine {
        public final static String CODE_A = "0";
        public final static String CODE_B = "010101";
    }

    public static class CodeSetThirty {
        public final static String CODE_A = "0";
        public final static String CODE_B = "010101";
    }

    public static class CodeSetThirtyOne {
        public final static String CODE_A = "0";
        public final static String CODE_B = "010101";
    }

    public static class CodeSetThirtyTwo {
        public final static String CODE_A = "0";
        public final static String CODE_B = "010101";
    }

    public static class CodeSetThirtyThree {
        public final static String CODE_A = "0";
        /**
         * Here CODE_B is "0" rather than "010101", and "010101" moves to CODE_C.
         */
        public final static String CODE_B = "0";
        public final static String CODE_C = "010101";
    }

    /** --------------------------code set End---------------------------------- **/

    public static final String IMAGE_TYPE = "image";

    /**
     * Lower-case type strings; because comparison is case-sensitive, "Video" would not match.
     */
    public static final String VIDEO_TYPE = "video";

    /**
     * Resolved through PICTURE_DIR and APP_ROOT_DIR when the class loads; with the example root it
     * is "/storage/emulated/0/dramedor/pic/head_pic.jpg". It does not use HEAD_PIC_DIR_NAME.
     */
    public static final String HEAD_PIC_PATH = PICTURE_DIR + "/head_pic.jpg";

    /**
     * These names are public static but not final, so unlike the constants above they are not
     * inlined, and any assignment changes the name that every later reader sees.
     */
    public static class IntentExtras {

        public static String ARTICLE_ID = "articleId";

        public static String POSITION = "position";

        public static String TYPE = "type";

        public static String COMMENT_NUM = "comment_num";

        public static String PRAISE = "praise";

        public static String USER_ID = "userId";

        public static String COMMENT = "comment";

        public static String CHANNEL_ID = "channelId";

        public static String CATEGORY_ID = "categoryId";

        public static String TAG_TITLE = "tagTitle";

        public static String IMAGE_URLS = "imageUrls";

        public static String IMAGE_POSITION = "imagePosition";

        public static String ARTICLE = "article";

        public static String TITLE = "title";

        public static String WEB_URL = "webUrl";

        public static String TAG = "tag";

        public static String CAR_ORG = "carOrg";

        public static String CAR_ORG_LS_PREFIX = "carorg_lsprefix";

        public static String CAR_ORG_PROVINCE = "carorg_province";

        public static String CITY_NAME = "city_name";

        public static String CHOSEN_CAR = "chosen_car";

        public static String MODIFY_CAR_FLAG = "modify_car";

        public static String NEW_DVR = "new_dvr";

        public static String NEW_DVR_PATH = "new_dvr_path";
    }

}
