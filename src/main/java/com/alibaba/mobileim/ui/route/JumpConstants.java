/*
 * Collects the intent-extra keys, action names, package names and flag values shared by the
 * routing code; TaobaoLauncher reads KEY_CALLER from incoming intents, writes it on the
 * item-detail intent and compares callers with TMALL_PACKAGE.
 */
package com.alibaba.mobileim.ui.route;

public class JumpConstants {
    public static final String KEY_CALLER = "caller";
    public static final String KEY_SAMPLE_CALLER = "sampleCaller";
    public static final String KEY_USER_ID = "userid";
    public static final String KEY_TO_USER = "to_user";
    public static final String KEY_ITEM_ID = "itemid";
    public static final String KEY_EXTRA_PARAMS = "extraParams";
    public static final String KEY_ORDER_ID = "orderid";
    public static final String KEY_ACTION_NAME = "action_name";
    public static final String KEY_BACK_TIP = "backtip";
    public static final String KEY_STARTUP = "startup";
    public static final String KEY_REDIRECT_ACCOUNT_FLAG = "redirect_account_flag";

    public static final int VALUE_ONE = 1;
    public static final int VALUE_ZERO = 0;
    
    /**
     * The only non-final field, so any code can reassign this action name at run time.
     */
    public static String actionWap = "action_wap";

    public static final String KEY_TB_CLIENT = "tbclient";
    
    /**
     * Compared with the caller extra to tell Tmall launches apart from all others.
     */
    public static final String TMALL_PACKAGE = "com.tmall.wireless";
    
    public static final String TB_BROWSER = "tbbrowser";

    public static final String ACTION_START_CHAT = "action_startChat";
    public static final String ACTION_START_WW_MSG_LIST = "action_startWWMsgList";
    public static final String ACTION_START_WEITAO_MSG_LIST = "action_startWeiTaoMsgList";
    public static final String ACTION_START_WEITAO_CHAT = "action_startWeiTaoChat";

    public static final String KEY_SHOW_SELECT = "showselect";

    public static final String KEY_TARGET_CLICK = "target_click";
    public static final String KEY_OPEN_GAME_PLUGIN = "open_game_plugin";
    public static final String KEY_MESSAGE = "message";
    
    public static final String KEY_TAE_CALLER_FLAG = "tae_caller_flag";
}
