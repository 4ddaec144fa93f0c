/*
 * Shows the category screen with a search button and, when created with isNeedBack true, a back
 * button that finishes the host activity. It reports page start and end to Umeng analytics under
 * TAG. It combines resume and pause with hide and show, so that each visible period gets one
 * onPageStart and one onPageEnd. firstOnResume and isHidden hold that state and are saved and
 * restored when the fragment is re-created.
 */
package com.obletec.cmlearning.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractFragment;
import com.obletec.cmlearning.ui.lesson.LessonSearchActivity;
import com.umeng.analytics.MobclickAgent;

public class CategoryFragment extends AbstractFragment {
    public static final String TAG = CategoryFragment.class.getName();
    private final String FIRSTONRESUME = "firstOnResume";
    private final String ISHIDDEN = "isHidden";
    /**
     * True once onPageStart has been sent for the current resume; reset by a pause while visible.
     */
    private boolean firstOnResume = false;
    private boolean isHidden = false;
    private View view;

    public static CategoryFragment newInstance(boolean isNeedBack) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isNeedBack", isNeedBack);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static CategoryFragment newInstance() {
        return newInstance(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            firstOnResume = savedInstanceState.getBoolean(FIRSTONRESUME);
            isHidden = savedInstanceState.getBoolean(ISHIDDEN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned again when the view is re-created, so initUI
        // wires its buttons only once.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_category, null);
            initUI(view);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initUI(View view) {
        if (getArguments().getBoolean("isNeedBack")) {
            view.findViewById(R.id.ibtn_back).setVisibility(View.VISIBLE);
            view.findViewById(R.id.ibtn_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
        view.findViewById(R.id.ibtn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LessonSearchActivity.showLessonSearchActivity(mContext);
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only a real change counts, so repeated calls with the same value send nothing.
        if (isHidden != hidden) {
            if (hidden) {
                MobclickAgent.onPageEnd(TAG);
            } else {
                MobclickAgent.onPageStart(TAG);
            }
        }
        isHidden = hidden;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs once per resume cycle; a hidden fragment sends no start here and waits for
        // onHiddenChanged(false).
        if (!firstOnResume) {
            firstOnResume = true;
            isHidden = isHidden();
            if (!isHidden) {
                MobclickAgent.onPageStart(TAG);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A pause while hidden sends nothing, since hiding already sent onPageEnd. Trace: hide
        // sends end, pause sends nothing, resume sends nothing because firstOnResume is still
        // true, and show sends start.
        if (!isHidden) {
            firstOnResume = false;
            MobclickAgent.onPageEnd(TAG);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(FIRSTONRESUME, firstOnResume);
        outState.putBoolean(ISHIDDEN, isHidden);
    }
}
