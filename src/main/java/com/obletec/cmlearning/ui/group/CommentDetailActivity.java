/*
 * Shows one comment as the list header (author, time, text and up to three picture thumbnails)
 * above a paged list of its replies, and lets the user reply to the comment or to a single reply,
 * or delete either when allowed. The comment from the start Intent is drawn at once, then fetched
 * again by id and redrawn. Replies load from the first page on create and on pull-to-refresh, and
 * further pages are appended using a cursor taken from the last loaded reply. The reply target
 * travels as the tag of the input field: item clicks set it and postReply reads it. Deletions and
 * new replies are posted on the default EventBus, and this activity also receives ReplyDeleteEvent
 * to drop the deleted row.
 */
package com.obletec.cmlearning.ui.group;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.bean.Comment;
import com.obletec.cmlearning.bean.Pic;
import com.obletec.cmlearning.bean.Reply;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.constants.CMConfig;
import com.obletec.cmlearning.event.CommentDeleteEvent;
import com.obletec.cmlearning.event.ReplyCommentEvent;
import com.obletec.cmlearning.event.ReplyDeleteEvent;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.ui.PictureViewerActivity;
import com.obletec.cmlearning.ui.UserProfileActivity;
import com.obletec.cmlearning.util.CMImageLoadUtil;
import com.obletec.cmlearning.util.DateFormatUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.obletec.cmlearning.widget.LoadMoreListView;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:评论详情
 *
 */
public class CommentDetailActivity extends AbstractActivity
{
    private ImageButton mIbtnBack;
    private Button mBtnDelete;
    /**
     * These views come from the header inflated in initUI, not from the activity layout, so they
     * scroll with the reply list.
     */
    private SimpleDraweeView mIvAvatar;
    private TextView mTvName;
    private TextView mTvTime;
    private TextView mTvContent;
    private RelativeLayout mRlytImage;
    private ImageView mIvImage1;
    private ImageView mIvImage2;
    private ImageView mIvImage3;
    private TextView mTvImageCount;

    /**
     * A pull on this layout reloads replies from the first page through getReplyList.
     */
    private SwipeRefreshLayout mSwipyRefreshLayout;
    private LoadMoreListView mLvComment;
    private EditText mEtCommentInput;
    private Button mBtnSend;

    /**
     * Holds the loaded replies and also handles item clicks on the list.
     */
    private CommentReplyAdapter mCommentReplyAdapter;

    /**
     * Starts as the Intent extra, which may carry only an id, and is replaced by the server copy
     * in getComment; every request on this screen uses its id.
     */
    private Comment mComment;

    /**
     * One shared listener that dispatches by view identity among the send, back and delete
     * buttons.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener ()
    {
        @Override
        public void onClick (View v)
        {
            if (v == mBtnSend)
            {
                postReply ();
            }
            else if (v == mIbtnBack)
            {
                finish();
            }
            else if (v == mBtnDelete)
            {
                showDeleteCommentDialog ();
            }
        }
    };

    /**
     * Passes a full Comment, so the header can be drawn before the refetch returns; the extra key
     * must match the one read in initExtra.
     */
    public static void showCommentDetailActivity (Context context, Comment comment)
    {
        Intent intent = new Intent (context, CommentDetailActivity.class);
        intent.putExtra(Comment.class.getSimpleName(), comment);
        context.startActivity(intent);
    }

    /**
     * Only the id is set, so initComment draws nothing (owner is null) until getComment delivers
     * the full comment.
     */
    public static void showCommentDetailActivity (Context context, long commentId)
    {
        Comment comment = new Comment ();
        comment.setId(commentId);
        Intent intent = new Intent (context, CommentDetailActivity.class);
        intent.putExtra(Comment.class.getSimpleName(), comment);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comment_detail);

        EventBus.getDefault().register(this);
        // The order matters: initExtra supplies mComment, initUI creates the views and adapter,
        // and initData needs both.
        initExtra();
        initUI ();
        initData ();
    }

    @Override
    protected void onDestroy ()
    {
        super.onDestroy();
        // Pairs with the register call in onCreate so the bus stops delivering events to a
        // finished activity.
        EventBus.getDefault().unregister(this);
    }

    private void initData ()
    {
        // Draws whatever the extra holds first; getComment then overwrites it with the server
        // version.
        initComment ();
        getComment ();
        getReplyList ();
    }

    public void getComment ()
    {
        // On success the fetched comment replaces mComment and the header is redrawn on the UI
        // thread; on failure the server message is shown as a toast.
        CMRequestManager.getComment(mComment.getId(), new CMRequestManager.CommentCallback()
        {
            @Override
            public void onResult (final Comment comment)
            {
                runOnUiThreadWithStateCheck(new Runnable()
                {
                    @Override
                    public void run ()
                    {
                        mComment = comment;
                        initComment ();
                    }
                });
            }

            @Override
            public void onResultError (Result.ResultInfo resultInfo)
            {
                UIUtils.showLongToast(resultInfo.getResultMsg());
            }
        });
    }

    /**
     * Reloads the first page of replies, replacing the adapter contents rather than appending.
     */
    private void getReplyList ()
    {
        // Clears the all-loaded state so load-more can fire again after a refresh.
        mLvComment.onLoadAll(false);
        // setRefreshing is posted so the spinner call runs after the view is attached and laid
        // out, which matters when this runs from onCreate.
        mSwipyRefreshLayout.post(new Runnable()
        {
            @Override
            public void run ()
            {
                mSwipyRefreshLayout.setRefreshing(true);
            }
        });
        CMRequestManager.getReplyList(mComment.getId(), new CMRequestManager.ReplyListCallback()
        {
            @Override
            public void onResult (final List<Reply> replies, final boolean isAll)
            {
                runOnUiThreadWithStateCheck(new Runnable()
                {
                    @Override
                    public void run ()
                    {
                        // The returned list becomes the adapter's list itself, and later pages are
                        // added to it.
                        mCommentReplyAdapter.setReplies(replies);
                        mSwipyRefreshLayout.setRefreshing(false);
                        mLvComment.onLoadMoreComplete();

                        // isAll marks the last page; the list then stops asking for more.
                        if (isAll)
                        {
                            mLvComment.onLoadAll(true);
                        }
                    }
                });
            }

            @Override
            public void onResultError (final Result.ResultInfo resultInfo)
            {
                runOnUiThreadWithStateCheck(new Runnable()
                {
                    @Override
                    public void run ()
                    {
                        mSwipyRefreshLayout.setRefreshing(false);
                        UIUtils.showLongToast(resultInfo.getResultMsg());
                    }
                });
            }
        });
    }

    /**
     * Does nothing when the comment has no owner, which is the case for an id-only comment before
     * getComment returns.
     */
    private void initComment ()
    {
        if (mComment.getOwner () != null)
        {
            // The delete button shows only when the server marks the comment deletable.
            if (mComment.isCanDelete ())
            {
                mBtnDelete.setVisibility(View.VISIBLE);
            }
            else
            {
                mBtnDelete.setVisibility(View.GONE);
            }

            mIvAvatar.setImageURI(mComment.getOwner().getAvatarUri());
            mIvAvatar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick (View v)
                {
                    UserProfileActivity.showUserProfileActivity(mContext, mComment.getOwner());
                }
            });
            mTvName.setText(mComment.getOwner().getNickname());
            mTvTime.setText(DateFormatUtil.getTopicTime(mComment.getPublishTime()));

            if (TextUtils.isEmpty(mComment.getContent()))
            {
                mTvContent.setVisibility(View.GONE);
            }
            else
            {
                mTvContent.setVisibility(View.VISIBLE);
                mTvContent.setText(mComment.getContent());
            }

            // With 2 pictures: thumbnails 1 and 2 show, the third is INVISIBLE so the row keeps
            // its spacing, and the count text is GONE. With 5: three thumbnails show and the count
            // text gets 5.
            if (mComment.getPicList().size() < 1)
            {
                mRlytImage.setVisibility(View.GONE);
            }
            else
            {
                mRlytImage.setVisibility(View.VISIBLE);
                CMImageLoadUtil.displayImage(((Pic) mComment.getPicList().get(0)).getThumbUrl(), mIvImage1);
                mIvImage1.setVisibility(View.VISIBLE);
                mIvImage1.setOnClickListener(new View.OnClickListener ()
                {
                    @Override
                    public void onClick (View v)
                    {
                        // The number passed to the viewer is the 1-based position of the tapped
                        // thumbnail.
                        PictureViewerActivity.showPictureViewActivity(mContext, mComment.getPicList(), 1);
                    }
                });

                if (mComment.getPicList().size() > 1)
                {
                    CMImageLoadUtil.displayImage(((Pic) mComment.getPicList().get(1)).getThumbUrl(), mIvImage2);
                    mIvImage2.setVisibility(View.VISIBLE);
                    mIvImage2.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick (View v)
                        {
                            PictureViewerActivity.showPictureViewActivity(mContext, mComment.getPicList(), 2);
                        }
                    });
                }
                else
                {
                    mIvImage2.setVisibility(View.INVISIBLE);
                }

                if (mComment.getPicList().size() > 2)
                {
                    CMImageLoadUtil.displayImage(((Pic) mComment.getPicList().get(2)).getThumbUrl(), mIvImage3);
                    mIvImage3.setVisibility(View.VISIBLE);
                    mIvImage3.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick (View v)
                        {
                            PictureViewerActivity.showPictureViewActivity(mContext, mComment.getPicList(), 3);
                        }
                    });
                }
                else
                {
                    mIvImage3.setVisibility(View.INVISIBLE);
                }

                // The total count is shown only when more pictures exist than the three thumbnail
                // slots.
                if (mComment.getPicList().size() > 3)
                {
                    mTvImageCount.setVisibility(View.VISIBLE);
                    mTvImageCount.setText(String.format(UIUtils.getString(R.string.total_image_count), mComment.getPicList().size()));
                }
                else
                {
                    mTvImageCount.setVisibility(View.GONE);
                }
            }
        }
    }

    private void initUI ()
    {
        mIbtnBack = (ImageButton) findViewById(R.id.ibtn_back);
        mIbtnBack.setOnClickListener(mOnClickListener);

        mBtnDelete = (Button) findViewById(R.id.btn_delete);
        mBtnDelete.setOnClickListener(mOnClickListener);

        // The header is inflated without a parent and attached later through addHeaderView.
        View header = LayoutInflater.from(mContext).inflate(R.layout.listitem_topic_comment, null);
        mIvAvatar = (SimpleDraweeView) header.findViewById(R.id.iv_operator_avatar);
        mTvName = (TextView) header.findViewById(R.id.tv_name);
        mTvTime = (TextView) header.findViewById(R.id.tv_time);
        mTvContent = (TextView) header.findViewById(R.id.tv_content);
        mRlytImage = (RelativeLayout) header.findViewById(R.id.rlyt_image);
        mIvImage1 = (ImageView) header.findViewById(R.id.iv_image1);
        mIvImage2 = (ImageView) header.findViewById(R.id.iv_image2);
        mIvImage3 = (ImageView) header.findViewById(R.id.iv_image3);

        // Three square thumbnails share the screen width minus a fixed margin; if dip2px(76) gives
        // 228 on a 1080 px wide screen, each side is (1080 - 228) / 3 = 284 px.
        int width = (UIUtils.getScreenWidth() - UIUtils.dip2px(76)) / 3;
        mIvImage1.getLayoutParams().width = width;
        mIvImage1.getLayoutParams().height = width;
        mIvImage2.getLayoutParams().width = width;
        mIvImage2.getLayoutParams().height = width;
        mIvImage3.getLayoutParams().width = width;
        mIvImage3.getLayoutParams().height = width;

        mTvImageCount = (TextView) header.findViewById (R.id.tv_image_count);

        mLvComment = (LoadMoreListView) findViewById(R.id.lv_comment_detail);
        mLvComment.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener()
        {
            @Override
            public void onLoadMore ()
            {
                // Asks for the page after the last loaded reply, using the adapter's cursor, and
                // appends the result; a failure only shows a toast and leaves the list as it is.
                CMRequestManager.getReplyList(mComment.getId(), mCommentReplyAdapter.getItemCursor(), new CMRequestManager.ReplyListCallback()
                {
                    @Override
                    public void onResult (final List<Reply> replies, final boolean isAll)
                    {
                        runOnUiThreadWithStateCheck(new Runnable()
                        {
                            @Override
                            public void run ()
                            {
                                mCommentReplyAdapter.addReplies(replies);
                                mLvComment.onLoadMoreComplete();

                                if (isAll)
                                {
                                    mLvComment.onLoadAll(true);
                                }
                            }
                        });
                    }

                    @Override
                    public void onResultError (final Result.ResultInfo resultInfo)
                    {
                        runOnUiThreadWithStateCheck(new Runnable()
                        {
                            @Override
                            public void run ()
                            {
                                UIUtils.showLongToast(resultInfo.getResultMsg());
                            }
                        });
                    }
                });
            }
        });
        // The header is added before setAdapter, which older ListView versions require; it also
        // shifts item positions, which onItemClick corrects for.
        mLvComment.addHeaderView(header);
        mCommentReplyAdapter = new CommentReplyAdapter ();
        mLvComment.setAdapter(mCommentReplyAdapter);
        // The adapter doubles as the click listener, so clicks resolve against its own list.
        mLvComment.setOnItemClickListener(mCommentReplyAdapter);

        mSwipyRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipyrefreshlayout);
        mSwipyRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh ()
            {
                getReplyList();
            }
        });

        mEtCommentInput = (EditText) findViewById(R.id.et_comment_input);
        // Default hint for replying to the comment itself; reply() changes it when a single reply
        // is targeted.
        mEtCommentInput.setHint(R.string.reply_);

        mBtnSend = (Button) findViewById(R.id.btn_send);
        mBtnSend.setOnClickListener(mOnClickListener);
    }

    private void initExtra ()
    {
        // Reads the extra under the same key both launch methods use.
        mComment = (Comment) getIntent ().getSerializableExtra(Comment.class.getSimpleName());
    }

    /**
     * A null reply means answering the comment itself. Otherwise the hint names the reply's author
     * and the reply is kept as the input's tag, which postReply reads to pick the request.
     */
    private void reply (Reply reply)
    {
        if (reply == null)
        {
            mEtCommentInput.setHint(R.string.reply_);
        }
        else
        {
            mEtCommentInput.setHint(UIUtils.getString(R.string.reply) + " " + reply.getOwner().getNickname() + ":");
        }
        //第一步：set一个tag，以便给哪个用户回复
        mEtCommentInput.setTag(reply);

        //第二步：弹出键盘
        UIUtils.showInputMethod(mEtCommentInput);
    }

    /**
     * Empty input is ignored. Text longer than CMConfig.getReplyLength() is kept and only a toast
     * shows the limit. Otherwise the tag decides the request: with a Reply tag, the reply's id and
     * its owner's id go along; without one, the text goes to the comment alone.
     */
    private void postReply ()
    {
        if (!TextUtils.isEmpty(mEtCommentInput.getText()))
        {
            if (mEtCommentInput.getText().toString().length() > CMConfig.getReplyLength())
            {
                UIUtils.showShortToast(String.format(getString(R.string.reply_exceed_limit), String.valueOf(CMConfig.getReplyLength())));
            }
            else
            {
                // Captured before the field is cleared, so a failed send can put the text back.
                final String content = mEtCommentInput.getText().toString();
                if (mEtCommentInput.getTag() != null)
                {
                    Reply reply = (Reply) mEtCommentInput.getTag();
                    CMRequestManager.replyComment(mComment.getId(),
                                                  reply.getId(), reply.getOwner().getId(),
                                                  mEtCommentInput.getText().toString(), new CMRequestManager.CMCommonCallback()
            {
                @Override
                public void onResult ()
                {
                    // On success the reply list is reloaded from the first page and a
                    // ReplyCommentEvent with this comment is posted.
                    getReplyList();
                    ReplyCommentEvent event = new ReplyCommentEvent (mComment);
                    EventBus.getDefault().post(event);
                }

                @Override
                public void onResultError (final Result.ResultInfo resultInfo)
                {
                    runOnUiThreadWithStateCheck(new Runnable()
                    {
                        @Override
                        public void run ()
                        {
                            // The text is restored only if the user has not typed something new
                            // since sending.
                            if (TextUtils.isEmpty(mEtCommentInput.getText()))
                            {
                                mEtCommentInput.setText(content);
                            }
                            UIUtils.showLongToast(resultInfo.getResultMsg());
                        }
                    });
                }
            });
                }
                else
                {
                    CMRequestManager.replyComment(mComment.getId(), mEtCommentInput.getText().toString(), new CMRequestManager.CMCommonCallback()
            {
                @Override
                public void onResult ()
                {
                    // Same success path as a reply to a user: reload the first page and post
                    // ReplyCommentEvent.
                    getReplyList();
                    ReplyCommentEvent event = new ReplyCommentEvent (mComment);
                    EventBus.getDefault().post(event);
                }

                @Override
                public void onResultError (final Result.ResultInfo resultInfo)
                {
                    runOnUiThreadWithStateCheck(new Runnable()
                    {
                        @Override
                        public void run ()
                        {
                            if (TextUtils.isEmpty(mEtCommentInput.getText()))
                            {
                                mEtCommentInput.setText(content);
                            }
                            UIUtils.showLongToast(resultInfo.getResultMsg());
                        }
                    });
                }
            });
                }

                // The input is cleared right after the request is sent, before its result; if
                // sending fails the text is put back while the input is still empty. The tag is
                // kept for the next send.
                mEtCommentInput.setText("");
            }
        }
    }

    /**
     * The list adapter for replies; it also turns a row tap into either a reply target or a delete
     * dialog.
     */
    class CommentReplyAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
    {
        /**
         * Starts empty and is replaced by setReplies, so after a refresh it is the list the
         * callback delivered.
         */
        private List<Reply> mReplies = new ArrayList<> ();

        public void setReplies (List<Reply> replies)
        {
            mReplies = replies;
            notifyDataSetChanged();
        }

        public void addReply (Reply reply)
        {
            mReplies.add(reply);
            notifyDataSetChanged();
        }

        public void addReplies (List<Reply> replies)
        {
            mReplies.addAll(replies);
            notifyDataSetChanged();
        }

        /**
         * Removes the first element equal to the given reply; the reply carried by
         * ReplyDeleteEvent comes from getItem, so it is an element of this list unless the list
         * was reloaded in between.
         */
        public void deleteReply (Reply reply)
        {
            mReplies.remove(reply);
            notifyDataSetChanged();
        }

        /**
         * Returns -1 when empty; otherwise the last reply's cursor. With replies whose cursors are
         * 10, 11 and 12, the next page is requested after 12.
         */
        public long getItemCursor ()
        {
            return mReplies.size() == 0 ? -1 : mReplies.get(mReplies.size() - 1).getItemCursor();
        }

        @Override
        public int getCount ()
        {
            return mReplies.size();
        }

        @Override
        public Reply getItem (int position)
        {
            return mReplies.get(position);
        }

        @Override
        public long getItemId (int position)
        {
            // Ids are not used; clicks map to replies by position.
            return 0;
        }

        @Override
        public View getView (int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder;

            // Rows are inflated once and their child views cached in a ViewHolder tag; recycled
            // rows reuse it.
            if (convertView == null)
            {
                viewHolder = new ViewHolder ();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_comment_reply, null);

                viewHolder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_operator_avatar);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Reply reply = getItem(position);

            CMImageLoadUtil.displayAvatar(reply.getOwner(), viewHolder.ivAvatar);
            viewHolder.tvName.setText(reply.getOwner().getNickname());
            viewHolder.tvTime.setText(DateFormatUtil.getTopicTime(reply.getPublishTime()));

            // A reply aimed at another user gets a "reply" prefix with that user's nickname before
            // the text.
            if (reply.isReplyToUser())
            {
                String res = UIUtils.getString(R.string.reply) + " " + reply.getUserToReply().getNickname() + ":" + reply.getContent();
                viewHolder.tvContent.setText(res);
            }
            else
            {
                viewHolder.tvContent.setText(reply.getContent());
            }

            return convertView;
        }

        @Override
        public void onItemClick (AdapterView<?> parent, View view, int position, long id)
        {
            // Positions count the header views. A tap on the header targets the comment; with one
            // header, position 3 maps to reply index 2.
            if (position < mLvComment.getHeaderViewsCount())
            {
                reply (null);
            }
            else
            {
                final Reply reply = getItem(position - mLvComment.getHeaderViewsCount());

                // A reply the user may delete opens the delete dialog instead of becoming the
                // reply target.
                if (reply.isCanDelete())
                {
                    showDeleteReplyDialog (reply);
                }
                else
                {
                    reply (reply);
                }
            }
        }

        class ViewHolder
        {
            ImageView ivAvatar;
            TextView tvName;
            TextView tvTime;
            TextView tvContent;
        }
    }

    /**
     * Asks for confirmation; on success posts CommentDeleteEvent with this comment and closes the
     * screen. Cancel only dismisses the dialog.
     */
    private void showDeleteCommentDialog ()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.confirm_delete_comment);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                CMRequestManager.deleteComment(mComment.getId(), new CMRequestManager.DeleteCommentCallback()
                {
                    @Override
                    public void onResult ()
                    {
                        CommentDeleteEvent event = new CommentDeleteEvent(mComment);
                        EventBus.getDefault().post(event);
                        finish();
                    }

                    @Override
                    public void onResultError ()
                    {

                    }
                });
            }
        });
        builder.setNegativeButton(R.string.cancel, null);

        builder.show();
    }

    /**
     * On confirmed success, posts ReplyDeleteEvent; the row itself is removed when this activity
     * receives that event.
     */
    private void showDeleteReplyDialog (final Reply reply)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.confirm_delete_reply);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                CMRequestManager.deleteReply(reply.getId(), new CMRequestManager.CMCommonCallback()
                {
                    @Override
                    public void onResult ()
                    {
                        ReplyDeleteEvent event = new ReplyDeleteEvent(reply);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onResultError (Result.ResultInfo resultInfo)
                    {

                    }
                });
            }
        });
        builder.setNegativeButton(R.string.cancel, null);

        builder.show();
    }

    /**
     * EventBus calls this on the main thread for each ReplyDeleteEvent while the activity is
     * registered, including ones this screen posts, and removes the matching row from the adapter.
     */
    public void onEventMainThread(ReplyDeleteEvent event)
    {
        mCommentReplyAdapter.deleteReply(event.getReply());
    }
}
