/*
 * Shows one group's page: a header with the group's avatar, name, member count, join or quit
 * control and pinned topics, above a paged list of topics. showGroupDetailActivity packs the group
 * and its lesson list into the intent, and onCreate reads them back, builds the views, then fires
 * the topic-list and pinned-topic requests. Their callbacks return to the UI thread to fill
 * TopicAdapter. The adapter puts topics stored in the local database, marked by negative ids,
 * ahead of server topics, and the page field tracks how far load-more has gone. EventBus events
 * for joins, quits, likes, posts, deletions and comments then patch mGroup or the adapter in
 * place, so the page stays current without reloading.
 */
package com.obletec.cmlearning.ui.group;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.bean.Comment;
import com.obletec.cmlearning.bean.Group;
import com.obletec.cmlearning.bean.LessonInfo;
import com.obletec.cmlearning.bean.Pic;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.bean.Topic;
import com.obletec.cmlearning.db.CMSqliteManager;
import com.obletec.cmlearning.event.CommentDeleteEvent;
import com.obletec.cmlearning.event.JoinGroupEvent;
import com.obletec.cmlearning.event.PostTopicEvent;
import com.obletec.cmlearning.event.QuitGroupEvent;
import com.obletec.cmlearning.event.TopicCommentEvent;
import com.obletec.cmlearning.event.TopicDeleteEvent;
import com.obletec.cmlearning.event.TopicLikeEvent;
import com.obletec.cmlearning.event.TopicPostStateEvent;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.request.TopicPoster;
import com.obletec.cmlearning.ui.PictureViewerActivity;
import com.obletec.cmlearning.ui.PosterActivity;
import com.obletec.cmlearning.ui.UserProfileActivity;
import com.obletec.cmlearning.util.CMImageLoadUtil;
import com.obletec.cmlearning.util.DateFormatUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.obletec.cmlearning.widget.DrawableCenterButton;
import com.obletec.cmlearning.widget.LoadMoreListView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pl.droidsonroids.gif.GifTextView;

public class GroupDetailActivity extends AbstractActivity {

    public static final String TAG = GroupDetailActivity.class.getSimpleName();

    private ImageButton mIbtnBack;
    private Button mBtnPost;
    private TextView mTvTitle;
    private DrawableCenterButton mBtnPostTopic;
    private DrawableCenterButton mBtnPostQuestion;
    private SwipeRefreshLayout mSwipyRefreshLayout;
    private LoadMoreListView mLvGroupDetail;
    private TopicAdapter mTopicAdapter;
    private GifTextView mGifEmptyView;
    private TextView mTvEmptyView;

    private LinearLayout mLlytTopTopic;

    /**
     * Group shown on this page, read from the intent in initExtra. An empty content id selects
     * discussion mode and any other value question mode. The join and quit event handlers change
     * its role and member count directly.
     */
    private Group mGroup;

    /**
     * Lessons supplied by the caller, used only to resolve a topic's lesson id for the row label
     * and for the detail screen. It may be null, which getLessonInfoById tolerates.
     */
    private List<LessonInfo> mLessonInfos;

    /**
     * Both extras travel as Serializable, so lessonInfos must be a Serializable list such as
     * ArrayList, or the cast throws ClassCastException. The keys must match the ones initExtra
     * reads.
     */
    public static void showGroupDetailActivity(Context context, Group group, List<LessonInfo> lessonInfos) {
        Intent intent = new Intent(context, GroupDetailActivity.class);
        intent.putExtra(Group.class.getSimpleName(), group);
        intent.putExtra("lessonInfos", (Serializable) lessonInfos);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);
        // Registered for the activity's whole life and unregistered in onDestroy. The
        // onEventMainThread methods at the end of the class receive events on the main thread.
        EventBus.getDefault().register(this);
        // initExtra must run first because initType, initGroup and both requests read mGroup.
        initExtra();
        initUI();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the default bus would keep a reference to the finished activity and keep
        // calling its handlers.
        EventBus.getDefault().unregister(this);
    }

    private void initExtra() {
        // Reads the extras under the same keys showGroupDetailActivity wrote. A missing group
        // extra leaves mGroup null, and the first mGroup call in initData then throws
        // NullPointerException.
        mGroup = (Group) getIntent().getSerializableExtra(Group.class.getSimpleName());
        mLessonInfos = (List<LessonInfo>) getIntent().getSerializableExtra("lessonInfos");
    }

    /**
     * Linear scan matching ids with equals. It returns null for an empty id, a null lesson list or
     * no match, and callers treat null as no lesson: the row label is hidden and the detail screen
     * gets null. Example: id "L2" against the list [L1, L2] returns the second entry.
     */
    private LessonInfo getLessonInfoById(String lessonId) {
        if (!TextUtils.isEmpty(lessonId) && mLessonInfos != null) {
            for (LessonInfo lInfo : mLessonInfos) {
                if (lInfo.getLessonId().equals(lessonId)) {
                    return lInfo;
                }
            }
        }
        return null;
    }

    /**
     * Runs after initUI, because initGroup and initType write into the header, title and post
     * buttons that initUI looks up.
     */
    private void initData() {
        initGroup();
        initType();
        getTopicList();
        getTopTopicList();
    }

    /**
     * Join and quit controls in the header. initGroup keeps exactly one of them visible.
     */
    private LinearLayout mLlytJoin;
    private LinearLayout mLlytQuit;

    /**
     * An empty content id means a discussion group and any content id means a question group. Each
     * mode sets its own title and leaves only one of the two post buttons visible. onResume and
     * onPause use the same test to choose analytics page names.
     */
    private void initType() {
        if (TextUtils.isEmpty(mGroup.getContentId())) {
            mTvTitle.setText("讨论");
            mBtnPostTopic.setVisibility(View.VISIBLE);
            mBtnPostQuestion.setVisibility(View.GONE);
        } else {
            mTvTitle.setText("问答");
            mBtnPostTopic.setVisibility(View.GONE);
            mBtnPostQuestion.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pinned topics are fetched only for discussion groups, so in question mode the pinned area
     * stays empty. onResultError does nothing, which also leaves the area empty.
     */
    private void getTopTopicList() {
        if (TextUtils.isEmpty(mGroup.getContentId())) {
            CMRequestManager.getTopTopic(mGroup.getId(), new CMRequestManager.TopTopicCallback() {

                @Override
                public void onResult(List<Topic> topics, boolean isAll) {

                    runOnUiThreadWithStateCheck(new Runnable() {
                        @Override
                        public void run() {
                            // Each pinned topic becomes an inflated row appended to the header
                            // container, with a 1 dp light-gray divider only between rows. Three
                            // topics give five children; one topic gives a single row and no
                            // divider. Rows are appended rather than replaced, and only initData
                            // calls this method, so pull-to-refresh does not add them twice.
                            for (int i = 0; i < topics.size(); i++) {
                                final Topic topic = topics.get(i);

                                View view = LayoutInflater.from(mContext).inflate(R.layout.layout_top_topic, null);
                                TextView tv = (TextView) view.findViewById(R.id.tv_content);
                                tv.setText(topic.getTitle());
                                // topic is declared final inside each iteration, so each row's
                                // listener opens its own topic with its lesson, or with null if
                                // the lesson is not found.
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        TopicDetailActivity.showTopicDetailActivity(mContext, topic,
                                                getLessonInfoById(topic.getLessonId()));
                                    }
                                });
                                mLlytTopTopic.addView(view);
                                if (i + 1 < topics.size()) {
                                    ImageView imageView = new ImageView(mContext);
                                    imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dip2px(1)));
                                    imageView.setBackgroundResource(R.color.light_gray);
                                    mLlytTopTopic.addView(imageView);
                                }
                            }
                        }
                    });

                }

                @Override
                public void onResultError(Result.ResultInfo resultInfo) {
                }

            });
        }
    }

    /**
     * Redraws the header from mGroup. The join and quit event handlers call it again after
     * changing the role and count. A master or member sees the quit control; everyone else sees
     * join.
     */
    private void initGroup() {
        CMImageLoadUtil.displayGroupAvatar(mGroup, mIvAvatar);
        mTvGroupName.setText(mGroup.getName());
        // The count is appended to the string resource as a number, so a count of 12 shows the
        // resource text followed by "12".
        mTvGroupMemberCount.setText(getString(R.string.member_count_) + mGroup.getMemberCount());
        if (mGroup.isMember() || mGroup.isMaster()) {
            mLlytQuit.setVisibility(View.VISIBLE);
            mLlytJoin.setVisibility(View.GONE);
        } else {
            mLlytQuit.setVisibility(View.GONE);
            mLlytJoin.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the first page, using the overload without a page number, and replaces the adapter
     * contents. It runs at start-up and on pull-to-refresh. The spinner is switched on here and
     * off again in onResult or onResultError.
     */
    private void getTopicList() {
        mSwipyRefreshLayout.setRefreshing(true);
        CMRequestManager.getGroupTopicList(mGroup, new CMRequestManager.GroupTopicListCallback() {

            @Override
            public void onFailure(Request request, IOException e) {
                // On a network failure only the empty-state views change: the loading animation
                // hides and the text empty view shows.
                super.onFailure(request, e);
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        mGifEmptyView.setVisibility(View.GONE);
                        mTvEmptyView.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onResult(final List<Topic> topics, int totalCount) {
                Log.e(TAG, String.valueOf(topics.size()));
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        // A page of fewer than 20 topics is treated as the last, so 13 topics
                        // disable load-more at once. Exactly 20 leaves it on; if nothing follows,
                        // the next load-more returns 0 topics, which is below 20, and disables it
                        // then.
                        if (topics.size() < 20) {
                            mLvGroupDetail.onLoadAll(true);
                        }
                        // The loading animation goes away on any result. setTopics then decides
                        // whether the empty text shows, counting local unsent topics as well as
                        // the server ones.
                        mGifEmptyView.setVisibility(View.GONE);
                        //初始化话题
                        mTopicAdapter.setTopics(topics);

                        mSwipyRefreshLayout.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onResultError(final Result.ResultInfo resultInfo) {
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        // For a server-reported error the message is toasted and the spinner
                        // stopped, while the list keeps whatever it already showed.
                        UIUtils.showLongToast(resultInfo.getResultMsg());
                        mSwipyRefreshLayout.setRefreshing(false);
                    }
                });
            }

        });
    }

    private RoundedImageView mIvAvatar;
    private TextView mTvGroupName;
    private TextView mTvGroupMemberCount;

    /**
     * Looks up views and wires listeners. The header views are inflated separately here and must
     * exist before initGroup and initType in initData write into them.
     */
    private void initUI() {
        mIbtnBack = (ImageButton) findViewById(R.id.ibtn_back);
        mIbtnBack.setOnClickListener(mOnClickListener);
        mBtnPost = (Button) findViewById(R.id.btn_post);
        mBtnPost.setOnClickListener(mOnClickListener);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mBtnPostTopic = (DrawableCenterButton) findViewById(R.id.btn_post_topic);
        mBtnPostTopic.setOnClickListener(mOnClickListener);
        mBtnPostQuestion = (DrawableCenterButton) findViewById(R.id.btn_post_question);
        mBtnPostQuestion.setOnClickListener(mOnClickListener);
        mSwipyRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipyrefreshlayout);
        // Pull-to-refresh re-enables load-more and resets page to 1, so later load-mores continue
        // from page 2. It then reloads the first page, replacing every row.
        mSwipyRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mLvGroupDetail.onLoadAll(false);
                page = 1;
                getTopicList();
            }
        });
        final View header = LayoutInflater.from(mContext).inflate(R.layout.header_group, null);
        mLlytTopTopic = (LinearLayout) header.findViewById(R.id.llyt_top_topic);
        mIvAvatar = (RoundedImageView) header.findViewById(R.id.iv_avatar);
        mTvGroupName = (TextView) header.findViewById(R.id.tv_group_name);
        mTvGroupMemberCount = (TextView) header.findViewById(R.id.tv_member_count);
        mLlytJoin = (LinearLayout) header.findViewById(R.id.llyt_join);
        mLlytJoin.setOnClickListener(mOnClickListener);
        mLlytQuit = (LinearLayout) header.findViewById(R.id.llyt_quit);
        mLlytQuit.setOnClickListener(mOnClickListener);
        mLvGroupDetail = (LoadMoreListView) findViewById(R.id.lv_group_detail);
        mLvGroupDetail.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is incremented before the request. page starts at 1, so the first
                // load-more asks for page 2. A pull-to-refresh sets it back to 1, so the next
                // load-more after a refresh asks for page 2.
                CMRequestManager.getGroupTopicList(mGroup, ++page, new CMRequestManager.GroupTopicListCallback() {
                    @Override
                    public void onResult(final List<Topic> topics, int totalCount) {
                        // Appends the page after the rows already shown. The same fewer-than-20
                        // rule then marks the end of the list.
                        runOnUiThreadWithStateCheck(new Runnable() {
                            @Override
                            public void run() {
                                mGifEmptyView.setVisibility(View.GONE);
                                mTopicAdapter.addTopics(topics);
                                mSwipyRefreshLayout.setRefreshing(false);
                                mLvGroupDetail.onLoadMoreComplete();
                                if (topics.size() < 20) {
                                    mLvGroupDetail.onLoadAll(true);
                                }
                            }
                        });
                    }

                    @Override
                    public void onResultError(final Result.ResultInfo resultInfo) {
                        runOnUiThreadWithStateCheck(new Runnable() {
                            @Override
                            public void run() {
                                // Undoes the increment so the failed page is requested again. From
                                // page 2, load-more raises it to 3; if that fails it drops back to
                                // 2, and the next attempt asks for 3 again. The guard keeps page
                                // at 1 or more.
                                if (page > 1) {
                                    page--;
                                }
                                mLvGroupDetail.onLoadMoreComplete();
                                UIUtils.showLongToast(resultInfo.getResultMsg());
                            }
                        });
                    }
                });
            }
        });
        // The header is added before setAdapter, as ListView required before Android 4.4. It also
        // shifts item positions by one, which onItemClick corrects.
        mLvGroupDetail.addHeaderView(header);
        mTopicAdapter = new TopicAdapter();
        mLvGroupDetail.setAdapter(mTopicAdapter);
        // The adapter also serves as the item click listener and maps positions back to topics.
        mLvGroupDetail.setOnItemClickListener(mTopicAdapter);

        mGifEmptyView = (GifTextView) findViewById(R.id.gif_emptyview);
        mTvEmptyView = (TextView) findViewById(R.id.tv_emptyview);
        // Start-up state: the animation shows while the first request runs, and the text empty
        // view stays hidden until a result leaves the list empty.
        mGifEmptyView.setVisibility(View.VISIBLE);
        mTvEmptyView.setVisibility(View.GONE);
    }

    /**
     * Number of the last page requested. It starts at 1 for the first load, is incremented before
     * each load-more, is reset to 1 by refresh, and is stepped back when a load-more fails.
     */
    int page = 1;

    /**
     * Only toasts the outcome; the callback is given mGroup. The header changes only in the
     * JoinGroupEvent handler below.
     */
    private void joinGroup() {
        CMRequestManager.joinGroup(new CMRequestManager.JoinGroupCallback(mGroup) {

            @Override
            public void onResult() {
                UIUtils.showShortToast(R.string.join_group_success);
            }

            @Override
            public void onResultError(Result.ResultInfo resultInfo) {
                UIUtils.showLongToast(resultInfo.getResultMsg());
            }

        });
    }

    /**
     * Asks for confirmation first. Only the positive button sends the quit request, and cancel
     * just closes the dialog. As with joining, the header changes only in the QuitGroupEvent
     * handler.
     */
    public void showQuitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.confirm_quit_group);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CMRequestManager.quitGroup(
                        new CMRequestManager.QuitGroupCallback(mGroup) {
                            @Override
                            public void onResult() {
                                UIUtils.showShortToast(R.string.quit_group_success);
                            }

                            @Override
                            public void onResultError(Result.ResultInfo resultInfo) {
                                UIUtils.showLongToast(resultInfo.getResultMsg());
                            }

                        });
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * One listener shared by every clickable view, telling them apart by identity. The field
     * initializer runs when the activity is constructed, so the listener already exists when
     * initUI hands it out.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mBtnPost) {
                // The top post button works only for a master or member; anyone else gets a toast
                // asking them to join. The two mode-specific buttons below open the poster without
                // that check, passing true for a question and false for a topic.
                if (mGroup.isMaster() || mGroup.isMember()) {
                    PosterActivity.showPostTopicActivity(mContext, mGroup);
                } else {
                    UIUtils.showShortToast(R.string.join_group_to_post_topic);
                }
            } else if (v == mIbtnBack) {
                finish();
            } else if (v == mLlytJoin) {
                joinGroup();
            } else if (v == mLlytQuit) {
                showQuitDialog();
            } else if (v == mBtnPostQuestion) {
                PosterActivity.showPostTopicActivity(mContext, mGroup, true);
            } else if (v == mBtnPostTopic) {
                PosterActivity.showPostTopicActivity(mContext, mGroup, false);
            }
        }
    };

    /**
     * Backs the topic list. Rows are server topics plus unsent ones from the local database, the
     * latter with negative ids. Every mutator ends with notifyDataSetChanged, and most also
     * refresh the text empty view.
     */
    class TopicAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        /**
         * Replaced by setTopics, appended to by addTopics, and edited in place by the event-driven
         * methods.
         */
        List<Topic> mTopics = new ArrayList<Topic>();

        @Override
        public int getCount() {
            return mTopics.size();
        }

        @Override
        public Topic getItem(int position) {
            return mTopics.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so onItemClick works from the position instead.
            return 0;
        }

        /**
         * Starts from this group's local unsent topics and appends the server page, so after a
         * refresh the local topics always come first. Two local topics plus 20 server topics give
         * 22 rows, with the local ones at indexes 0 and 1.
         */
        public void setTopics(List<Topic> topics) {
            List<Topic> tmpTopics = CMSqliteManager.getInstance().getFakeTopic(mGroup.getId());
            tmpTopics.addAll(topics);
            mTopics = tmpTopics;
            notifyDataSetChanged();

            showEmptyView();
        }

        /**
         * Load-more pages go after everything already shown, and local topics are not fetched
         * again.
         */
        public void addTopics(List<Topic> topics) {
            mTopics.addAll(topics);
            notifyDataSetChanged();
            showEmptyView();
        }

        /**
         * An empty list just takes the topic. A topic with id 0 or above goes before the first
         * positive-id topic, which is after any local topics at the front: with ids [-5, -3, 12],
         * inserting 20 places it at index 2. A negative id goes to index 0. If no positive id
         * exists, position stays 0 and the topic goes first.
         */
        public void insertTopic(Topic topic) {
            if (mTopics.size() == 0) {
                mTopics.add(topic);
            } else {
                int position = 0;
                if (topic.getId() >= 0) {
                    for (int i = 0; i < mTopics.size(); i++) {
                        if (mTopics.get(i).getId() > 0) {
                            position = i;
                            break;
                        }
                    }
                    mTopics.add(position, topic);
                } else {
                    mTopics.add(0, topic);
                }
            }
            notifyDataSetChanged();
            showEmptyView();
        }

        /**
         * Updates only the first topic with the id, setting its liked flag and moving its count by
         * one: 7 becomes 8 when liked and 6 when unliked. With no match the list is unchanged but
         * still redrawn.
         */
        public void likeTopic(long id, boolean liked) {
            for (Topic topic : mTopics) {
                if (topic.getId() == id) {
                    topic.setLiked(liked);
                    topic.setLikeCount(topic.getLikeCount() + (liked ? 1 : -1));
                    break;
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Removes the first topic whose id equals the given topic's id. It goes through the
         * iterator so that removing during traversal does not throw
         * ConcurrentModificationException.
         */
        public void deleteTopic(Topic topic) {
            Iterator<Topic> iterator = mTopics.iterator();
            while (iterator.hasNext()) {
                Topic t = iterator.next();
                if (t.getId() == topic.getId()) {
                    iterator.remove();
                    break;
                }
            }
            notifyDataSetChanged();
            showEmptyView();
        }

        /**
         * Adds diff, which is +1 or -1 from the handlers, to the comment count of the first topic
         * whose id matches the comment's topic id. For example, 4 becomes 5 when a comment
         * arrives.
         */
        public void updateTopicComment(Comment comment, int diff) {
            for (Topic t : mTopics) {
                if (t.getId() == comment.getTopicId()) {
                    t.setCommentCount(t.getCommentCount() + diff);
                    break;
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Toggles only the text empty view. The loading animation is handled by the request
         * callbacks.
         */
        private void showEmptyView() {
            if (mTopics.size() > 0) {
                mTvEmptyView.setVisibility(View.GONE);
            } else {
                mTvEmptyView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Returns -1 for an empty list, otherwise the cursor of the last topic.
         */
        public long getItemCursor() {
            return mTopics.size() == 0 ? -1 : mTopics.get(mTopics.size() - 1).getItemCursor();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Row views are created once and then reused, and the holder caches their lookups.
            // Every view state set below has to be set on each path, because a recycled row keeps
            // the previous topic's state.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_topic, null);
                viewHolder = new ViewHolder();
                viewHolder.ivAvatar = (SimpleDraweeView) convertView.findViewById(R.id.iv_operator_avatar);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.tvLesson = (TextView) convertView.findViewById(R.id.tv_lesson);
                viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
                viewHolder.tvContent.setMaxLines(4);
                viewHolder.tvContent.setEllipsize(TextUtils.TruncateAt.END);
                viewHolder.tvCommentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
                viewHolder.rlytImage = (RelativeLayout) convertView.findViewById(R.id.rlyt_image);
                viewHolder.ivImage1 = (ImageView) convertView.findViewById(R.id.iv_image1);
                viewHolder.ivImage2 = (ImageView) convertView.findViewById(R.id.iv_image2);
                viewHolder.ivImage3 = (ImageView) convertView.findViewById(R.id.iv_image3);
                viewHolder.tvImageCount = (TextView) convertView.findViewById(R.id.tv_image_count);
                // The three thumbnails share the screen width minus 76 dp. If dip2px(76) gives 228
                // on a 1080 px screen, each one is (1080 - 228) / 3 = 284 px square. This runs
                // only when a row is created, and recycled rows keep the size.
                int width = (UIUtils.getScreenWidth() - UIUtils.dip2px(76)) / 3;
                viewHolder.ivImage1.getLayoutParams().width = width;
                viewHolder.ivImage1.getLayoutParams().height = width;
                viewHolder.ivImage2.getLayoutParams().width = width;
                viewHolder.ivImage2.getLayoutParams().height = width;
                viewHolder.ivImage3.getLayoutParams().width = width;
                viewHolder.ivImage3.getLayoutParams().height = width;
                viewHolder.ivAsk = (ImageView) convertView.findViewById(R.id.iv_ask);
                viewHolder.btnResend = (Button) convertView.findViewById(R.id.btn_resend);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final Topic topic = getItem(position);
            viewHolder.ivAvatar.setImageURI(topic.getOwner().getAvatarUri());
            viewHolder.tvName.setText(topic.getOwner().getNickname());
            if (TextUtils.isEmpty(topic.getTitle())) {
                viewHolder.tvTitle.setVisibility(View.GONE);
            } else {
                viewHolder.tvTitle.setVisibility(View.VISIBLE);
                viewHolder.tvTitle.setText(topic.getTitle());
            }
            final LessonInfo lessonInfo = getLessonInfoById(topic.getLessonId());
            if (lessonInfo != null) {
                // The prefix is 5 characters, so a span from index 5 to the end colors only the
                // lesson name. A 4-character name gives length 9 and a span from 5 to 9.
                SpannableString spannableString = new SpannableString("所在课时：" + lessonInfo.getLessonName());
                spannableString.setSpan(new ForegroundColorSpan(UIUtils.getColor(R.color.primary)), 5, spannableString.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.tvLesson.setText(spannableString);
                viewHolder.tvLesson.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvLesson.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(topic.getContent())) {
                viewHolder.tvContent.setVisibility(View.GONE);
            } else {
                viewHolder.tvContent.setVisibility(View.VISIBLE);
                viewHolder.tvContent.setText(topic.getContent());
            }
            if (topic.isAsk()) {
                viewHolder.ivAsk.setImageResource(R.drawable.ic_topic_ask_true);
            } else {
                viewHolder.ivAsk.setImageResource(R.drawable.ic_topic_ask_false);
            }

            // A negative id marks a local unsent topic. The negated id goes to the time formatter,
            // the comment count is hidden, images load from local files and the state button is
            // shown.
            if (topic.getId() < 0) {
                viewHolder.tvTime.setText(DateFormatUtil.getTopicTime(-topic.getId()));
                viewHolder.tvCommentCount.setVisibility(View.GONE);

                if (topic.getPicList().size() < 1) {
                    viewHolder.rlytImage.setVisibility(View.GONE);
                } else {
                    viewHolder.rlytImage.setVisibility(View.VISIBLE);
                    CMImageLoadUtil.displayImage("file://" + topic.getPicList().get(0).getUrl(), viewHolder.ivImage1);
                    viewHolder.ivImage1.setVisibility(View.VISIBLE);
                    viewHolder.ivImage1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Picture positions are passed 1-based: the first thumbnail passes 1
                            // and the third passes 3.
                            PictureViewerActivity.showPictureViewActivity(mContext, topic.getPicList(), 1);
                        }
                    });
                    if (topic.getPicList().size() > 1) {
                        CMImageLoadUtil.displayImage("file://" + topic.getPicList().get(1).getUrl(), viewHolder.ivImage2);
                        viewHolder.ivImage2.setVisibility(View.VISIBLE);
                        viewHolder.ivImage2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PictureViewerActivity.showPictureViewActivity(mContext, topic.getPicList(), 2);
                            }
                        });
                    } else {
                        viewHolder.ivImage2.setVisibility(View.GONE);
                    }
                    if (topic.getPicList().size() > 2) {
                        CMImageLoadUtil.displayImage("file://" + topic.getPicList().get(2).getUrl(), viewHolder.ivImage3);
                        viewHolder.ivImage3.setVisibility(View.VISIBLE);
                        viewHolder.ivImage3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PictureViewerActivity.showPictureViewActivity(mContext, topic.getPicList(), 3);
                            }
                        });
                    } else {
                        viewHolder.ivImage3.setVisibility(View.GONE);
                    }
                    // The count label appears only when there are more than the three shown
                    // pictures. With 5 pictures, the resource string is formatted with 5.
                    if (topic.getPicList().size() > 3) {
                        viewHolder.tvImageCount.setVisibility(View.VISIBLE);
                        viewHolder.tvImageCount.setText(String.format(getString(R.string.total_image_count), topic.getPicList().size()));
                    } else {
                        viewHolder.tvImageCount.setVisibility(View.GONE);
                    }
                }

                // While TopicPoster reports the topic as posting, the button shows the sending
                // text and ignores taps. Otherwise it shows a warning icon, and a tap opens the
                // resend/delete dialog. The TopicPostStateEvent handler redraws rows so this check
                // runs again.
                viewHolder.btnResend.setVisibility(View.VISIBLE);
                if (TopicPoster.isPosting(topic)) {
                    viewHolder.btnResend.setBackgroundResource(R.drawable.ic_state_bg);
                    viewHolder.btnResend.setText(R.string.sending);
                    viewHolder.btnResend.setOnClickListener(null);
                } else {
                    viewHolder.btnResend.setBackgroundResource(R.drawable.ic_warning);
                    viewHolder.btnResend.setText(null);
                    viewHolder.btnResend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showFakeTopicDialog(topic);
                        }
                    });
                }
            } else {
                // Server topic: the avatar opens the owner's profile, and the row shows publish
                // time, comment count and remote thumbnail URLs.
                viewHolder.ivAvatar.setImageURI(topic.getOwner().getAvatarUri());
                viewHolder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserProfileActivity.showUserProfileActivity(mContext, topic.getOwner());
                    }
                });

                viewHolder.tvTime.setText(DateFormatUtil.getTopicTime(topic.getPublishTime()));
                viewHolder.tvCommentCount.setVisibility(View.VISIBLE);
                viewHolder.tvCommentCount.setText(String.valueOf(topic.getCommentCount()));

                if (topic.getPicList().size() < 1) {
                    viewHolder.rlytImage.setVisibility(View.GONE);
                } else {
                    viewHolder.rlytImage.setVisibility(View.VISIBLE);
                    CMImageLoadUtil.displayImage(topic.getPicList().get(0).getThumbUrl(), viewHolder.ivImage1);
                    viewHolder.ivImage1.setVisibility(View.VISIBLE);
                    viewHolder.ivImage1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PictureViewerActivity.showPictureViewActivity(mContext, topic.getPicList(), 1);
                        }
                    });
                    if (topic.getPicList().size() > 1) {
                        CMImageLoadUtil.displayImage(topic.getPicList().get(1).getThumbUrl(), viewHolder.ivImage2);
                        viewHolder.ivImage2.setVisibility(View.VISIBLE);
                        viewHolder.ivImage2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PictureViewerActivity.showPictureViewActivity(mContext, topic.getPicList(), 2);
                            }
                        });
                    } else {
                        // Unused slots are INVISIBLE rather than GONE, so they still take their
                        // space in the row.
                        viewHolder.ivImage2.setVisibility(View.INVISIBLE);
                    }
                    if (topic.getPicList().size() > 2) {
                        CMImageLoadUtil.displayImage(topic.getPicList().get(2).getThumbUrl(), viewHolder.ivImage3);
                        viewHolder.ivImage3.setVisibility(View.VISIBLE);
                        viewHolder.ivImage3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PictureViewerActivity.showPictureViewActivity(mContext, topic.getPicList(), 3);
                            }
                        });
                    } else {
                        viewHolder.ivImage3.setVisibility(View.INVISIBLE);
                    }
                    if (topic.getPicList().size() > 3) {
                        viewHolder.tvImageCount.setVisibility(View.VISIBLE);
                        viewHolder.tvImageCount.setText(String.format(getString(R.string.total_image_count), topic.getPicList().size()));
                    } else {
                        viewHolder.tvImageCount.setVisibility(View.GONE);
                    }
                }
                // Server topics never show the state button.
                viewHolder.btnResend.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions include header rows. With one header, position 3 maps to adapter item 2,
            // and taps on the header itself are ignored here.
            if (position >= mLvGroupDetail.getHeaderViewsCount()) {
                final Topic topic = getItem(position - mLvGroupDetail.getHeaderViewsCount());
                // A blocked topic only shows a toast. Only positive ids open the detail screen, so
                // taps on local rows with negative ids, or on id 0, do nothing.
                if (topic.isBlocked()) {
                    UIUtils.showLongToast("内容已被屏蔽，暂时无法查看");
                } else if (topic.getId() > 0) {
                    TopicDetailActivity.showTopicDetailActivity(mContext, topic, getLessonInfoById(topic.getLessonId()));
                }
            }
        }

        class ViewHolder {
            SimpleDraweeView ivAvatar;
            TextView tvName;
            TextView tvTime;
            TextView tvLesson;
            TextView tvTitle;
            TextView tvContent;
            TextView tvCommentCount;
            RelativeLayout rlytImage;
            ImageView ivImage1, ivImage2, ivImage3;
            TextView tvImageCount;
            ImageView ivAsk;
            Button btnResend;
        }

        /**
         * Item 0 resends through a new TopicPoster created with true. Item 1 deletes the topic
         * from the database and posts TopicDeleteEvent, and this activity's handler for that event
         * removes the row. The list therefore changes only through the event.
         */
        private void showFakeTopicDialog(final Topic topic) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setItems(new String[]{
                    UIUtils.getString(R.string.resend),
                    UIUtils.getString(R.string.delete)
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        TopicPoster poster = new TopicPoster(topic, true);
                        poster.post();
                    } else if (which == 1) {
                        CMSqliteManager.getInstance().deleteTopic(topic);
                        TopicDeleteEvent event = new TopicDeleteEvent(topic);
                        EventBus.getDefault().post(event);
                    }
                }
            });
            builder.show();

        }
    }

    /**
     * Sets the role to member, adds one to the member count, then redraws the header. initGroup
     * reads isMember and isMaster to pick the join or quit control.
     */
    public void onEventMainThread(JoinGroupEvent event) {
        mGroup.setRole("member");
        mGroup.setMemberCount(mGroup.getMemberCount() + 1);
        initGroup();
    }

    /**
     * Mirror of the join handler: the role becomes guest and the count drops by one before the
     * header is redrawn.
     */
    public void onEventMainThread(QuitGroupEvent event) {
        mGroup.setRole("guest");
        mGroup.setMemberCount(mGroup.getMemberCount() - 1);
        initGroup();
    }

    public void onEventMainThread(TopicLikeEvent topicLikeEvent) {
        mTopicAdapter.likeTopic(topicLikeEvent.getId(), topicLikeEvent.isLike());
    }

    /**
     * Only events whose isLesson is true are inserted; all others are ignored.
     */
    public void onEventMainThread(PostTopicEvent postTopicEvent) {
        if (postTopicEvent.isLesson()) {//判断是否为课堂
            mTopicAdapter.insertTopic(postTopicEvent.getTopic());
        }
    }

    /**
     * Only a redraw: getView reads the posting state again, so the state button switches between
     * sending and warning.
     */
    public void onEventMainThread(TopicPostStateEvent postStateEvent) {
        if (postStateEvent.isLesson) {//判断是否为课堂
            mTopicAdapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(TopicDeleteEvent topicDeleteEvent) {
        mTopicAdapter.deleteTopic(topicDeleteEvent.getTopic());
    }

    /**
     * A deleted comment lowers the matching topic's count by one.
     */
    public void onEventMainThread(CommentDeleteEvent event) {
        mTopicAdapter.updateTopicComment(event.getComment(), -1);
    }

    /**
     * A new comment raises the matching topic's count by one.
     */
    public void onEventMainThread(TopicCommentEvent event) {
        mTopicAdapter.updateTopicComment(event.getComment(), 1);
    }

    @Override
    protected void onResume() {
        // When manual tracking applies, the page start is recorded before super.onResume. The page
        // name is the package, the local class name, and ".discuss" or ".question", using the same
        // empty-content-id test as initType.
        if (!isAutoStatistical()) {
            if (TextUtils.isEmpty(mGroup.getContentId())) {
                String pn = getPackageName() + "." + getLocalClassName() + ".discuss";
                MobclickAgent.onPageStart(pn);
            } else {
                String pn = getPackageName() + "." + getLocalClassName() + ".question";
                MobclickAgent.onPageStart(pn);
            }
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Ends the same page name that onResume started, so every start is paired with an end.
        if (!isAutoStatistical()) {
            if (TextUtils.isEmpty(mGroup.getContentId())) {
                String pn = getPackageName() + "." + getLocalClassName() + ".discuss";
                MobclickAgent.onPageEnd(pn);
            } else {
                String pn = getPackageName() + "." + getLocalClassName() + ".question";
                MobclickAgent.onPageEnd(pn);
            }
        }
        super.onPause();
    }

    @Override
    protected boolean isAutoStatistical() {
        // Returns false whenever mGroup is set, so the manual page names in onResume and onPause
        // are used. Only with no group does it defer to the base class.
        return mGroup !=null?false: super.isAutoStatistical();
    }
}
