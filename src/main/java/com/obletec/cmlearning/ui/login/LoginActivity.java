/*
 * Login entry points that show no screen of this class: the main method hands a TokenProcess to
 * MiguUniUtil.login. When the SDK delivers a token to parseToken, the user state is set to
 * DOING_LOGIN and the token is sent to CMRequestManager.login. Its outcome goes to an optional
 * LoginListener, and success can also post a RefreshWebViewEvent on the default EventBus. The
 * shorter overloads default to no refresh and no listener.
 */
package com.obletec.cmlearning.ui.login;

import android.content.Context;

import com.cmcc.migusso.sdk.common.TokenProcess;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.event.RefreshWebViewEvent;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.request.MiguUniUtil;
import com.obletec.cmlearning.request.UserManager;
import com.obletec.cmlearning.util.LogUtil;
import com.obletec.cmlearning.util.LoginUtil;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.json.JSONObject;

public class LoginActivity extends AbstractActivity {
    
    /**
     * loginListener may be null; each callback checks it before forwarding.
     */
    public static void showLoginActivity(Context ctx,boolean refreshWebview,
		final LoginListener loginListener) {
		MiguUniUtil.login(new TokenProcess() {
			
			/**
    		 * 处理登录返回数据的接口
    		 */
			@Override
			public void afterLogin(JSONObject jsonObject) {
				// The SDK's login data is only logged here; the backend login happens in
				// parseToken.
				LogUtil.d("afterLogin", jsonObject.toString());
			}

			/**
			 * 取消登录回调
			 */
			@Override
			public void loginCancel(boolean closeAnimation) {
			}

			@Override
			public JSONObject parseToken(String s) {
				// Marked before the request starts, so other code can see that a login is in
				// progress.
				UserManager.getInstance().setLoginState(UserManager.LoginState.DOING_LOGIN);
				CMRequestManager.login(s, new LoginUtil.LoginCallback() {
					
					@Override
					public void onResultError(Result.ResultInfo resultInfo) {
						if (loginListener != null) {
							loginListener.onResultError(resultInfo);
						}
					}
					
					@Override
					public void onResult() {
						// The event is posted before the listener is told, and only when the
						// caller asked for it.
						if (refreshWebview) {
							EventBus.getDefault().post(
									new RefreshWebViewEvent());
						}
						if (loginListener != null) {
							loginListener.onResult();
						}
					}
					
					@Override
					public void onFailure(Request request, IOException e) {
						// Base failure handling runs first, then the failure is forwarded.
						super.onFailure(request, e);
						if (loginListener != null) {
							loginListener.onFailure(request, e);
						}
					}
				});
				// Always returns null; the login outcome is reported only through the callbacks
				// above.
				return null;
			}
		});
	}
	
	public static void showLoginActivity(Context ctx,boolean refreshWebview) {
        // No listener, so outcomes are not reported to the caller.
        showLoginActivity(ctx, refreshWebview, null);
    }
    
    public static void showLoginActivity(Context ctx) {
        showLoginActivity(ctx,false);
    }
}
