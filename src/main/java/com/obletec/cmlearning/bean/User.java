/*
 * Holds one user's ids, phone numbers, nickname, avatar addresses and sex id, and picks the avatar
 * to show.
 */
package com.obletec.cmlearning.bean;

import android.net.Uri;
import android.text.TextUtils;
import java.io.Serializable;

/**
 * 用户. The avatar is headPicUrl, else userIcon.
 */
public class User implements Serializable {

    /**
     * id and userId are separate fields with nothing in this class linking them, so code must read
     * the one its data fills.
     */
    private String id;
    private String userId;
    private String msisdn;
    private String nickname;
    private String headPicUrl;
    private String userIcon;
    private String sexId;
    private String payMsisdn;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadPicUrl() {
        return headPicUrl;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getSexId() {
        return sexId;
    }

    public void setSexId(String sexId) {
        this.sexId = sexId;
    }

    public String getPayMsisdn() {
        return payMsisdn;
    }

    public void setPayMsisdn(String payMsisdn) {
        this.payMsisdn = payMsisdn;
    }

    public Uri getAvatarUri() {
        // headPicUrl wins when it is non-empty; otherwise userIcon is taken, even if it is empty
        // too.
        String url = !TextUtils.isEmpty(headPicUrl) ? headPicUrl : userIcon;
        // Both null or empty gives null rather than a Uri, so callers must handle a missing
        // avatar; e.g. headPicUrl "" with userIcon set gives the userIcon Uri.
        return TextUtils.isEmpty(url) ? null : Uri.parse(url);
    }
}
