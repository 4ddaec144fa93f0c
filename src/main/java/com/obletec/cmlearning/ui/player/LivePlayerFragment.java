/*
 * Shows a live lesson by loading its read URL into the web view of the shared player layout, with
 * the play button and playback controls hidden. The factory packs the content, lesson and URL info
 * into arguments. The fragment lifecycle runs initUI from onViewCreated before initData from
 * onActivityCreated, so the web view is bound before any URL is loaded. Pause, resume and destroy
 * are passed on to the web view.
 */
package com.obletec.cmlearning.ui.player;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.bean.ContentInfo;
import com.obletec.cmlearning.bean.LessonInfo;
import com.obletec.cmlearning.bean.UrlInfo;
import com.obletec.cmlearning.util.LogUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.obletec.cmlearning.widget.CMWebView;

public class LivePlayerFragment extends AbstractPlayerFragment {

    /**
     * Stores the three objects as Serializable arguments under the keys contentInfo, lessonInfo
     * and urlInfo.
     */
    public static LivePlayerFragment newInstance(ContentInfo contentInfo, LessonInfo lessonInfo, UrlInfo urlInfo) {
        LivePlayerFragment fragment = new LivePlayerFragment();
        Bundle args = new Bundle();
        args.putSerializable("contentInfo", contentInfo);
        args.putSerializable("lessonInfo", lessonInfo);
        args.putSerializable("urlInfo", urlInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_player,null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    /**
     * A null or invalid URL info, or an empty read URL, ends with the loading view hidden and
     * nothing loaded; only the empty-URL case also shows a toast.
     */
    private void initData() {
        if(mUrlInfo == null || !mUrlInfo.isValid()){
            mCMWebView.hideLoadingView();
            return;
        }
        String readUrl = mUrlInfo.getReadUrl();
        if(TextUtils.isEmpty(readUrl)){
            UIUtils.showShortToast("未获取到课时地址");
            mCMWebView.hideLoadingView();
            return;
        }
        mCMWebView.loadUrl(readUrl);
        mCMWebView.setContext(getActivity(),getActivity().findViewById(R.id.root));
    }

    @Override
    protected void initUI(View view) {
        super.initUI(view);
        mCMWebView = ((CMWebView) view.findViewById(R.id.web_view));
        mCMWebView.setVisibility(View.VISIBLE);
        mRlytPlayControl.setVisibility(View.GONE);
        mIvPlay.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.e(WebPlayerFragment.class.getSimpleName(), "onDestroy");
        mCMWebView.loadUrl("about:blank");//加载空白页
        // The web view is destroyed and the field cleared after the blank load; onPause and
        // onResume, which use the field, do not run after onDestroy in the fragment lifecycle.
        mCMWebView.destroy();
        mCMWebView = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        mCMWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mCMWebView.onResume();
    }
}
