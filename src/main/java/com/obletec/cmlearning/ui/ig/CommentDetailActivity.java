/*
 * Shows one comment with its paged list of replies, and lets the user reply, delete the comment,
 * or delete replies marked deletable. onCreate builds a recycler whose header holds the comment
 * body, then refreshData reloads both the comment and page 1 of the replies. The comment is shown
 * either as HTML in a web view or as one or several pictures. Scrolling to the end calls loadMore,
 * which raises the shared page counter and fetches the next page. The input field's tag holds the
 * Reply being answered, or null for the comment itself, and postReply reads it to choose the
 * request. Reply deletion returns through the event bus, so registering in onCreate and
 * unregistering in onDestroy must stay paired.
 */
package com.obletec.cmlearning.ui.ig;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.abstracts.AbstractXRecyclerViewAdapter;
import com.obletec.cmlearning.bean.Comment;
import com.obletec.cmlearning.bean.Pic;
import com.obletec.cmlearning.bean.Reply;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.bean.ResultList;
import com.obletec.cmlearning.bean.User;
import com.obletec.cmlearning.constants.CMConfig;
import com.obletec.cmlearning.db.CMPreferenceManager;
import com.obletec.cmlearning.event.CommentDeleteEvent;
import com.obletec.cmlearning.event.ReplyDeleteEvent;
import com.obletec.cmlearning.request.CMCallback;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.request.PagingRequestAction;
import com.obletec.cmlearning.request.UserManager;
import com.obletec.cmlearning.ui.PictureViewerActivity;
import com.obletec.cmlearning.util.DateFormatUtil;
import com.obletec.cmlearning.util.DialogUtil;
import com.obletec.cmlearning.util.GsonUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.obletec.cmlearning.widget.CMWebView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.dorlarex.widget.ExpandGridView;
import com.squareup.okhttp.Request;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.zalsabex.xrecycleview.XRecyclerView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

/**
 * Implements PagingRequestAction so that the swipe-to-refresh gesture and the adapter's load-more
 * footer both lead back to refreshData and loadMore.
 */
public class CommentDetailActivity extends AbstractActivity implements View.OnClickListener, PagingRequestAction {
    /**
     * Intent extra key used by showActivity; onCreate reads the same "comment" literal directly,
     * so the two must be changed together.
     */
    private static final String COMMENT = "comment";
    private XRecyclerView xRecyclerView;
    private ProgressBar mProgressBar;
    private EditText mEtCommentInput;
    private MyAdapter myAdapter;
    private View delete;
    private View back;
    private View send;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Starts as the Comment passed in the intent and is replaced in refreshData by the server
     * copy, whose content has been sanitised and has its img tags wrapped in links.
     */
    private Comment comment;
    /**
     * One-based page of replies: refreshData resets it to 1, loadMore raises it before fetching,
     * and getReplyList uses page == 1 to decide between replacing and appending rows.
     */
    private int page;
    private SimpleDraweeView avatar;
    private TextView nickName;
    private TextView publishTime;
    private TextView content;
    private SimpleDraweeView pic;
    private ExpandGridView pics;
    private CMWebView webView;
    private FrameLayout webViewParent;
    private View viewContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_detail_new);
        // Registration lets onEventMainThread receive the ReplyDeleteEvent that this screen's own
        // delete dialog posts.
        EventBus.getDefault().register(this);
        // The extra must be present, because refreshData on the last line of onCreate immediately
        // calls comment.getId().
        comment = (Comment) getIntent().getSerializableExtra("comment");
        back = findViewById(R.id.ibtn_back);
        delete = findViewById(R.id.btn_delete);
        send = findViewById(R.id.btn_send);
        mEtCommentInput = (EditText) findViewById(R.id.et_comment_input);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        xRecyclerView = (XRecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        xRecyclerView.setLayoutManager(linearLayoutManager);
        HorizontalDividerItemDecoration.Builder builder = new HorizontalDividerItemDecoration.Builder(mContext);
        // Builds 1dp dividers inset 8dp from both sides, drawn in the divider_line colour between
        // reply rows.
        HorizontalDividerItemDecoration build = builder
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
        xRecyclerView.addItemDecoration(build);
        // The same ProgressBar instance serves as the load-more footer here and is re-attached by
        // getReplyList whenever a full page arrives.
        mProgressBar = new ProgressBar(mContext);
        mProgressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        myAdapter = new MyAdapter(mContext);
        xRecyclerView.setAdapter(myAdapter);
        // The footer is attached up front; getReplyList removes it when a page comes back short
        // and puts it back when a page is full.
        myAdapter.addEndlessView(xRecyclerView, mProgressBar, true);
        // Inflated without a parent and added as the adapter header; the fields found below point
        // into it, and initialComment fills them once the comment arrives.
        View headView = LayoutInflater.from(mContext).inflate(R.layout.view_topic_comment, null);
        viewContent = headView.findViewById(R.id.view_content);
        avatar = (SimpleDraweeView) headView.findViewById(R.id.img_avatar);
        nickName = (TextView) headView.findViewById(R.id.tv_nickname);
        publishTime = (TextView) headView.findViewById(R.id.tv_publish_time);
        content = (TextView) headView.findViewById(R.id.tv_content);
        pic = (SimpleDraweeView) headView.findViewById(R.id.sd_pic);
        pics = (ExpandGridView) headView.findViewById(R.id.gv_pics);
        webViewParent = (FrameLayout) headView.findViewById(R.id.webview_parent);
        // Created in code and placed in the header's FrameLayout; it renders the comment as HTML
        // when the comment has no pictures.
        webView = new CMWebView(mContext);
        webView.setOpenInNewActivity(true);
        webView.setContext(mContext, webViewParent);
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        webViewParent.addView(webView);
        myAdapter.addHeaderView(headView);
        back.setOnClickListener(this);
        send.setOnClickListener(this);
        // Tapping the comment body starts a reply to the comment itself, because reply(null)
        // clears the input's target tag.
        viewContent.setOnClickListener(this);
        delete.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        // First load, so the header and the replies appear without a swipe.
        refreshData();
    }

    /**
     * Fills the header from the current comment and runs on the UI thread after refreshData has
     * stored the server copy. The delete button is only ever made visible here, never hidden
     * again. Its id comparison calls equals on the owner's id, so the owner and its id must not be
     * null.
     */
    private void initialComment() {
        User owner = comment.getOwner();
        if (owner.getUserId().equals(CMPreferenceManager.getInstance().getUserId())) {
            delete.setVisibility(View.VISIBLE);
        }
        avatar.setImageURI(owner.getAvatarUri());
        nickName.setText(owner.getNickname());
        publishTime.setText(DateFormatUtil.getTopicTime(comment.getPublishTime()));
        content.setText(comment.getContent());
        final List<Pic> picList = comment.getPicList();
        // With no pictures, the text view is hidden and the content is rendered as HTML in the web
        // view, so the links refreshData wrapped around images are tappable. With pictures, the
        // web view is hidden and the text view shows the content.
        if (picList == null || picList.size() == 0) {
            pic.setVisibility(View.GONE);
            pics.setVisibility(View.GONE);
            content.setVisibility(View.GONE);
            Document document = Jsoup.parse(comment.getContent());
            // Added style keeps images within the view's width and lets long words wrap instead of
            // widening the page.
            document.head().append("<style>img{max-width:100% !important;height: auto!important;} p{word-wrap:break-word;}</style>");
            String content = document.html();
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        } else {
            webViewParent.setVisibility(View.GONE);
            // Exactly one picture uses the single image view with animations autoplaying; two or
            // more use the grid.
            if (picList.size() == 1) {
                pic.setVisibility(View.VISIBLE);
                pics.setVisibility(View.GONE);
                Uri uri = Uri.parse(picList.get(0).getUrl());
                DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                        .setUri(uri)
                        .setAutoPlayAnimations(true)
                        .build();
                pic.setController(draweeController);
                pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the viewer at index 1, matching the position + 1 that
                        // FeedPicAdapter passes for its first grid item.
                        PictureViewerActivity.showPictureViewActivity(mContext, picList, 1);
                    }
                });
            } else {
                pic.setVisibility(View.GONE);
                pics.setVisibility(View.VISIBLE);
                // Reuses the grid's adapter across refreshes: the first time it is created and set
                // as the click listener, and later replaceAll swaps in the new picture list.
                FeedPicAdapter adapter = (FeedPicAdapter) pics.getAdapter();
                if (adapter == null) {
                    adapter = new FeedPicAdapter(mContext, picList);
                    pics.setOnItemClickListener(adapter);
                } else {
                    adapter.replaceAll(picList);
                }
                pics.setAdapter(adapter);
            }
        }
    }

    /**
     * Fetches reply page `page`, first marking the adapter as auto-loading. The response is parsed
     * on the UI thread; a failed result shows the server message and leaves list null. An empty
     * result list also leaves it null.
     */
    private void getReplyList() {
        myAdapter.autoLoadingStart();
        CMRequestManager.getReplyList(comment.getId(), page, new CMCallback() {
            @Override
            public void onResponse(final String strResult) {
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        Type type = new TypeToken<Result<ResultList<ArrayList<Reply>>>>() {
                        }.getType();
                        Result<ResultList<ArrayList<Reply>>> result = GsonUtil.fromJson(strResult, type);
                        ArrayList<Reply> list = null;
                        if (result == null || !result.getResultInfo().isResultOK()) {
                            if (result != null) {
                                UIUtils.showShortToast(result.getResultInfo().getResultMsg());
                            }
                        } else {
                            ResultList<ArrayList<Reply>> resultList = result.getResult();
                            if (resultList != null) {
                                list = resultList.getList();
                            }
                        }

                        // On page 1, even a null list from a failed or empty response goes to
                        // setData, so a refresh always replaces the old rows.
                        if (page == 1) {
                            myAdapter.setData(list);
                        } else {
                            myAdapter.addData(list);
                        }

                        // Twenty replies per page is assumed. Fewer than 20, or none, means the
                        // last page, so the footer goes; exactly 20 may mean more, so it is
                        // restored if it was removed. For pages of 20, 20 and 7, the footer stays
                        // after pages 1 and 2 and is removed after page 3.
                        if (list == null || list.size() < 20) {
                            if (myAdapter.getEndlessView() != null) {
                                myAdapter.removeEndlessView();
                            }
                        } else if (list != null && list.size() == 20) {
                            if (myAdapter.getEndlessView() == null) {
                                myAdapter.addEndlessView(xRecyclerView, mProgressBar, true);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        // On network failure only the loading flag is cleared; page keeps the
                        // value loadMore gave it.
                        myAdapter.autoLoadingFinish();
                    }
                });
            }
        });
    }

    /**
     * Dispatches by comparing the clicked view with the stored button and header views.
     */
    @Override
    public void onClick(View v) {
        if (v == back) {
            UIUtils.hideInputMethod(mEtCommentInput);
            finish();
        } else if (v == send) {
            // Sending needs a logged-in user; otherwise the login dialog opens and the typed text
            // stays in the field.
            if (UserManager.getInstance().isLogin()) {
                UIUtils.hideInputMethod(mEtCommentInput);
                postReply();
            } else {
                DialogUtil.showLoginDialog(mContext);
            }
        } else if (v == delete) {
            showDeleteCommentDialog();
        } else if (v == viewContent) {
            reply(null);
        }
    }

    /**
     * Sends the input as a reply. Empty input does nothing, and text over the length limit only
     * shows a toast naming the limit. A Reply in the input's tag sends an answer to that reply
     * with its id and its owner's id; otherwise the reply goes to the comment. On success, either
     * path inserts the returned Reply as the first row.
     */
    private void postReply() {
        if (!TextUtils.isEmpty(mEtCommentInput.getText())) {
            // Counts Java chars of the text, and the limit itself is allowed: with a limit of 200,
            // 200 characters are sent and 201 are rejected.
            if (mEtCommentInput.getText().toString().length() > CMConfig.getReplyLength()) {
                UIUtils.showShortToast(String.format(getString(R.string.reply_exceed_limit), String.valueOf(CMConfig.getReplyLength())));
            } else {
                // Kept in a final local so the failure callback can restore it after the field is
                // cleared below.
                final String content = mEtCommentInput.getText().toString();
                if (mEtCommentInput.getTag() != null) {
                    final Reply reply = (Reply) mEtCommentInput.getTag();
                    CMRequestManager.replyComment(comment.getId(), reply.getId(), reply.getOwner().getId(), mEtCommentInput.getText().toString(), new CMCallback() {
                        @Override
                        public void onResponse(String strResult) {
                            Type type = new TypeToken<Result<Reply>>() {
                            }.getType();
                            final Result<Reply> result = GsonUtil.fromJson(strResult, type);
                            // Parsing runs on the callback's thread; the adapter and input changes
                            // are posted through runOnUiThreadWithStateCheck.
                            if (result.getResultInfo().isResultOK()) {
                                runOnUiThreadWithStateCheck(new Runnable() {
                                    @Override
                                    public void run() {
                                        Reply reply = result.getResult();
                                        myAdapter.insert(0, reply);
                                    }
                                });
                            } else {
                                runOnUiThreadWithStateCheck(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Restores the text only when the field is still empty, so
                                        // anything typed since the send is not overwritten.
                                        if (TextUtils.isEmpty(mEtCommentInput.getText())) {
                                            mEtCommentInput.setText(content);
                                        }
                                    }
                                });
                                UIUtils.showShortToast(result.getResultInfo().getResultMsg());
                            }
                        }
                    });
                } else {
                    // No target reply in the tag, so this reply goes to the comment itself.
                    CMRequestManager.replyComment(comment.getId(), mEtCommentInput.getText().toString(), new CMCallback() {
                        @Override
                        public void onResponse(String strResult) {
                            Type type = new TypeToken<Result<Reply>>() {
                            }.getType();
                            final Result<Reply> result = GsonUtil.fromJson(strResult, type);
                            if (result.getResultInfo().isResultOK()) {
                                runOnUiThreadWithStateCheck(new Runnable() {
                                    @Override
                                    public void run() {
                                        Reply reply = result.getResult();
                                        myAdapter.insert(0, reply);
                                    }
                                });
                            } else {
                                runOnUiThreadWithStateCheck(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (TextUtils.isEmpty(mEtCommentInput.getText())) {
                                            mEtCommentInput.setText(content);
                                        }
                                    }
                                });
                                UIUtils.showShortToast(result.getResultInfo().getResultMsg());
                            }
                        }
                    });
                }
                // Cleared right after the request is queued, before its result; a send the server
                // refuses puts the text back while the input is still empty. The tag is not
                // cleared, so the next send targets the same reply.
                mEtCommentInput.setText("");
            }
        }
    }

    /**
     * After the user confirms, deletes the comment. On success it posts a CommentDeleteEvent
     * carrying the comment for other listeners and closes the screen. On a server error or network
     * failure it only dismisses the progress dialog and stays open.
     */
    private void showDeleteCommentDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.confirm_delete_comment);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog("删除中...", false);
                CMRequestManager.deleteComment(comment.getId(), new CMRequestManager.DeleteCommentCallback() {
                    @Override
                    public void onResult() {
                        dismissProgressDialog();
                        CommentDeleteEvent event = new CommentDeleteEvent(comment);
                        EventBus.getDefault().post(event);
                        finish();
                    }

                    @Override
                    public void onResultError() {
                        dismissProgressDialog();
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

    /**
     * Called from the adapter's onLoadMore when the list reaches its footer.
     */
    @Override
    public void loadMore() {
        page++;
        getReplyList();
    }

    /**
     * Resets paging and issues two independent requests: reply page 1 and the comment itself. Only
     * the comment request stops the swipe spinner, on both response and failure.
     */
    @Override
    public void refreshData() {
        page = 1;
        getReplyList();
        CMRequestManager.getComment(comment.getId(), new CMCallback() {
            @Override
            public void onResponse(String strResult) {
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        // Stopped before parsing, so the spinner also stops when the server
                        // reports an error.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
                Type type = new TypeToken<Result<Comment>>() {
                }.getType();
                Result<Comment> result = GsonUtil.fromJson(strResult, type);
                if (result.getResultInfo().isResultOK()) {
                    comment = result.getResult();
                    // Sanitises the HTML with jsoup's relaxed whitelist; null content is treated
                    // as an empty string.
                    String content = Jsoup.clean(comment.getContent() == null ? "" : comment.getContent(), Whitelist.relaxed());
                    Document document = Jsoup.parseBodyFragment(content);
                    Elements elements = document.select("img");
                    for (int i = 0; i < elements.size(); i++) {
                        Element element = elements.get(i);
                        String src = element.attr("src");
                        element.wrap("<a></a>");
                        element.parent().attr("href", "miguxue://view_page?page=photo&&src=" + src);
                    }
                    // Stores the rewritten body back into the comment, so initialComment's
                    // Jsoup.parse receives the sanitised, link-wrapped HTML.
                    comment.setContent(document.body().html());
                    runOnUiThreadWithStateCheck(new Runnable() {
                        @Override
                        public void run() {
                            initialComment();
                        }
                    });
                } else {
                    UIUtils.showShortToast(result.getResultInfo().getResultMsg());
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows replies as rows beneath the comment header. Tapping a reply marked deletable opens the
     * delete dialog; tapping any other reply starts an answer to it. Long clicks are not consumed.
     */
    private class MyAdapter extends AbstractXRecyclerViewAdapter<Reply, AbstractXRecyclerViewAdapter.ViewHolder> {

        protected MyAdapter(Context context) {
            super(context);
        }

        @Override
        public boolean onWrappedItemLongClick(View view, int i) {
            return false;
        }

        @Override
        public void onWrappedItemClick(View view, int position) {
            Reply reply = getItem(position);
            // A reply marked deletable opens the delete dialog on tap, so it cannot be answered by
            // tapping it.
            if (reply.isCanDelete()) {
                showDeleteReplyDialog(reply);
            } else {
                reply(reply);
            }
        }

        @Override
        public ViewHolder onCreateWrappedViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_topic_replay, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ViewHolder(view);
        }

        @Override
        public void onBindWrappedViewHolder(ViewHolder viewHolder, int i, int i1) {
            final Reply item = getItem(i);
            TextView name = viewHolder.getView(R.id.tv_name);
            TextView time = viewHolder.getView(R.id.tv_time);
            TextView content = viewHolder.getView(R.id.tv_content);
            name.setText(item.getOwner().getNickname());
            time.setText(DateFormatUtil.getTopicTime(item.getPublishTime()));
            content.setText(item.getContent());
        }

        @Override
        public int getWrappedItemViewType(int i) {
            // All reply rows share one view type.
            return 0;
        }

        @Override
        public void onLoadMore() {
            CommentDetailActivity.this.loadMore();
        }

        /**
         * Sets the inherited isAutoLoading flag before each reply request; the failure path clears
         * it with autoLoadingFinish.
         */
        public void autoLoadingStart() {
            isAutoLoading = true;
        }

        /**
         * Scans the loaded replies for one whose id equals the deleted reply's id and calls remove
         * with the event's reply when found.
         */
        public void deleteReply(Reply reply) {
            for (int i = 0; i < getWrappedItemCount(); i++) {
                Reply item = getItem(i);
                if (item.getId() == reply.getId()) {
                    remove(reply);
                }
            }
        }
    }

    /**
     * Stores the target in the input's tag, with null meaning the comment itself, and sets the
     * hint to match. The tag stays until the next call, so later sends keep the same target.
     */
    private void reply(Reply reply) {
        if (reply == null) {
            mEtCommentInput.setHint(R.string.reply_);
        } else {
            mEtCommentInput.setHint(UIUtils.getString(R.string.reply) + " " + reply.getOwner().getNickname() + ":");
        }
        mEtCommentInput.setTag(reply);
        UIUtils.showInputMethod(mEtCommentInput);
    }

    /**
     * After the user confirms, deletes the reply on the server. On success it posts a
     * ReplyDeleteEvent, and this activity's onEventMainThread removes the row. A server error
     * shows its message; a network failure only dismisses the progress dialog.
     */
    private void showDeleteReplyDialog(final Reply reply) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.confirm_delete_reply);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog("删除中...", false);
                CMRequestManager.deleteReply(reply.getId(), new CMRequestManager.CMCommonCallback() {
                    @Override
                    public void onResult() {
                        dismissProgressDialog();
                        ReplyDeleteEvent event = new ReplyDeleteEvent(reply);
                        EventBus.getDefault().post(event);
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

    /**
     * EventBus delivers onEventMainThread handlers on the main thread, so the adapter can be
     * changed here directly.
     */
    public void onEventMainThread(ReplyDeleteEvent event) {
        myAdapter.deleteReply(event.getReply());
    }

    /**
     * Starts the screen with the comment stored as a Serializable extra under COMMENT, which
     * onCreate reads back.
     */
    public static void showActivity(Context context, Comment item) {
        Intent intent = new Intent(context, CommentDetailActivity.class);
        intent.putExtra(COMMENT, item);
        context.startActivity(intent);
    }
}
