/*
 * Holds the current session and configuration process-wide. Every field is static, so whatever one
 * caller writes is seen by all later readers until it is overwritten. There is no synchronization
 * and no reset method. BaseLogin writes identity, openid, source, id, isGuest, uid, userName and
 * token after a successful login. It reads needIdentify, agreement, toutiao and isH5Game to decide
 * which follow-up steps run, and treats the value 1 as "on" for the int flags.
 */
package com.pridanix.bean;

import java.util.ArrayList;

public class UserParam {
    /**
     * Strings start as null and ints as 0 until a setter runs, so a read before login returns null
     * or 0.
     */
    private static String uid;
    private static String token;
    private static String product_key;
    private static String product_code;
    private static String source;
    private static String openid;
    /**
     * BaseLogin builds this as open_id followed by source. The same value is the primary key of
     * account_table.
     */
    private static String id;
    private static String channel;
    private static String identity;
    private static String userName;
    private static String game;

    private static int serverId;
    private static int roleLevel;
    private static int enableRegist; //是否可注册
    private static int enableCharge; //是否可充值
    /**
     * enableCustom and agreement are public, so code can write them directly as well as through
     * their setters.
     */
    public static int enableCustom; //是否可客服
    /**
     * When this is 1 and the login response has an empty identity or realname, BaseLogin opens
     * IdentifyActivity.
     */
    private static int needIdentify; //是否实名认证
    private static int vipLevel;
    /**
     * Copied from the server's is_guest. When it is 1, BaseLogin uses the nickname instead of the
     * open ID as the user name.
     */
    private static int isGuest;
    /**
     * When this is 1, BaseLogin also reports registration and the user ID through additional
     * reporting calls.
     */
    private static int toutiao;
    private static String roleName;
    /**
     * BaseLogin uses this to choose between onH5Success with the raw JSON and onSuccess with a
     * UserInfo.
     */
    private static boolean isH5Game;
    /**
     * Created once and never replaced, so callers fill or clear pay ways on this same list.
     */
    private static ArrayList<PayWay> payWaysArrayList = new ArrayList<>();
    /**
     * When this is 1, BaseLogin opens AgreementActivity unless WhaleUtil.getAgree returns 1 for
     * the account id.
     */
    public static int agreement;
    private static int ttAppid;
    private static String ttAppname;

    public static int getVipLevel(){
        return UserParam.vipLevel;
    }

    public static void setVipLevel(int level){
        UserParam.vipLevel = level;
    }

    public static String getRoleName() {
        return roleName;
    }

    public static int getServerId() {
        return serverId;
    }

    public static void setRoleName(String roleName) {
        UserParam.roleName = roleName;
    }

    public static void setServerId(int serverId) {
        UserParam.serverId = serverId;
    }

    public static int getRoleLevel() {
        return roleLevel;
    }

    public static void setRoleLevel(int roleLevel) {
        UserParam.roleLevel = roleLevel;
    }

    public static int getEnableRegist()
    {
        return enableRegist;
    }

    public static void setEnableRegist(int enableRegist)
    {
        UserParam.enableRegist = enableRegist;
    }

    public static int getEnableCharge()
    {
        return enableCharge;
    }

    public static void setEnableCharge(int enableCharge)
    {
        UserParam.enableCharge = enableCharge;
    }

    public static int getEnableCustom()
    {
        return enableCustom;
    }

    public static void setEnableCustom(int enableCustom)
    {
        UserParam.enableCustom = enableCustom;
    }

    public static String getUid() {
        return uid;
    }

    public static void setUid(String uid) {
        UserParam.uid = uid;
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        UserParam.token = token;
    }

    public static String getProductKey() {
        return product_key;
    }

    public static void setProductKey(String product_key) {
        UserParam.product_key = product_key;
    }

    public static String getSource() {
        return source;
    }

    public static void setSource(String source) {
        UserParam.source = source;
    }

    public static String getId() {
        return id;
    }

    public static void setId(String id) {
        UserParam.id = id;
    }

    public static String getChannel() {
        return channel;
    }

    public static String getUserName() {
        return userName;
    }

    public static String getGame() {
        return game;
    }

    public static void setChannel(String channel) {
        UserParam.channel = channel;
    }

    public static String getIdentity() {
        return identity;
    }

    public static void setIdentity(String identity) {
        UserParam.identity = identity;
    }

    public static void setUserName(String userName) {
        UserParam.userName = userName;
    }

    public static void setGame(String game) {
        UserParam.game = game;
    }

    public static String getProductCode() {
        return product_code;
    }

    public static void setProductCode(String product_code) {
        UserParam.product_code = product_code;
    }

    public static String getOpenid() {
        return openid;
    }

    public static void setOpenid(String openid) {
        UserParam.openid = openid;
    }

    public static boolean isIsH5Game() {
        return isH5Game;
    }

    public static void setIsH5Game(boolean isH5Game) {
        UserParam.isH5Game = isH5Game;
    }

    /**
     * Returns the live list, not a copy, so changes made by any caller are seen by every other
     * holder.
     */
    public static ArrayList<PayWay> getPayWays() {
        return payWaysArrayList;
    }

    public static void setIsGuest(int isGuest)
    {
        UserParam.isGuest = isGuest;
    }

    public static int getIsGuest()
    {
        return isGuest;
    }

    public static void setNeedIdentify(int needIdentify)
    {
        UserParam.needIdentify = needIdentify;
    }

    public static int getNeedIdentify() {
        return needIdentify;
    }

    public static void setToutiao(int toutiao) {
        UserParam.toutiao = toutiao;
    }

    public static int getToutiao() {
        return toutiao;
    }

    public static void setTtAppid(int ttAppid) {
        UserParam.ttAppid = ttAppid;
    }

    public static int getTtAppid() {
        return ttAppid;
    }

    public static void setTtAppname(String ttAppname) {
        UserParam.ttAppname = ttAppname;
    }

    public static String getTtAppname() {
        return ttAppname;
    }
    public static void setAgreement(int agreement)
    {
        UserParam.agreement = agreement;
    }

    public static int getAgreement() {
        return agreement;
    }
}
