/*
 * Final step of the verification flow: it runs the payment as soon as the host activity exists,
 * with no user input. It reads the order, the policy and the collected verification data from its
 * MiguPayInterface listener, passes them to MiguSdk.pay, and reports the outcome back through the
 * same listener. setListener must be called before the fragment is attached, because
 * onActivityCreated dereferences the listener.
 */
package com.obletec.cmlearning.ui.migupayverify;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractFragment;
import com.obletec.cmlearning.bean.OrderInfo;
import com.obletec.cmlearning.util.UIUtils;
import com.zendarel.sdk.api.CallBack;
import com.zendarel.sdk.api.MiguSdk;
import com.zendarel.sdk.api.VerifyInfo;

public class MiguPayFragment extends AbstractFragment {
    private MiguPayInterface listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_migu_pay, null);

        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        OrderInfo orderInfo = listener.getOrderInfo();
        String policy = listener.getPolicy();
        VerifyInfo verifyInfo = listener.getVerifyInfo();
        // Payment starts immediately, so showing this fragment is itself the pay action. For a
        // policy other than "8", "2" or "10", the verify info passed here is null.
        pay(orderInfo, policy, verifyInfo);
    }

    private void pay(OrderInfo orderInfo, String policy, VerifyInfo verifyInfo) {
        MiguSdk.pay(mContext, false, orderInfo.getPayMsisdn(), policy, verifyInfo, null, null, new CallBack.IPayCallback() {
            @Override
            public void onResult(int resultCode, String orderId, String msg) {
                // Result code 1 is treated as success and handed to the activity. Any other code
                // shows the SDK message and finishes the hosting mContext, which ends the flow.
                if (resultCode == 1) {
                    listener.onPaySuccess();
                } else {
                    UIUtils.showLongToast(msg);
                    mContext.finish();
                }
            }
        });
    }

    public void setListener(MiguPayInterface listener) {
        this.listener = listener;
    }
}
