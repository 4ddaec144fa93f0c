/*
 * Static wrapper around one shared AuthnHelper from the authentication SDK. initAuthnHelper must
 * run first, and its asynchronous callback must report success before any other method is called,
 * because each of them uses the helper directly and the field is null until then. Since the helper
 * is shared, a token process set by one method replaces the one set earlier.
 */
package com.obletec.cmlearning.request;

import android.app.Activity;
import android.content.Context;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.sdk.common.BoolCallBack;
import com.cmcc.migusso.sdk.common.TokenProcess;
import com.obletec.cmlearning.R;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.util.LogUtil;
import com.obletec.cmlearning.util.LoginUtil;
import com.zendarel.sdk.api.CallBack;
import com.zendarel.sdk.api.MiguSdk;

import org.json.JSONObject;

/**
 * 咪咕统一认证工具类
 */
public class MiguUniUtil {
    private static final String TAG = MiguUniUtil.class.getSimpleName();
    public final static int RESULT_CODE_SUCCESS = 102000; // 返回成功时
    private static AuthnHelper mAuthnHelper;
    /**
     * Set before the asynchronous result arrives and cleared again if initialization fails, so a
     * later call can retry.
     */
    private static boolean initialed = false;

    /**
     * 初始化认证客户端
     *
     * @param activity
     */

    public static void initAuthnHelper(final Activity activity) {
        // Initialization is skipped only when the flag is set and a helper exists. While the first
        // attempt is pending the helper is still null, so another call starts a second attempt.
        if (!initialed || mAuthnHelper == null) {
            initialed = true;
            MiguSdk.initializeApp(activity, new CallBack.IInitCallBack() {
                @Override
                public void onResult(int resultCode, String msg) {
                    // 初始化结果
                    if (resultCode == 1) {
                        mAuthnHelper = new AuthnHelper(activity);
                        mAuthnHelper.setThemeColor(R.color.primary);
                        mAuthnHelper.setLogo(R.drawable.ic_logo);

                    } else {
                        LogUtil.d(TAG, "initAuthnHelper:" + msg);
                        initialed = false;
                    }
                }

            });
        }
    }

    public static void login(TokenProcess process) {
        mAuthnHelper.setTokenProcess(process);
        mAuthnHelper.getAccessTokenByCondition("YOUR_APP_ID", "YOUR_APP_KEY", 2, null, null, null);
    }

    public static void resetPassword() {
        mAuthnHelper.resetPassword("YOUR_APP_ID", "YOUR_APP_KEY", null, null, null, null);
    }

    public static void cleanSso(TokenListener tl) {
        mAuthnHelper.cleanSSO(tl);
    }

    public static void changePassword(String msisdn, String oldPwd, String newPwd, TokenListener listener) {
        mAuthnHelper.changePassword("YOUR_APP_ID", "YOUR_APP_KEY", msisdn, oldPwd, newPwd, listener);
    }

    /**
     * Replaces the helper's token process with one that sends the raw token response to
     * CMRequestManager.login and returns null to the SDK. The login result callbacks and the
     * upgrade callback do nothing.
     */
    public static void showUpgradeDialog(Context context, String phoneNo) {
        mAuthnHelper.setTokenProcess(new TokenProcess() {
            @Override
            public void loginCancel(boolean isFromFourA) {
                // 取消登录
            }

            @Override
            public JSONObject parseToken(String respStr) {
                CMRequestManager.login(respStr, new LoginUtil.LoginCallback() {
                    @Override
                    public void onResult() {
                    }

                    @Override
                    public void onResultError(Result.ResultInfo resultInfo) {

                    }
                });
                return null;
            }

            @Override
            public void afterLogin(JSONObject result) {
                // 登录结束
            }
        });

        mAuthnHelper.setUpgradeCallBack(new BoolCallBack() {
            @Override
            public void callback(boolean isRegister) {
            }
        });
        mAuthnHelper.showUpgradeDialog(context, phoneNo);
    }

    public static void getAccountList(TokenListener tl) {
        mAuthnHelper.getAccountList("YOUR_APP_ID", "YOUR_APP_KEY", tl);
    }

    /**
     * Unlike login(TokenProcess), the result arrives through the given listener, and the shared
     * token process is left as it is.
     */
    public static void login(String phoneNum, TokenListener tl) {
        mAuthnHelper.getAccessToken("YOUR_APP_ID", "YOUR_APP_KEY", phoneNum, "default", tl);
    }


    /**
     * 登录结果返回
     *
     * @param tokenResJson
     */
    public static void notifyLoginResult(JSONObject tokenResJson) {
        mAuthnHelper.notifyLoginResult(tokenResJson);
    }

}
