/*
 * Shows a fixed notice that an account upgrade failed, with one confirm button that closes it.
 * Both constructors first pick mThemeColor from the app id held by the MiguUI singleton and then
 * build the view. onCreate makes the window transparent and centered, sets the view and only then
 * attaches the click listener to okBtn, which initView created. Back closes the dialog; a touch
 * outside does not.
 */
package com.cmcc.migusso.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.migusso.sdk.common.MiguUI;
import com.cmcc.migusso.sdk.util.ResUtil;

public class UpgradeFailDialog extends Dialog {
    private final String TAG = "UpgradeSuccessDialog";
    private Context mContext;
    /**
     * Card size in dp. The children's heights, 48 + 1 + 90 + 1 + 50, add up to exactly 190.
     */
    private float DIALOG_WIDTH = 325;
    private float DIALOG_HEIGHT = 190;
    private String TIPS_TEXT1 = "很遗憾,您本次升级失败,请稍后重试。";

    private View view;
    private int mThemeColor;
    private Button okBtn;

    public UpgradeFailDialog(Context context) {
        super(context);
        mContext = context;
        loadUIPramasByAppid(MiguUI.getInstance().getAppid());
        view = initView();

    }

    /**
     * Same as the one-argument constructor, but passes a style resource through to Dialog.
     */
    public UpgradeFailDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        loadUIPramasByAppid(MiguUI.getInstance().getAppid());
        view = initView();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 根布局背景透明
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(true);
        this.setContentView(view);
        setOnClickListener();
    }

    private void setOnClickListener() {
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Dismisses only when the dialog is showing; otherwise the click is ignored.
                if ((UpgradeFailDialog.this != null) && (UpgradeFailDialog.this.isShowing())) {
                    UpgradeFailDialog.this.dismiss();
                }
            }
        });
    }

    private View initView() {

        // 根布局
        LinearLayout layoutRoot = new LinearLayout(mContext);
        // The card gets explicit dp width and height. The outer wrapper returned below keeps them
        // from being replaced by setContentView's match-parent sizes.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ResUtil.dp2px(mContext, DIALOG_WIDTH),
                ResUtil.dp2px(mContext, DIALOG_HEIGHT));
        layoutRoot.setLayoutParams(params);
        layoutRoot.setBackgroundDrawable(getShapeDrawable());
        layoutRoot.setOrientation(LinearLayout.VERTICAL);

        // 标题
        TextView titleTv = new TextView(mContext);
        LinearLayout.LayoutParams titleTvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                ResUtil.dp2px(mContext, 48));
        titleTv.setLayoutParams(titleTvParams);
        titleTv.setGravity(Gravity.CENTER);
        // -1 << 24 is 0xFF000000, opaque black.
        titleTv.setTextColor(-1 << 24);
        titleTv.setTextSize(17);
        titleTv.setText("账号升级失败");

        // 分割线
        TextView divideTv = new TextView(mContext);
        LinearLayout.LayoutParams divideTvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                ResUtil.dp2px(mContext, 1));
        divideTv.setLayoutParams(divideTvParams);
        divideTv.setBackgroundColor(0xfff4f4f4);

        // 提示
        TextView tipsTv = new TextView(mContext);
        LinearLayout.LayoutParams tipsTv1Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                ResUtil.dp2px(mContext, 90));
        tipsTv.setLayoutParams(tipsTv1Params);
        tipsTv.setText(TIPS_TEXT1);
        tipsTv.setGravity(Gravity.CENTER);
        tipsTv.setTextSize(16);
        tipsTv.setTextColor(0xff333333);


        TextView divideTv2 = new TextView(mContext);
        LinearLayout.LayoutParams divideTv2Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                ResUtil.dp2px(mContext, 1));
        divideTv2.setLayoutParams(divideTv2Params);
        // mThemeColor is already set here because the constructors call loadUIPramasByAppid first.
        // If initView ran before it, the color would still be 0, and this divider and the button
        // text would be fully transparent.
        divideTv2.setBackgroundColor(mThemeColor);
        
        // 确定按钮
        okBtn = new Button(mContext);
        okBtn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResUtil
                .dp2px(mContext, 50)));
        okBtn.setText("确定");
        okBtn.setGravity(Gravity.CENTER);
        okBtn.setTextSize(17);
        okBtn.setBackgroundColor(0);
        okBtn.setTextColor(mThemeColor);


        layoutRoot.addView(titleTv);
        layoutRoot.addView(divideTv);
        layoutRoot.addView(tipsTv);
        layoutRoot.addView(divideTv2);
        layoutRoot.addView(okBtn);

        // 包含根布局的外层布局
        LinearLayout outLL = new LinearLayout(mContext);
        outLL.addView(layoutRoot);

        return outLL;
    }

    private Drawable getShapeDrawable() {
        int mRadius = ResUtil.dp2px(mContext, 5);

        // Each corner gets 5 dp for both its x and y radius, giving evenly rounded corners.
        float[] outRectr = {mRadius, mRadius, mRadius, mRadius, mRadius, mRadius, mRadius, mRadius};
        RoundRectShape rectshape = new RoundRectShape(outRectr, null, null);

        ShapeDrawable shapeDrawable = new ShapeDrawable(rectshape);
        shapeDrawable.getPaint().setColor(0xffffffff);

        return shapeDrawable;
    }

    /**
     * Picks the color by substring match, testing the branches top to bottom so the first hit
     * wins. A null or empty appid gives gray 0xff888888. Example: appid "A012400B" contains
     * "012400" and gets 0xff770266. An id that matches no branch uses the MiguUI theme color.
     */
    private void loadUIPramasByAppid(String appid) {
        if (TextUtils.isEmpty(appid)) {
            mThemeColor = 0xff888888;
        } else if (appid.contains("206004") || appid.contains("012500")
                || appid.contains("100000")) {
            mThemeColor = 0xff6cb730;
        } else if (appid.contains("205004") || appid.contains("012400")) {
            mThemeColor = 0xff770266;
        } else if (appid.contains("220006") || appid.contains("012100")) {
            mThemeColor = 0xfff8235a;
        } else if (appid.contains("203005") || appid.contains("012300")) {
            mThemeColor = 0xffee9617;
        } else if (appid.contains("204001") || appid.contains("012200")) {
            mThemeColor = 0xff10bec2;
        } else {
            // A theme color of 0 would be fully transparent, so it falls back to the same gray.
            if (MiguUI.getInstance().getThemeColor() == 0) {
                mThemeColor = 0xff888888;
            } else {
                mThemeColor = MiguUI.getInstance().getThemeColor();
            }
        }
    }
}
