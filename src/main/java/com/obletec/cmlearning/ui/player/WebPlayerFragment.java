/*
 * Shows a web lesson in the web view of the player layout, either by loading a remote URI or by
 * rendering HTML content held in the LMS URL info. The factory packs the lesson data into
 * arguments. initUI, called from onViewCreated, binds the web view before initData runs from
 * onActivityCreated. Play controls are hidden and the lesson action bar is shown.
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
import com.obletec.cmlearning.bean.LMSUrlInfo;
import com.obletec.cmlearning.bean.LessonInfo;
import com.obletec.cmlearning.util.LogUtil;
import com.obletec.cmlearning.widget.CMWebView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class WebPlayerFragment extends AbstractPlayerFragment {

    /**
     * Stores the arguments as Serializable values, with the URL info under lmsUrlInfo, the same
     * key UnsupportPlayerFragment uses.
     */
    public static WebPlayerFragment newInstance(ContentInfo contentInfo, LessonInfo lessonInfo, LMSUrlInfo lmsUrlInfo) {
        WebPlayerFragment webPlayerFragment = new WebPlayerFragment();
        Bundle args = new Bundle();
        args.putSerializable("contentInfo", contentInfo);
        args.putSerializable("lessonInfo", lessonInfo);
        args.putSerializable("lmsUrlInfo", lmsUrlInfo);
        webPlayerFragment.setArguments(args);
        return webPlayerFragment;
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
     * A non-empty URI takes priority over content; if the info is null, or both the URI and the
     * content are empty, no page is loaded.
     */
    private void initData() {
        if(mLMSUrlInfo == null){
            return;
        }
        if(!TextUtils.isEmpty(mLMSUrlInfo.getUri())){
            mCMWebView.loadUrl(mLMSUrlInfo.getUri());
        }else if(!TextUtils.isEmpty(mLMSUrlInfo.getContent())){
            // parseBodyFragment wraps the HTML in a full document with head and body, so a style
            // can be appended to the head even when the content has none.
            Document document = Jsoup.parseBodyFragment(mLMSUrlInfo.getContent());
            // Caps images at the view width and lets long words in paragraphs wrap, so the content
            // fits without horizontal scrolling.
            document.head().append("<style>img{max-width:100%;} p{word-wrap:break-word;}</style>");
            // Loads the rebuilt HTML as UTF-8 text against the given base URL, with no history
            // URL.
            mCMWebView.loadDataWithBaseURL("www.baidu.com",document.html(),"text/html","utf-8",null);
        }
    }

    @Override
    protected void initUI(View view) {
        super.initUI(view);
        mCMWebView = ((CMWebView) view.findViewById(R.id.web_view));
        mCMWebView.setVisibility(View.VISIBLE);
        mLLytLessonAction.setVisibility(View.VISIBLE);
        mRlytPlayControl.setVisibility(View.GONE);
        mIvPlay.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.e(WebPlayerFragment.class.getSimpleName(), "onDestroy");
        mCMWebView.loadUrl("about:blank");//加载空白页
        mCMWebView.destroy();
        mCMWebView = null;
    }
}
