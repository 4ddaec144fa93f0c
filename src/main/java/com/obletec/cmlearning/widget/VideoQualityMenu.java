/*
 * Shows a popup of three video-quality choices just above an anchor view and hands the chosen
 * entry to a listener. The listener receives the entry's tag and its visible text. The popup then
 * closes itself.
 */
package com.obletec.cmlearning.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.util.UIUtils;

public class VideoQualityMenu implements View.OnClickListener {
    private final View view;

    private final TextView tv1;

    private final TextView tv2;

    private final TextView tv3;

    private final Context mContext;

    private final PopupWindow popupWindow;

    private final QualityChooseListener qualityChooseListener;

    public VideoQualityMenu(Context context, QualityChooseListener qualityChooseListener) {
        mContext = context;
        this.qualityChooseListener = qualityChooseListener;
        view = LayoutInflater.from(mContext).inflate(R.layout.menu_video_quality, null);
        tv1 = (TextView) view.findViewById(R.id.tv_1);
        tv2 = (TextView) view.findViewById(R.id.tv_2);
        tv3 = (TextView) view.findViewById(R.id.tv_3);
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tv3.setOnClickListener(this);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Matches the anchor's measured width and places the popup 102 dp above the anchor's top on
     * screen. The value is taken as a y offset on the same screen coordinates as
     * getLocationOnScreen.
     */
    public void showAtLocation(View anchor) {
        int width = anchor.getMeasuredWidth();
        popupWindow.setWidth(width);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1]-UIUtils.dip2px(102));
    }

    @Override
    public void onClick(View v) {
        // Each entry must carry a String tag and be a TextView, since both the tag and the label
        // are passed on.
        qualityChooseListener.onChoose((String) v.getTag(), ((TextView)v).getText().toString());
        popupWindow.dismiss();
    }

    /**
     * Safe to call when the popup is not showing; it does nothing in that case.
     */
    public void dissmiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public interface QualityChooseListener {
        void onChoose(String tag, String text);
    }
}
