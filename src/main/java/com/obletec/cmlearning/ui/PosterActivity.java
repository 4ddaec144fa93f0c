/*
 * An Android screen for composing either a new topic in a group or a comment on an existing topic,
 * with the mode chosen by which serialized extra arrives in the launch Intent. The static
 * launchers pack the extras, and onCreate reads them, builds the views, then sets the title and
 * counter. Text watchers keep the character counter and the send button state current. On send, a
 * Topic or Comment is built with a negative clock-based id, validated, and handed to TopicPoster
 * or CommentPoster. In sync mode the screen stays open behind a progress dialog until a
 * PostTopicEvent arrives on the EventBus.
 */
package com.obletec.cmlearning.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.bean.Comment;
import com.obletec.cmlearning.bean.Group;
import com.obletec.cmlearning.bean.Pic;
import com.obletec.cmlearning.bean.Topic;
import com.obletec.cmlearning.constants.CMConfig;
import com.obletec.cmlearning.event.PostTopicEvent;
import com.obletec.cmlearning.event.RefreshWebViewEvent;
import com.obletec.cmlearning.request.CommentPoster;
import com.obletec.cmlearning.request.TopicPoster;
import com.obletec.cmlearning.request.UserManager;
import com.obletec.cmlearning.util.ImagePicker;
import com.obletec.cmlearning.util.UIUtils;
import com.obletec.cmlearning.widget.ExpandGridView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PosterActivity extends AbstractActivity {

    public static final String TAG = PosterActivity.class.getSimpleName();

    ExpandGridView mGvImage;

    EditText mEtContent;

    Button mBtnSend;

    ImageButton mIbtnBack;

    TextView mTvTitle;

    /**
     * Non-null only in topic mode, filled from the Group extra.
     */
    Group mGroup;

    /**
     * Non-null only in comment mode; the topic that the new comment is attached to.
     */
    Topic mTopic;

    TextView mTvCount;

    ChooseImageAdapter mChooseImageAdapter;

    /**
     * Marks a new topic as a question; it changes the screen title and the analytics page name
     * used in onResume and onPause.
     */
    boolean mIsAsk;

    /**
     * Stays true until the image picker first returns RESULT_OK; while it is true, cancelling the
     * picker in comment mode closes the screen.
     */
    boolean isFirstOnActivityResult = true;

    // 标记是否需要同步提示
    boolean mIsSync;

    /**
     * Defaults to 3 in initExtra, but it reaches the adapter only when mIsSync is set.
     */
    int mMaxPicCount;

    // 本地创建的话题信息
    Topic mFakeTopic = null;
    
    // 是否需要标题
    private boolean withTitle;
    
    /**
     * Always looked up, but only made visible when withTitle is set; onBackPressed reads its text
     * in either case.
     */
    private EditText mEtTitle;

    /**
     * The overloads chain down, filling each omitted flag with false.
     */
    public static void showPostTopicActivity(Context context, Group group) {
        showPostTopicActivity(context, group, false);
    }

    public static void showPostTopicActivity(Context context, Group group, boolean isAsk) {
        showPostTopicActivity(context, group, isAsk, false);
    }
    
    /**
     * Extra keys here must match those read back in initExtra; the Group key is the class's simple
     * name.
     */
    public static void showPostTopicActivity(Context context, Group group, boolean isAsk, boolean withTitle) {
        Intent intent = new Intent(context, PosterActivity.class);
        intent.putExtra(Group.class.getSimpleName(), group);
        intent.putExtra("isAsk", isAsk);
        intent.putExtra("withTitle", withTitle);
        context.startActivity(intent);
    }
    
    /**
     * Sync-mode launcher; it sets no withTitle extra, so those screens never show a title field.
     */
    public static void showPostTopicActivity(Context context, Group group, boolean isAsk, int maxPicCount,
            boolean isSync) {
        Intent intent = new Intent(context, PosterActivity.class);
        intent.putExtra(Group.class.getSimpleName(), group);
        intent.putExtra("isAsk", isAsk);
        intent.putExtra("maxPicCount", maxPicCount);
        intent.putExtra("isSync", isSync);
        context.startActivity(intent);
    }

    /**
     * Comment mode is signalled only by the Topic extra; no Group is passed.
     */
    public static void showPostCommentActivity(Context context, Topic topic) {
        Intent intent = new Intent(context, PosterActivity.class);
        intent.putExtra(Topic.class.getSimpleName(), topic);
        context.startActivity(intent);
    }

    /**
     * The comment string pre-fills the content box in initData.
     */
    public static void showPostCommentActivity(Context context, Topic topic, String comment) {
        Intent intent = new Intent(context, PosterActivity.class);
        intent.putExtra(Topic.class.getSimpleName(), topic);
        intent.putExtra("comment", comment);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_topic);
        // Registration here pairs with the unregister in onDestroy, so onEventAsync can only run
        // while the activity exists.
        EventBus.getDefault().register(this);
        // Order matters: initUI reads withTitle, mIsSync and mMaxPicCount set by initExtra, and
        // initData needs the views and adapter made by initUI.
        initExtra();
        initUI();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls onEventAsync methods on a background thread. Any PostTopicEvent is handled,
     * but only in sync mode, where postTopic left the screen open with a progress dialog. After a
     * one-second pause it dismisses the dialog, closes the screen and asks listeners to refresh.
     */
    public void onEventAsync(PostTopicEvent event) {
        if (mIsSync) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            dismissProgressDialog();
            finish();
            EventBus.getDefault().post(new RefreshWebViewEvent());
        }
    }

    private void initExtra() {
        mGroup = (Group) getIntent().getSerializableExtra(Group.class.getSimpleName());
        mTopic = (Topic) getIntent().getSerializableExtra(Topic.class.getSimpleName());
        mIsAsk = getIntent().getBooleanExtra("isAsk", false);
        mIsSync = getIntent().getBooleanExtra("isSync", false);
        withTitle = getIntent().getBooleanExtra("withTitle", false);
        // 3 pictures unless the launcher supplied another limit.
        mMaxPicCount = getIntent().getIntExtra("maxPicCount", 3);
    }

    private void initData() {
        if (mTopic != null) {
            // The counter shows current length over the configured limit; the setText that follows
            // fires the content watcher, which rewrites it with the pre-filled length.
            mTvCount.setText(String.valueOf(mEtContent.getText().length()) + "/"
                    + String.valueOf(CMConfig.getCommentLength()));
            mTvTitle.setText(R.string.post_comment);
            mEtContent.setText(getIntent().getStringExtra("comment"));
            mEtContent.setSelection(mEtContent.getText().length());
            // Comment mode opens the image picker right away; its result comes back through
            // onActivityResult.
            ImagePicker.pick(mContext, mChooseImageAdapter.getMaxPicCount());
        } else if (mGroup != null) {
            mTvCount.setText(String.valueOf(mEtContent.getText().length()) + "/"
                    + String.valueOf(CMConfig.getTopicLength()));
            if (mIsAsk) {
                mTvTitle.setText("提问题");
            } else {
                mTvTitle.setText("发话题");
            }
        }
    }

    private void initUI() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mIbtnBack = (ImageButton) findViewById(R.id.ibtn_back);
        mIbtnBack.setOnClickListener(mOnClickListener);

        mBtnSend = (Button) findViewById(R.id.btn_send);
        mBtnSend.setOnClickListener(mOnClickListener);

        mEtTitle = (EditText)findViewById(R.id.et_title);
        if (withTitle) {
            mEtTitle.setVisibility(android.view.View.VISIBLE);
            mEtTitle.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void afterTextChanged(Editable s) {
                    // Reaching 30 characters only warns; typing is not blocked, and postTopic
                    // rejects titles longer than 30.
                    int length = s.length();
                    refreshSendButton();
                    if (length >= 30) {
                        UIUtils.showShortToast(UIUtils.getFormattedString(R.string.topic_title_exceed_limit, 30));
                    }
                }
            });
        }
        
        mEtContent = (EditText) findViewById(R.id.et_content);
        // This watcher is attached before mTvCount is looked up, which works because it first
        // fires from initData's setText, after mTvCount has been assigned.
        mEtContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshSendButton();
                if (mTopic != null) {
                    mTvCount.setText(String.valueOf(s.length()) + "/"
                            + String.valueOf(CMConfig.getCommentLength()));
                } else if (mGroup != null) {
                    mTvCount.setText(String.valueOf(s.length()) + "/"
                            + String.valueOf(CMConfig.getTopicLength()));
                }
            }
        });

        mTvCount = (TextView) findViewById(R.id.tv_count);

        mGvImage = (ExpandGridView) findViewById(R.id.gv_image);
        mChooseImageAdapter = new ChooseImageAdapter(mContext);
        // Outside sync mode the adapter keeps its own default limit.
        if (mIsSync) {
            mChooseImageAdapter.setMaxPicCount(mMaxPicCount);
        }
        mGvImage.setAdapter(mChooseImageAdapter);
        mGvImage.setOnItemClickListener(mChooseImageAdapter);

        // A Pic with id "add" acts as the add-picture tile; posting filters it out, and
        // onActivityResult removes it once the grid is full.
        Pic pic = new Pic();
        pic.setId("add");
        mChooseImageAdapter.addPic(pic);
        // Content is empty at this point, so the button starts disabled.
        refreshSendButton();
    }

    /**
     * Send is enabled only when content is non-empty and, if a title field is shown, the title is
     * non-empty. Disabled text uses white at alpha 0x80, about half opacity.
     */
    private void refreshSendButton() {
        int length = mEtContent.getText().length();
        if (length == 0) {
            mBtnSend.setClickable(false);
            mBtnSend.setTextColor(Color.parseColor("#80ffffff"));
        } else {
            if (withTitle) {
                if (mEtTitle.getText().length() == 0) {
                    mBtnSend.setClickable(false);
                    mBtnSend.setTextColor(Color.parseColor("#80ffffff"));
                    return;
                }
            }
            mBtnSend.setTextColor(Color.parseColor("#ffffff"));
            mBtnSend.setClickable(true);
        }
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The two checks are independent; the mode extras decide which post runs.
            if (v == mBtnSend) {
                if (mGroup != null) {
                    postTopic();
                }
                if (mTopic != null) {
                    postComment();
                }
            } else if (v == mIbtnBack) {
                onBackPressed();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // A pic list of size 1 or less means only the add tile remains, so with no text and no
        // pictures the screen closes without asking.
        if (TextUtils.isEmpty(mEtContent.getText()) && mChooseImageAdapter.getPics().size() <= 1 &&
                TextUtils.isEmpty(mEtTitle.getText())) {
            super.onBackPressed();
        } else {
            showAbortDialog();
        }
    }

    /**
     * Cancel sits on the positive button and only dismisses the dialog; the negative button,
     * labelled confirm, discards the draft by finishing.
     */
    private void showAbortDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        if (mTopic != null) {
            builder.setMessage(R.string.confirm_abort_post_comment);
        }
        if (mGroup != null) {
            builder.setMessage(R.string.confirm_abort_post_topic);
        }
        builder.setPositiveButton(R.string.cancel, null);
        builder.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    private void postComment() {
        Comment comment = new Comment();
        // A negative id derived from the current millisecond marks a locally created comment.
        comment.setId(-System.currentTimeMillis());
        comment.setTopicId(mTopic.getId());

        String str = mEtContent.getText().toString();
        comment.setContent(str);
        List<Pic> pics = new ArrayList<Pic>();
        for (Pic pic : mChooseImageAdapter.getPics()) {
            // Skips the add tile and clears the random UUID given in onActivityResult. This
            // changes the adapter's own Pic objects, not copies.
            if (!"add".equals(pic.getId())) {
                pic.setId(null);
                pics.add(pic);
            }
        }
        comment.setPicList(pics);
        comment.setOwner(UserManager.getInstance().getUser());
        // Length is checked first; empty content passes when at least one picture is attached.
        if (comment.getContent().length() > CMConfig.getCommentLength()) {
            UIUtils.showShortToast(UIUtils.getFormattedString(R.string.comment_exceed_limit,
                    CMConfig.getCommentLength()));
        } else if (TextUtils.isEmpty(comment.getContent()) && pics.size() == 0) {
            UIUtils.showShortToast(R.string.comment_null);
        } else {
            CommentPoster commentPoster = new CommentPoster(comment);
            commentPoster.post();

            // The screen closes at once, without waiting for the poster.
            finish();
        }
    }

    private void postTopic() {
        Topic topic = new Topic();
        topic.setAsk(mIsAsk);
        // Same negative clock-based id scheme as postComment.
        topic.setId(-System.currentTimeMillis());
        topic.setCircleId(mGroup.getId());
        topic.setLessonId(mGroup.getLessonid());
        Topic.Extra extra = new Topic.Extra();
        extra.setContentId(mGroup.getContentId());
        topic.setExtra(extra);
        if (withTitle) {
            topic.setTitle(mEtTitle.getText().toString());
        }
        String str = mEtContent.getText().toString();
        topic.setContent(str);
        List<Pic> pics = new ArrayList<Pic>();
        for (Pic pic : mChooseImageAdapter.getPics()) {
            if (!"add".equals(pic.getId())) {
                pic.setId(null);
                pics.add(pic);
            }
        }
        topic.setPicList(pics);
        topic.setOwner(UserManager.getInstance().getUser());
        // The minimum-length check runs before the empty check, so whenever the minimum is above
        // 0, empty content is rejected with the minimum-length message even if pictures are
        // attached. For example, with a minimum of 5, "abc" gets that message.
        if (topic.getContent().length() > CMConfig.getTopicLength()) {
            UIUtils.showShortToast(UIUtils.getFormattedString(R.string.topic_exceed_limit,
                    CMConfig.getTopicLength()));
        } else if (topic.getContent().length() < CMConfig.getTopicMinLength()) {
            UIUtils.showShortToast("话题长度不能小于" + CMConfig.getTopicMinLength() + "个字");
        } else if (TextUtils.isEmpty(topic.getContent()) && pics.size() == 0) {
            UIUtils.showShortToast(R.string.topic_null);
        } else {
            // Titles are validated only after the content passes: over 30 characters or empty is
            // rejected, and nothing is posted.
            if (withTitle) {
                String title = topic.getTitle();
                if (title.length() > 30) {
                    UIUtils.showShortToast(UIUtils.getFormattedString(R.string.topic_title_exceed_limit, 30));
                    return;
                }
                
                if (TextUtils.isEmpty(title)) {
                    UIUtils.showShortToast("标题不能为空");
                    return;
                }
            }
            topic.setCircleId(mGroup.getId());
            topic.setCircleName(mGroup.getName());
            
            TopicPoster topicPoster;
            // The second TopicPoster argument is false only when a title is used.
            if (withTitle) {
                topicPoster = new TopicPoster(topic, false);
            } else {
                topicPoster = new TopicPoster(topic, true);
            }
            topicPoster.post();

            // Sync mode keeps the built topic in mFakeTopic and waits for onEventAsync to close
            // the screen; otherwise the screen closes now.
            if (!mIsSync) {
                finish();
            } else {
                mFakeTopic = topic;
                showProgressDialog("正在发布...");
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request code 10000 carries the picker's result, a serialized list of local image paths
        // under "chosen".
        if (requestCode == 10000) {
            if (resultCode == RESULT_OK) {
                isFirstOnActivityResult = false;
                @SuppressWarnings("unchecked")
                List<String> pics = (List<String>) data.getSerializableExtra("chosen");

                for (String path : pics) {
                    Pic pic = new Pic();
                    pic.setUrl(path);
                    pic.setId(UUID.randomUUID().toString());
                    // The grid count includes the add tile, so when the count reaches the limit
                    // the tile is removed before adding. For example, with a limit of 3, the tile
                    // plus 2 pictures make 3; the tile goes and the third picture takes its place.
                    if (mChooseImageAdapter.getCount() == mChooseImageAdapter.getMaxPicCount()) {
                        mChooseImageAdapter.deletePic("add");
                    }
                    mChooseImageAdapter.addPic(pic);
                }
            } else if (isFirstOnActivityResult && mTopic != null) {
                finish();
            }
        }
    }

    /**
     * Automatic page statistics are off because onResume and onPause report named pages
     * themselves.
     */
    @Override
    protected boolean isAutoStatistical() {
        return false;
    }

    @Override
    protected void onResume() {

        // The page name ends in ".question" for asks and ".discuss" otherwise; onPause must build
        // the same name so start and end match.
        if (!mIsAsk) {
            String pageName = this.getPackageName() + "." + this.getLocalClassName() + ".discuss";
            MobclickAgent.onPageStart(pageName);
        }else {
            String pageName = this.getPackageName() + "." + this.getLocalClassName() + ".question";
            MobclickAgent.onPageStart(pageName);
        }

        super.onResume();

    }

    @Override
    protected void onPause() {

        if (!mIsAsk) {
            String pageName = this.getPackageName() + "." + this.getLocalClassName() + ".discuss";
            MobclickAgent.onPageEnd(pageName);
        }else {
            String pageName = this.getPackageName() + "." + this.getLocalClassName() + ".question";
            MobclickAgent.onPageEnd(pageName);
        }

        super.onPause();
    }
}
