/*
 * Callback contract between the verification fragments and their host: fragments report entered
 * codes and payment success, and pull shared order data and sequence strings from it.
 */
package com.obletec.cmlearning.ui.migupayverify;

import com.obletec.cmlearning.bean.OrderInfo;
import com.zendarel.sdk.api.VerifyInfo;

public interface MiguPayInterface {
    void onSmsCodeInput(String verificationCode, String token);

    void onPicCodeInput(String verificationCode, String token);

    void onPaySuccess();

    OrderInfo getOrderInfo();

    String getPolicy();

    VerifyInfo getVerifyInfo();

    String getSdkSeq();

    String getFeeRequestSeq();
}
