/*
 * Collects the SDK's shared constants as implicit public static final interface fields. They
 * include string keys that name request and result values, codes for login type, business type and
 * SMS-code type, numeric interface codes, SIM selectors and handler message codes. The values are
 * compile-time constants, so classes that use them compile the literal values in and must be
 * rebuilt when one changes. The interface codes run 1 to 23, then 26, 33 and 34, and the business
 * types use 1, 2, 3, 6 and 7; values in the gaps are not defined here.
 */
package com.cmcc.migusso.sdk.util;

/**
 * Declares only fields, so implementing it just gives unqualified access to the constants.
 */
public interface SsoSdkConstants {

	 /**
     * 默认的入参方式
     */
	String LOGIN_TYPE_MANNAL = "mannal";
    String LOGIN_TYPE_DEFAULT = "default";
    /**
     * GBA取号入参
     */
    String LOGIN_TYPE_GBA =  "gba";
    /**
     * 定制短信入参
     */
    String LOGIN_TYPE_DATASMS =  "datasms";
    /**
     * WAP取号场景入参
     */
    String LOGIN_TYPE_WAP = "wap";
    
    /**
     * 取号类型由用户选择
     */
    short AUTHN_ACCOUNT_SELECTED = 1;
    /**
     * 取号方式为使用手机号+密码取号
     */
    short AUTHN_ACCOUNT_PASSWORD = 2;
    /**
     * 取号方式是使用带短信验证码取号
     */
    short AUTHN_ACCOUNT_SMSCODE = 3;
    /**
     * This value is uppercase, unlike the lowercase strings around it, and equals comparisons on
     * these strings are case-sensitive.
     */
    String PHONE_IMSI = "IMSI";
    /**
     * 手机厂商
     */
    String PHONE_HUAWEI = "huawei";
    String PHONE_SANXING = "samsung";
    String PHONE_YULONG = "";
    String PHONE_HTC = "";
    String PHONE_TIANYU = "";
    /**
     * sdk版本号
     */
    String VALUES_KEY_SDKVERSION = "sdkVersion";
    /**
     * 当使用双卡手机的时候，通过该标识判断调用短信取号服务使用哪个卡
     */
    String VALUES_KEY_SIMNO = "simno";
    /**
     * 通过使用的短信取号服务的类型，
     */
    String VALUES_KEY_AUTHNTYPE = "authntype";
    /**
     * 指定当前sim卡的isDefault标识，0：表示数据卡，1:表示语音卡
     */
    String VALUES_KEY_ISDEFAULT = "isdefault";
    /**
     * 是否双卡手机的标识
     */
    String VALUES_KEY_ISDOULSIM = "isDoubleSim";
    /**
     * 应用包名
     */
    String VALUES_KEY_PACKAGENAME = "packagename";
    /**
     * 定制短信入参，用于判断是否使用隐式调用取号
     */
    String VALUES_KEY_IMPLICIT = "implicit";
    /**
     * 单点并行号码类型：1表示本机号码，2表示本非本机号码
     */
    String VALUES_KEY_ISSIPAPP = "issipapp";
    
    /**
     * Per the doc above, 1 means the local number and 2 another number. So the TRUE constant holds
     * "2" and FALSE holds "1"; use the constants rather than assuming TRUE is "1".
     */
    String VALUES_ISSIPAPP_TRUE = "2";
    
    String VALUES_ISSIPAPP_FALSE = "1";

    String VALUES_KEY_RANDOMSSO = "randomsso";

    String VALUES_KEY_APPID = "appid";
    
    String VALUES_KEY_APPKEY = "appkey";
    
    String VALUES_KEY_TOKEN = "token";
    
    /**
     * Keys mix lowercase and camelCase, e.g. "openID" here and "resultCode" below. String lookups
     * are case-sensitive, so each spelling must stay exactly as written.
     */
    String VALUES_KEY_OPENID = "openID";
    
    String VALUES_KEY_USERNAME = "username";
    
    /**
     * This key is distinct from "newpassword" below, so both values can be carried at once without
     * clashing.
     */
    String VALUES_KEY_PASSWORD = "password";
    
    String VALUES_KEY_VALIDCODE = "validcode";
    
    String VALUES_KEY_AVATARFILEPATH = "avatarfilepath";
    
    String VALUES_KEY_DEVICEID = "deviceid";
    
    String VALUES_KEY_DEVICEIDTYPE = "deviceidtype";
    
    String VALUES_KEY_ESIGN = "esign";
    
    String VALUES_KEY_PASSID = "passid";
    
    String VALUES_KEY_MSISDN = "msisdn";
    
    String VALUES_KEY_LOGINTYPE = "logintype";
    
    String VALUES_KEY_NICKNAME = "nickname";
    
    String VALUES_KEY_BUSITYPE = "busitype";
    
    String VALUES_KEY_NEWMSISDN = "newmsisdn";
    
    String VALUES_KEY_VALIDATE = "validate";
    
    String VALUES_KEY_OLDMSISDN = "oldmsisdn";
    
    /**
     * The key string is "avatar", not a form of the constant's name, so code reading this value
     * must use the constant or that exact string.
     */
    String VALUES_KEY_AVATARURL = "avatar";

    String VALUES_KEY_SHOW_UNAME = "showuname";
    
    String VALUES_KEY_EMAIL = "email";
    
    String VALUES_KEY_MANUFACTURER = "manufacturer";
    
    String VALUES_KEY_NEWPASSWORD = "newpassword";
    
    String VALUES_KEY_LASTUSERNAME = "lastusername";
    
    String VALUES_KEY_SESSIONID = "sessionid";
    
    String VALUES_KEY_RESULT_CODE = "resultCode";
    
    String VALUES_KEY_USERLIST = "userlist";
    
    /**
     * This is a business-type value, not a key, placed among the keys. It belongs with the
     * BUSI_TYPE_ codes further down (2, 3, 6 and 7).
     */
    String BUSI_TYPE_REGISTER = "1";
    
    String VALUES_KEY_RESULT_STRING = "resultString";
    
    String VALUES_KEY_SQN = "sqn";
    
    String VALUES_KEY_THIRDCOMMANDID = "thirdcommandid";
    
    String VALUES_KEY_OPENIDTYPE = "openIDType";
    
    String VALUES_KEY_SOURCEID = "sourceid";
    
    String VALUES_KEY_NEXTCOMMANDID = "nextcommandid";
    
    String VALUES_KEY_EPACKAGE = "epackage";
    
    String VALUES_KEY_HEADIMAGEURL = "headImageUrl";
    
    String VALUES_KEY_ISMASTERPHONE = "isMasterPhone";
    
    String VALUES_KEY_COMMANDID = "commandid";

    String VALUES_KEY_ISTEST = "istest";
    
    /**
     * The key string is "apkUrl" even though the constant name ends in URI.
     */
    String VALUES_KEY_APKURI = "apkUrl";
    
    String VALUES_KEY_CUSTOMERID = "customerid";
    
	String VALUES_KEY_CONNECTSMSPORT = "connectSmsPort";
    /**
     * 短信取号，取短信验证码
     */
    /**
     * 注册
     */
    String GET_SMSCODE_REGISTER = "0";
    /**
     * 重置密码
     */
	String GET_SMSCODE_RESETPASSWORD = "1";
     /**
      * 登录
      */
	String GET_SMSCODE_LOGIN = "2";
    /**
     * 其它
     */
    String GET_SMSCODE_OTHER = "99";

    /**
     * This key is camelCase, like "connectSmsPort" above.
     */
    String VALUES_KEY_CONNECTURL = "connectUrl";
    
    /**
     * 重置密码
     */
    String BUSI_TYPE_RESETPWD = "2";
    /**
     * 短信登录
     */
    String BUSI_TYPE_SMSLOGIN = "3";
     /**
      * 绑定新手机
      */
    String BUSI_TYPE_BIND_NEWPHONE = "6";
    /**
     * 验证手机号码
     */
    String BUSI_TYPE_VERRIFY_OLDPHONE = "7";
    

    /**
     * 接口码
     */
    int SERVICE_AUTOLOGIN = 1;
    /**
     * 接口码
     */
    int SERVICE_CHECKAPPSIGN = 2;
    /**
     * 接口码
     */
    int SERVICE_GETTOKEN = 3;
    /**
     * 接口码
     */
    int SERVICE_GETTOKENBYSELECTED = 4;
    /**
     * 接口码
     */
    int SERVICE_GETTOKENBYPWD = 5;
    /**
     * 接口码
     */
    int SERVICE_GETTOKENBYSMSCODE = 6;
    /**
     * 接口码
     */
    int SERVICE_GETACCOUNTLIST = 7;
    /**
     * 接口码
     */
    int SERVICE_CHANGEACCOUNT = 8;
    /**
     * 接口码
     */
    int SERVICE_CLEANSSO = 9;
    /**
     * 接口码
     */
    int SERVICE_REGISTERUSER = 10;
    /**
     * 接口码
     */
    int SERVICE_RESETPASSWORD = 11;
    /**
     * 接口码
     */
    int SERVICE_CHANGEPASSWORD = 12;
    /**
     * 接口码
     */
    int SERVICE_GETSMSCODE = 13;
    /**
     * 接口码
     */
    int SERVICE_CANCELLOGIN = 14;
    /**
     * 接口码
     */
    int SERVICE_VALIDATECODE = 15;
    /**
     * 接口码
     */
    int SERVICE_DATASMSFORSELECT = 16;
    /**
     * 接口码
     */
    int SERVICE_QUERYUSERINFO = 17;
    /**
     * 接口码
     */
    int SERVICE_CHANGENICKNAME = 18;
    /**
     * 接口码
     */
    int SERVICE_VERIFYOLDPHONE = 19;
    /**
     * 接口码
     */
    int SERVICE_BINDNEWPHONE = 20;
    /**
     * 接口码
     */
    int SERVICE_UPLOADAVATAR = 21;
    /**
     * 接口码
     */
    int SERVICE_GETTOKENBYTHIRD = 22;
    /**
     * 接口码
     */
    int SERVICE_GETCUSTOMNAME = 23;
    /**
     * 接口码
     */
    int SERVICE_UPGRADEUSER = 26;
    
    /**
     * 接口码
     */
    int SERVICE_SETCONNECTURL = 33;
    /**
     * 接口码
     */
    int SERVICE_CHECKCOMPATIBILITY = 34;
    
    /**
     * 选择卡1
     */
    int SELECT_SIM_1 = 1;
    /**
     * 选择卡2
     */
    int SELECT_SIM_2 = 2;
    /**
     * handle常量
     */
    int MESSAGE_PROGRESS_SHOW = 1;
    /**
     * handle常量
     */
    int MESSAGE_PROGRESS_CANCEL = 2;
    /**
     * handle常量
     */
    int MESSAGE_DIALOG_SHOW = 3;
}
