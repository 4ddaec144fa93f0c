/*
 * Shows a dropdown of five lesson categories under an anchor view and marks the current one. On a
 * click it optionally stores the category ID in CMPreferenceManager, reports the choice through
 * IChooseCategory, then dismisses. IDs come from the debug or release string array, chosen by the
 * debug-platform preference, and buttons map by index: 0 synthetic, 1 English, 2 school, 3 career,
 * 4 kid. The last popup is kept in a static field, so calling showChooseCategory again while it is
 * open closes it.
 */
package com.obletec.cmlearning.ui;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.db.CMPreferenceManager;
import com.obletec.cmlearning.util.UIUtils;

public class ChooseCategoryPopupWindow {

    PopupWindow popupWindow;
    Activity activity;
    View anchor;
    View view;
    IChooseCategory iChooseCategory;
    /**
     * When true, the chosen ID is also saved as the lesson category; when false, only the callback
     * learns of it.
     */
    boolean remember;
    Button btnSynthetic, btnEnglish, btnSchool, btnCareer, btnKid;
    String[] categoryId;

    public interface IChooseCategory {

        void onChooseSynthetic();

        void onChooseEnglish();

        void onChooseSchool();

        void onChooseCareer();

        void onChooseKid();
    }

    /**
     * The last popup created, read only to tell whether one is showing.
     */
    private static ChooseCategoryPopupWindow chooseCategory;

    public static void showChooseCategory(Activity activity, View anchor, String categoryId, IChooseCategory iChooseCategory, boolean remember) {
        // A call while the popup is open just closes it. Otherwise a fresh popup is built, so the
        // new activity, anchor and callback take effect.
        if (chooseCategory != null && chooseCategory.popupWindow.isShowing()) {
            chooseCategory.popupWindow.dismiss();
        } else {
            chooseCategory = new ChooseCategoryPopupWindow(activity, anchor, iChooseCategory, remember);
            chooseCategory.setChosenCategory(categoryId);
            chooseCategory.show();
        }
    }

    public ChooseCategoryPopupWindow(Activity activity, View anchor, IChooseCategory iChooseCategory, boolean remember) {
        this.activity = activity;
        this.anchor = anchor;
        this.iChooseCategory = iChooseCategory;
        this.remember = remember;
        // Inflated without a parent; the PopupWindow built in show() supplies the window.
        view = LayoutInflater.from(activity).inflate(R.layout.layout_choose_category_popupwindow, null);
        btnSynthetic = (Button) view.findViewById(R.id.btn_synthetic);
        btnSynthetic.setOnClickListener(onClickListener);
        btnEnglish = (Button) view.findViewById(R.id.btn_english);
        btnEnglish.setOnClickListener(onClickListener);
        btnSchool = (Button) view.findViewById(R.id.btn_school);
        btnSchool.setOnClickListener(onClickListener);
        btnCareer = (Button) view.findViewById(R.id.btn_career);
        btnCareer.setOnClickListener(onClickListener);
        btnKid = (Button) view.findViewById(R.id.btn_kid);
        btnKid.setOnClickListener(onClickListener);

        if (CMPreferenceManager.getInstance().getDebugPlatform()) {
            categoryId = activity.getResources().getStringArray(R.array.debug_lesson_category_id);
        } else {
            categoryId = activity.getResources().getStringArray(R.array.release_lesson_category_id);
        }
    }

    /**
     * Highlights the button whose ID equals categoryId; an ID not in the array highlights none.
     */
    void setChosenCategory(String categoryId) {
        if (categoryId.equals(this.categoryId[0])) {
            btnSynthetic.setTextColor(UIUtils.getColor(R.color.primary));
            btnSynthetic.setBackgroundResource(R.drawable.ic_category_selected);
        } else if (categoryId.equals(this.categoryId[1])) {
            btnEnglish.setTextColor(UIUtils.getColor(R.color.primary));
            btnEnglish.setBackgroundResource(R.drawable.ic_category_selected);
        } else if (categoryId.equals(this.categoryId[2])) {
            btnSchool.setTextColor(UIUtils.getColor(R.color.primary));
            btnSchool.setBackgroundResource(R.drawable.ic_category_selected);
        } else if (categoryId.equals(this.categoryId[3])) {
            btnCareer.setTextColor(UIUtils.getColor(R.color.primary));
            btnCareer.setBackgroundResource(R.drawable.ic_category_selected);
        } else if (categoryId.equals(this.categoryId[4])) {
            btnKid.setTextColor(UIUtils.getColor(R.color.primary));
            btnKid.setBackgroundResource(R.drawable.ic_category_selected);
        }
    }

    public void show() {
        // Focusable, so the popup takes key input and the back key dismisses it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background is set so that, with outside touch enabled, a tap outside the popup
        // dismisses it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // Measuring with specs of 0 (UNSPECIFIED) yields the content's natural width before it is
        // on screen, which the offset below needs.
        view.measure(0, 0);
        // The x offset centers the popup under the anchor. A 300 px popup under a 100 px anchor
        // gets -150 + 50 = -100, so its left edge sits 100 px left of the anchor's and the centers
        // line up.
        popupWindow.showAsDropDown(anchor, -view.getMeasuredWidth() / 2 + anchor.getWidth() / 2, 0);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == btnSynthetic) {
                // The preference is stored before the callback runs, so the callback already sees
                // the new category.
                if (remember) {
                    CMPreferenceManager.getInstance().setLessonCategory(categoryId[0]);
                }
                iChooseCategory.onChooseSynthetic();
                popupWindow.dismiss();
            } else if (v == btnEnglish) {
                if (remember) {
                    CMPreferenceManager.getInstance().setLessonCategory(categoryId[1]);
                }
                iChooseCategory.onChooseEnglish();
                popupWindow.dismiss();
            } else if (v == btnSchool) {
                if (remember) {
                    CMPreferenceManager.getInstance().setLessonCategory(categoryId[2]);
                }
                iChooseCategory.onChooseSchool();
                popupWindow.dismiss();
            } else if (v == btnCareer) {
                if (remember) {
                    CMPreferenceManager.getInstance().setLessonCategory(categoryId[3]);
                }
                iChooseCategory.onChooseCareer();
                popupWindow.dismiss();
            } else if (v == btnKid) {
                if (remember) {
                    CMPreferenceManager.getInstance().setLessonCategory(categoryId[4]);
                }
                iChooseCategory.onChooseKid();
                popupWindow.dismiss();
            }
        }
    };
}
