/*
 * Shows a popup of five playback-speed choices just above an anchor view and reports the picked
 * speed to a listener. Each choice's tag holds the speed as text, which is parsed into a float on
 * click. The popup then closes itself.
 */
package com.obletec.cmlearning.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.util.UIUtils;

public class VideoPlayerSpeedMenu implements View.OnClickListener {
    private final View view;

    private final View tvSpeed_0_5;

    private final View tvSpeed_0_75;

    private final View tvSpeed_1_0;

    private final View tvSpeed_1_25;

    private final View tvSpeed_1_5;

    private Context mContext;

    private SpeedChooseListener speedChooseListener;

    private final PopupWindow popupWindow;

    public VideoPlayerSpeedMenu(Context context, SpeedChooseListener speedChooseListener) {
        mContext = context;
        this.speedChooseListener = speedChooseListener;
        view = LayoutInflater.from(mContext).inflate(R.layout.menu_video_speed, null);
        tvSpeed_0_5 = view.findViewById(R.id.tv_speed_0_5);
        tvSpeed_0_75 = view.findViewById(R.id.tv_speed_0_75);
        tvSpeed_1_0 = view.findViewById(R.id.tv_speed_1_0);
        tvSpeed_1_25 = view.findViewById(R.id.tv_speed_1_25);
        tvSpeed_1_5 = view.findViewById(R.id.tv_speed_1_5);
        tvSpeed_0_5.setOnClickListener(this);
        tvSpeed_0_75.setOnClickListener(this);
        tvSpeed_1_0.setOnClickListener(this);
        tvSpeed_1_25.setOnClickListener(this);
        tvSpeed_1_5.setOnClickListener(this);

        // Width starts at match-parent but is replaced by the anchor's width on every show.
        popupWindow = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Anchors the popup at the anchor's screen position, shifted up by 168 dp. Example: an anchor
     * top at y 1000 with dip2px(168) giving 336 px places the popup's top at 664. The anchor must
     * already be measured, or the width is 0.
     */
    public void showAtLocation(View anchor) {
        int width = anchor.getMeasuredWidth();
        popupWindow.setWidth(width);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1]-UIUtils.dip2px(168));
    }

    @Override
    public void onClick(View v) {
        // The tag must be a String that parses as a float, for example "1.25"; otherwise the cast
        // or the parse throws before the popup is dismissed.
        speedChooseListener.onChoose(Float.parseFloat((String) v.getTag()));
        popupWindow.dismiss();
    }

    /**
     * Closes only if currently showing, so it can be called at any time.
     */
    public void dissmiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public interface SpeedChooseListener {
        void onChoose(float speed);
    }
}
