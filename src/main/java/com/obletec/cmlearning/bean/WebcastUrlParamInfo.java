/*
 * Holds the parameters carried in a webcast URL: the domain assigned by Webcast, the password for
 * entering the room, the user's nickname and the room id. Each is a plain string with its own
 * getter and setter.
 */
package com.obletec.cmlearning.bean;

import java.io.Serializable;

/**
 * 视频直播URL中的参数信息
 */
public class WebcastUrlParamInfo implements Serializable{
	/**
	 * Fixed serial version id: changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -3536061564528668370L;

	/**
	 * Webcast的分配的域
	 */	
	private String domain;

	/**
	 * 加入直播间的密码
	 */
	private String enterPwd;
	
	/**
	 * 用户昵称
	 */
	private String nickName;
	
	/**
	 * 直播间Id
	 */
	private String webcastRoomId;

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getEnterPwd() {
		return enterPwd;
	}

	public void setEnterPwd(String enterPwd) {
		this.enterPwd = enterPwd;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getWebcastRoomId() {
		return webcastRoomId;
	}

	public void setWebcastRoomId(String webcastRoomId) {
		this.webcastRoomId = webcastRoomId;
	}
}
