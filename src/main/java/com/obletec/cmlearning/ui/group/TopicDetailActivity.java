/*
 * Shows one topic or question post with its author, lesson, text, thumbnails and a three-tab
 * comment pager, and lets the user comment on it, report it or delete it. The intent's Topic seeds
 * mTopic. initUI binds the views, and initData renders what the intent carried, then fetches the
 * full topic, swaps it into mTopic and renders again. initTopic is the single render routine:
 * EventBus handlers for comment state, new comments, likes and deleted comments adjust mTopic and
 * call it again. Locally stored unsent comments appear as a resend button that can retry or
 * discard them.
 */
package com.obletec.cmlearning.ui.group;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.bean.Comment;
import com.obletec.cmlearning.bean.LessonInfo;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.bean.Topic;
import com.obletec.cmlearning.db.CMSqliteManager;
import com.obletec.cmlearning.event.CommentDeleteEvent;
import com.obletec.cmlearning.event.CommentPostStateEvent;
import com.obletec.cmlearning.event.TopicCommentEvent;
import com.obletec.cmlearning.event.TopicDeleteEvent;
import com.obletec.cmlearning.event.TopicLikeEvent;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.request.CommentPoster;
import com.obletec.cmlearning.ui.PictureViewerActivity;
import com.obletec.cmlearning.ui.PosterActivity;
import com.obletec.cmlearning.ui.ShowFullContentActivity;
import com.obletec.cmlearning.ui.TopicCommentFragment;
import com.obletec.cmlearning.util.CMImageLoadUtil;
import com.obletec.cmlearning.util.DateFormatUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TopicDetailActivity extends AbstractActivity {
    public static final String TAG = TopicDetailActivity.class.getSimpleName();

    /**
     * Until the server reply arrives this may be a stub carrying only an id, as built by the
     * id-only launcher; initTopic detects that through its null owner.
     */
    private Topic mTopic;
    /**
     * Optional; when null the lesson line is hidden.
     */
    private LessonInfo mLessonInfo;

    private ImageButton mIbtnBack;
    private Button mBtnMore;

    private ImageView mIvAvatar;
    private ImageView mIvAsk;
    private TextView mTvName;
    private TextView mTvTime;
    private TextView mTvLesson;
    private TextView mTvTitle;
    private TextView mTvContent;
    private TextView mTvCommentCount;
    private RelativeLayout mRlytImage;
    private ImageView mIvImage1;
    private ImageView mIvImage2;
    private ImageView mIvImage3;
    private TextView mTvImageCount;
    private TextView mTvShowFull;
    /**
     * Reflects only the first locally stored unsent comment for this topic: hidden, "sending", or
     * a warning that opens the resend/delete dialog.
     */
    private Button mBtnResend;

    private EditText mEtCommentInput;
    private Button mBtnSend;
    private ImageButton mIbtnMore;

    private TextView mTvTopicType;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    /**
     * One listener serves several views, telling them apart by identity, so each view that uses it
     * must be bound in initUI before it is clicked.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mBtnSend) {
                postComment();
            } else if (v == mIbtnBack) {
                finish();
            } else if (v == mBtnMore) {
                showActionDialog();
            } else if (v == mIbtnMore) {
                // Hands the typed draft to the full comment editor, then clears the inline field
                // so the text is not left in both places.
                PosterActivity.showPostCommentActivity(mContext, mTopic,
                        mEtCommentInput.getText().toString());
                mEtCommentInput.setText(null);
            }
        }
    };

    /**
     * Same as the three-argument launcher with no lesson, so the lesson line stays hidden.
     */
    public static void showTopicDetailActivity(Context context, Topic topic) {
        showTopicDetailActivity(context, topic, null);
    }

    /**
     * The extra keys must match those read in initExtra: Topic's simple class name and
     * "lessonInfo". Both objects are read back with getSerializableExtra, so they travel as
     * Serializable values; a null lessonInfo is stored as-is.
     */
    public static void showTopicDetailActivity(Context context, Topic topic, LessonInfo lessonInfo) {
        Intent intent = new Intent(context, TopicDetailActivity.class);
        intent.putExtra(Topic.class.getSimpleName(), topic);
        intent.putExtra("lessonInfo", lessonInfo);
        context.startActivity(intent);
    }

    /**
     * Builds a Topic holding only the id. Its owner is null, so initTopic renders nothing until
     * the server returns the full topic.
     */
    public static void showTopicDetailActivity(Context context, long topicId) {
        Topic topic = new Topic();
        topic.setId(topicId);
        showTopicDetailActivity(context, topic);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
        // Registered before any rendering so that events posted while the topic loads are not
        // missed; unregistered in onDestroy.
        EventBus.getDefault().register(this);

        // initExtra must run before initUI because the comment pager adapter reads mTopic, and
        // initUI must run before initData because initTopic writes into the bound views.
        initExtra();
        initUI();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initExtra() {
        mTopic = (Topic) getIntent().getSerializableExtra(Topic.class.getSimpleName());
        mLessonInfo = (LessonInfo) getIntent().getSerializableExtra("lessonInfo");
    }

    /**
     * Renders the intent's copy at once, then replaces it with the server's version. A null result
     * closes the screen, and so does an error, after showing the server's message.
     */
    private void initData() {
        initTopic();

        CMRequestManager.getTopic(mTopic.getId(), new CMRequestManager.TopicCallback() {
            @Override
            public void onResult(final Topic topic) {
                // The callback may arrive off the main thread, so the view update goes through the
                // base class helper that runs it on the UI thread.
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        if (topic == null) {
                            finish();
                        } else {
                            mTopic = topic;
                            initTopic();
                        }
                    }
                });
            }

            @Override
            public void onResultError(Result.ResultInfo resultInfo) {
                UIUtils.showLongToast(resultInfo.getResultMsg());
                finish();
            }
        });
    }

    /**
     * Posting state of a local comment changed, so re-render to switch the resend button between
     * hidden, "sending" and warning.
     */
    public void onEventMainThread(CommentPostStateEvent event) {
        initTopic();
    }

    /**
     * Item 0 retries the stored comment through a new CommentPoster. Item 1 removes it from the
     * local database and posts CommentPostStateEvent, which brings this screen back into initTopic
     * to update the button.
     */
    private void showFakeCommentDialog(final Comment comment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setItems(
                new String[] {UIUtils.getString(R.string.resend), UIUtils.getString(R.string.delete)},
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            CommentPoster poster = new CommentPoster(comment);
                            poster.post();
                        } else if (which == 1) {
                            CMSqliteManager.getInstance().deleteComment(comment);

                            CommentPostStateEvent event = new CommentPostStateEvent();
                            EventBus.getDefault().post(event);
                        }
                    }
                });

        builder.show();
    }

    private void initTopic() {
        // A stub topic (id only) has no owner; rendering would dereference it, so wait for the
        // fetched topic.
        if (mTopic.getOwner() == null) {
            return;
        }

        // Only the first entry is considered; with three pending comments the button reflects
        // index 0 alone.
        final ArrayList<Comment> fakeComments = CMSqliteManager.getInstance().getFakeComment(
                mTopic.getId());
        if (fakeComments != null && fakeComments.size() > 0) {
            final Comment fakeComment = fakeComments.get(0);
            mBtnResend.setVisibility(View.VISIBLE);
            // While a post is in flight the button shows "sending" and its click listener is
            // cleared; otherwise the warning icon opens the resend/delete dialog.
            if (CommentPoster.isPosting(fakeComment)) {
                mBtnResend.setBackgroundResource(R.drawable.ic_state_bg);
                mBtnResend.setText(R.string.sending);
                mBtnResend.setOnClickListener(null);
            } else {
                mBtnResend.setBackgroundResource(R.drawable.ic_warning);
                mBtnResend.setText(null);
                mBtnResend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFakeCommentDialog(fakeComment);
                    }
                });
            }
        } else {
            mBtnResend.setVisibility(View.GONE);
        }

        // 问答
        if (mTopic.isAsk()) {
            mIvAsk.setImageResource(R.drawable.ic_topic_ask_true);
            mTvTopicType.setText("问答详情");
        } else {
            mIvAsk.setImageResource(R.drawable.ic_topic_ask_false);
            mTvTopicType.setText("话题详情");
        }
        CMImageLoadUtil.displayAvatar(mTopic.getOwner(), mIvAvatar);
        mTvName.setText(mTopic.getOwner().getNickname());
        mTvTime.setText(DateFormatUtil.getTopicTime(mTopic.getPublishTime()));

        if (mLessonInfo != null) {
            // The span starts at 5, the length of the five-character label before the lesson name,
            // so only the name is coloured. For example, with a lesson name of 8 characters the
            // span covers 5 to 13.
            SpannableString spannableString = new SpannableString("所在课时：" + mLessonInfo.getLessonName());
            spannableString.setSpan(
                    new ForegroundColorSpan(UIUtils.getColor(R.color.primary)), 5,
                    spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvLesson.setText(spannableString);

            mTvLesson.setVisibility(View.VISIBLE);
        } else {
            mTvLesson.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(mTopic.getTitle())) {
            mTvTitle.setVisibility(View.GONE);
        } else {
            mTvTitle.setVisibility(View.VISIBLE);
            mTvTitle.setText(mTopic.getTitle());
        }
        if (TextUtils.isEmpty(mTopic.getContent())) {
            mTvContent.setVisibility(View.GONE);
        } else {
            mTvContent.setVisibility(View.VISIBLE);
            mTvContent.setText(mTopic.getContent());
            // The line count is needed before layout has run, so the view is measured at up to
            // screen width with unbounded height. If that gives, say, 6 lines, the text is cut to
            // 4 with an ellipsis and the "show full" link opens the whole content.
            mTvContent.measure(View.MeasureSpec.makeMeasureSpec(UIUtils.getScreenWidth(),
                    View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            if (mTvContent.getLineCount() > 4) {
                mTvContent.setMaxLines(4);
                mTvContent.setEllipsize(TextUtils.TruncateAt.END);
                mTvShowFull.setVisibility(View.VISIBLE);
                mTvShowFull.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowFullContentActivity.showFullContentActivity(mContext,
                                mTopic.getContent());
                    }
                });
            }
        }

        // Refreshed on every render, so the event handlers below only need to adjust the count and
        // call initTopic.
        mTvCommentCount.setText(String.valueOf(mTopic.getCommentCount()));

        // getPicList is expected to be non-null. With no pictures the whole image row is hidden.
        if (mTopic.getPicList().size() < 1) {
            mRlytImage.setVisibility(View.GONE);
        } else {
            mRlytImage.setVisibility(View.VISIBLE);
            // Each visible thumbnail opens the viewer with the full list and its slot number: 1, 2
            // or 3.
            CMImageLoadUtil.displayImage(mTopic.getPicList().get(0).getThumbUrl(), mIvImage1);
            mIvImage1.setVisibility(View.VISIBLE);
            mIvImage1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PictureViewerActivity.showPictureViewActivity(mContext, mTopic.getPicList(), 1);
                }
            });

            if (mTopic.getPicList().size() > 1) {
                CMImageLoadUtil.displayImage(mTopic.getPicList().get(1).getThumbUrl(), mIvImage2);
                mIvImage2.setVisibility(View.VISIBLE);
                mIvImage2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PictureViewerActivity.showPictureViewActivity(mContext, mTopic.getPicList(), 2);
                    }
                });
            } else {
                // INVISIBLE rather than GONE keeps the empty slot's space, so the thumbnails hold
                // their places in the row.
                mIvImage2.setVisibility(View.INVISIBLE);
            }

            if (mTopic.getPicList().size() > 2) {
                CMImageLoadUtil.displayImage(mTopic.getPicList().get(2).getThumbUrl(), mIvImage3);
                mIvImage3.setVisibility(View.VISIBLE);
            } else {
                mIvImage3.setVisibility(View.INVISIBLE);
            }

            // With more than three pictures a total-count label is shown, e.g. 5 pictures formats
            // the string with 5. The third thumbnail gets a click listener only in this branch.
            if (mTopic.getPicList().size() > 3) {
                mTvImageCount.setVisibility(View.VISIBLE);
                mTvImageCount.setText(String.format(UIUtils.getString(R.string.total_image_count),
                        mTopic.getPicList().size()));

                mIvImage3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PictureViewerActivity.showPictureViewActivity(mContext, mTopic.getPicList(), 3);
                    }
                });
            } else {
                mTvImageCount.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Three fixed tabs. Each position maps to a sort key for TopicCommentFragment: 0 oldest first
     * ("publishTimeFromOld"), 1 newest ("publishTime"), 2 most replied ("maxReply").
     * FragmentPagerAdapter keeps the fragments it creates, so each one gets mTopic as it is at
     * creation time.
     */
    class CommentPagerAdapter extends FragmentPagerAdapter {

        public CommentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "最早回复" : (position == 1 ? "最新回复" : "最热回复");
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? TopicCommentFragment.newInstance(mTopic,
                    "publishTimeFromOld") : (position == 1 ? TopicCommentFragment
                    .newInstance(mTopic, "publishTime")
                    : TopicCommentFragment.newInstance(mTopic, "maxReply"));
        }

    }

    private void initUI() {
        mTvTopicType = (TextView) findViewById(R.id.tv_topic_type);
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);

        // A limit of 3 exceeds the two neighbouring pages, so all three comment tabs stay alive
        // and switching tabs does not rebuild them.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(new CommentPagerAdapter(getSupportFragmentManager()));
        // The tab labels come from CommentPagerAdapter.getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);

        mIbtnBack = (ImageButton) findViewById(R.id.ibtn_back);
        mIbtnBack.setOnClickListener(mOnClickListener);

        mBtnMore = (Button) findViewById(R.id.btn_more);
        mBtnMore.setOnClickListener(mOnClickListener);

        mIvAvatar = (ImageView) findViewById(R.id.iv_operator_avatar);
        mIvAsk = (ImageView) findViewById(R.id.iv_ask);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mTvLesson = (TextView) findViewById(R.id.tv_lesson);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvContent = (TextView) findViewById(R.id.tv_content);
        mTvShowFull = (TextView) findViewById(R.id.tv_show_full);
        mTvCommentCount = (TextView) findViewById(R.id.tv_comment_count);
        mRlytImage = (RelativeLayout) findViewById(R.id.rlyt_image);
        mIvImage1 = (ImageView) findViewById(R.id.iv_image1);
        mIvImage2 = (ImageView) findViewById(R.id.iv_image2);
        mIvImage3 = (ImageView) findViewById(R.id.iv_image3);

        // Square thumbnails: the screen width minus 76dp, split three ways. For example, 1080 px
        // wide at density 3 gives (1080 - 228) / 3 = 284 px per side.
        int imageWidth = (getResources().getDisplayMetrics().widthPixels - UIUtils.dip2px(76.0F)) / 3;
        mIvImage1.getLayoutParams().width = imageWidth;
        mIvImage1.getLayoutParams().height = imageWidth;
        mIvImage2.getLayoutParams().width = imageWidth;
        mIvImage2.getLayoutParams().height = imageWidth;
        mIvImage3.getLayoutParams().width = imageWidth;
        mIvImage3.getLayoutParams().height = imageWidth;

        mTvImageCount = (TextView) findViewById(R.id.tv_image_count);
        mBtnResend = (Button) findViewById(R.id.btn_resend);

        mEtCommentInput = (EditText) findViewById(R.id.et_comment_input);
        mBtnSend = (Button) findViewById(R.id.btn_send);
        mBtnSend.setOnClickListener(mOnClickListener);
        mIbtnMore = (ImageButton) findViewById(R.id.ibtn_comment_more);
        mIbtnMore.setOnClickListener(mOnClickListener);
    }

    /**
     * "Report" is always offered and "delete" only when the topic says it can be deleted. The
     * click handler matches on the item text rather than the index, so the mapping holds whether
     * the list has one entry or two.
     */
    private void showActionDialog() {
        final List<String> actions = new ArrayList<>();
        actions.add(UIUtils.getString(R.string.report));
        if (mTopic.isCanDelete()) {
            actions.add(UIUtils.getString(R.string.delete));
        }
        final String[] items = new String[actions.size()];
        actions.toArray(items);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (UIUtils.getString(R.string.delete).equals(items[which])) {
                    showDeleteTopicDialog();
                } else if (UIUtils.getString(R.string.report).equals(items[which])) {
                    showReportTopicDialog();
                }
            }
        });
        builder.show();
    }

    /**
     * After confirmation, a successful delete posts TopicDeleteEvent carrying this topic so other
     * subscribers can react, then closes the screen.
     */
    private void showDeleteTopicDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.confirm_delete_topic);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CMRequestManager.deleteTopic(mTopic.getId(),
                        new CMRequestManager.CMCommonCallback() {
                            @Override
                            public void onResult() {
                                TopicDeleteEvent event = new TopicDeleteEvent(mTopic);
                                EventBus.getDefault().post(event);
                                finish();
                            }

                            @Override
                            public void onResultError(Result.ResultInfo resultInfo) {}
                        });
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Each of the three reasons is sent as the report message with type "topic". Either outcome is
     * shown as a toast on the UI thread.
     */
    private void showReportTopicDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setItems(new String[] {"垃圾广告", "虚假信息", "非法信息"},
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String msg = null;

                        if (i == 0) {
                            msg = "垃圾广告";
                        } else if (i == 1) {
                            msg = "虚假信息";
                        } else if (i == 2) {
                            msg = "非法信息";
                        }
                        CMRequestManager.report("topic", mTopic.getId(), msg,
                                new CMRequestManager.CMCommonCallback() {
                                    @Override
                                    public void onResult() {
                                        runOnUiThreadWithStateCheck(new Runnable() {
                                            @Override
                                            public void run() {
                                                UIUtils.showLongToast(R.string.report_success);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onResultError(final Result.ResultInfo resultInfo) {
                                        runOnUiThreadWithStateCheck(new Runnable() {
                                            @Override
                                            public void run() {
                                                UIUtils.showLongToast(resultInfo.getResultMsg());
                                            }
                                        });
                                    }
                                });
                    }
                });

        builder.show();
    }

    /**
     * Requests the opposite of the current liked state; the like count is not changed here.
     */
    private void postLike() {
        CMRequestManager.likeTopic(new CMRequestManager.LikeTopicCallback(mTopic.getId(),
                !mTopic.isLiked()) {});
    }

    /**
     * Empty input only shows a toast. Otherwise a local Comment gets the negated current time in
     * milliseconds as its id (e.g. 1000 ms gives -1000) and is handed to CommentPoster. The input
     * is cleared at once, without waiting for the post to finish.
     */
    private void postComment() {
        if (TextUtils.isEmpty(mEtCommentInput.getText())) {
            UIUtils.showShortToast(R.string.comment_null);
        } else {
            final Comment comment = new Comment();
            comment.setId(-System.currentTimeMillis());
            comment.setTopicId(mTopic.getId());
            comment.setContent(mEtCommentInput.getText().toString());
            CommentPoster poster = new CommentPoster(comment);
            poster.post();
            mEtCommentInput.setText("");
        }
    }

    /**
     * Only comments for this topic's id count; the counter goes up by one and the header is
     * re-rendered.
     */
    public void onEventMainThread(TopicCommentEvent event) {
        if (event.getComment().getTopicId() == mTopic.getId()) {
            mTopic.setCommentCount(mTopic.getCommentCount() + 1);
            initTopic();
        }
    }

    /**
     * Matches on topic id, stores the new liked state and moves the like count by one in that
     * direction, e.g. 10 becomes 11 on like and 9 on unlike.
     */
    public void onEventMainThread(TopicLikeEvent event) {
        if (event.getId() == mTopic.getId()) {
            mTopic.setLiked(event.isLike());
            mTopic.setLikeCount(mTopic.getLikeCount() + (event.isLike() ? 1 : -1));
            initTopic();
        }
    }

    /**
     * Lowers the comment count by one for every CommentDeleteEvent received, without comparing
     * topic ids, then re-renders.
     */
    public void onEventMainThread(CommentDeleteEvent event) {
        mTopic.setCommentCount(mTopic.getCommentCount() - 1);
        initTopic();
    }

    /**
     * After confirmation, a successful delete posts CommentDeleteEvent, which the handler above
     * turns into a lower comment count.
     */
    private void showDeleteCommentDialog(final Comment comment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.confirm_delete_comment);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CMRequestManager.deleteComment(comment.getId(),
                        new CMRequestManager.DeleteCommentCallback() {
                            @Override
                            public void onResult() {
                                CommentDeleteEvent event = new CommentDeleteEvent(comment);
                                EventBus.getDefault().post(event);
                            }

                            @Override
                            public void onResultError() {}
                        });
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * When manual page tracking is active, the page name is the package, the local class name and
     * ".discuss" or ".question", chosen by the question flag. onPause must build the same name so
     * that start and end pair up.
     */
    @Override
    protected void onResume() {
        if (!isAutoStatistical()) {
            if (!mTopic.isAsk()) {
                String pageName = getPackageName() + "." + getLocalClassName() + ".discuss";
                MobclickAgent.onPageStart(pageName);
            } else {
                String pageName = getPackageName() + "." + getLocalClassName() + ".question";
                MobclickAgent.onPageStart(pageName);
            }
        }
        super.onResume();
    }

    /**
     * Ends the page started in onResume, using the name built from the same rule.
     */
    @Override
    protected void onPause() {
        if (!isAutoStatistical()) {
            if (!mTopic.isAsk()) {
                String pageName = getPackageName() + "." + getLocalClassName() + ".discuss";
                MobclickAgent.onPageEnd(pageName);
            } else {
                String pageName = getPackageName() + "." + getLocalClassName() + ".question";
                MobclickAgent.onPageEnd(pageName);
            }
        }
        super.onPause();
    }

    /**
     * Manual tracking applies whenever a topic was supplied, because the page name depends on
     * mTopic; otherwise the base class decides.
     */
    @Override
    protected boolean isAutoStatistical() {
        return mTopic != null ? false : super.isAutoStatistical();
    }

}
