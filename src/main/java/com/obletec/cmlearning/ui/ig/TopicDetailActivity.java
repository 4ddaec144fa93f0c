/*
 * Shows one topic: a header with its author, group, HTML or plain-text body, pictures and like
 * button, followed by a paged, pull-to-refresh list of comments and a comment input bar. onCreate
 * reads the topic id from the intent and builds the views. It then fills them from the cached
 * topic and from any unsent local comments. Finally refreshData asks the server for the topic and
 * the first comment page. Locally posted comments carry a negative id and sit at the top of the
 * list until EventBus events report their posting state. Other events keep likes, new comments and
 * deleted comments in step. Listeners that need the topic are attached only once topic info has
 * loaded.
 */
package com.obletec.cmlearning.ui.ig;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.abstracts.AbstractXRecyclerViewAdapter;
import com.obletec.cmlearning.bean.Comment;
import com.obletec.cmlearning.bean.Group;
import com.obletec.cmlearning.bean.Pic;
import com.obletec.cmlearning.bean.Reply;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.bean.Topic;
import com.obletec.cmlearning.bean.User;
import com.obletec.cmlearning.cache.CircleInfoCache;
import com.obletec.cmlearning.cache.TopicInfoCache;
import com.obletec.cmlearning.db.CMSqliteManager;
import com.obletec.cmlearning.event.CommentDeleteEvent;
import com.obletec.cmlearning.event.CommentPostStateEvent;
import com.obletec.cmlearning.event.TopicCommentEvent;
import com.obletec.cmlearning.event.TopicDeleteEvent;
import com.obletec.cmlearning.event.TopicLikeEvent;
import com.obletec.cmlearning.request.CMCallback;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.request.CommentPoster;
import com.obletec.cmlearning.request.PagingRequestAction;
import com.obletec.cmlearning.request.UserManager;
import com.obletec.cmlearning.ui.CMWebViewActivity;
import com.obletec.cmlearning.ui.PictureViewerActivity;
import com.obletec.cmlearning.ui.PosterActivity;
import com.obletec.cmlearning.util.DateFormatUtil;
import com.obletec.cmlearning.util.DialogUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.obletec.cmlearning.widget.CMWebView;
import com.obletec.cmlearning.widget.ShareMenu;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlarex.widget.ExpandGridView;
import com.squareup.okhttp.Request;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.zalsabex.xrecycleview.XRecyclerView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Implements PagingRequestAction so that the adapter's onLoadMore and the swipe layout both drive
 * loading through loadMore and refreshData.
 */
public class TopicDetailActivity extends AbstractActivity implements View.OnClickListener, PagingRequestAction {

    /**
     * Extra key under which showActivity stores the topic id and from which onCreate reads it.
     */
    private static final String TOPIC_ID = "topic_id";
    /**
     * Only back gets its listener in initialUI; more, share and the other controls get theirs in
     * initialTopicInfo.
     */
    private View back;
    private View more;
    private View share;
    private SwipeRefreshLayout swipeRefreshLayout;
    private XRecyclerView xRecyclerView;

    private View group;
    private SimpleDraweeView groupAvatar;
    private TextView groupName;
    private SimpleDraweeView avatar;
    private TextView nickName;
    private TextView publishTime;
    private TextView title;
    private View cContent;
    private TextView content;
    private SimpleDraweeView pic;
    private ExpandGridView pics;
    private FrameLayout webViewParent;
    private CMWebView webView;
    private View prise;
    private ImageView imPrise;
    private TextView tvPrise;
    /**
     * Holds the header view plus the comment items; its helpers rely on placeholder comments
     * coming before confirmed ones.
     */
    private TopicCommentAdapter topicCommentAdapter;

    private EditText mEtCommentInput;
    private Button mBtnSend;
    private ImageButton mIbtnMore;

    /**
     * Comment page currently requested, starting at 1. loadMore increments it before requesting,
     * and a failed request on a later page steps it back so the same page is asked for again.
     */
    private int page = 1;
    /**
     * Topic id from the intent, 0 when the extra is missing; every event handler except the delete
     * one filters on it.
     */
    private long id;
    /**
     * Stays null until initialTopicInfo runs from the cache or a server answer, which is why the
     * click handlers that read it are wired only there.
     */
    private Topic topic;
    /**
     * Created lazily with the circle id of the first loaded topic and reused by later calls to
     * initialTopicInfo.
     */
    private CircleInfoCache circleInfoCache;

    private ProgressBar mProgressBar;
    /**
     * Created once in initialData; refreshData uses the same instance to parse and store the
     * server answer.
     */
    private TopicInfoCache topicInfoCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail_new);
        // Registered before any request starts so the onEventMainThread handlers see events for
        // this topic; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        id = getIntent().getLongExtra(TOPIC_ID, 0);
        // initialUI must run first, because initialData and refreshData write into the views and
        // the adapter it creates.
        initialUI();
        initialData();
        refreshData();
    }

    private void initialUI() {
        //head
        back = findViewById(R.id.ibtn_back);
        back.setOnClickListener(this);
        more = findViewById(R.id.ibtn_more);
        share = findViewById(R.id.ibtn_share);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        xRecyclerView = (XRecyclerView) findViewById(R.id.recycler_view);

        // adapter header
        View headView = LayoutInflater.from(mContext).inflate(R.layout.view_topic_detail_head, null);

        group = headView.findViewById(R.id.view_group);
        groupAvatar = (SimpleDraweeView) headView.findViewById(R.id.img_group_avatar);
        groupName = (TextView) headView.findViewById(R.id.tv_group_name);

        avatar = (SimpleDraweeView) headView.findViewById(R.id.img_avatar);
        nickName = (TextView) headView.findViewById(R.id.tv_nickname);
        publishTime = (TextView) headView.findViewById(R.id.tv_publish_time);
        title = (TextView) headView.findViewById(R.id.tv_title);

        cContent = headView.findViewById(R.id.client_content);
        content = (TextView) headView.findViewById(R.id.tv_content);
        pic = (SimpleDraweeView) headView.findViewById(R.id.img_pic);
        pics = (ExpandGridView) headView.findViewById(R.id.gv_pics);

        webViewParent = (FrameLayout) headView.findViewById(R.id.webview_parent);
        // The web view is built in code and placed inside its FrameLayout holder; setContext also
        // receives that holder.
        webView = new CMWebView(mContext);
        webView.setOpenInNewActivity(true);
        webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        webView.setContext(mContext, webViewParent);
        webViewParent.addView(webView);
        
        // TEXT_AUTOSIZING exists only from API 19, so older devices use NORMAL.
        if (Build.VERSION.SDK_INT >= 19) {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }

        prise = headView.findViewById(R.id.prise);
        imPrise = (ImageView) headView.findViewById(R.id.im_prise);
        tvPrise = (TextView) headView.findViewById(R.id.tv_prise);

        topicCommentAdapter = new TopicCommentAdapter(mContext);
        topicCommentAdapter.addHeaderView(headView);

        // recycler view
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        xRecyclerView.setLayoutManager(linearLayoutManager);
        xRecyclerView.setAdapter(topicCommentAdapter);

        // One-dip divider between rows, inset 8 dip on both sides for every position.
        RecyclerView.ItemDecoration dividerDecoration = new HorizontalDividerItemDecoration.Builder(mContext)
                .size(UIUtils.dip2px(1))
                .marginProvider(new HorizontalDividerItemDecoration.MarginProvider() {
                    @Override
                    public int dividerLeftMargin(int position, RecyclerView parent) {
                        return UIUtils.dip2px(8);
                    }

                    @Override
                    public int dividerRightMargin(int position, RecyclerView parent) {
                        return UIUtils.dip2px(8);
                    }
                })
                .colorResId(R.color.divider_line)
                .build();
        xRecyclerView.addItemDecoration(dividerDecoration);

        // The progress bar becomes the adapter's endless footer; requestData removes it when a
        // short page shows there is nothing more to load.
        mProgressBar = new ProgressBar(mContext);
        mProgressBar.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        topicCommentAdapter.addEndlessView(xRecyclerView, mProgressBar, true);
        
        //comment
        mEtCommentInput = (EditText) findViewById(R.id.et_comment_input);
        mEtCommentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only warns once the text reaches 500 characters; nothing is cut, and the toast
                // repeats on every further change at or above the limit.
                if (s.length() >= 500) {
                    UIUtils.showShortToast(UIUtils.getFormattedString(R.string.comment_exceed_limit, 500));
                }
            }
        });

        mBtnSend = (Button) findViewById(R.id.btn_send);
        mIbtnMore = (ImageButton) findViewById(R.id.ibtn_comment_more);
    }

    /**
     * Shows the cached topic, if there is one, before the network answers, so the header is not
     * empty. Failures while reading the cache are only logged.
     */
    private void initialData() {
        // topic info
        if(topicInfoCache == null) {
            topicInfoCache = new TopicInfoCache(mContext, id);
        }
        try {
            Result<Topic> tResult = (Result<Topic>) topicInfoCache.getCache();
            if (tResult != null && tResult.getResultInfo().isResultOK()) {
                initialTopicInfo(tResult);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        // Comments stored locally but not yet confirmed by the server are shown as placeholders;
        // requestData reloads them again when page 1 arrives.
        ArrayList<Comment> comments = CMSqliteManager.getInstance().getFakeComment(id);
        if ( comments!= null && comments.size() > 0 ) {
            topicCommentAdapter.setFakeItems(comments);
        }
    }

    /**
     * Runs for the cached topic and again for each server answer, so every step is repeatable:
     * listeners are reassigned, views refilled and the picture adapter reused.
     */
    private void initialTopicInfo(Result<Topic> result) {
        more.setOnClickListener(this);
        share.setOnClickListener(this);
        group.setOnClickListener(this);
        webView.setOpenInNewActivity(true);
        prise.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
        mIbtnMore.setOnClickListener(this);
        topic = result.getResult();

        if(circleInfoCache == null) {
            circleInfoCache = new CircleInfoCache(mContext, topic.getCircleId());
        }
        try {
            // Cached group info is shown directly. Otherwise the group is fetched, the raw answer
            // is cached, and a good result is handed to initialGroup on the UI thread.
            Result<Group> gResult = (Result<Group>) circleInfoCache.getCache();
            if (gResult != null && gResult.getResultInfo().isResultOK()) {
               initialGroup(gResult);
            } else {
                // 圈子
                CMRequestManager.getCircleInfo("" + topic.getCircleId(), new CMCallback() {
                    @Override
                    public void onResponse(String strResult) {
                        try {
                            final Result<Group> result = circleInfoCache.handleResult(strResult);
                            circleInfoCache.cacheResult(strResult);
                            if (result != null && result.getResultInfo().isResultOK()) {
                                runOnUiThreadWithStateCheck(new Runnable() {
                                    @Override
                                    public void run() {
                                        initialGroup(result);
                                    }
                                });
                            } else {
                                Result.ResultInfo resultInfo = result.getResultInfo();
                                UIUtils.showLongToast(resultInfo.getResultMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        User owner = topic.getOwner();
        avatar.setImageURI(owner.getAvatarUri());
        nickName.setText(owner.getNickname());
        publishTime.setText(DateFormatUtil.getTopicTime(topic.getPublishTime()));
        title.setText(topic.getTitle());
        // The like label is a fixed prefix followed by the current like count.
        tvPrise.setText("赞" + topic.getLikeCount());
        if (topic.isLiked()) {
            imPrise.setImageResource(R.drawable.ic_prise_selected);
            tvPrise.setSelected(true);
        } else {
            imPrise.setImageResource(R.drawable.ic_prise);
            tvPrise.setSelected(false);
        }

        final List<Pic> picList = topic.getPicList();
        // A topic without pictures is treated as HTML and shown in the web view. A topic with
        // pictures shows its content as plain text with either one large picture or a grid.
        if (picList == null || picList.size() == 0) {
            //html 内容
            webViewParent.setVisibility(View.VISIBLE);
            cContent.setVisibility(View.GONE);

            // A style is added to the parsed head so images shrink to the web view's width and
            // long words wrap; the document is then loaded with no base URL.
            org.jsoup.nodes.Document doc = Jsoup.parse(topic.getContent());
            Element h = doc.head();
            h.append("<style>img{max-width:100% !important;height: auto!important;} " +
                    "p{word-wrap:break-word;}</style>");

            String mContent = doc.html();
            webView.loadDataWithBaseURL(null,mContent,"text/html","utf-8",null);
        } else {
            webViewParent.setVisibility(View.GONE);
            cContent.setVisibility(View.VISIBLE);

            content.setText(topic.getContent());
            // With exactly one picture the single image view is used, with animations
            // auto-playing, and tapping it opens the picture viewer on the whole list.
            if (picList.size() == 1) {
                pic.setVisibility(View.VISIBLE);
                pics.setVisibility(View.GONE);
                Uri uri = Uri.parse(picList.get(0).getUrl());
                DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
                pic.setController(controller);
                pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PictureViewerActivity.showPictureViewActivity(mContext, picList,1);
                    }
                });
            } else {
                pic.setVisibility(View.GONE);
                pics.setVisibility(View.VISIBLE);
                // Later calls reuse the grid's existing adapter and only swap its list. The
                // adapter also serves as the grid's item click listener.
                FeedPicAdapter adapter = (FeedPicAdapter) pics.getAdapter();
                if(adapter == null) {
                    adapter = new FeedPicAdapter(mContext, picList);
                    pics.setOnItemClickListener(adapter);
                } else {
                    adapter.replaceAll(picList);
                }   
                pics.setAdapter(adapter);
            }
        }
    }
    
    private void initialGroup(Result<Group> result) {
        // This local is the group data, not the header view field of the same name.
        Group group = result.getResult();
        groupAvatar.setImageURI(group.getIconUrl());
        groupName.setText(group.getName());
    }
    
    @Override
    public void onClick(View v) {
        // Dispatches by comparing the clicked view with the stored fields.
        if(v == back){
            finish();
        } else if(v == more) {
        	// Both report and delete need a logged-in user.
        	if (!UserManager.getInstance().isLogin()) {
        		DialogUtil.showLoginDialog(mContext);
        		return;
        	}
            // Report is always offered, delete only when the topic allows it. The tapped item is
            // matched by its text, so the two labels must differ.
            List<String> actions = new ArrayList<String>();
            actions.add(UIUtils.getString(R.string.report));
            if (topic.isCanDelete()) {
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
                    } else if(UIUtils.getString(R.string.report).equals(items[which])) {
                        showReportTopicDialog();
                    }
                }
            });
            builder.show();
        } else if(v == share) {
            UIUtils.hideInputMethod(mEtCommentInput);
            // 为了构造出html分享
            List<Pic> picList = topic.getPicList();
            if (picList == null || picList.size() == 0) {
                CMWebViewActivity.HtmlTitleUrl tu = new CMWebViewActivity.HtmlTitleUrl();
                tu.setTitle(topic.getTitle());
                tu.setUrl("http://www.learning-site.example/group/share/topic?tid=" + id);
                String content = topic.getContent();
                
            //取出纯文本 
            Document doc = Jsoup.parse(content);   
            content = doc.body().text();
            // 取前30个字
            if(content.length() > 30) {
            	tu.setDes(content.substring(0, 30));
            } else {
            	tu.setDes(content);
            }
                //图片
        tu.setImgUrl(webView.getShareImgUrl());
                new ShareMenu<CMWebViewActivity.HtmlTitleUrl>(mContext, tu).show();
            } else {
                new ShareMenu<Topic>(mContext, topic).show();
            }
        } else if(v == group) {
            GroupDetailActivity.showActivity(mContext, topic.getCircleId());
        } else if(v == prise) {
        	if (UserManager.getInstance().isLogin()) {
        		// Requests the opposite of the current liked state. The header is not changed
        		// here, only when a TopicLikeEvent for this id arrives.
        		CMRequestManager.LikeTopicCallback likeTopicCallback = new CMRequestManager.LikeTopicCallback(id, !topic.isLiked());
                CMRequestManager.likeTopic(likeTopicCallback);
        	} else {
        		DialogUtil.showLoginDialog(mContext);
        	}            
        } else if(v == mBtnSend) {
        	if (UserManager.getInstance().isLogin()) {
        		postComment();
        		UIUtils.hideInputMethod(mEtCommentInput);
        	} else {
        		DialogUtil.showLoginDialog(mContext);
        	}
        } else if (v == mIbtnMore) {
        	if (UserManager.getInstance().isLogin()) {
        		// Hands the current draft to the full poster screen and clears the input box.
        		PosterActivity.showPostCommentActivity(mContext, topic, mEtCommentInput.getText().toString());
                mEtCommentInput.setText(null);
        	} else {
			  DialogUtil.showLoginDialog(mContext);
        	}
        	
        }
    }

    /**
     * Events for other topics, or without a comment, are ignored. Status 103 removes the
     * placeholder; any other status redraws it in place, or inserts it if it is not yet listed.
     */
    public void onEventMainThread(CommentPostStateEvent event) {
        if (event.comment != null && event.comment.getTopicId() == id) {
            if (event.status == 103) {
                topicCommentAdapter.removeFakeComment(event.comment);
            } else {
                topicCommentAdapter.replaceFakeItem(event.comment);
            }
        }
    }

    /**
     * A comment announced for this topic is inserted at the start of the comment items.
     */
    public void onEventMainThread(TopicCommentEvent event){
        if(event.getComment().getTopicId() == id){
            topicCommentAdapter.insert(0, event.getComment());
        }
    }

    /**
     * Sets the liked flag and moves the count by one in that direction, then refreshes icon,
     * selected state and label. Example: count 5 with a like event gives 6; an unlike event then
     * brings it back to 5.
     */
    public void onEventMainThread(TopicLikeEvent event){
        if(event.getId() == id){
            topic.setLiked(event.isLike());
            if(event.isLike()){
                topic.setLikeCount(topic.getLikeCount() + 1);
                imPrise.setImageResource(R.drawable.ic_prise_selected);
                tvPrise.setSelected(true);
            }else{
                topic.setLikeCount(topic.getLikeCount() - 1);
                imPrise.setImageResource(R.drawable.ic_prise);
                tvPrise.setSelected(false);
            }
            tvPrise.setText("赞" + topic.getLikeCount());
        }
    }

    /**
     * Not filtered by topic: removeComment compares ids only with items that are not placeholders.
     */
    public void onEventMainThread(CommentDeleteEvent event) {
        Comment comment = event.getComment();
        topicCommentAdapter.removeComment(comment);
    }

    private void postComment() {
        // Empty input only shows a toast.
        if (TextUtils.isEmpty(mEtCommentInput.getText())) {
            UIUtils.showShortToast(R.string.comment_null);
            return;
        } else {
            Comment comment = new Comment();
            // The negative current time in milliseconds marks the comment as a placeholder, since
            // the adapter checks id < 0 everywhere; for example, a time of 1000 gives id -1000.
            comment.setId(-System.currentTimeMillis());
            comment.setTopicId(topic.getId());
            comment.setContent(mEtCommentInput.getText().toString());
            comment.setOwner(UserManager.getInstance().getUser());
            // The list is not touched here; placeholders enter it through the stored fake comments
            // or through replaceFakeItem when a CommentPostStateEvent arrives.
            CommentPoster poster = new CommentPoster(comment);
            poster.post();
            mEtCommentInput.setText("");
        }
    }

    /**
     * On confirmation it shows a non-cancelable progress dialog and requests deletion. Success
     * posts a TopicDeleteEvent carrying the topic and closes the screen. A server error shows its
     * message, and a network failure only hides the dialog after the base handling.
     */
    private void showDeleteTopicDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.confirm_delete_topic);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog("删除中...", false);
                CMRequestManager.deleteTopic(id, new CMRequestManager.CMCommonCallback() {
                    @Override
                    public void onResult() {
                        dismissProgressDialog();
                        TopicDeleteEvent topicDeleteEvent = new TopicDeleteEvent(topic);
                        EventBus.getDefault().post(topicDeleteEvent);
                        finish();
                    }

                    @Override
                    public void onResultError(Result.ResultInfo resultInfo) {
                        dismissProgressDialog();
                        UIUtils.showShortToast(resultInfo.getResultMsg());
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        super.onFailure(request, e);
                        dismissProgressDialog();
                    }
                });
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }
    
    private void showReportTopicDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The tapped index picks one of three fixed reason labels, which is sent as the report
        // message with type "topic" and this id.
        builder.setItems(new String[]{"垃圾广告", "虚假信息", "非法信息"}, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                String msg = null;
                if (i == 0) {
                    msg = "垃圾广告";
                } else if (i == 1) {
                    msg = "虚假信息";
                } else if (i == 2) {
                    msg = "非法信息";
                }
                CMRequestManager.report("topic", id, msg, new CMRequestManager.CMCommonCallback() {

                    @Override
                    public void onResult() {
                        UIUtils.showLongToast(R.string.report_success);
                    }

                    @Override
                    public void onResultError(Result.ResultInfo resultInfo) {
                        UIUtils.showLongToast(resultInfo.getResultMsg());
                    }
                });
            }
        });
        builder.show();
    }

    @Override
    public void loadMore() {
        page ++;
        requestData();
    }

    @Override
    public void refreshData() {
        page = 1;
        requestData();
        
        CMRequestManager.getTopic(id, new CMCallback() {
            @Override
            public void onResponse(final String strResult) {
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        try {
                            // The raw answer is cached before use, so the next opening starts from
                            // it.
                            Result<Topic> tResult = topicInfoCache.handleResult(strResult);
                            topicInfoCache.cacheResult(strResult);
                            if (tResult != null && tResult.getResultInfo().isResultOK()) {
                                initialTopicInfo(tResult);
                            } else {
                                // A result that is not OK shows its message and closes the screen.
                                Result.ResultInfo resultInfo = tResult.getResultInfo();
                                UIUtils.showLongToast(resultInfo.getResultMsg());
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }

    private void requestData() {
        // Marks the adapter as loading before the request; every callback clears the mark again.
        topicCommentAdapter.autoLoadingStart();
        // Comments are requested ordered by publishTime.
        CMRequestManager.getCommentPageList(id, page, "publishTime", new CMRequestManager.CommentListCallback() {
            @Override
            public void onResult(final List<Comment> data, boolean isAll) {
                topicCommentAdapter.autoLoadingFinish();
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        // Page 1 replaces everything: placeholders are reloaded from the database
                        // first, then the server list is set. Later pages are appended.
                        if (page == 1) {
                            ArrayList<Comment> comments = CMSqliteManager.getInstance().getFakeComment(id);
                            if (comments != null) {
                                topicCommentAdapter.setFakeItems(comments);
                            }
                            topicCommentAdapter.setData((ArrayList<Comment>) data);
                        } else {
                            topicCommentAdapter.addData((ArrayList<Comment>) data);
                        }

                        // A page with fewer than 20 comments, or none at all, counts as the last
                        // one and the loading footer is removed. Example: page 3 returns 12 items,
                        // so the footer goes away.
                        if (data == null || data.size() < 20) {
                            topicCommentAdapter.removeEndlessView();
                        }
                    }
                });
            }

            @Override
            public void onResultError(Result.ResultInfo resultInfo) {
                UIUtils.showLongToast(resultInfo.getResultMsg());
                // Only pages above 1 are stepped back, so page never drops below 1.
                if (page > 1) {
                    page--;
                }
                topicCommentAdapter.autoLoadingFinish();
            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                if (page > 1) {
                    page--;
                }
                topicCommentAdapter.autoLoadingFinish();
            }
        });
    }

    /**
     * Items with negative ids are local placeholders kept at the start of the list.
     * removeFakeComment and replaceFakeItem stop scanning at the first positive id.
     */
    private class TopicCommentAdapter extends AbstractXRecyclerViewAdapter<Comment, AbstractXRecyclerViewAdapter.ViewHolder>{

        protected TopicCommentAdapter(Context context) {
            super(context);
        }

        @Override
        public void onWrappedItemClick(View view, int position) {
            Comment comment = getItem(position);
            if (comment.getId() < 0) {
                showFakeCommentDialog(comment);
            } else {
                CommentDetailActivity.showActivity(mContext, comment);
            }
        }

        @Override
        public boolean onWrappedItemLongClick(View view, int position) {
            // Long clicks are not consumed.
            return false;
        }

        @Override
        public ViewHolder onCreateWrappedViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the layout params are set explicitly to fill the
            // width.
            View view = LayoutInflater.from(context).inflate(R.layout.item_topic_comment, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ViewHolder(view);
        }

        @Override
        public void onBindWrappedViewHolder(ViewHolder viewHolder, int position, int viewType) {
            Comment comment = getItem(position);
            //发布时间
            TextView publishTime = viewHolder.getView(R.id.tv_publish_time);

            // 发送状态
            TextView tvSendStatus = viewHolder.getView(R.id.tv_send_status);
            // A placeholder shows the sending text while CommentPoster still reports it as
            // posting, and a warning background with no text otherwise. Its time stays blank
            // because it has no publish time.
            if (comment.getId() < 0) {
                // 虚假评论
                tvSendStatus.setVisibility(View.VISIBLE);
                boolean isPosting = CommentPoster.isPosting(comment);
                if (isPosting) {
                    tvSendStatus.setBackgroundResource(R.drawable.ic_state_bg);
                    tvSendStatus.setText(R.string.sending);
                } else {
                    tvSendStatus.setBackgroundResource(R.drawable.ic_warning);
                    tvSendStatus.setText(null);
                }
                publishTime.setText("");
            } else {
                tvSendStatus.setVisibility(View.GONE);
                publishTime.setText(DateFormatUtil.getTopicTime(comment.getPublishTime()));
            }
            
            //头像
            SimpleDraweeView avatar = viewHolder.getView(R.id.img_avatar);
            User user = comment.getOwner();
            avatar.setImageURI(user.getAvatarUri());

            // 昵称
            TextView nickName = viewHolder.getView(R.id.tv_nickname);
            nickName.setText(user.getNickname());
            
            // 评论内容
            final List<Pic> picList = comment.getPicList();
            TextView tvContent = viewHolder.getView(R.id.tv_content);
            tvContent.setText(comment.getContent());
            // 图片（单张）
            SimpleDraweeView pic = viewHolder.getView(R.id.sd_pic);
            if (picList != null && picList.size() != 0) {
                pic.setVisibility(View.VISIBLE);
                String url = picList.get(0).getUrl();
                if (comment.getId() < 0) {
                    url = "file://" + url;
                }
                Uri uri = Uri.parse(url);
                DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
                pic.setController(controller);
            } else {
                pic.setVisibility(View.GONE);
            }
            
            // 回复
            View two = viewHolder.getView(R.id.view_comment);
            // At most two replies are previewed, and the more-link appears only when the reply
            // count is above 2. For example, 3 replies show two lines plus the link, while 2
            // replies show no link.
            ArrayList<Reply> replies = comment.getNewReplies();
            TextView moreComment = viewHolder.getView(R.id.tv_comment_more);
            if(replies == null || replies.size() == 0){
                two.setVisibility(View.GONE);
                moreComment.setVisibility(View.GONE);
            }else{
                two.setVisibility(View.VISIBLE);
                if(comment.getReplyCount() > 2) {
                    moreComment.setVisibility(View.VISIBLE);
                }else {
                    moreComment.setVisibility(View.GONE);
                }
                TextView tvComment1 = viewHolder.getView(R.id.tv_comment1);
                TextView tvComment2 = viewHolder.getView(R.id.tv_comment2);
                initialComment(tvComment1, replies.get(0));

                if(replies.size() >= 2){
                    tvComment2.setVisibility(View.VISIBLE);
                    initialComment(tvComment2, replies.get(1));
                }else if(replies.size() >= 1){
                    tvComment2.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Builds "name:content" with only the name coloured. The span runs from 0 to the name
         * length, so for "Ann" characters 0 to 3 are coloured and the colon is not.
         */
        private void initialComment(TextView comment1, Reply reply) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            User user = reply.getOwner();
            String name = user.getNickname();
            int start = 0;
            ssb.append(name);
            int end = name.length();
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#4a90e2")), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.append(":").append(reply.getContent());
            comment1.setText(ssb);
        }


        @Override
        public int getWrappedItemViewType(int position) {
            // Every comment row uses the same view type.
            return 0;
        }

        @Override
        public void onLoadMore() {
            loadMore();
        }

        /**
         * Sets the inherited isAutoLoading flag; autoLoadingFinish is the matching call in every
         * request callback.
         */
        public void autoLoadingStart() {
            isAutoLoading = true;
        }

        /**
         * Scans from the top and stops at the first positive id, so it only looks among
         * placeholders, and removes the first one whose id matches.
         */
        public void removeFakeComment(Comment comment) {
            for (int i = 0; i < getWrappedItemCount(); i++) {
                Comment data = getItem(i);
                if (data.getId() > 0) {
                    break;
                }
                if (data.getId() == comment.getId()) {
                    remove(i);
                    break;
                }
            }
        }

        /**
         * Skips placeholders and removes the first confirmed comment with a matching id.
         */
        public void removeComment(Comment comment) {
            for (int i = 0; i < getWrappedItemCount(); i++) {
                Comment data = getItem(i);
                if (data.getId() < 0) {
                    continue;
                }
                if (data.getId() == comment.getId()) {
                    remove(i);
                    break;
                }
            }

        }

        /**
         * A placeholder already present is only re-bound, so its status tag updates; one that is
         * missing is added through insertFakeItem.
         */
        public void replaceFakeItem(Comment comment) {
            for (int i = 0; i < getWrappedItemCount(); i++) {
                Comment data = getItem(i);
                if (data.getId() > 0) {
                    break;
                }
                if (data.getId() == comment.getId()) {
                    // Item indexes leave out the header while adapter positions include it; with
                    // one header, item 0 is position 1.
                    notifyItemChanged(getHeaderCount() + i);
                    return;
                }
            }
            insertFakeItem(comment);
        }
    }

    private void showFakeCommentDialog(final Comment comment) {
        // A placeholder that is still posting gets no menu. Resend posts the same comment again
        // through a new CommentPoster, and delete removes it from both the database and the list.
        boolean isPosting = CommentPoster.isPosting(comment);
        // 正在发送的评论, 不可以点击, 点击无效果
        if (isPosting) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setItems(new String[]{UIUtils.getString(R.string.resend), UIUtils.getString(R.string.delete)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    CommentPoster poster = new CommentPoster(comment);
                    poster.post();
                } else if (which == 1) {
                    CMSqliteManager.getInstance().deleteComment(comment);
                    topicCommentAdapter.removeFakeComment(comment);
                }
            }
        });
        builder.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate so the bus no longer holds this activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Convenience overload that opens the screen by the topic's id.
     */
    public static void showActivity(Context context, Topic topic) {
        long id = topic.getId();
        showActivity(context, id);
    }

    /**
     * Starts the screen with the topic id as its only extra.
     */
    public static void showActivity(Context context, long id) {
        Intent intent = new Intent(context, TopicDetailActivity.class);
        intent.putExtra(TOPIC_ID, id);
        context.startActivity(intent);
    }
}
