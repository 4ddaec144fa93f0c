/*
 * Shows a vertical RecyclerView of templates through the templatelib TemplateAdapter, loaded from
 * rqUrl. requestData sends the request through the shared cmCallback, adding a catalogIds
 * parameter when type is 3. The callback caches the raw body, hands the parsed template list to
 * the adapter on the UI thread, and finally clears the refresh and loading views. handleResult
 * feeds the adapter from a string instead. While a child inside the list scrolls, pull-to-refresh
 * is disabled.
 */
package com.obletec.cmlearning.ui.template;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.db.CMPreferenceManager;
import com.obletec.cmlearning.request.AutoTransformCMCallBack;
import com.obletec.cmlearning.request.CMCallback;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.util.GsonUtil;
import com.obletec.cmlearning.widget.CMWebView;

import java.util.ArrayList;

import yjm.com.templatelib.ClickListener;
import yjm.com.templatelib.ScrollListener;
import yjm.com.templatelib.bean.Template;
import yjm.com.templatelib.template.TemplateAdapter;

public class TemplateCommonFragment extends TemplatePageBaseFragment {
    private final String TAG = TemplateCommonFragment.class.getName();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the built view so the RecyclerView and its adapter are set up once per view.
        if (view != null) {
            return view;
        } else {
            super.onCreateView(inflater, container, savedInstanceState);
            rcvTemplate = (RecyclerView) view.findViewById(R.id.rcv_template);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
            rcvTemplate.setLayoutManager(linearLayoutManager);
            // Template clicks open their href through CMWebView.checkUrl; the scroll listener
            // turns refresh off while a nested child scrolls and back on when it stops.
            templateAdapter = new TemplateAdapter(mContext, new ClickListener() {
                @Override
                public void onClick(String href) {
                    CMWebView.checkUrl(mContext, href);
                }
            }, new ScrollListener() {
                @Override
                public void onChildScrolling() {
                    mSwipeRefreshLayout.setEnabled(false);
                }

                @Override
                public void onChildScrollEnd() {
                    mSwipeRefreshLayout.setEnabled(true);
                }
            });
            rcvTemplate.setAdapter(templateAdapter);
            return view;
        }
    }

    @Override
    protected int getLayoutResID() {
        // Decided by getCacheResult() at the moment the layout is asked for: a non-empty cache
        // gives fragment_template, and an empty or null one gives the GIF loading layout.
        return !TextUtils.isEmpty(getCacheResult()) ? R.layout.fragment_template : R.layout.fragment_template_gif_loading;
    }

    @Override
    protected void handleResult(String strResult) throws Exception {
        // Unlike the callback, this path sets the adapter's data without posting to the UI thread.
        TemplateSet templateSet = (TemplateSet) GsonUtil.fromJson(strResult, TemplateSet.class);
        ArrayList<Template> data = templateSet.getData();
        templateAdapter.setData(data);
    }

    @Override
    protected void requestData() {
        // Type 3 sends an extra catalogIds value from the stored guess-you-like preference, with
        // an empty string when none is stored; other types send the URL alone.
        if (type == 3) {
            CMRequestManager.getHomePageTemplates(rqUrl,cmCallback,"catalogIds",CMPreferenceManager.getInstance().getGuessYouLike()==null?"":CMPreferenceManager.getInstance().getGuessYouLike());
        } else {
            CMRequestManager.getHomePageTemplates(rqUrl, cmCallback);
        }

    }

    /**
     * One callback instance is shared by every requestData call.
     */
    CMCallback cmCallback = new AutoTransformCMCallBack<TemplateSet>(TemplateSet.class) {

        @Override
        public void onResponse(String strResult) {
            super.onResponse(strResult);
            // The raw string is cached, not the parsed TemplateSet.
            cacheResult(strResult);
        }

        @Override
        protected void onObjectResponse(final TemplateSet objectResponse, Object tag) {
            super.onObjectResponse(objectResponse, tag);
            runOnUiThreadWithStateCheck(new Runnable() {
                @Override
                public void run() {
                    // A null parse result leaves the adapter's current templates untouched.
                    if (objectResponse != null) {
                        ArrayList<Template> data = objectResponse.getData();
                        templateAdapter.setData(data);
                    }
                }
            });
        }

        @Override
        protected void finallyExecute(Object tag) {
            super.finallyExecute(tag);
            runOnUiThreadWithStateCheck(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                    hideGifEmptyView();
                }
            });
        }
    };

}
