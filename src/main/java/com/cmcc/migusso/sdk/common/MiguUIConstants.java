/*
 * Collects the shared constants of the SSO UI code in one final class of static values. These are
 * string keys for result and account fields, and numeric client and server response codes, where
 * success is 102000 on the client side and 103000 from the server. It also holds channel source
 * ids with their prefix variants, drawable names for icons and logos, per-channel ARGB content
 * colors and four event ids. TitleBar reads ICON_BACK to load its back arrow by name.
 */
package com.cmcc.migusso.sdk.common;

/**
 * 常量类
 * 
 */
public final class MiguUIConstants {
    
    /**
     * Key names for the old number and the new bound phone; whoever writes a value and whoever
     * reads it must use the same constant, since the string itself is the lookup key.
     */
    public static final String KEY_OLDMSISDN = "oldmsisdn";
    public static final String KEY_NEWBINDPHONE = "newbindphone";

    
    /** 成功响应码 */
    public static final int CLIENT_CODE_SUCCESS = 102000;
    /**已下发短信提醒码*/
    public static final int CLIENT_CODE_SEND_SMS_REMIND = 102010;
    /** 服务端返回成功响应码 */
    public static final int SERVER_CODE_SUCCESS = 103000;
    /**token校验失败*/
    public static final int SERVER_CODE_TOKEN_VALIDATE_ERROR = 103113;
    /**对称秘钥过期*/
    public static final int SERVER_CODE_KS_EXPIRE_ERROR = 103114;
    /**未申请对称秘钥*/
    public static final int SERVER_CODE_KS_NO_EXIST = 103115;
    /**TVSQN错误*/
    public static final int SERVER_CODE_TV_SQN_ERROR = 103116;
    /**MAC check fail*/
    public static final int SERVER_CODE_MAC_ERROR = 103117;
    /**sourceid不存在*/
    public static final int SERVER_CODE_SOURCEID_NOEXIST = 103118;
    /**Bearer Identifier not exist*/
    public static final int SERVER_CODE_BTID_NOEXIST_CODE = 103128;
    /**Bearer Identifier不存在*/
    public static final int SERVER_CODE_BTID_NOT_EXIST = 103122;

	/**咪咕阅读渠道号*/
	public static final String SOURCEID_MIGU_READ = "204001";
	/**咪咕视频渠道号*/
	public static final String SOURCEID_MIGU_VIDEO = "203005";
	/**咪咕动漫渠道号*/
	public static final String SOURCEID_MIGU_ANIME = "205004";
	/**咪咕游戏渠道号*/
	public static final String SOURCEID_MIGU_GAME = "206004";
	/**咪咕音乐渠道号*/
	public static final String SOURCEID_MIGU_MUSIC = "220006";
	/**demo的渠道号*/
	public static final String SOURCEID_UNION_DEMO = "210003";
	
	/**咪咕音乐前缀渠道号*/
	public static final String PRE_SOURCEID_MIGU_MUSIC = "012100";
	/**咪咕阅读前缀渠道号*/
	public static final String PRE_SOURCEID_MIGU_READ = "012200";
	/**咪咕视频前缀渠道号*/
	public static final String PRE_SOURCEID_MIGU_VIDEO = "012300";
	/**咪咕动漫前缀渠道号*/
	public static final String PRE_SOURCEID_MIGU_ANIME = "012400";
	/**咪咕游戏前缀渠道号*/
	public static final String PRE_SOURCEID_MIGU_GAME = "012500";

	/**返回小图标*/
	public static final String ICON_BACK = "icon_back";
	/**QQ小图标*/
	public static final String ICON_QQ = "icon_qq";
	/**微信小图标*/
	public static final String ICON_WECHAT = "icon_wechat";
	/**微博小图标*/
	public static final String ICON_WEIBO = "icon_weibo";
	/**淘宝小图标*/
	public static final String ICON_TAOBAO = "icon_taobao";
	
	/**咪咕音乐LOGO*/
	public static final String LOGO_MIGU_MUSIC = "logo_music";
	/**咪咕阅读LOGO*/
	public static final String LOGO_MIGU_READ = "logo_read";
	/**咪咕视频LOGO*/
	public static final String LOGO_MIGU_VIDEO = "logo_video";
	/**咪咕动漫LOGO*/
	public static final String LOGO_MIGU_ANIME = "logo_anime";
	/**咪咕游戏LOGO*/
	public static final String LOGO_MIGU_GAME = "logo_game";
	
	/**咪咕音乐CONTENT颜色*/
	public static final int COLOR_MIGU_MUSIC = 0xfff8235a;
	/**咪咕阅读CONTENT颜色*/
	public static final int COLOR_MIGU_READ = 0xff10bec2;
	/**咪咕视频CONTENT颜色*/
	public static final int COLOR_MIGU_VIDEO = 0xffee9617;
	/**咪咕动漫CONTENT颜色*/
	public static final int COLOR_MIGU_ANIME = 0xff770266;
	/**咪咕游戏CONTENT颜色*/
	public static final int COLOR_MIGU_GAME = 0xff6cb730;
	
	/**
	 * Event ids are the distinct values 1 to 4, one per named service; keep them distinct so that
	 * a received id maps back to exactly one service.
	 */
	public static final int EVENT_QQ = 0x01;
	public static final int EVENT_WECHAT = 0x02;
	public static final int EVENT_TAOBAO = 0x03;
	public static final int EVENT_WEIBO = 0x04;

	/**
	 * Keys for the fields of a result; only the string values matter at runtime, so renaming a
	 * constant is harmless, but editing its string changes the key itself.
	 */
	public static final String KEY_ERROR_CODE = "errorCode";
	public static final String KEY_ERROR_STRING = "errorString";
	public static final String KEY_MSISDN = "msisdn";
	public static final String KEY_USERNAME = "userName";
	public static final String KEY_NICKNAME = "nickName";
	public static final String KEY_RESULT = "result";
	public static final String KEY_LOGIN_ACCOUNT = "loginAccount";
	public static final String KEY_SETTEDPWD = "settedPwd";
	
}
