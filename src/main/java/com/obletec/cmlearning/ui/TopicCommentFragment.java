/*
 * Shows a topic's comments as an endless, paged list and keeps it in step with deletions and new
 * comments. The topic and sort order from newInstance are read in onActivityCreated, which fetches
 * the first page with cursor -1. The adapter's onLoadMore then fetches each following page
 * starting from the last comment's cursor. A page shorter than 20 ends paging by removing the
 * loading footer. Deleting goes through a confirm dialog, a server request and a
 * CommentDeleteEvent on the shared EventBus, which this fragment receives to drop the row, while a
 * TopicCommentEvent reloads the whole list.
 */
package com.obletec.cmlearning.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractFragment;
import com.obletec.cmlearning.bean.Comment;
import com.obletec.cmlearning.bean.Pic;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.bean.Topic;
import com.obletec.cmlearning.event.CommentDeleteEvent;
import com.obletec.cmlearning.event.TopicCommentEvent;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.ui.group.CommentDetailActivity;
import com.obletec.cmlearning.util.CMImageLoadUtil;
import com.obletec.cmlearning.util.DateFormatUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.zalsabex.xrecycleview.XRecyclerView;
import net.zalsabex.xrecycleview.XRecyclerViewAdapter;
import net.zalsabex.xrecycleview.XRecyclerViewHolder;

public class TopicCommentFragment extends AbstractFragment {

    XRecyclerView mXRecyclerView;
    TopicCommentAdapter mTopicCommentAdapter;
    ProgressBar mProgressBar;

    /**
     * Both are set only in onActivityCreated, so getCommentList and onLoadMore depend on that
     * callback having run first.
     */
    Topic mTopic;
    String mOrderType;

    /**
     * Packs the topic and the order type into the arguments bundle, so they are still there when
     * the system recreates the fragment.
     */
    public static TopicCommentFragment newInstance(Topic topic, String orderType) {

        TopicCommentFragment fragment = new TopicCommentFragment();

        Bundle args = new Bundle();
        args.putSerializable("topic", topic);
        args.putString("orderType", orderType);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes for the fragment's whole lifetime, and the matching unregister in onDestroy
        // stops the bus from holding the fragment after it is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The recycler view is the entire layout, built in code rather than inflated.
        mXRecyclerView = new XRecyclerView(getActivity());
        return mXRecyclerView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTopicCommentAdapter = new TopicCommentAdapter();
        mProgressBar = new ProgressBar(getActivity());
        mProgressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Adds the progress bar as the footer that drives onLoadMore until removeEndlessView takes
        // it away.
        mTopicCommentAdapter.addEndlessView(mXRecyclerView, mProgressBar, true);

        mXRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mXRecyclerView.setAdapter(mTopicCommentAdapter);

        // Draws a 1 dp light gray line between rows.
        HorizontalDividerItemDecoration decoration = new HorizontalDividerItemDecoration.Builder(getActivity())
                .size(UIUtils.dip2px(1))
                .colorResId(R.color.light_gray)
                .build();

        mXRecyclerView.addItemDecoration(decoration);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments are read here, after onViewCreated has built the adapter, so the first fetch
        // can fill it right away.
        mTopic = (Topic) getArguments().getSerializable("topic");
        mOrderType = getArguments().getString("orderType");

        getCommentList();
    }

    private void getCommentList() {

        // Cursor -1 asks for the first page, which is also the value getItemCursor returns for an
        // empty list.
        CMRequestManager.getCommentPageList(mTopic.getId(), -1, mOrderType, new CMRequestManager.CommentListCallback() {
            @Override
            public void onResult(final List<Comment> commentList, boolean isAll) {

                // The result goes through the base class's UI-thread helper before it touches the
                // adapter, because the callback may not arrive on the main thread.
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        // Replaces the earlier list, which is how a TopicCommentEvent reload
                        // discards stale rows.
                        mTopicCommentAdapter.setComments(commentList);
                        // Pages hold up to 20 comments. A first page of 20 keeps the footer so
                        // more can load, while 13 comments, or none, means nothing is left and the
                        // footer is removed.
                        if (commentList == null || commentList.size() < 20) {
                            mTopicCommentAdapter.removeEndlessView();
                        }
                    }
                });
            }

            @Override
            public void onResultError(Result.ResultInfo resultInfo) {
                UIUtils.showLongToast(resultInfo.getResultMsg());
            }
        });
    }

    /**
     * Asks for confirmation, then deletes on the server. Only a successful reply posts a
     * CommentDeleteEvent, and the row is removed when that event comes back through
     * onEventMainThread, not here. A failed request leaves the list as it was and shows nothing.
     */
    private void showDeleteCommentDialog(final Comment comment) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.confirm_delete_comment);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 请求删除评论
                CMRequestManager.deleteComment(comment.getId(), new CMRequestManager.DeleteCommentCallback() {
                    @Override
                    public void onResult() {

                        // 评论删除后
                        CommentDeleteEvent event = new CommentDeleteEvent(comment);
                        EventBus.getDefault().post(event);

                    }

                    @Override
                    public void onResultError() {

                    }
                });
            }
        });
        // Cancel has no listener, so it only dismisses the dialog.
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * EventBus calls this on the main thread, so the adapter can be changed directly. Every other
     * subscriber to the same event is notified as well.
     */
    public void onEventMainThread(CommentDeleteEvent event) {
        mTopicCommentAdapter.deleteComment(event.getComment());
    }

    /**
     * Reloads from the first page instead of inserting a single comment, so the new one appears
     * where the server's chosen order puts it.
     */
    public void onEventMainThread(TopicCommentEvent event) {
        getCommentList();
    }

    /**
     * Holds the comments in the order received and builds their rows. The base adapter wraps these
     * item callbacks and manages the loading footer.
     */
    class TopicCommentAdapter extends XRecyclerViewAdapter<TopicCommentAdapter.ViewHolder> {
        private List<Comment> mComments = new ArrayList<>();

        public void setComments(List<Comment> comments) {
            mComments = comments;
            notifyDataSetChanged();
        }

        public void addComment(Comment comment) {
            mComments.add(comment);
            notifyDataSetChanged();
        }

        /**
         * Matches by id rather than by object, since the event may carry a different Comment
         * instance than the one in the list. It stops at the first match, and an unknown id only
         * refreshes the view.
         */
        public void deleteComment(Comment comment) {
            Iterator<Comment> iterator = mComments.iterator();
            while (iterator.hasNext()) {
                Comment next = iterator.next();
                if (next.getId() == comment.getId()) {
                    iterator.remove();
                    break;
                }
            }

            notifyDataSetChanged();
        }

        public void addComments(List<Comment> comments) {
            mComments.addAll(comments);
            notifyDataSetChanged();
        }

        /**
         * The next page starts after the last comment's cursor. An empty list gives -1, the same
         * value used to ask for the first page.
         */
        public long getItemCursor() {
            return mComments.size() == 0 ? -1 : mComments.get(mComments.size() - 1).getItemCursor();
        }

        /**
         * Adds count to the reply total of the comment with this id, so a negative count lowers
         * it. An unknown id changes no data.
         */
        public void updateCommentReply(long commentId, int count) {
            for (Comment comment : mComments) {
                if (comment.getId() == commentId) {
                    comment.setReplyCount(comment.getReplyCount() + count);
                    break;
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public void onWrappedItemClick(View view, int position) {
            // Here position is the index into mComments, so it can be used directly.
            CommentDetailActivity.showCommentDetailActivity(getActivity(), mComments.get(position));
        }

        @Override
        public boolean onWrappedItemLongClick(View view, int position) {
            // Returning false leaves long presses unhandled.
            return false;
        }

        @Override
        public ViewHolder onCreateWrappedViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the row gets its width and height from the params set by
            // hand on the next line: full width and content height.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_topic_comment, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ViewHolder viewHolder = new ViewHolder(view, this);
            return viewHolder;
        }

        @Override
        public void onBindWrappedViewHolder(ViewHolder viewHolder, int position, int adapterPosition) {

            final Comment comment = mComments.get(position);

            // 头像
            viewHolder.ivAvatar.setImageURI(comment.getOwner().getAvatarUri());

            // 昵称
            viewHolder.tvName.setText(comment.getOwner().getNickname());

            // 时间
            viewHolder.tvTime.setText(DateFormatUtil.getTopicTime(comment.getPublishTime()));

            // 回复数目
            if (comment.getReplyCount() > 0) {
                viewHolder.tvReplyCount.setVisibility(View.VISIBLE);
                viewHolder.tvReplyCount.setText(String.format(getString(R.string.total_reply_count), comment.getReplyCount()));
            } else {
                viewHolder.tvReplyCount.setVisibility(View.GONE);
            }

            // 可以删除评论
            if (comment.isCanDelete()) {
                // The listener is set again on every bind because rows are recycled, and the
                // captured comment must be the one now shown.
                viewHolder.tvDelete.setVisibility(View.VISIBLE);
                viewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        showDeleteCommentDialog(comment);
                    }
                });

            } else {
                viewHolder.tvDelete.setVisibility(View.GONE);
            }

            // 内容
            if (TextUtils.isEmpty(comment.getContent())) {
                viewHolder.tvContent.setVisibility(View.GONE);
            } else {
                viewHolder.tvContent.setVisibility(View.VISIBLE);
                viewHolder.tvContent.setText(comment.getContent());
            }

            // 图片
            if (comment.getPicList().size() < 1) {
                viewHolder.rlytImage.setVisibility(View.GONE);
            } else {
                // Up to three thumbnails are shown. Unused slots are INVISIBLE rather than GONE,
                // so they keep their space and the filled slots do not shift.
                viewHolder.rlytImage.setVisibility(View.VISIBLE);

                // 第一张
                CMImageLoadUtil.displayImage(comment.getPicList().get(0).getThumbUrl(), viewHolder.ivImage1);
                viewHolder.ivImage1.setVisibility(View.VISIBLE);
                viewHolder.ivImage1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The last argument is the number of the tapped slot, 1 for the first.
                        PictureViewerActivity.showPictureViewActivity(getActivity(), comment.getPicList(), 1);
                    }
                });

                // 第二张
                if (comment.getPicList().size() > 1) {
                    CMImageLoadUtil.displayImage(comment.getPicList().get(1).getThumbUrl(), viewHolder.ivImage2);
                    viewHolder.ivImage2.setVisibility(View.VISIBLE);
                    viewHolder.ivImage2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PictureViewerActivity.showPictureViewActivity(getActivity(), comment.getPicList(), 2);
                        }
                    });
                } else {
                    viewHolder.ivImage2.setVisibility(View.INVISIBLE);
                }

                // 第三张
                if (comment.getPicList().size() > 2) {
                    CMImageLoadUtil.displayImage(comment.getPicList().get(2).getThumbUrl(), viewHolder.ivImage3);
                    viewHolder.ivImage3.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.ivImage3.setVisibility(View.INVISIBLE);
                }

                // 大于3张则显示点击查看
                if (comment.getPicList().size() > 3) {
                    viewHolder.tvImageCount.setVisibility(View.VISIBLE);
                    // For example, 5 pictures puts 5 into the count text, while only three
                    // thumbnails are shown.
                    viewHolder.tvImageCount.setText(String.format(UIUtils.getString(R.string.total_image_count), comment.getPicList().size()));

                    viewHolder.ivImage3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PictureViewerActivity.showPictureViewActivity(getActivity(), comment.getPicList(), 3);
                        }
                    });
                } else {
                    viewHolder.tvImageCount.setVisibility(View.GONE);
                    // With one to three pictures the third slot gets no click action, which also
                    // clears any listener left from an earlier bind of this recycled row.
                    viewHolder.ivImage3.setOnClickListener(null);
                }

            }
        }

        @Override
        public int getWrappedItemCount() {
            // Counts only comments; the footer belongs to the wrapping adapter.
            return mComments.size();
        }

        @Override
        public int getWrappedItemViewType(int position) {
            // Every comment row uses the same layout.
            return 0;
        }

        class ViewHolder extends XRecyclerViewHolder {

            SimpleDraweeView ivAvatar;
            TextView tvName;
            TextView tvTime;
            TextView tvContent;
            RelativeLayout rlytImage;
            ImageView ivImage1;
            ImageView ivImage2;
            ImageView ivImage3;
            TextView tvImageCount;
            TextView tvReplyCount;
            TextView tvDelete;

            public ViewHolder(View itemView, XRecyclerViewAdapter adapter) {
                super(itemView, adapter);

                ivAvatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_operator_avatar);
                tvName = (TextView) itemView.findViewById(R.id.tv_name);
                tvTime = (TextView) itemView.findViewById(R.id.tv_time);
                tvContent = (TextView) itemView.findViewById(R.id.tv_content);
                rlytImage = (RelativeLayout) itemView.findViewById(R.id.rlyt_image);
                ivImage1 = (ImageView) itemView.findViewById(R.id.iv_image1);
                ivImage2 = (ImageView) itemView.findViewById(R.id.iv_image2);
                ivImage3 = (ImageView) itemView.findViewById(R.id.iv_image3);

                // Three square thumbnails share the screen width left after reserving 76 dp. On a
                // 1080 px screen where 76 dp is 228 px, each side is (1080 - 228) / 3 = 284 px.
                int imageWidth = (UIUtils.getScreenWidth() - UIUtils.dip2px(76)) / 3;

                ivImage1.getLayoutParams().width = imageWidth;
                ivImage1.getLayoutParams().height = imageWidth;

                ivImage2.getLayoutParams().width = imageWidth;
                ivImage2.getLayoutParams().height = imageWidth;

                ivImage3.getLayoutParams().width = imageWidth;
                ivImage3.getLayoutParams().height = imageWidth;

                tvImageCount = (TextView) itemView.findViewById(R.id.tv_image_count);
                tvReplyCount = (TextView) itemView.findViewById(R.id.tv_reply_count);
                tvDelete = (TextView) itemView.findViewById(R.id.tv_delete);
            }

        }

        @Override
        public void onLoadMore() {

            // Asks for the page after the last loaded comment's cursor, using the same order type
            // as the first page.
            CMRequestManager.getCommentPageList(mTopic.getId(), mTopicCommentAdapter.getItemCursor(), mOrderType, new CMRequestManager.CommentListCallback() {
                @Override
                public void onResult(final List<Comment> commentList, boolean isAll) {

                    runOnUiThreadWithStateCheck(new Runnable() {
                        @Override
                        public void run() {
                            // Appends instead of replacing, then autoLoadingFinish marks the
                            // current load as done.
                            mTopicCommentAdapter.addComments(commentList);
                            mTopicCommentAdapter.autoLoadingFinish();
                            if (commentList == null || commentList.size() < 20) {
                                mTopicCommentAdapter.removeEndlessView();
                            }
                        }
                    });
                }

                @Override
                public void onResultError(final Result.ResultInfo resultInfo) {
                    runOnUiThreadWithStateCheck(new Runnable() {
                        @Override
                        public void run() {
                            // On error the footer is removed, which stops further automatic
                            // loading, and the server's message is shown.
                            mTopicCommentAdapter.removeEndlessView();
                            UIUtils.showLongToast(resultInfo.getResultMsg());
                        }
                    });
                }
            });
        }
    }
}
