/*
 * Shows the signed-in user's favourite lessons in a pull-to-refresh list and lets the user pick
 * entries and delete them. On start it fills the adapter from a per-user JSON copy kept in
 * SharedPreferences, then asks the server for the list and overwrites both the adapter and that
 * copy with the reply. The Edit button switches the adapter into a selection mode, in which row
 * taps toggle checkboxes instead of opening lesson details. Delete joins the chosen content ids,
 * confirms in a dialog, calls the server, and then drops those rows locally.
 */
package com.obletec.cmlearning.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractFragment;
import com.obletec.cmlearning.bean.ContentInfo;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.event.RefreshCollectionConsumptionEvent;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.request.UserManager;
import com.obletec.cmlearning.ui.lesson.LessonDetailActivity;
import com.obletec.cmlearning.util.CMImageLoadUtil;
import com.obletec.cmlearning.util.GsonUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import pl.droidsonroids.gif.GifTextView;

public class MyCollectionFragment extends AbstractFragment {
    public static final String TAG = MyCollectionFragment.class.getSimpleName();

    private ImageButton mIbtnBack;
    private Button mBtnEdit;
    private LinearLayout mLlytAction;
    private Button mBtnSelectAll;
    private Button mBtnDelete;
    private SwipeRefreshLayout mSwipyRefreshLayout;
    private ListView mLvMyCollection;

    /**
     * SharedPreferences file named after TAG; each key is a user id and each value is that user's
     * collection as JSON.
     */
    SharedPreferences mCache;
    /**
     * The text and GIF empty views sit inside the frame given to the ListView as its empty view;
     * which one is visible depends on whether a fetch has succeeded yet.
     */
    TextView mTvEmptyView;
    GifTextView mGifEmptyView;

    private CollectionAdapter mCollectionAdapter;

    /**
     * One listener shared by all four header and action buttons, dispatched by comparing the
     * clicked view against each field.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mIbtnBack) {
                return;
            }
            else if (v == mBtnEdit) {
                mCollectionAdapter.startChoice();
            }
            else if (v == mBtnDelete) {
                // getSelectedIds returns null when nothing is checked, and deleteCollection then
                // returns without showing the dialog.
                deleteCollection(mCollectionAdapter.getSelectedIds());
            }
            else if (v == mBtnSelectAll) {
                mCollectionAdapter.selectAll();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without the container as parent, so any layout params set on its
        // root are not applied.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_my_collection, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initCache reads mCache and fills mCollectionAdapter, and both are created
        // in initUI; the cached list shows first and the network fetch then replaces it.
        initUI(view);
        initCache();
        getMyCollection();

    }

    private void initUI(View view) {
        mCache = getActivity().getSharedPreferences(TAG, Context.MODE_PRIVATE);

        mIbtnBack = (ImageButton) view.findViewById(R.id.ibtn_back);
        mIbtnBack.setOnClickListener(mOnClickListener);
        mBtnEdit = (Button) view.findViewById(R.id.btn_edit);
        mBtnEdit.setOnClickListener(mOnClickListener);
        mLlytAction = (LinearLayout) view.findViewById(R.id.llyt_action);
        mBtnSelectAll = (Button) view.findViewById(R.id.btn_select_all);
        mBtnSelectAll.setOnClickListener(mOnClickListener);
        mBtnDelete = (Button) view.findViewById(R.id.btn_delete);
        mBtnDelete.setOnClickListener(mOnClickListener);

        mSwipyRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipyrefreshlayout);
        mSwipyRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMyCollection();
            }
        });
        mLvMyCollection = (ListView) view.findViewById(R.id.lv_my_collection);

        mTvEmptyView = (TextView) view.findViewById(R.id.tv_emptyview);
        mGifEmptyView = (GifTextView) view.findViewById(R.id.gif_emptyview);
        // Before any fetch succeeds, an empty list shows the GIF; the text view replaces it once
        // getMyCollection has returned.
        mTvEmptyView.setVisibility(View.GONE);
        mGifEmptyView.setVisibility(View.VISIBLE);
        mLvMyCollection.setEmptyView(view.findViewById(R.id.flyt_emptyview));
        mCollectionAdapter = new CollectionAdapter();
        mLvMyCollection.setAdapter(mCollectionAdapter);
        // The adapter also handles row clicks, so it can choose between toggling a checkbox and
        // opening the lesson.
        mLvMyCollection.setOnItemClickListener(mCollectionAdapter);
    }

    private void initCache() {
        // The cache is read only for a signed-in user with a non-empty stored string; otherwise
        // the adapter keeps its initial empty list.
        if (UserManager.getInstance().isLogin() && !TextUtils.isEmpty(mCache.getString(UserManager.getInstance().getUser().getUserId(), null))) {
            mCollectionAdapter.setContentInfos((List<ContentInfo>) GsonUtil.fromJson(mCache.getString(UserManager.getInstance().getUser().getUserId(), null), new TypeToken<List<ContentInfo>>(){}.getType()));
        }
    }

    /**
     * ids is a comma-joined list of content ids from getSelectedIds, for example "a,c"; nothing
     * changes on the server unless the user confirms.
     */
    private void deleteCollection(final String ids) {
        if (ids == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.confirm_delete_collection);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CMRequestManager.deleteFavorite(ids, new CMRequestManager.CMCommonCallback() {
                    @Override
                    public void onResult() {
                        // The event goes out before the local list is trimmed, so other
                        // subscribers hear of the deletion even if this fragment's UI step does
                        // not run.
                        EventBus.getDefault().post(new RefreshCollectionConsumptionEvent());
                        runOnUiThreadWithStateCheck(new Runnable() {
                            @Override
                            public void run() {
                                // Splitting "a,c" gives ["a","c"], and every row whose content id
                                // equals one of them is removed. cancelChoice then clears the
                                // position set, which no longer lines up with the shortened list.
                                mCollectionAdapter.deleteIds(Arrays.asList(ids.split(",")));
                                mCollectionAdapter.cancelChoice();

                            }
                        });

                    }

                    // A failed delete leaves the list and the selection exactly as they were.
                    @Override
                    public void onResultError(Result.ResultInfo resultInfo) {

                    }
                });
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();

    }

    private void getMyCollection() {
        // Also called by pull-to-refresh; the spinner is turned off when the request finishes.
        mSwipyRefreshLayout.setRefreshing(true);
        // The server reply replaces the whole list. The JSON copy is written from the callback
        // before the UI work is handed to runOnUiThreadWithStateCheck.
        CMRequestManager.getMyCollection(1, new CMRequestManager.MyCollectionCallback() {
            @Override
            public void onResult(final List<ContentInfo> contentInfos) {
                mCache.edit().putString(UserManager.getInstance().getUser().getUserId(), GsonUtil.toJson(contentInfos)).commit();
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        mTvEmptyView.setVisibility(View.VISIBLE);
                        mGifEmptyView.setVisibility(View.GONE);
                        mCollectionAdapter.setContentInfos(contentInfos);
                        // Leaving selection mode after a reload matters because the stored
                        // positions would point at rows of the new list.
                        mCollectionAdapter.cancelChoice();
                        mSwipyRefreshLayout.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onResultError(Result.ResultInfo resultInfo) {
                // On error only the spinner stops; the cached or earlier list stays on screen.
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        mSwipyRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }

    /**
     * Selection state lives in selectedItems: null means normal mode, and a set (possibly empty)
     * means selection mode holding checked row positions, not content ids.
     */
    class CollectionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        List<ContentInfo> contentInfos = new ArrayList<>();
        HashSet<Integer> selectedItems;

        public void setContentInfos(List<ContentInfo> contentInfos) {
            // The given list is kept as is, not copied; deleteIds later removes items from this
            // same list object.
            this.contentInfos = contentInfos;
            notifyDataSetChanged();
        }

        public void deleteIds(List<String> ids) {
            // An explicit Iterator is used because removing through it is the only way to delete
            // while looping over an ArrayList without a ConcurrentModificationException.
            Iterator<ContentInfo> it = contentInfos.iterator();
            while (it.hasNext()) {
                ContentInfo contentInfo = it.next();
                if (ids.contains(contentInfo.getContentId())) {
                    it.remove();
                }
            }
            notifyDataSetChanged();
        }

        public void startChoice() {
            // A second press on Edit acts as cancel, since the button reads "cancel" while
            // selection mode is on.
            if (selectedItems != null) {
                cancelChoice();
                return;
            }
            mLlytAction.setVisibility(View.VISIBLE);
            mBtnEdit.setText(R.string.cancel);
            selectedItems = new HashSet<>();
            notifyDataSetChanged();
        }

        public void cancelChoice() {
            mLlytAction.setVisibility(View.GONE);
            mBtnEdit.setText(R.string.edit);
            selectedItems = null;
            notifyDataSetChanged();
        }

        public void selectAll() {
            // This toggles: if not every row is checked, positions 0..getCount()-1 are all added;
            // if all are checked already, the set is replaced with an empty one. With 3 rows and
            // {1} checked, the result is {0,1,2}.
            if (selectedItems.size() != getCount()) {
                for (int i = 0; i < getCount(); i++) {
                    selectedItems.add(i);
                }
            }
            else {
                selectedItems = new HashSet<>();
            }
            notifyDataSetChanged();
        }

        public String getSelectedIds() {
            // Ids come in HashSet iteration order, not list order. With positions {0,2} holding
            // ids "a" and "c", the result is "a,c" or "c,a"; an empty set yields null.
            Iterator<Integer> it = selectedItems.iterator();
            String ids = null;
            while (it.hasNext()) {
                ContentInfo contentInfo = getItem(it.next());
                if (ids == null) {
                    ids = contentInfo.getContentId();
                }
                else {
                    ids = ids + "," + contentInfo.getContentId();
                }
            }
            return ids;
        }
        @Override
        public int getCount() {
            return contentInfos.size();
        }

        @Override
        public ContentInfo getItem(int position) {
            return contentInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; click handling relies on position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled, so each view in the holder is set on every call, including hiding
            // views, so that state from a previous row does not carry over.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_lesson, null);
                viewHolder.ivCheck = (ImageView) convertView.findViewById(R.id.iv_check);
                viewHolder.ivLogo = (ImageView) convertView.findViewById(R.id.iv_logo);
                viewHolder.ivPurchased = (ImageView) convertView.findViewById(R.id.iv_purchased);
                viewHolder.tvLessonName = (TextView) convertView.findViewById(R.id.tv_lesson_name);
                viewHolder.tvLessonOrganization = (TextView) convertView.findViewById(R.id.tv_lesson_organization);
                viewHolder.tvLearningCount = (TextView) convertView.findViewById(R.id.tv_learning_count);
                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (selectedItems == null) {
                viewHolder.ivCheck.setVisibility(View.GONE);
            }
            else {
                viewHolder.ivCheck.setVisibility(View.VISIBLE);
                if (selectedItems.contains(position)) {
                    viewHolder.ivCheck.setImageResource(R.drawable.ic_checkbox_pressed);
                }
                else {
                    viewHolder.ivCheck.setImageResource(R.drawable.ic_checkbox_nor);
                }
            }
            ContentInfo contentInfo = getItem(position);
            // The purchased badge needs both a charged item and an ordered flag of exactly "1" in
            // the extended info.
            if (contentInfo.isCharge() && "1".equals(contentInfo.getContentExtInfo().getIsOrdered())) {
                viewHolder.ivPurchased.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.ivPurchased.setVisibility(View.GONE);
            }
            CMImageLoadUtil.displayImage(contentInfo.getSmallLogoUrl(), viewHolder.ivLogo);
            viewHolder.tvLessonName.setText(contentInfo.getContentName());

            if ("1".equals(contentInfo.getChargeMode())) {
                // For paid items the formatted fee is coloured red up to its own length, leaving "
                // | " and the provider short name plain. A fee string of 5 characters colours
                // indices 0 to 4.
                SpannableString spannable = new SpannableString(contentInfo.getContentExtInfo().getFormattedInfoFee() + " | " + contentInfo.getMcpShortName());
                spannable.setSpan(new ForegroundColorSpan(UIUtils.getColor(R.color.red)), 0, contentInfo.getContentExtInfo().getFormattedInfoFee().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.tvLessonOrganization.setText(spannable);
            }
            else {
                SpannableString spannable = new SpannableString(UIUtils.getString(R.string.free) + " | " + contentInfo.getMcpShortName());
                // The span covers a fixed 0 to 2, the first two characters of the free-label
                // resource, whatever its length.
                spannable.setSpan(new ForegroundColorSpan(UIUtils.getColor(R.color.primary)), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                viewHolder.tvLessonOrganization.setText(spannable);
            }
            viewHolder.tvLearningCount.setText(contentInfo.getStudyCount());
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // In selection mode a tap toggles that position and redraws so its checkbox updates;
            // outside it, the tap opens the lesson's detail screen.
            if (selectedItems != null) {
                if (selectedItems.contains(position)) {
                    selectedItems.remove(position);
                }
                else {
                    selectedItems.add(position);
                }
                notifyDataSetChanged();
            }
            else {
                ContentInfo contentInfo = getItem(position);
                LessonDetailActivity.showLessonDetailActivity(getActivity(), contentInfo);
            }
        }

        /**
         * Caches the row's child views in the row's tag so findViewById runs only when a new row
         * is inflated.
         */
        class ViewHolder{
            ImageView ivCheck;
            ImageView ivLogo;
            ImageView ivPurchased;
            TextView tvLessonName;
            TextView tvLessonOrganization;
            TextView tvLearningCount;
        }
    }
}
