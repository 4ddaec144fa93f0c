/*
 * Shows the user's notifications in a paged list where rows can be opened, or selected in an edit
 * mode to be marked read or deleted. The first page loads once, the first time the fragment is
 * both visible and has its view, through initialCache; further pages come from the adapter's
 * onLoadMore and are appended. Both requests go to the presenter returned by
 * NotificationPresenter.getPresenter(), and initialCache resets it before fetching. The host
 * NotificationActivity, given through setRoot, switches selection mode and receives the
 * select-all, read and delete button states, so setRoot must be called before the user can
 * long-press or select rows.
 */
package com.obletec.cmlearning.ui.message;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractFragment;
import com.obletec.cmlearning.bean.NotificationInfo;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.presenter.NotificationPresenter;
import com.obletec.cmlearning.ui.NotificationActivity;
import com.obletec.cmlearning.ui.ShowFullContentActivity;
import com.obletec.cmlearning.util.DialogUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.obletec.cmlearning.widget.CMWebView;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.zalsabex.xrecycleview.XRecyclerView;
import net.zalsabex.xrecycleview.XRecyclerViewAdapter;
import net.zalsabex.xrecycleview.XRecyclerViewHolder;

public class UMMessageFragment extends AbstractFragment implements MessageAction {
    private TextView mTvEmpty;
    /**
     * Set once, on the first visible hint; with the view check it decides whether initialCache
     * runs from setUserVisibleHint or later from onViewCreated.
     */
    private boolean firstVisibleToUser;
    /**
     * Updated from every page result, and set to true whenever a request fails.
     */
    private boolean loadAll;
    /**
     * Footer view handed to the adapter as its endless loading indicator while more pages exist.
     */
    private ProgressBar mProgressBar;
    private XRecyclerView mRecyclerView;
    /**
     * Set as soon as initialCache starts, so onViewCreated does not start a second first-page
     * load.
     */
    private boolean isInitialCache;
    private NotificationAdapter mNotificationAdapter;
    /**
     * Host activity set by setRoot; the adapter calls it for selection mode and button state, so
     * it must be set before those paths run.
     */
    private NotificationActivity notificationActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    /**
     * Root view kept across calls so a second onCreateView returns the same list and adapter
     * instead of inflating again.
     */
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view != null) {
            return view;
        }
        // Inflated with a null parent, so the root is not attached here and the caller places the
        // returned view.
        view = inflater.inflate(R.layout.fragment_um_message, null);
        mTvEmpty = (TextView) view.findViewById(R.id.emptyview);
        mTvEmpty.setText(R.string.no_message);
        mRecyclerView = (XRecyclerView) view.findViewById(R.id.recycler_notification);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mContext)
                .size(UIUtils.dip2px(1))
                .colorResId(R.color.light_gray)
                .build());
        mNotificationAdapter = new NotificationAdapter();
        mRecyclerView.setAdapter(mNotificationAdapter);

        // Created now but only attached to the list by initialCache when the first page reports
        // more data.
        mProgressBar = new ProgressBar(mContext);
        mProgressBar.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Covers the case where the fragment became visible before its view existed; the
        // isInitialCache check stops a repeat load.
        if (firstVisibleToUser && !isInitialCache) {
            initialCache();
        }
    }

    /**
     * Loads the first page again from a reset presenter and replaces the adapter's whole list with
     * it, then adds the loading footer if more pages exist or removes it if not. Delete also calls
     * it to reload after rows are removed.
     */
    private void initialCache() {
        isInitialCache = true;
        NotificationPresenter.getPresenter().reset();
        NotificationPresenter.getPresenter().getNotificationList(new NotificationPresenter.GetNotificationCallback() {
            @Override
            public void onResult(List<NotificationInfo> notificationInfos, boolean loadAll) {
                mNotificationAdapter.setNotifications(notificationInfos);
                UMMessageFragment.this.loadAll = loadAll;
                if (loadAll) {
                    mNotificationAdapter.removeEndlessView();
                } else {
                    // Prevents a second footer when the list is reloaded after a delete and the
                    // footer is still attached.
                    if (!mNotificationAdapter.isHaveLoadMoreView()) {
                        mNotificationAdapter.addEndlessView(mRecyclerView, mProgressBar, true);
                    }
                }
                // The empty view is made visible here only for an empty first page.
                if (notificationInfos.size() == 0) {
                    mTvEmpty.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onAPIError(Result.ResultInfo resultInfo) {
                UIUtils.showLongToast(resultInfo.getResultMsg());
                // A failed first page is handled like the end of the list: the footer is removed
                // so no further page is requested.
                UMMessageFragment.this.loadAll = true;
                mNotificationAdapter.removeEndlessView();
                mTvEmpty.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                UMMessageFragment.this.loadAll = true;
                mNotificationAdapter.removeEndlessView();
                mTvEmpty.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Sends the ids to the presenter; on success the adapter marks those rows read and the
     * presenter is asked for a fresh unread count.
     */
    private void setNotificationRead(List<Long> selectIds) {
        NotificationPresenter.getPresenter().setNotificationRead(selectIds, new NotificationPresenter.CommonOperateCallback() {
            @Override
            public void onResult(List<Long> ids) {
                mNotificationAdapter.setNotificationRead(ids);
                NotificationPresenter.getPresenter().getNotificationUnreadCount();
            }

            @Override
            public void onAPIError(Result.ResultInfo resultInfo) {
                UIUtils.showLongToast(resultInfo.getResultMsg());
            }

            @Override
            public void onError() {

            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first transition to visible loads data; later visibility changes leave the list
        // as it is.
        if (isVisibleToUser && !firstVisibleToUser) {
            firstVisibleToUser = true;
            // Without a view the load waits for onViewCreated, which checks firstVisibleToUser.
            if (view != null) {
                initialCache();
            }
        }
    }

    @Override
    public void changeMode(boolean editMode) {
        // Entering or leaving edit mode also clears the current selection inside the adapter.
        mNotificationAdapter.setSelectionMode(editMode);
    }

    @Override
    public void selectAll(boolean b) {
        mNotificationAdapter.selectAll(b);
    }

    @Override
    public void setRead() {
        // Uses the adapter's current selection list as the ids to mark.
        setNotificationRead(mNotificationAdapter.getSelectIds());
    }

    @Override
    public void delete() {
        // Asks for confirmation first; on success the rows are removed, the host leaves selection
        // mode and the first page is reloaded so paging starts over.
        DialogUtil.showDialog(mContext, R.string.delete_message, R.string.confirm_delete_message, R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                NotificationPresenter.getPresenter().deleteNotification(mNotificationAdapter.getSelectIds(), new NotificationPresenter.CommonOperateCallback() {
                    @Override
                    public void onResult(List<Long> ids) {
                        mNotificationAdapter.deleteNotification(ids);
                        notificationActivity.setSelectionMode(false);
                        initialCache();
                    }

                    @Override
                    public void onAPIError(Result.ResultInfo resultInfo) {
                        UIUtils.showLongToast(resultInfo.getResultMsg());
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        }, R.string.cancel, null);
    }

    @Override
    public void setRoot(NotificationActivity mainActivity) {
        this.notificationActivity = mainActivity;
    }

    /**
     * Holds the loaded notifications, the ids selected in edit mode and the edit-mode flag, and
     * drives the host's buttons from them.
     */
    class NotificationAdapter extends XRecyclerViewAdapter<NotificationAdapter.ViewHolder> {
        List<NotificationInfo> notificationInfos = new ArrayList<>();
        /**
         * Ids of the selected rows; setSelectionMode and selectAll replace the list object rather
         * than clearing it.
         */
        List<Long> selectIds = new ArrayList<>();
        boolean isSelectionMode = false;

        public void setNotifications(List<NotificationInfo> notificationInfos) {
            // Keeps the caller's list itself, so later addNotifications calls append to that same
            // list.
            this.notificationInfos = notificationInfos;
            notifyDataSetChanged();
        }

        public void addNotifications(List<NotificationInfo> notificationInfos) {
            this.notificationInfos.addAll(notificationInfos);
            notifyDataSetChanged();
        }

        public void setNotificationRead(List<Long> ids) {
            for (NotificationInfo notificationInfo : notificationInfos) {
                // Each row's id is looked up in ids, so the cost grows with rows times ids.
                if (ids.contains(notificationInfo.getId())) {
                    notificationInfo.setRead(true);
                }
            }
            notifyDataSetChanged();
        }

        public void deleteNotification(List<Long> ids) {
            Iterator<NotificationInfo> it = notificationInfos.iterator();
            while (it.hasNext()) {
                NotificationInfo info = it.next();
                if (ids.contains(info.getId())) {
                    it.remove();
                    // Long.valueOf makes this remove by value, not by index, matching the boxed
                    // ids held in selectIds.
                    selectIds.remove(Long.valueOf(info.getId()));
                }
            }
            notifyDataSetChanged();
        }

        public void setSelectionMode(boolean state) {
            isSelectionMode = state;
            // A new empty list each time, so every mode switch starts with nothing selected.
            selectIds = new ArrayList<>();
            notifyDataSetChanged();
            refreshBottom();
        }

        public void selectAll(boolean state) {
            List<Long> ids = new ArrayList<>();
            if (state) {
                // With three rows and state true, all three ids are collected; with state false
                // the selection becomes empty.
                for (int i = 0; i < getWrappedItemCount(); i++) {
                    ids.add(getWrappedItem(i).getId());
                }
            }
            selectIds = ids;
            notifyDataSetChanged();
            refreshBottom();
        }

        public List<Long> getSelectIds() {
            return selectIds;
        }

        @Override
        public void onWrappedItemClick(View view, int position) {
            // In edit mode a tap only toggles the row; otherwise the notification is opened.
            if (isSelectionMode) {
                onItemSelected(position);
            } else {
                NotificationInfo notificationInfo = getWrappedItem(position);
                try {
                    // When checkUrl returns false for the post action, title and content are shown
                    // in ShowFullContentActivity instead.
                    if (!CMWebView.checkUrl(mContext, notificationInfo.getPostAction())) {
                        ShowFullContentActivity.showFullContentActivity(mContext, notificationInfo.getTitle(), notificationInfo.getContent());
                    }
                    List<Long> ids = new ArrayList<>();
                    ids.add(notificationInfo.getId());
                    if (!notificationInfo.isRead()) {
                        // The row is marked read locally first so it redraws at once; the next
                        // line sends the same id to the presenter through the fragment's method.
                        setNotificationRead(ids);
                        UMMessageFragment.this.setNotificationRead(ids);
                    }
                    // Reported for every opened row, whether it was already read or not.
                    NotificationPresenter.getPresenter().setNotificationOpen(notificationInfo.getId());
                } catch (Exception e) {
                    // Any exception while opening is only printed, so a failed open leaves the
                    // list unchanged.
                    e.printStackTrace();
                }
            }

        }

        @Override
        public boolean onWrappedItemLongClick(View view, int position) {
            // A long press outside edit mode asks the host to enter it, then selects the pressed
            // row; inside edit mode it does nothing.
            if (!isSelectionMode) {
                notificationActivity.setSelectionMode(true);
                onItemSelected(position);
            }
            return false;
        }

        /**
         * Toggles one row's id, then sets the host's select-all button: with 5 rows and all 5 ids
         * selected the deselect-all button is shown, otherwise select-all.
         */
        private void onItemSelected(int position) {
            NotificationInfo notificationInfo = getWrappedItem(position);
            if (selectIds.contains(notificationInfo.getId())) {
                selectIds.remove(Long.valueOf(notificationInfo.getId()));
            } else {
                selectIds.add(notificationInfo.getId());
            }
            if (selectIds.size() == getWrappedItemCount()) {
                notificationActivity.showDisSelectAllBtn();
            } else {
                notificationActivity.showSelectAllBtn();
            }
            notifyItemChanged(position);
            refreshBottom();
        }

        /**
         * Enables the read button only if some selected id belongs to an unread row, and delete if
         * anything is selected. Example: selection holding only an already read row gives read
         * disabled, delete enabled.
         */
        private void refreshBottom() {
            boolean isClickable = false;
            for (int i = 0; i < selectIds.size(); i++) {
                Long id = selectIds.get(i);
                for (int j = 0; j < notificationInfos.size(); j++) {
                    NotificationInfo info = notificationInfos.get(j);
                    // The Long is unboxed so ids compare by value, not by object reference.
                    if (info.getId() == id.longValue()) {
                        if (!info.isRead()) {
                            isClickable = true;
                            break;
                        }
                    }
                }
                if (isClickable) {
                    // Stops the outer loop once one unread selected row is found.
                    break;
                }
            }
            notificationActivity.setReadClickable(isClickable);

            if (selectIds.size() > 0) {
                notificationActivity.setDeleteClickable(true);
            } else {
                notificationActivity.setDeleteClickable(false);
            }
        }

        @Override
        public ViewHolder onCreateWrappedViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_notification, null);
            // The parent is null at inflation, so the row's width and height are set here
            // explicitly.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ViewHolder(view, this);
        }

        @Override
        public void onBindWrappedViewHolder(ViewHolder viewHolder, int position, int viewType) {
            NotificationInfo notificationInfo = getWrappedItem(position);
            viewHolder.tvTitle.setText(notificationInfo.getTitleStr());
            viewHolder.tvTime.setText(notificationInfo.getTs_post_str());
            viewHolder.tvContent.setText(notificationInfo.getContent());
            // Read rows draw title and content in gray, unread rows in dark gray.
            if (notificationInfo.isRead()) {
                viewHolder.tvTitle.setTextColor(UIUtils.getColor(R.color.gray));
                viewHolder.tvContent.setTextColor(UIUtils.getColor(R.color.gray));
            } else {
                viewHolder.tvTitle.setTextColor(UIUtils.getColor(R.color.dark_gray));
                viewHolder.tvContent.setTextColor(UIUtils.getColor(R.color.dark_gray));
            }
            // Edit mode swaps the arrow for the chosen indicator, whose selected state follows
            // selectIds.
            if (isSelectionMode) {
                viewHolder.ivChosen.setVisibility(View.VISIBLE);
                viewHolder.ivArrow.setVisibility(View.GONE);
                if (selectIds.contains(notificationInfo.getId())) {
                    viewHolder.ivChosen.setSelected(true);
                } else {
                    viewHolder.ivChosen.setSelected(false);
                }
            } else {
                viewHolder.ivChosen.setVisibility(View.GONE);
                viewHolder.ivArrow.setVisibility(View.VISIBLE);
            }
        }

        public NotificationInfo getWrappedItem(int position) {
            return notificationInfos.get(position);
        }

        @Override
        public int getWrappedItemCount() {
            return notificationInfos.size();
        }

        @Override
        public int getWrappedItemViewType(int position) {
            // Every row uses the same layout, so one view type is enough.
            return 0;
        }

        class ViewHolder extends XRecyclerViewHolder {

            TextView tvTitle;
            TextView tvTime;
            TextView tvContent;
            ImageView ivChosen;
            ImageView ivArrow;

            public ViewHolder(View itemView, XRecyclerViewAdapter owner) {
                super(itemView, owner);
                tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
                tvTime = (TextView) itemView.findViewById(R.id.tv_time);
                tvContent = (TextView) itemView.findViewById(R.id.tv_content);
                ivChosen = (ImageView) itemView.findViewById(R.id.iv_chosen);
                ivArrow = (ImageView) itemView.findViewById(R.id.iv_arrow);
            }
        }

        public boolean isHaveLoadMoreView() {
            // True while the loading footer is attached to the list.
            return getEndlessView() != null;
        }


        @Override
        public void onLoadMore() {
            isAutoLoading = true;
            NotificationPresenter.getPresenter().getNotificationList(new NotificationPresenter.GetNotificationCallback() {
                @Override
                public void onResult(List<NotificationInfo> notificationInfos, boolean loadAll) {
                    UMMessageFragment.this.loadAll = loadAll;
                    mNotificationAdapter.autoLoadingFinish();
                    addNotifications(notificationInfos);
                    // The footer is removed only when the presenter reports every notification
                    // loaded.
                    if (loadAll) {
                        mNotificationAdapter.removeEndlessView();
                    }
                }

                @Override
                public void onAPIError(Result.ResultInfo resultInfo) {
                    // A failed page marks the list as fully loaded in the fragment's state.
                    UMMessageFragment.this.loadAll = true;
                    mNotificationAdapter.autoLoadingFinish();
                    UIUtils.showLongToast(resultInfo.getResultMsg());
                }

                @Override
                public void onError() {
                    UMMessageFragment.this.loadAll = true;
                    mNotificationAdapter.autoLoadingFinish();
                }
            });
        }
    }

}
