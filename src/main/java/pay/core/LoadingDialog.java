/*
 * Builds a rounded dark box with a spinning icon above a one-line label, entirely in code, and
 * shows it as a dialog that back and outside touches cannot close. The view tree exists from
 * construction and is kept in layout; onCreate only styles the window and installs that same tree.
 * The show overloads change the label before showing, so one instance can be relabelled and
 * reshown without rebuilding anything.
 */
package pay.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Spinner dialog built in code rather than from a layout. It blocks back and outside touch, so
 * callers must dismiss it themselves.
 */
public final class LoadingDialog extends Dialog {
    /**
     * Kept for the dp conversions in buildView and for resolving string ids in show(int).
     */
    private Context context;
    /**
     * Built once per instance and handed to setContentView when the dialog is first created.
     */
    private View layout;
    private ImageView loadingIcon;
    private TextView loadingText;
    /**
     * Label that buildView writes into the TextView; show(String) overwrites it.
     */
    private String text;

    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
        // Label used when the caller gives none.
        text = "处理中";

        // The view is built in the constructor, so the spinner animation starts before the dialog
        // is shown.
        layout = buildView();
    }

    public LoadingDialog(Context context, String label) {
        super(context);
        this.context = context;
        this.text = label;
        // buildView reads text, so the label has to be set before this call.
        layout = buildView();
    }

    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        getWindow().setBackgroundDrawableResource(17170445);

        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        // Makes the whole window 80% opaque, on top of the drawable's own alpha below.
        lp.alpha = 0.8f;
        lp.gravity = Gravity.CENTER;
        // Writing the attributes back makes the window apply the alpha and the centring.
        win.setAttributes(lp);

        setCanceledOnTouchOutside(false);

        setCancelable(false);

        // Installs the tree made in the constructor, so no second view tree is created.
        setContentView(layout);
    }

    private View buildView() {
    	
        LinearLayout contentLayout = new LinearLayout(context);
        
        ViewGroup.LayoutParams linearLayoutParams = new ViewGroup.LayoutParams(
        		ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        
        contentLayout.setLayoutParams(linearLayoutParams);
        
        int radius = DensityUtil.dip2px(context, 5);
        // Eight values give x and y radii for the four corners; 5dp on each corner, e.g. 10px at
        // density 2.0.
        float[] outerR = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
        RoundRectShape roundRectshape = new RoundRectShape(outerR, null, null);
        ShapeDrawable drawable = new ShapeDrawable(roundRectshape);
        // Black at alpha 0xBB, about 73% opaque, before the window alpha is applied.
        drawable.getPaint().setColor(0xBB000000);
        
        contentLayout.setBackgroundDrawable(drawable);
        // Orientation 1 is LinearLayout.VERTICAL, so the icon is stacked above the label.
        contentLayout.setOrientation(1);
        
        loadingIcon = new ImageView(context);
        
        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 26),
                DensityUtil.dip2px(context, 26));
        // 12dp above the icon and 10dp between icon and label; with the label's 25dp height and
        // 12dp bottom margin, the box is 12 + 26 + 10 + 25 + 12 = 85dp tall.
        imageLayoutParams.setMargins(0, DensityUtil.dip2px(context, 12), 0, DensityUtil.dip2px(context, 10));
        imageLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        loadingIcon.setLayoutParams(imageLayoutParams);
        loadingIcon.setBackgroundDrawable(DensityUtil.getDrawable(context, "sso_loading"));
        
        // Pivots at 0.5 of the view's own size, so the 26dp icon turns about its centre once every
        // 1.5 seconds, forever.
        RotateAnimation rotate = new RotateAnimation(0.0F, 360.0F,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotate.setDuration(1500L);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setFillAfter(true);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatMode(Animation.RESTART);
        loadingIcon.startAnimation(rotate);
        
        loadingText = new TextView(context);
        
        // The label is fixed at 141dp by 25dp, so longer text is clipped rather than widening the
        // box.
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 141),
                DensityUtil.dip2px(context, 25));
        textLayoutParams.bottomMargin = DensityUtil.dip2px(context, 12);
        loadingText.setLayoutParams(textLayoutParams);
        loadingText.setGravity(Gravity.CENTER);
        // -1 is the colour int with every bit set, opaque white, against the dark box; the size of
        // 13 is in scaled pixels.
        loadingText.setTextColor(-1);
        loadingText.setTextSize(13.0F);
        loadingText.setText(text);

        contentLayout.addView(loadingIcon);
        contentLayout.addView(loadingText);
        
        return contentLayout;
    }

    /** Shows the dialog with this label (the payment SDK's calls). */
    public final void show(String label) {
        text = label;
        // The label TextView exists from construction, so relabelling works before or after the
        // first show.
        loadingText.setText(label);
        show();
    }

    public final void show(int labelId) {
        // Resolves the id through the dialog's context, then takes the same path as show(String).
        show(context.getString(labelId));
    }

    public final void dismiss() {
        super.dismiss();
    }
}
