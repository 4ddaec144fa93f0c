/*
 * Payment password management menu. The back button closes it, and two rows open
 * ModifyPasswordStepOneActivity or SetNoPasswordPayActivity, each forwarding the passId and
 * phoneNo extras this activity was started with.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pay.core.ResourceUtil;

/**
 * 支付密码管理界面
 */
public class PayPasswordManageActivity extends BaseActivity implements OnClickListener {
    private Context context;
    private ImageView backImage;
    private TextView titleView;
    private RelativeLayout modifyPasswordLayout;
    private RelativeLayout setNoPasswordLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is assigned first because every resource lookup below goes through it.
        context = this;
        this.setContentView(ResourceUtil.getLayoutId(context, "activity_password_management"));
        titleView = (TextView) this.findViewById(ResourceUtil.getViewId(context, "tv_title_name"));
                // setText receives a string resource id, so the title text is resolved from
                // resources.
                titleView.setText(ResourceUtil.getStringId(context, "password_manager_title"));
        backImage = (ImageView) this.findViewById(ResourceUtil.getViewId(context, "iv_title_back"));
        modifyPasswordLayout = (RelativeLayout) this.findViewById(ResourceUtil.getViewId(context, "rl_modify_password"));
        setNoPasswordLayout = (RelativeLayout) this.findViewById(ResourceUtil.getViewId(context, "rl_set_no_password"));
        backImage.setOnClickListener(this);
        modifyPasswordLayout.setOnClickListener(this);
        setNoPasswordLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceUtil.getViewId(context, "iv_title_back")) {
            // Only the back button finishes this screen; the two rows start new activities without
            // finishing it, so returning from them lands here again.
            finish();
        } else if (view.getId() == ResourceUtil.getViewId(context, "rl_modify_password")) {
            // 修改支付密码
            Intent intent = new Intent(context, ModifyPasswordStepOneActivity.class);
            // Extras are copied as received; a missing passId or phoneNo is forwarded as null.
            intent.putExtra("passId", getIntent().getStringExtra("passId"));
            intent.putExtra("phoneNo", getIntent().getStringExtra("phoneNo"));
            startActivity(intent);
        } else if (view.getId() == ResourceUtil.getViewId(context, "rl_set_no_password")) {
            // 设置免密
            Intent intent = new Intent(context, SetNoPasswordPayActivity.class);
            intent.putExtra("passId", getIntent().getStringExtra("passId"));
            intent.putExtra("phoneNo", getIntent().getStringExtra("phoneNo"));
            startActivity(intent);
        }
    }
}
