/*
 * Shows the topics of one circle as a paged, endlessly scrolling XRecyclerView, optionally headed
 * by up to three top topics. Loading is lazy: initialCache runs once, after the fragment both has
 * a view and has first been made visible. It seeds fake topics from CMSqliteManager and then calls
 * refreshData. refreshData resets page to 1 and fetches the list plus, unless onlyHighLight, the
 * top topics; loadMore advances page, and requestData's callback replaces or appends adapter data
 * and decides whether the endless progress row stays. EventBus events received between onCreate
 * and onDestroy patch the adapter in place for posted, deleted or state-changed topics.
 */
package com.obletec.cmlearning.ui.ig;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractFragment;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.bean.Topic;
import com.obletec.cmlearning.db.CMSqliteManager;
import com.obletec.cmlearning.event.PostTopicEvent;
import com.obletec.cmlearning.event.TopicDeleteEvent;
import com.obletec.cmlearning.event.TopicPostStateEvent;
import com.obletec.cmlearning.request.CMCallback;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.request.PagingRequestAction;
import com.google.gson.reflect.TypeToken;
import com.obletec.cmlearning.util.GsonUtil;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.zalsabex.xrecycleview.XRecyclerView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

@SuppressWarnings("unchecked")
public class GroupTopicsFragment extends AbstractFragment implements PagingRequestAction {

    private XRecyclerView recyclerView;
    private TopicAdapter topicAdapter;
    private View view;

    /**
     * 1-based page number of the list; refreshData sets it to 1, loadMore increments it, and a
     * failed later-page request rolls it back.
     */
    private int page;

    private long circleId;
    private static final String CIRCLE_ID = "circle_id";

    private String getType;
    private static final String GET_TYPE = "get_type";

    /**
     * When true, the top-topic header is neither built nor fetched and TopicPostStateEvent is
     * ignored; the flag is also passed on to getGroupTopicList.
     */
    private boolean onlyHighLight;
    private static final String ONLY_HIGH_LIGHT = "only_high_light";

    private ProgressBar mProgressBar;
    private View headContent, topic1, topic2, topic3;
    private TextView topictitle1, topictitle2, topictitle3;
    private View divider1, divider2;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        circleId = arguments.getLong(CIRCLE_ID);
        getType = arguments.getString(GET_TYPE, "");
        onlyHighLight = arguments.getBoolean(ONLY_HIGH_LIGHT, false);
        // Paired with the unregister in onDestroy, so the handlers below receive events for the
        // whole fragment lifetime, including while its view is gone.
        EventBus.getDefault().register(this);
    }

    /**
     * Ignores events for highlight-only lists, lesson posts, a missing topic or another circle.
     * Status 103 calls removeFakeComment; any other status calls replaceFakeItem with the event's
     * topic.
     */
    public void onEventMainThread(TopicPostStateEvent event) {
        if (onlyHighLight || event.isLesson) {
            return;
        }
        Topic topic = event.topic;
        if (topic == null) {
            return;
        }
        if (topic.getCircleId() != circleId) {
            return;
        }
        if (event.status == 103) {
            topicAdapter.removeFakeComment(topic);
        } else {
            topicAdapter.replaceFakeItem(topic);
        }
    }

    public void onEventMainThread(TopicDeleteEvent event) {
        topicAdapter.removeTopic(event.getTopic());
    }

    /**
     * Non-lesson topics are inserted at position 0, so a newly posted topic appears at the top of
     * the list.
     */
    public void onEventMainThread(PostTopicEvent event) {
        if (!event.isLesson()) {
            topicAdapter.insert(0, event.getTopic());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns the view built earlier, so the adapter, header and loaded data are reused when
        // the host asks for the view again; the field is assigned only once.
        if (view != null) {
            return view;
        }
        view = inflater.inflate(R.layout.fragment_group_topics, null);
        recyclerView = (XRecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager lm = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(lm);

        topicAdapter = new TopicAdapter(mContext, false);
        topicAdapter.setRequestAction(this);
        recyclerView.setAdapter(topicAdapter);
        mProgressBar = new ProgressBar(mContext);
        mProgressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The progress row is added before any data arrives; requestData later removes it or adds
        // it back depending on whether more pages remain.
        topicAdapter.addEndlessView(recyclerView, mProgressBar, true);

        if(!onlyHighLight){
            //添加置顶数据
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_group_top_topic, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            headContent = view.findViewById(R.id.view_content);
            // The header stays hidden until the top-topic request succeeds with at least one
            // topic.
            headContent.setVisibility(View.GONE);
            topic1 = view.findViewById(R.id.v_top_topic1);
            topictitle1 = (TextView)view.findViewById(R.id.tv_topic_title1);
            divider1 = view.findViewById(R.id.divider1);
            divider2 = view.findViewById(R.id.divider2);

            topic2 = headContent.findViewById(R.id.v_top_topic2);
            topictitle2 = (TextView)view.findViewById(R.id.tv_topic_title2);
            topic3 = headContent.findViewById(R.id.v_top_topic3);
            topictitle3 = (TextView)view.findViewById(R.id.tv_topic_title3);
            topicAdapter.addHeaderView(view);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Covers the case where setUserVisibleHint(true) came before the view existed;
        // isInitialCache stops initialCache from running a second time.
        if (firstVisibleToUser && !isInitialCache) {
            initialCache();
        }
    }

    private void initialCache() {
        isInitialCache = true;
        // Fake topics are set before refreshData so they show while the network request is still
        // pending.
        ArrayList<Topic> fakeTopics = (ArrayList<Topic>) CMSqliteManager.getInstance().getFakeTopic(circleId);
        topicAdapter.setFakeItems(fakeTopics);
        refreshData();
    }

    @Override
    public void loadMore() {
        // page is advanced before the request is sent; onResultError undoes the step if the
        // request fails.
        page++;
        requestData();
    }

    @Override
    public void refreshData() {
        page = 1;
        requestData();
        if(!onlyHighLight){
            CMRequestManager.getTopTopicList(circleId, new CMCallback() {
                @Override
                public void onResponse(final String strResult) {
                    // The response JSON is parsed as a Result wrapping a list of topics.
                    Type type = new TypeToken<Result<List<Topic>>>() {}.getType();
                    Result<List<Topic>> result = GsonUtil.fromJson(strResult, type);
                    if (result.getResultInfo().isResultOK()) {
                        final List<Topic> topics = result.getResult();
                        // Each top topic's content is HTML; Jsoup keeps only the body text, so
                        // "<p>Hi <b>all</b></p>" becomes "Hi all". This runs on the callback's
                        // thread, before switching to the UI thread.
                        for(Topic topic : topics){
                            String content = topic.getContent();
                            Document doc = Jsoup.parse(content);
                            String text = doc.body().text();
                            topic.setContent(text);
                        }
                        runOnUiThreadWithStateCheck(new Runnable() {
                            @Override
                            public void run() {
                                headContent.setVisibility(View.VISIBLE);
                                int size = topics.size();
                                // All rows and dividers start hidden, and the switch then reveals
                                // them by falling through: a size of 3 or more enters default and
                                // shows rows 3, 2 and 1 with both dividers; a size of 2 shows rows
                                // 2 and 1 with divider1; a size of 1 shows only row 1. Only the
                                // first three topics are used.
                                topic1.setVisibility(View.GONE);
                                topic2.setVisibility(View.GONE);
                                topic3.setVisibility(View.GONE);
                                divider1.setVisibility(View.GONE);
                                divider2.setVisibility(View.GONE);
                                switch (size){
                                    case 0:
                                        headContent.setVisibility(View.GONE);
                                        break;
                                    default:
                                        topic3.setVisibility(View.VISIBLE);
                                        divider2.setVisibility(View.VISIBLE);
                                        // These local finals shadow the view fields of the same
                                        // names, so the fields are reached through
                                        // GroupTopicsFragment.this.
                                        final Topic topic3 = topics.get(2);
                                        GroupTopicsFragment.this.topictitle3.setText(topic3.getTitle());
                                        GroupTopicsFragment.this.topic3.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                TopicDetailActivity.showActivity(mContext, topic3);
                                            }
                                        });
                                    // There is no break above, so execution continues here to fill
                                    // row 2.
                                    case 2:
                                        topic2.setVisibility(View.VISIBLE);
                                        divider1.setVisibility(View.VISIBLE);
                                        final Topic topic2 = topics.get(1);
                                        GroupTopicsFragment.this.topictitle2.setText(topic2.getTitle());
                                        GroupTopicsFragment.this.topic2.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                TopicDetailActivity.showActivity(mContext, topic2);
                                            }
                                        });
                                    // Reached by fall-through from the larger sizes as well as by
                                    // a size of exactly 1.
                                    case 1:
                                        topic1.setVisibility(View.VISIBLE);
                                        final Topic topic1 = topics.get(0);
                                        GroupTopicsFragment.this.topictitle1.setText(topic1.getTitle());
                                        GroupTopicsFragment.this.topic1.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                TopicDetailActivity.showActivity(mContext, topic1);
                                            }
                                        });
                                        break;
                                }
                            }
                        });
                    } else {
                        // A result that is not OK hides the whole header.
                        runOnUiThreadWithStateCheck(new Runnable() {

                            @Override
                            public void run() {
                                headContent.setVisibility(View.GONE);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    super.onFailure(request, e);
                    runOnUiThreadWithStateCheck(new Runnable() {
                        @Override
                        public void run() {
                            // A network failure also hides the header, so stale top topics are not
                            // left showing after a failed refresh.
                            headContent.setVisibility(View.GONE);
                        }
                    });
                }
            });
        }
    }

    private void requestData() {
        topicAdapter.autoLoadingStart();
        // Captures the page this request asked for, so the error handler can tell whether page has
        // moved since.
        final int requestPage = page;
        CMRequestManager.getGroupTopicList(circleId, page, getType, onlyHighLight, new CMRequestManager.GroupTopicListCallback() {
            @Override
            public void onResult(final List<Topic> topics, final int totalCount) {
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        // For the first page the fake topics are reloaded from CMSqliteManager and
                        // the list is replaced; later pages are appended.
                        if (page == 1) {
                            ArrayList<Topic> fakeTopics = (ArrayList<Topic>) CMSqliteManager.getInstance().getFakeTopic(circleId);
                            topicAdapter.setFakeItems(fakeTopics);
                            topicAdapter.setData((ArrayList<Topic>) topics);
                        } else {
                            topicAdapter.addData((ArrayList<Topic>) topics);
                        }
                        int itemCount = topicAdapter.getWrappedItemCount();
                        // When an endless view is present, it is removed unless the adapter's
                        // wrapped count is still below totalCount and this page returned at least
                        // 20 topics. When none is present, one is added back only for a page of 20
                        // or more. For example, with totalCount 45, page 1 with 20 topics keeps it
                        // and page 3 with 5 topics removes it.
                        if (itemCount < totalCount && topics.size() >= 20
                                || topicAdapter.getEndlessView() == null) {
                            if (topics.size() >= 20 &&
                                    topicAdapter.getEndlessView() == null) {
                                topicAdapter.addEndlessView(recyclerView, mProgressBar, true);
                            }
                        } else {
                            topicAdapter.removeEndlessView();
                        }
                        // Called on every result path, so the loading state that autoLoadingStart
                        // began is always closed.
                        topicAdapter.autoLoadingFinish();
                    }
                });
            }

            @Override
            public void onResultError(Result.ResultInfo resultInfo) {
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        // Rolls back the loadMore increment so the next loadMore asks for the same
                        // page again; a failing page 3 leaves page at 2. Page 1 is never
                        // decremented, and if page has changed since the request, for instance
                        // through a refresh, it is left alone.
                        if (requestPage > 1 && page == requestPage) {
                            page--;
                        }
                        // Ends the loading state even on error, so scrolling can trigger another
                        // loadMore.
                        topicAdapter.autoLoadingFinish();
                    }
                });
            }
        });
    }

    /**
     * Set on the first setUserVisibleHint(true); together with view, it decides when initialCache
     * may run.
     */
    private boolean firstVisibleToUser;
    private boolean isInitialCache;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first visible hint matters. If the view is not built yet, onViewCreated runs
        // initialCache instead.
        if (isVisibleToUser) {
            if (firstVisibleToUser) {
                return;
            }
            firstVisibleToUser = true;
            if (view != null) {
                initialCache();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Stores the arguments that onCreate reads back; onCreate expects the fragment to be created
     * this way.
     */
    public static GroupTopicsFragment instantiate(long circleId, String getType, boolean onlyHighLight) {
        GroupTopicsFragment groupTopicsFragment = new GroupTopicsFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(CIRCLE_ID, circleId);
        bundle.putString(GET_TYPE, getType);
        bundle.putBoolean(ONLY_HIGH_LIGHT, onlyHighLight);
        groupTopicsFragment.setArguments(bundle);
        return groupTopicsFragment;
    }
}
