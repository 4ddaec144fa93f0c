/*
 * Process-wide holder of the current user, token ids, upgrade flag and login state, reached
 * through getInstance. Every setLoginState call, including the one in clear, posts a LoginEvent,
 * even when the state does not change.
 */
package com.obletec.cmlearning.request;

import com.obletec.cmlearning.bean.User;
import com.obletec.cmlearning.event.LoginEvent;

import de.greenrobot.event.EventBus;

public class UserManager {
    /**
     * isLogin is true only for LOGIN; DOING_LOGIN counts as not logged in.
     */
    public static enum LoginState {
        NOT_LOGIN, DOING_LOGIN, LOGIN
    }


    private LoginState loginState = LoginState.NOT_LOGIN;
    private User user;
    private String tokenId;
    private String tId;
    private String isUpgrade;//是否需要升级

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Returns an empty string rather than null when no user is set.
     */
    public String getMsisdn() {
        return user == null ? "" : user.getMsisdn();
    }

    public static UserManager getInstance() {
        return SingletonHolder.instance;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getTokenId() {
        return tokenId;
    }

    public String gettId() {
        return tId;
    }

    public void settId(String tId) {
        this.tId = tId;
    }


    public boolean isUpgrade() {
        // Only the exact string 1 counts; null, 0 or any other value gives false.
        if ("1".equals(isUpgrade)) {
            return true;
        } else {
            return false;
        }
    }

    public void setIsUpgrade(boolean isUpgrade) {
        if (isUpgrade) {
            this.isUpgrade = "1";
        } else {
            this.isUpgrade = "0";
        }
    }

    public void setIsUpgrade(String isUpgrade) {
        this.isUpgrade = isUpgrade;  // 0为未升级，1为已升级
    }

    public boolean isLogin() {
        return loginState == LoginState.LOGIN;
    }

    public User getUser() {
        return user;
    }

    public LoginState getLoginState() {
        return loginState;
    }

    public void setLoginState(LoginState loginState) {
        this.loginState = loginState;
        EventBus.getDefault().post(new LoginEvent());
    }

    public void clear() {
        setUser(null);
        setTokenId(null);
        settId(null);
        setLoginState(LoginState.NOT_LOGIN);
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * creates the instance exactly once.
     */
    private static class SingletonHolder {
        static final UserManager instance = new UserManager();
    }
}
