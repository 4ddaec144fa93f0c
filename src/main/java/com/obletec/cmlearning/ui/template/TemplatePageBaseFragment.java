/*
 * Base for template tab pages that show cached data first and then refresh it from the network.
 * onCreate reads the page type and request URL from the arguments and registers on the EventBus.
 * The first time the page becomes visible, initialCache runs once. It parses any response stored
 * under the URL in SharedPreferences and then calls the subclass's requestData. It runs from
 * onViewCreated or setUserVisibleHint, whichever finds the view already built. Subclasses supply
 * the layout, parsing and request, and may save raw responses with cacheResult.
 */
package com.obletec.cmlearning.ui.template;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractFragment;
import com.obletec.cmlearning.event.TemplatePageEvent;
import com.obletec.cmlearning.request.CMRequestManager;

import de.greenrobot.event.EventBus;

import yjm.com.templatelib.template.TemplateAdapter;
import yjm.com.templatelib.template.TemplateBaseViewHolder;

public abstract class TemplatePageBaseFragment extends AbstractFragment {

    public static final String TAG = TemplatePageBaseFragment.class.getName();
    /**
     * Debug and release builds use separate preference files, so their cached responses never mix.
     */
    private static final String CACHE_KEY = TemplatePageBaseFragment.class.getSimpleName() + ":"
            + (CMRequestManager.DEBUG ? "debug" : "release");

    protected View view;

    public static final String PAGE_TYPE = "page_type";
    public static final int TYPE_TEMPLATE_COMMON = 0;
    public static final int TYPE_BIGGIE = 1;
    public static final int TYPE_CATEGORY = 2; // 首次进入分类模块
    public static final int TYPE_TEMPLATE_SELECTION = 3;    // 精选

    public static final String RQ_URL = "rq_url";

    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected RecyclerView rcvTemplate;
    protected TemplateAdapter templateAdapter;
    protected int type = TYPE_TEMPLATE_COMMON;
    protected String rqUrl;

    private SharedPreferences mCache;
    private View gifEmptyView;
    /**
     * Set when initialCache first runs, so the cache is loaded and the first request made at most
     * once per fragment instance.
     */
    private boolean isInitialCache;
    /**
     * Latches to true on the first visible hint and is never reset.
     */
    public boolean firstVisibleToUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // 获取该fragment的type，url
        if (arguments != null) {
            type = arguments.getInt(PAGE_TYPE);
            rqUrl = arguments.getString(RQ_URL);
        }
        // One preference file serves every page, with each page's response keyed by its own rqUrl.
        mCache = mContext.getSharedPreferences(CACHE_KEY,
                Context.MODE_PRIVATE);
        // Must be paired with the unregister in onDestroy, or the bus keeps the fragment and
        // delivers refresh events to it after it is gone.
        EventBus.getDefault().register(this);
    }

    /**
     * 返回布局ID，子类必须实现该方法
     *
     * @return
     */
    protected abstract int getLayoutResID();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so root layout parameters from the XML are not applied.
        view = inflater.inflate(getLayoutResID(), null);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefreshlayout);
        // The refresh layout is optional; layouts without that id simply have no pull-to-refresh.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    requestData();
                }
            });
        }
        gifEmptyView = view.findViewById(R.id.gif_emptyview);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 走到这里时，setUserVisibleHint已经执行完成
        if (firstVisibleToUser && !isInitialCache) {
            initialCache();
        }
    }

    private void initialCache() {
        isInitialCache = true;
        // A missing key returns null, which counts as empty and shows the empty-state view
        // instead.
        if (!TextUtils.isEmpty(getCacheResult())) {
            // A cached response that fails to parse is only logged, so the fresh request below
            // still runs.
            try {
                // 先显示缓存数据
                handleResult(getCacheResult());
            } catch (Exception e) {
                e.printStackTrace();
            }
            hideGifEmptyView();
        } else {
            showGifEmptyView();
        }
        // 然后请求数据
        requestData();
    }

    /**
     * Returns null when nothing has been stored for this URL yet.
     */
    protected String getCacheResult() {
        return mCache.getString(rqUrl, null);
    }

    protected void showGifEmptyView() {
        if (gifEmptyView != null) {
            gifEmptyView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideGifEmptyView() {
        if (gifEmptyView != null) {
            gifEmptyView.setVisibility(View.GONE);
        }
    }

    protected void cacheResult(String strResult) {
        // commit writes synchronously on the calling thread and overwrites the previous response
        // for the same URL.
        mCache.edit().putString(rqUrl, strResult).commit();
    }

    /**
     * 解析request获取到的数据，子类中都要覆盖
     *
     * @param result
     */
    protected abstract void handleResult(String result) throws Exception;

    /**
     * 子类在此发起数据请求
     */
    protected abstract void requestData();

    /**
     * 接收事件，刷新当前fragment
     *
     * @param templatePageEvent
     */
    public void onEventMainThread(TemplatePageEvent templatePageEvent) {
        // Refreshes only pages whose type matches the event's object. Pages sharing a type, such
        // as the two TYPE_TEMPLATE_COMMON tabs, all refresh together.
        if (templatePageEvent.getObject() == type &&
                templatePageEvent.getAction().equals(TemplatePageEvent.ACTION_REFRESH)) {
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(true);
            }
            requestData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Chooses the subclass by type: TYPE_BIGGIE and TYPE_CATEGORY get dedicated classes, and every
     * other value, including TYPE_TEMPLATE_SELECTION, gets TemplateCommonFragment. Type and URL go
     * into the arguments that onCreate reads back.
     */
    public static TemplatePageBaseFragment newInstance(int type, @NonNull String rqUrl) {
        Bundle bundle = new Bundle();
        bundle.putInt(PAGE_TYPE, type);
        bundle.putString(RQ_URL, rqUrl);
        TemplatePageBaseFragment fragment;
        if (type == TYPE_BIGGIE) {
            fragment = new TemplateBiggieFragment();
        } else if (type == TYPE_CATEGORY) {
            fragment = new TemplateCategoryFragment();
        } else {
            fragment = new TemplateCommonFragment();
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the common and selection pages forward resume to the rows currently laid out, each
        // cast to TemplateBaseViewHolder. rcvTemplate is assigned by subclasses and skipped while
        // still null.
        switch (type) {
            case TemplatePageBaseFragment.TYPE_TEMPLATE_COMMON:
            case TemplatePageBaseFragment.TYPE_TEMPLATE_SELECTION:
                if (rcvTemplate != null) {
                    int childCount = rcvTemplate.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View view = rcvTemplate.getChildAt(i);
                        TemplateBaseViewHolder holder =
                                (TemplateBaseViewHolder) rcvTemplate.getChildViewHolder(view);
                        holder.onViewAttachedToWindow();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume, telling each laid-out row's holder it is detached when the page
        // pauses.
        switch (type) {
            case TemplatePageBaseFragment.TYPE_TEMPLATE_COMMON:
            case TemplatePageBaseFragment.TYPE_TEMPLATE_SELECTION:
                if (rcvTemplate != null) {
                    int childCount = rcvTemplate.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View view = rcvTemplate.getChildAt(i);
                        TemplateBaseViewHolder holder =
                                (TemplateBaseViewHolder) rcvTemplate.getChildViewHolder(view);
                        holder.onViewDetachedFromWindow();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 该回调方法先于Fragment生命周期，而在onViewCreated之前
        if (isVisibleToUser && !firstVisibleToUser) {
            firstVisibleToUser = true;
            if (view != null) {
                // 当view不为null时，则走到onViewCreated中，将不会执行该方法，所以需要在这里回调缓存
                initialCache();
            }
        }
    }
}
