/*
 * Lists downloaded lesson videos read from the GreenDao database, grouped by lesson cover. When
 * the view is created, media whose file does not exist are dropped, and covers left with no media
 * are dropped too. Either the list or an empty view is then shown. While registered on EventBus,
 * from onActivityCreated until onDestroy, a successful FileLoadingEvent reloads the list. Each
 * cover row can expand to show its media rows; a media row plays the video locally or deletes it
 * after confirmation, and a header action deletes everything shown.
 */
package com.obletec.cmlearning.ui.lesson;

import android.app.AlertDialog;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractFragment;
import com.obletec.cmlearning.event.FileLoadingEvent;
import com.obletec.cmlearning.greendao.GreenDaoDBManager;
import com.obletec.cmlearning.greendao.LessonCover;
import com.obletec.cmlearning.greendao.LessonMedia;
import com.obletec.cmlearning.ui.player.LocalVideoPlayerActivity;
import com.obletec.cmlearning.util.UIUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlarex.adapter.AbstractRecyclerViewAdapter;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LessonMediaLoadedFragment extends AbstractFragment {

    private RecyclerView recyclerView;
    private TextView tvEmpty;
    /**
     * Container of the list, shown or hidden opposite tvEmpty so exactly one of them is visible.
     */
    private View content;
    private MyAdapter myAdapter;
    /**
     * Formats megabytes with two decimals and at least one integer digit, for example 0.5 as
     * "0.50".
     */
    private DecimalFormat df = new DecimalFormat("##0.00");

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters from the pager container are not applied
        // to the root.
        View view = inflater.inflate(R.layout.fragment_lesson_media_load, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvEmpty = (TextView) view.findViewById(R.id.tv_emptyview);
        content = view.findViewById(R.id.content);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        tvCancel.setText("全部删除");
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("确定要删除所有已下载内容吗？");
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hands every cover currently in the adapter to the database manager for
                        // deletion. The adapter is then cleared and the empty view shown, without
                        // querying the database again.
                        GreenDaoDBManager.getInstance().deleteLessonMediasBy(myAdapter.getItems());
                        myAdapter.setData(new ArrayList<LessonCover>());
                        tvEmpty.setVisibility(View.VISIBLE);
                        content.setVisibility(View.GONE);
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        HorizontalDividerItemDecoration.Builder builder = new HorizontalDividerItemDecoration.Builder(mContext);
        HorizontalDividerItemDecoration horzDecor = builder.size(UIUtils.dip2px(1)).colorResId(R.color.divider_line).build();
        recyclerView.addItemDecoration(horzDecor);
        // The adapter is created now but gets its data and is attached only after the list below
        // has been filtered.
        myAdapter = new MyAdapter(mContext);

        // 删除不存在的
        List<LessonCover> lessonCovers = GreenDaoDBManager.getInstance().queryLessonCover();
        // After a removal, the index is stepped back so the element that moves into the freed slot
        // is checked. With covers [A, B, C] and A empty, i goes from 0 to -1, the loop raises it
        // to 0, and B is examined next.
        for (int i = 0; i < lessonCovers.size(); i++) {
            LessonCover lessonCover = lessonCovers.get(i);
            List<LessonMedia> lessonMedias = lessonCover.getLessonMedias();
            for (int j = 0; j < lessonMedias.size(); j++) {
                LessonMedia lessonMedia = lessonMedias.get(j);
                // Media whose file check fails are dropped from this in-memory list only; no
                // delete call is made on the database here.
                boolean fileExit = lessonMedia.isFileExit();
                if (!fileExit){
                    lessonMedias.remove(j);
                    j--;
                }
            }

            // Runs after the media loop, so a cover counts as empty once all of its missing files
            // have been removed.
            int size = lessonMedias.size();
            if (size == 0){
                lessonCovers.remove(i);
                i--;
            }
        }

        // 设置空白VIew
        if (lessonCovers.size() == 0){
            tvEmpty.setVisibility(View.VISIBLE);
            content.setVisibility(View.GONE);
        } else {
            tvEmpty.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
        }
        // setData takes an ArrayList, so the queried list is cast to that type.
        myAdapter.setData((ArrayList<LessonCover>) lessonCovers);
        recyclerView.setAdapter(myAdapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The guard keeps a repeated onActivityCreated from registering the same subscriber a
        // second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * EventBus delivers events to this method on the main thread, which allows the view changes
     * below. Only events whose value equals "Success" reload; any other value is ignored. This
     * reload drops only covers with no media and does not recheck files on disk.
     */
    public void onEventMainThread(FileLoadingEvent fileLoadingEvent) {
        boolean success = fileLoadingEvent.getEvent().equals("Success");
        if (success){
            List<LessonCover> lessonCovers = GreenDaoDBManager.getInstance().queryLessonCover();
            for (int i = 0; i < lessonCovers.size(); i++) {
                LessonCover lessonCover = lessonCovers.get(i);
                int size = lessonCover.getLessonMedias().size();
                if (size == 0){
                    lessonCovers.remove(i);
                    i--;
                }
            }
            if (lessonCovers.size() == 0){
                tvEmpty.setVisibility(View.VISIBLE);
                content.setVisibility(View.GONE);
            } else {
                tvEmpty.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
            }
            myAdapter.setData((ArrayList<LessonCover>) lessonCovers);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onActivityCreated, so no events reach the fragment after it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }

    private class MyAdapter extends AbstractRecyclerViewAdapter<LessonCover, AbstractRecyclerViewAdapter.ViewHolder>{

        /**
         * Remembers, by content id, which covers are expanded, so a recycled row gets back its
         * state. A missing entry or false means collapsed.
         */
        private HashMap<String, Boolean> hashMap = new HashMap<>();

        protected MyAdapter(Context context) {
            super(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view is inflated without a parent, so the next line sets params that make the
            // row fill the list width.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_lesson_cover, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final LessonCover item = getItem(position);
            SimpleDraweeView imgAvatar = (SimpleDraweeView) holder.getView(R.id.img_avatar);
            imgAvatar.setImageURI(item.getCover());
            final ImageView imgArrow = (ImageView) holder.getView(R.id.img_arrow);
            View content = holder.getView(R.id.view_content);
            final View vLessons = holder.getView(R.id.v_lessons);
            Boolean b = hashMap.get(item.getContentId());
            if (b != null && b){
                vLessons.setVisibility(View.VISIBLE);
            } else {
                vLessons.setVisibility(View.GONE);
            }
            final LinearLayout container = (LinearLayout) holder.getView(R.id.view_container);
            // Toggles from the current visibility and records the new state in hashMap, so the
            // choice survives rebinding.
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (vLessons.getVisibility() == View.VISIBLE) {
                        hashMap.put(item.getContentId(), false);
                        vLessons.setVisibility(View.GONE);
                        imgArrow.setBackgroundResource(R.drawable.ic_category_arrow_down);
                    } else {
                        hashMap.put(item.getContentId(), true);
                        vLessons.setVisibility(View.VISIBLE);
                        imgArrow.setBackgroundResource(R.drawable.ic_category_arrow_up);
                    }
                }
            });
            TextView tvLessonName = (TextView) holder.getView(R.id.tv_lesson_name);
            tvLessonName.setText(item.getName());
            TextView tvLessonDesc = (TextView) holder.getView(R.id.tv_lesson_desc);
            tvLessonDesc.setText(item.getDesc());

            // The holder may be recycled from another cover, so its old media rows are cleared
            // before this cover's rows are added.
            container.removeAllViews();
            final List<LessonMedia> lessonMedias = item.getLessonMedias();
            for (int i = 0; i < lessonMedias.size(); i++) {
                final LessonMedia lessonMedia = lessonMedias.get(i);
                final View view = LayoutInflater.from(mContext).inflate(R.layout.item_lesson_media, null);

                View divider = view.findViewById(R.id.divider);
                // Every media row except the first shows a divider above it.
                if (i != 0){
                    divider.setVisibility(View.VISIBLE);
                } else {
                    divider.setVisibility(View.GONE);
                }

                View tvDelete = view.findViewById(R.id.tv_delete);
                tvDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage("确定要删除该视频吗？");
                        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removes the row view, the entry in the cover's media list, and
                                // the database record. When the cover has no media left it is
                                // removed from the adapter; if that leaves the adapter empty, the
                                // empty view replaces the list. The qualified
                                // LessonMediaLoadedFragment.this.content is needed because the
                                // local variable content shadows the field.
                                container.removeView(view);
                                lessonMedias.remove(lessonMedia);
                                GreenDaoDBManager.getInstance().deleteLessonMedia(lessonMedia);
                                if (lessonMedias.size() == 0){
                                    remove(item);
                                    if (getItemCount() == 0){
                                        tvEmpty.setVisibility(View.VISIBLE);
                                        LessonMediaLoadedFragment.this.content.setVisibility(View.GONE);
                                    }
                                }
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, null);
                        builder.show();
                    }
                });

                TextView tvLessonName1 = (TextView) view.findViewById(R.id.tv_lesson_name);
                tvLessonName1.setText(lessonMedia.getLessonName());
                TextView tvLessonSize = (TextView) view.findViewById(R.id.tv_lesson_size);
                // Converts bytes to megabytes by dividing by 1024 twice in float: 1,572,864 bytes
                // gives 1.5, shown as "1.50M".
                tvLessonSize.setText(df.format(lessonMedia.getTotalBytes() / 1024f / 1024f)+"M");
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping anywhere on a media row other than delete opens the local player
                        // with that media record.
                        LocalVideoPlayerActivity.showActivity(mContext, lessonMedia);
                    }
                });
                container.addView(view);
            }
        }
    }
}
