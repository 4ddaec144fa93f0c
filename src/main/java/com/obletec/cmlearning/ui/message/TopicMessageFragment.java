/*
 * Shows notices from the local SQLite store in an XRecyclerView. They load only once the view
 * exists and the page has first become visible, and again when a matching UnreadNotificationEvent
 * arrives. Each load runs on a worker thread, hands the list to the UI thread, marks the notices
 * read and posts a NoticesReadEvent. NotificationActivity drives selection, select-all and
 * deletion through the MessageAction methods. The inner adapter keeps the selected ids and calls
 * back into that activity to update its buttons, so setRoot must be called before any selection
 * change.
 */
package com.obletec.cmlearning.ui.message;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractFragment;
import com.obletec.cmlearning.abstracts.AbstractXRecyclerViewAdapter;
import com.obletec.cmlearning.bean.Comment;
import com.obletec.cmlearning.bean.Notice;
import com.obletec.cmlearning.bean.Topic;
import com.obletec.cmlearning.db.CMSqliteManager;
import com.obletec.cmlearning.event.NoticesReadEvent;
import com.obletec.cmlearning.event.UnreadNotificationEvent;
import com.obletec.cmlearning.ui.NotificationActivity;
import com.obletec.cmlearning.ui.ig.CommentDetailActivity;
import com.obletec.cmlearning.ui.ig.TopicDetailActivity;
import com.obletec.cmlearning.util.DateFormatUtil;
import com.obletec.cmlearning.util.DialogUtil;
import com.obletec.cmlearning.util.GsonUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.zalsabex.xrecycleview.XRecyclerView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class TopicMessageFragment extends AbstractFragment implements MessageAction {
    private XRecyclerView mRecyclerView;
    private TextView mTvEmpty;

    private TopicMessageAdapter mTopicMessageAdapter;
    /**
     * Set when a load starts; it only stops onViewCreated from loading again, not the visibility
     * or event paths.
     */
    private boolean isInitialCache;
    /**
     * Latches true on the first visible hint and is never reset, so later visibility changes do
     * not reload.
     */
    private boolean firstVisibleToUser;
    /**
     * Cached root view; onCreateView returns it when set, so the recycler view and adapter survive
     * view re-creation and keep their data.
     */
    private View view;
    private NotificationActivity notificationActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime rather than the view's, and undone in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view != null) {
            return view;
        }
        view = inflater.inflate(R.layout.fragment_um_message, null);
        mTvEmpty = (TextView) view.findViewById(R.id.emptyview);
        mTvEmpty.setText(R.string.no_message);
        mRecyclerView = (XRecyclerView) view.findViewById(R.id.recycler_notification);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mContext).size(UIUtils.dip2px(1))
                .colorResId(R.color.light_gray).build());

        mTopicMessageAdapter = new TopicMessageAdapter(mContext);
        mRecyclerView.setAdapter(mTopicMessageAdapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Covers the page becoming visible before its view existed, when setUserVisibleHint
        // skipped loading because view was null.
        if (firstVisibleToUser && !isInitialCache) {
            initialCache();
        }

    }

    private void initialCache() {
        isInitialCache = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The database read stays off the main thread; the list is final so the UI
                // runnable can capture it.
                final ArrayList<Notice<?>> notices = CMSqliteManager.getInstance().getNotices(System.currentTimeMillis());
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        // The empty-state text is set on each load: zero notices show no_message,
                        // one or more hide it.
                        if (notices.size() > 0) {
                            mTvEmpty.setVisibility(View.GONE);
                        } else {
                            mTvEmpty.setVisibility(View.VISIBLE);
                        }
                        mTopicMessageAdapter.setData(notices);
                    }
                });

                // Runs on the worker thread right after posting the UI update, without waiting for
                // it; the notices query has already returned by this point.
                CMSqliteManager.getInstance().setNoticesRead();   // 置为已读

                NoticesReadEvent noticesReadEvent = new NoticesReadEvent();
                // Posted from the worker thread; subscribers using onEventMainThread still receive
                // it on the main thread.
                EventBus.getDefault().post(noticesReadEvent);
            }
        }).start();
    }

    @Override
    public void changeMode(boolean isSelectionMode) {
        mTopicMessageAdapter.setSelectionMode(isSelectionMode);
    }

    @Override
    public void selectAll(boolean select) {
        mTopicMessageAdapter.selectAll(select);
    }

    @Override
    public void setRead() {
    }

    @Override
    public void delete() {
        DialogUtil.showDialog(mContext, R.string.delete_message, R.string.confirm_delete_message, R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Rows leave the database before the list; deleteNotification then empties
                // selectIds, because the adapter passes in its own list.
                CMSqliteManager.getInstance().deleteNotices(mTopicMessageAdapter.selectIds);
                mTopicMessageAdapter.deleteNotification(mTopicMessageAdapter.selectIds);
                notificationActivity.setSelectionMode(false);
            }
        }, R.string.cancel, null);
    }

    @Override
    public void setRoot(NotificationActivity notificationActivity) {
        this.notificationActivity = notificationActivity;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first true hint triggers anything; if the view is not built yet, onViewCreated
        // does the load instead.
        if (isVisibleToUser && !firstVisibleToUser) {
            firstVisibleToUser = true;
            if (view != null) {
                initialCache();
            }
        }
    }

    private class TopicMessageAdapter extends AbstractXRecyclerViewAdapter<Notice<?>, AbstractXRecyclerViewAdapter.ViewHolder> {

        private boolean selectionMode;
        /**
         * Ids of the notices chosen in selection mode; cleared whenever the mode changes and
         * drained by deleteNotification.
         */
        private ArrayList<Long> selectIds;

        protected TopicMessageAdapter(Context context) {
            super(context);
            selectIds = new ArrayList<Long>();
        }

        @Override
        public void onWrappedItemClick(View view, int position) {
            if (selectionMode) {
                onItemSelected(position);
            } else {
                Notice<?> item = getItem(position);
                // Outside selection mode a tap opens the detail screen for the notice's target;
                // types other than these four do nothing.
                if ("topicComment".equals(item.getType()) || "topicLiked".equals(item.getType())) {
                    // The target is typed only as ?, so it is serialized to JSON and parsed back
                    // to turn it into a Topic.
                    Topic topic = (Topic) GsonUtil.fromJson(GsonUtil.toJson(item.getTarget()),
                            new TypeToken<Topic>() {
                            }.getType());
                    TopicDetailActivity.showActivity(mContext, topic);
                } else if ("commentReply".equals(item.getType()) || "replyReply".equals(item.getType())) {
                    Comment comment = (Comment) GsonUtil.fromJson(GsonUtil.toJson(item.getTarget()),
                            new TypeToken<Comment>() {
                            }.getType());
                    CommentDetailActivity.showActivity(mContext, comment);
                }
            }
        }

        /**
         * Toggles one id, then shows the deselect-all button if every loaded item is selected (3
         * of 3) and the select-all button otherwise (2 of 3).
         */
        private void onItemSelected(int position) {
            Notice<?> item = getItem(position);
            if (selectIds.contains(item.getId())) {
                selectIds.remove(item.getId());
            } else {
                selectIds.add(item.getId());
            }
            if (selectIds.size() == getWrappedItemCount()) {
                notificationActivity.showDisSelectAllBtn();
            } else {
                notificationActivity.showSelectAllBtn();
            }
            // Only this row is redrawn to update its check mark; refreshBottom then enables or
            // disables the read and delete buttons.
            notifyItemChanged(position);
            refreshBottom();
        }

        @Override
        public boolean onWrappedItemLongClick(View view, int position) {
            return false;
        }

        @Override
        public void onLoadMore() {

        }

        @Override
        public ViewHolder onCreateWrappedViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_topic_msg, null);
            // Inflating with a null parent drops the layout's root parameters, so full width and
            // wrapped height are set here.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ViewHolder(view);
        }

        @Override
        public void onBindWrappedViewHolder(ViewHolder holder, int position, int viewType) {
            Notice<?> item = getItem(position);
            SimpleDraweeView imgAvatar = holder.getView(R.id.img_avatar);
            imgAvatar.setImageURI(item.getOperatorIcon());
            TextView tvNickname = holder.getView(R.id.tv_nickname);
            tvNickname.setText(item.getOperatorName());
            TextView tvPublishTime = holder.getView(R.id.tv_publish_time);
            tvPublishTime.setText(DateFormatUtil.getTopicTime(item.getSendTime()));
            TextView tvContent = holder.getView(R.id.tv_content);
            // Content may hold HTML; Jsoup parses it and body().text() keeps only the visible
            // text, so <b>Hi</b> shows as Hi.
            Document doc = Jsoup.parse(item.getContent());
            tvContent.setText(doc.body().text());

            holder.getView(R.id.view_tag);
            SimpleDraweeView imgTag = holder.getView(R.id.img_tag);
            TextView tvTag = holder.getView(R.id.tv_tag);

            // Rows are recycled, so each branch sets the tag image visibility and text itself;
            // unknown types clear both.
            if ("topicComment".equals(item.getType()) || "topicLiked".equals(item.getType())) {
                Topic topic = (Topic) GsonUtil.fromJson(GsonUtil.toJson(item.getTarget()),
                        new TypeToken<Topic>() {
                        }.getType());
                // Only the first picture is shown; a null or empty list hides the image.
                if (topic.getPicList() != null && topic.getPicList().size() > 0) {
                    imgTag.setVisibility(View.VISIBLE);
                    imgTag.setImageURI(topic.getPicList().get(0).getUrl());
                } else {
                    imgTag.setVisibility(View.GONE);
                }
                tvTag.setText(topic.getContent());
            } else if ("commentReply".equals(item.getType()) || "replyReply".equals(item.getType())) {
                Comment comment = (Comment) GsonUtil.fromJson(GsonUtil.toJson(item.getTarget()),
                        new TypeToken<Comment>() {
                        }.getType());
                if (comment.getPicList() != null && comment.getPicList().size() > 0) {
                    imgTag.setVisibility(View.VISIBLE);
                    imgTag.setImageURI(comment.getPicList().get(0).getUrl());
                } else {
                    imgTag.setVisibility(View.GONE);
                }
                tvTag.setText(comment.getContent());
            } else {
                imgTag.setVisibility(View.GONE);
                tvTag.setText(null);
            }

            ImageView ivChosen = holder.getView(R.id.iv_chosen);
            // The check mark shows only in selection mode, marked selected when the row's id is in
            // selectIds.
            if (selectionMode) {
                ivChosen.setVisibility(View.VISIBLE);

                if (selectIds.contains(item.getId())) {
                    ivChosen.setSelected(true);
                } else {
                    ivChosen.setSelected(false);
                }
            } else {
                ivChosen.setVisibility(View.GONE);
            }
        }

        @Override
        public int getWrappedItemViewType(int position) {
            return 0;
        }

        /**
         * Entering and leaving selection mode both start with nothing selected, which also
         * disables the bottom buttons.
         */
        public void setSelectionMode(boolean isSelectionMode) {
            this.selectionMode = isSelectionMode;
            selectIds.clear();
            notifyDataSetChanged();
            refreshBottom();
        }

        /**
         * Read and delete are clickable only while at least one notice is selected.
         */
        private void refreshBottom() {
            if (selectIds.size() > 0) {
                notificationActivity.setReadClickable(true);
                notificationActivity.setDeleteClickable(true);
            } else {
                notificationActivity.setReadClickable(false);
                notificationActivity.setDeleteClickable(false);
            }
        }


        /**
         * Builds the id list of every loaded item when select is true, or an empty list when
         * false, then replaces the selection; false with 5 items leaves 0 selected and disables
         * the buttons.
         */
        public void selectAll(boolean select) {
            List<Long> ids = new ArrayList<>();
            if (select) {
                for (int i = 0; i < getWrappedItemCount(); i++) {
                    Notice<?> item = getItem(i);
                    ids.add(item.getId());
                }
            }
            selectIds.clear();
            selectIds.addAll(ids);
            notifyDataSetChanged();
            refreshBottom();
        }

        /**
         * Drains the given list, removing for each id the first row whose id matches; ids with no
         * row are simply discarded. Ids [5, 9] over rows [9, 7, 5] remove index 2, then index 0,
         * leaving [7]. Each id costs a scan over all items.
         */
        public void deleteNotification(ArrayList<Long> selectIds) {
            while (selectIds.size() > 0) {
                Long remove = selectIds.remove(0);
                for (int i = 0; i < getWrappedItemCount(); i++) {
                    Notice<?> item = getItem(i);
                    if (item.getId() == remove.longValue()) {
                        remove(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * EventBus calls onEventMainThread methods on the main thread; this reloads the whole list
     * from the database whether or not the page is visible, and ignores other message types.
     */
    public void onEventMainThread(UnreadNotificationEvent event) {
        if (event.getMsgType() == 1002) {
            // 话题消息
            initialCache();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate so the bus stops delivering events to a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
    }
}
