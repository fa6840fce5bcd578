/*
 * Converts, tests and builds account ids of the form prefix plus short id, where every prefix
 * constant here is eight characters long. Checks such as isTaobao are plain startsWith tests that
 * return false on null or empty input. When the add and strip helpers change an id, they add or
 * remove exactly eight characters. Conversions that depend on the app read ChannelConfig.getAppId
 * and route through toAccountIdForApp or getPrefixForAppId, and the cloud helpers build on these
 * to move between the taobao form and the app's form.
 */
package com.alibaba.mobileim.channel.util;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.constant.ChannelConstants;
import com.alibaba.wxlib.exception.WXRuntimeException;

import java.util.regex.Pattern;

/**
 * 账号前缀相关的工具方法
 */
public class ImUtils {
	public final static boolean DEBUG = false;
	
	public static final String 	TAOBAO_PREFIX = "cntaobao";			//cn:淘宝用户
	public static final String 	HUPAN_PREFIX  = "cnhhupan";				//cn:花瓣用户
	public static final String 	ALICHN_PREFIX = "cnalichn";	
	public static final String 	ENALIINT_PREFIX = "enaliint";
	public static final String 	PUBLIC_PREFIX = "cnpublic";
	public static final String 	ANONYM_PREFIX = "cnanonym";			//cn:匿名账号
	public static final String 	ENANONYM_PREFIX = "enanonym";			//en:匿名账号
	public static final String  PHONE_PREFIX = "cnhphone";
	public static final String	SUBMSG_PREFIX = "cnsubmsg";				//cn:子账号消息
	public static final String	ALIBIZ_PREFIX = "cnalibiz";
	public static final String 	SYSMSG_PREFIX = "cnsysmsg";			//cn:系统消息
	
	public static final String OPENIM = "openim";
	/** Prefix of open-IM accounts, kept as is by the tribe author-id rules. */
	private static final String OPENIM_PREFIX = "iwangxin";
	
	private static final String TAG = "AccountUtils";
	
    private static final Pattern EMAIL_PATTERN = Pattern.compile("[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+");  
    private static final Pattern PHONE_PATTERN = Pattern.compile("^(1)\\d{10}$");
	/**
	 * 获取结果 cnhhupan
	 * 
	 * @param userID
	 * @return
	 */
	public static String toHupanUserId(String userID) {
		if(ChannelConfig.debug) DiagnosticLog.verbose(TAG, "getCnhHupanUserId:" + userID);
		
		if(TextUtils.isEmpty(userID)) {
			return userID;
		}
		// replaceFirst takes a regex, but the prefixes hold only letters and startsWith has
		// already placed the match at index 0, so cntaobaoalice becomes cnhhupanalice.
		if(userID.startsWith(TAOBAO_PREFIX)) {
			return userID.replaceFirst(TAOBAO_PREFIX, HUPAN_PREFIX);
		} else {
			return userID;
		}
	}
	
	/**
	 * 把传入的userID转化为淘宝的账号
	 * @param userID
	 * @return
	 */
	public static String toTaobaoUserId(String userID) {
		DiagnosticLog.verbose(TAG, "getCntaobaoUserId:" + userID);
		
		if(TextUtils.isEmpty(userID)) {
			return userID;
		}
		// Reverse of toHupanUserId: cnhhupanalice becomes cntaobaoalice, and every other id,
		// including null or empty, is returned as passed.
		if(userID.startsWith(HUPAN_PREFIX)) {
			return userID.replaceFirst(HUPAN_PREFIX, TAOBAO_PREFIX);
		} else {
			return userID;
		}
	}
	/**
	 * 把userId逐个转化为花瓣的账号
	 * @param userIds
	 * @return
	 */
	public static String[] toHupanUserIds(String[] userIds) {
		if(userIds==null)
			return userIds;
		// Rewrites the caller's array in place and returns that same array; null entries stay
		// null.
		int count = userIds.length;
		for (int i = 0; i < count; i++) {
			userIds[i]=toHupanUserId(userIds[i]);
		}
		return userIds;
	}
	
	/**
	 * 判断是否为花瓣帐号
	 * @return
	 */
	public static boolean isHupan(String userId) {
		if (TextUtils.isEmpty(userId))
			return false;
		if (userId.startsWith(HUPAN_PREFIX))
			return true;
		else
			return false;
	}

	public static boolean isTaobao(String userId) {
		if (TextUtils.isEmpty(userId))
			return false;
		if (userId.startsWith(TAOBAO_PREFIX))
			return true;
		else
			return false;
	}
	
	public static boolean isAnonym(String userId) {
		if (TextUtils.isEmpty(userId))
			return false;
		if (userId.startsWith(ANONYM_PREFIX))
			return true;
		else
			return false;
	}
	
	public static boolean isEnanonym(String userId) {
		if (TextUtils.isEmpty(userId))
			return false;
		if (userId.startsWith(ENANONYM_PREFIX))
			return true;
		else
			return false;
	}
	
	public static boolean isAlichn(String userId) {
		if (TextUtils.isEmpty(userId))
			return false;
		if (userId.startsWith(ALICHN_PREFIX))
			return true;
		else
			return false;
	}

	public static boolean isEnaliint(String userId) {
		if (TextUtils.isEmpty(userId))
			return false;
		if (userId.startsWith(ENALIINT_PREFIX))
			return true;
		else
			return false;
	}
	
	public static boolean isPublic(String userId) {
		if (TextUtils.isEmpty(userId))
			return false;
		if (userId.startsWith(PUBLIC_PREFIX))
			return true;
		else
			return false;
	}
	public static boolean isPhone(String userId) {
		if (TextUtils.isEmpty(userId))
			return false;
		if (userId.startsWith(PHONE_PREFIX))
			return true;
		else
			return false;
	}
	
	public static boolean isSysmsg(String userId){
		if(TextUtils.isEmpty(userId)){
			return false;
		}
		if(userId.startsWith(SYSMSG_PREFIX)){
			return true;
		}else{
			return false;
		}
	}
	public static String getUserPrefix(String userId){
		
		if(TextUtils.isEmpty(userId)){
			return null;
		}
		// Takes the first eight characters without checking them against the known prefixes, and
		// only when the id is longer than eight. An id of exactly eight characters yields null,
		// the same as empty input.
		int len = userId.length();
		int prefixLen = TAOBAO_PREFIX.length();
		if(len > prefixLen){
			return userId.substring(0, prefixLen);
		}
		return null;
	}
	
	/**
	 * 把返回用户的短accountId
	 * @return
	 */
	public static String getShortUserId(String userId) {
		DiagnosticLog.verbose(TAG, "getShortUserID:" + userId);
		if(TextUtils.isEmpty(userId)) {
			return userId;
		}
		// An all-digit id is taken as already short and kept, so 123456789 is not cut.
		if(TextUtils.isDigitsOnly(userId)) {
			return userId;
		}
		int len = userId.length();
		int prefixLen = TAOBAO_PREFIX.length();
		if(len <= prefixLen) {
			return userId;
		}
		
		// Drops the first eight characters whatever they are, so cntaobaoalice gives alice; ids of
		// eight characters or fewer are kept whole.
		return userId.substring(prefixLen);
	}
	
	/**
	 * 获取子帐号消息的shortid
	 * @param fromId
	 * @return
	 */
	public static String getSubMsgId(String fromId) {
		// fromId must be non-null. With the cnsubmsg prefix the rest is returned. Otherwise debug
		// builds throw, and other builds fall through and strip the first eight characters like
		// getIdAfterPrefix.
		if (fromId.startsWith(SUBMSG_PREFIX)){
			return fromId.replaceFirst(SUBMSG_PREFIX, "");
		}else{
			if(ChannelConfig.debug) throw new IllegalArgumentException("getSubMsgId fromId == "+fromId);
		}
		int len = fromId.length();
		int prefixLen = TAOBAO_PREFIX.length();
		if(len <= prefixLen) {
			return fromId;
		}
		return fromId.substring(prefixLen);
	}
	public static String getIdAfterPrefix(String fromId) {
		
		// Works like getShortUserId but without its empty and all-digit checks, so fromId must be
		// non-null, and numeric ids longer than eight characters get cut.
		int len = fromId.length();
		int prefixLen = TAOBAO_PREFIX.length();
		if(len <= prefixLen) {
			return fromId;
		}
		return fromId.substring(prefixLen);
	}
	/**
	 * 把 公开前缀加到一个userId前面
	 * @param userId
	 * @return
	 */
	public static String addPublicPrefix(String userId) {
		if(TextUtils.isEmpty(userId)) {
			return userId;
		}
		// Prepends without checking for an existing prefix, so callers pass a short id; the same
		// holds for the other add*Prefix methods.
		return PUBLIC_PREFIX + userId;
	}
	
	public static String addTaobaoPrefix(String userId) {
		if(TextUtils.isEmpty(userId)) {
			return userId;
		}
		
		return TAOBAO_PREFIX + userId;
	}
	
	public static String addEnaliintPrefix(String userId) {
		if(TextUtils.isEmpty(userId)) {
			return userId;
		}
		
		return ENALIINT_PREFIX + userId;
	}
	
	/**
	 * 传入shortId 返回userId
	 * @param userId
	 * @return
	 */
	public static String addHupanPrefix(String userId) {
		if(TextUtils.isEmpty(userId)) {
			return userId;
		}
		
		return HUPAN_PREFIX + userId;
	}
	
	private static boolean isSameUserGroup(String from, String to) {
		// Both ids must be longer than eight characters. They pass if they share the same
		// eight-character prefix or both belong to the taobao/hupan pair, which lets the two forms
		// of one account match.
		if(TextUtils.isEmpty(from) || from.length() <= 8) return false;
		
		if(TextUtils.isEmpty(to) || to.length() <= 8) return false;
		
		if(from.substring(0, 8).equals(to.substring(0, 8))) return true;
		
		if((isHupan(from) || isTaobao(from)) && (isHupan(to) || isTaobao(to))) return true;
		
		return false;
	}
	
	public static boolean isSameUser(String from, String to) {
		if(!isSameUserGroup(from, to)) return false;
		
		// After the group check, compares the parts after the prefix: cntaobaoalice and
		// cnhhupanalice are the same user, while cntaobaoalice and cnalichnalice are not.
		return getShortUserId(from).equals(getShortUserId(to));
	}
	
	/**
	 * 判断是否属于有效的accountId
	 * @return
	 */
	public static boolean isKnownAccount(String accountId){
		
		if(TextUtils.isEmpty(accountId)) {
			return false;
		}
		// Under the super app id every non-empty id counts as known, whatever its prefix.
		if(ChannelConfig.getAppId() == ChannelConstants.AppIds.SUPER_APPID){
			return true;
		}
		
		// Outside the super app, ids with the cnsubmsg or cnalibiz prefixes are not known, since
		// neither is tested here.
		return isHupan(accountId) || isTaobao(accountId) 
				|| isEnaliint(accountId) || isAlichn(accountId) 
				|| isAnonym(accountId) || isEnanonym(accountId)
				|| isPublic(accountId) || isSysmsg(accountId) || isPhone(accountId);
	}
	
	/**
	 * @param accountIdOrId
	 * @param appId
	 * @return
	 * 根据id来判断进行cnh还是cntaobao转化
	 */
	public static String toAccountIdForApp(String accountIdOrId, int appId) {
		String ret = accountIdOrId;
		
		// Apps 1 and 2 use the hupan form, apps 3, 8, 36 and 100 the taobao form, and apps 6, 31,
		// 32 and 33 keep the id as given. App 0 returns at once without the verbose log. Any other
		// app id converts to the taobao form only for the super app id; otherwise it is logged
		// with a stack trace and the id is returned unchanged.
		switch(appId) {
		case 1:
		case 2:	
			ret = toHupanUserId(accountIdOrId);
			break;
			
		case 3:
		case 8:
		case 36:
		case 100:
            ret = toTaobaoUserId(accountIdOrId);
            break;
            
		case 6:
		case 31:
		case 32:
		case 33:
			break;
			
		case 0:
			return accountIdOrId;
			
		default:
			if(appId == ChannelConstants.AppIds.SUPER_APPID){
				return toTaobaoUserId(accountIdOrId);
			}else{
				DiagnosticLog.errorWithThrowable(TAG, "invalid appId! appId=" + appId, new RuntimeException());
			}
			
			
			break;
		}
		
		DiagnosticLog.verbose(TAG, "getLAccountOrId:" + ret);
		
		return ret;
	}
	
	/**
	 * @param userID "cntaobao:123"
	 * @return "cntaobao"
	 */
	public static String getUserIdBeforeColon(String userID){
		if (TextUtils.isEmpty(userID)) {
			return userID;
		}
		// Splits at the first colon only: a:b:c gives a here and b:c from getUserIdAfterColon, and
		// with no colon both methods return the whole id.
		int index = userID.indexOf(":");
		if (index == -1) {
			return userID;
		}else{
			return userID.substring(0, index);
		}
	}
	
	/**
	 * @param userID "cntaobao:123"
	 * @return "123"
	 */
	public static String getUserIdAfterColon(String userID){
		if (TextUtils.isEmpty(userID)) {
			return userID;
		}
		int index = userID.indexOf(":");
		if (index == -1) {
			return userID;
		}else{
			return userID.substring(index + 1, userID.length());
		}
	}
	
	//判断字符串是否是邮箱帐号或者手机帐号
	public static boolean isMailOrTelAccount(String accountId){
		// accountId must be non-null. The mail pattern is tried first, then the phone pattern, and
		// each outcome is logged at debug level.
		if(EMAIL_PATTERN.matcher(accountId).matches()){
			DiagnosticLog.debug("zhangsan", accountId+" is mail account.");
			return true;
		}else if(PHONE_PATTERN.matcher(accountId).matches()){
			DiagnosticLog.debug("zhangsan", accountId+" is tel account.");
			return true;
		}else{
			DiagnosticLog.debug("zhangsan", accountId+" is not tel or mail account.");
			return false;
		}
	}
	
	public static String getSysmsgId(String fromId) {
		// fromId must be non-null; ids without the cnsysmsg prefix give an empty string rather
		// than null.
		if (fromId.startsWith(SYSMSG_PREFIX)){
			return fromId.substring(SYSMSG_PREFIX.length());
		}else{
			return "";
		}
	}
	
	/**
	 * @param appId
	 * @return
	 */
	public static String getPrefixForAppId(int appId) {
		String prefix = null;
		// Only apps 1 and 2 map to hupan, 31 to enaliint and 32 to alichn. Every other app id,
		// listed or not, falls to the taobao prefix, so the result is never null.
		switch (appId) {
		case 1:
		case 2:
			prefix = HUPAN_PREFIX;
			break;
		case 3:
		case 7:
		    prefix = TAOBAO_PREFIX;
			break;
		case 8:
            prefix = TAOBAO_PREFIX;
            break;
		case 31:
			prefix = ENALIINT_PREFIX;
			break;
			
		case 32:
			prefix = ALICHN_PREFIX;
			break;

		default:
			prefix = TAOBAO_PREFIX;
			break;
		}
		
		if(prefix == null && ChannelConfig.debug) {
			DiagnosticLog.warn(TAG, "Unknown Supported Appid,Add a new one!");
			throw new WXRuntimeException("Unknown Supported Appid");
		}
		
		return prefix;
	}
	/**
	 * 判断是否是taobao或者h帐号
	 * @param accountId
	 * @return
	 */
	public static boolean isTaobaoOrHupan(String accountId){
		return isTaobao(accountId) || isHupan(accountId);
	}
	public static String getHupanPrefix(){
		return HUPAN_PREFIX;
	}
	
	public static boolean isHupanAppId(int appId){
		// These are the same app ids that toAccountIdForApp and getPrefixForAppId treat as hupan.
		return appId == 2 || appId == 1;
	}

	/**
	 * Account prefix of the running app (getPrefixForAppId of ChannelConfig's app id).
	 */
	public static String getAppPrefix() {
		return getPrefixForAppId(ChannelConfig.getAppId());
	}

	public static String addAppPrefix(String userId) {
		if(TextUtils.isEmpty(userId)) {
			return userId;
		}
		// With app id 1, alice becomes cnhhupanalice; null or empty input stays as it is.
		return getAppPrefix() + userId;
	}

	/**
	 * A taobao-form id in the running app's account form (toAccountIdForApp with ChannelConfig's
	 * app id): hupan apps turn cntaobao into cnhhupan.
	 */
	public static String convertTaobaoId(String userId) {
		return toAccountIdForApp(userId, ChannelConfig.getAppId());
	}

	/**
	 * The cloud (roaming, recent contacts) keys accounts in taobao form; these three convert
	 * between that form and the app's.
	 */
	public static String toCloudId(String userId) {
		// cnhhupanalice becomes cntaobaoalice, and ids in any other form pass through.
		return toTaobaoUserId(userId);
	}

	public static boolean isCloudId(String userId) {
		return isTaobao(userId);
	}

	public static String fromCloudId(String cloudId) {
		// With app id 3 a cloud id comes back unchanged; with app id 1, cntaobaoalice becomes
		// cnhhupanalice.
		return convertTaobaoId(cloudId);
	}

	/**
	 * P2P conversation id of a user id: known-account and public ids are kept, any other id gets
	 * the hupan prefix (the rule P2PConversationPresenter applies to send targets).
	 */
	public static String toConversationId(String userId) {
		// Because isKnownAccount accepts any non-empty id under the super app id, nothing gets a
		// prefix there. Elsewhere alice becomes cnhhupanalice, while cntaobaoalice is kept.
		if (TextUtils.isEmpty(userId) || isKnownAccount(userId) || isPublic(userId)) {
			return userId;
		}
		return addHupanPrefix(userId);
	}

	/**
	 * A full id for an id that may lack its prefix: ids that already carry an account prefix
	 * (the known 8-character ones or the open-IM "iwangxin") are kept, any other id is taken as a
	 * taobao nick and gets the cntaobao prefix.
	 */
	public static String toLongUserId(String userId) {
		if (TextUtils.isEmpty(userId)) {
			return userId;
		}
		// Unlike isKnownAccount, this also keeps cnsubmsg and cnalibiz ids and ignores the app id,
		// so the result is the same in every app: alice becomes cntaobaoalice.
		if (userId.startsWith(OPENIM_PREFIX) || isHupan(userId) || isTaobao(userId)
				|| isEnaliint(userId) || isAlichn(userId) || isAnonym(userId) || isEnanonym(userId)
				|| isPublic(userId) || isSysmsg(userId) || isPhone(userId)
				|| userId.startsWith(SUBMSG_PREFIX) || userId.startsWith(ALIBIZ_PREFIX)) {
			return userId;
		}
		return addTaobaoPrefix(userId);
	}
}
