/*
 * Makes the user pick a lesson category. Each of the five choices stores one ID from a resource
 * string array in CMPreferenceManager, sets RESULT_OK and finishes. The debug or release array is
 * used, depending on the preference's debug-platform flag. The static launchers start it for a
 * result from an activity or a fragment, so the choice returns to that caller's onActivityResult.
 */
package com.obletec.cmlearning.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.db.CMPreferenceManager;

public class ChooseCategoryActivity extends AbstractActivity {

    /**
     * Passed as the request code to startActivityForResult; callers compare it with requestCode.
     */
    public static final int RESULT_CODE_CHOOSE_CATEGORY = 10000;
    TextView mTvEnglish;
    TextView mTvSchool;
    TextView mTvCareer;
    TextView mTvKid;
    Button mBtnWhatever;
    /**
     * Index 0 is the "whatever" choice and 1 to 4 are English, school, career and kid. The array
     * needs at least five entries, or a click throws ArrayIndexOutOfBoundsException.
     */
    String[] categoryId;

    public static void showChooseCategoryActivity(Activity activity) {
        Intent intent = new Intent(activity, ChooseCategoryActivity.class);
        activity.startActivityForResult(intent, RESULT_CODE_CHOOSE_CATEGORY);
    }

    public static void showChooseCategoryActivity(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), ChooseCategoryActivity.class);
        // Started through the fragment, so the result reaches the fragment's own onActivityResult.
        fragment.startActivityForResult(intent, RESULT_CODE_CHOOSE_CATEGORY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_category);
        initUI();
        // Loaded after the listeners are attached, but within onCreate, so it is set before any
        // click can read it.
        initCategoryId();
    }

    private void initCategoryId() {
        if (CMPreferenceManager.getInstance().getDebugPlatform()) {
            categoryId = getResources().getStringArray(R.array.debug_lesson_category_id);
        } else {
            categoryId = getResources().getStringArray(R.array.release_lesson_category_id);
        }
    }

    private void initUI() {
        mTvEnglish = (TextView) findViewById(R.id.tv_english);
        mTvEnglish.setOnClickListener(mOnClickListener);
        mTvSchool = (TextView) findViewById(R.id.tv_school);
        mTvSchool.setOnClickListener(mOnClickListener);
        mTvCareer = (TextView) findViewById(R.id.tv_career);
        mTvCareer.setOnClickListener(mOnClickListener);
        mTvKid = (TextView) findViewById(R.id.tv_kid);
        mTvKid.setOnClickListener(mOnClickListener);
        mBtnWhatever = (Button) findViewById(R.id.btn_whatever);
        mBtnWhatever.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored; a category has to be chosen to leave this screen.
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each branch writes the preference before finishing, so the caller can read the new
            // category as soon as RESULT_OK arrives.
            if (v == mTvEnglish) {
                CMPreferenceManager.getInstance().setLessonCategory(categoryId[1]);
                setResult(Activity.RESULT_OK);
                finish();
            } else if (v == mTvSchool) {
                CMPreferenceManager.getInstance().setLessonCategory(categoryId[2]);
                setResult(Activity.RESULT_OK);
                finish();
            } else if (v == mTvCareer) {
                CMPreferenceManager.getInstance().setLessonCategory(categoryId[3]);
                setResult(Activity.RESULT_OK);
                finish();
            } else if (v == mTvKid) {
                CMPreferenceManager.getInstance().setLessonCategory(categoryId[4]);
                setResult(Activity.RESULT_OK);
                finish();
            } else if (v == mBtnWhatever) {
                CMPreferenceManager.getInstance().setLessonCategory(categoryId[0]);
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    };
}
