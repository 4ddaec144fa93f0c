/*
 * Shows a course's announcements in a paged list that loads more when the user scrolls to the end.
 * The course id arrives as an intent extra. getLessonAnnouncements requests the page in start,
 * parses the JSON, reduces HTML content to plain text, and then on the UI thread either replaces
 * the list for page 0 or appends later pages. The progress footer is removed after a request
 * failure or when a page holds fewer than 20 items. The adapter's onLoadMore advances start and
 * calls back into getLessonAnnouncements. Each item's expanded or collapsed state is kept by
 * announcement id in expandFlag, so it survives view recycling.
 */
package com.obletec.cmlearning.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.bean.AnnouncementInfo;
import com.obletec.cmlearning.request.CMCallback;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.util.DateFormatUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.squareup.okhttp.Request;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.zalsabex.xrecycleview.XRecyclerView;
import net.zalsabex.xrecycleview.XRecyclerViewAdapter;
import net.zalsabex.xrecycleview.XRecyclerViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * 课程公告
 */
public class LessonAnnouncementsActivity extends AbstractActivity {

    /**
     * Empty-state label; made visible only when page 0 returns no items.
     */
    TextView mTvNoAnnouncement;
    XRecyclerView mXRecyclerView;
    AnnouncementsAdapter mAnnouncementsAdapter;
    ProgressBar mProgressBar;

    String mCourseId;
    /**
     * Zero-based page index sent to the server; onLoadMore increments it before each further
     * request.
     */
    int start = 0;

    /**
     * The "courseId" extra key must match the one read in initData.
     */
    public static void showLessonAnnouncementsActivity(Activity activity, String courseId) {
        Intent intent = new Intent(activity, LessonAnnouncementsActivity.class);
        intent.putExtra("courseId", courseId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_announcements);
        // initUI runs first so the adapter and views exist before any response callback uses them.
        initUI();
        initData();
    }

    private void initData() {
        mCourseId = getIntent().getStringExtra("courseId");
        getLessonAnnouncements();
    }

    private void initUI() {
        findViewById(R.id.ibtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTvNoAnnouncement = (TextView) findViewById(R.id.tv_no_announcement);
        mXRecyclerView = (XRecyclerView) findViewById(R.id.xrecycler);
        mXRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mXRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mContext)
                .size(UIUtils.dip2px(5)).colorResId(R.color.background).build());
        mAnnouncementsAdapter = new AnnouncementsAdapter();
        mXRecyclerView.setAdapter(mAnnouncementsAdapter);
        // A full-width progress bar is used as the endless-scroll footer of the adapter.
        mProgressBar = new ProgressBar(mContext);
        mProgressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mAnnouncementsAdapter.addEndlessView(mXRecyclerView, mProgressBar, true);
    }

    private void getLessonAnnouncements() {
        // Copies the page into a final local so the callback knows which page answered, even if
        // start changes before the response arrives.
        final int page = start;
        CMRequestManager.getLessonAnnouncements(mCourseId, page, new CMCallback() {

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                // On network failure the loading footer is removed on the UI thread, after the
                // state check.
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        mAnnouncementsAdapter.removeEndlessView();
                    }
                });
            }

            @Override
            public void onResponse(String strResult) {
                // The response is dropped without touching the list if resultInfo is missing,
                // resultCode is not "200", or data is missing.
                try {
                    JSONObject jsonObject = new JSONObject(strResult);
                    JSONObject jsonObjectResultInfo = jsonObject.optJSONObject("resultInfo");
                    if (jsonObjectResultInfo == null) {
                        return;
                    }
                    String resultCode = jsonObjectResultInfo.optString("resultCode");
                    if (!"200".equals(resultCode)) {
                        return;
                    }
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    if (jsonArray == null) {
                        return;
                    }
                    final List<AnnouncementInfo> announcementInfos = new ArrayList<AnnouncementInfo>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        AnnouncementInfo announcementInfo = new AnnouncementInfo();
                        JSONObject jsonObjectAnnouncement = jsonArray.getJSONObject(i);
                        announcementInfo.setId(jsonObjectAnnouncement.optString("id"));
                        String content = jsonObjectAnnouncement.optString("content");
                        // Parsing with Jsoup and taking text() strips markup. Example: "<p>Exam
                        // <b>Friday</b></p>" becomes "Exam Friday".
                        Document doc = Jsoup.parse(content);
                        announcementInfo.setContent(doc.text());
                        announcementInfo.setCreatedTime(jsonObjectAnnouncement.optString("createdTime"));
                        announcementInfos.add(announcementInfo);
                    }
                    // Parsing happens on the callback thread; only the adapter and view updates
                    // are posted to the UI thread.
                    runOnUiThreadWithStateCheck(new Runnable() {
                        @Override
                        public void run() {
                            // Page 0 replaces the whole list. Later pages are appended and end the
                            // adapter's auto-loading state.
                            if (page == 0) {
                                mAnnouncementsAdapter.setAnnouncementInfos(announcementInfos);
                                if (announcementInfos.size() == 0) {
                                    mTvNoAnnouncement.setVisibility(View.VISIBLE);
                                }
                            } else {
                                mAnnouncementsAdapter.addAnnouncementInfos(announcementInfos);
                                mAnnouncementsAdapter.autoLoadingFinish();
                            }
                            // A short page is treated as the last page. Example: 20 items keeps
                            // the footer, so the next scroll requests the next page; 7 items
                            // removes it.
                            if (announcementInfos.size() < 20) {
                                mAnnouncementsAdapter.removeEndlessView();
                            }
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    class AnnouncementsAdapter extends XRecyclerViewAdapter<XRecyclerViewHolder> {

        /**
         * setAnnouncementInfos adopts the caller's list object, so later addAll calls append into
         * that same list.
         */
        List<AnnouncementInfo> announcementInfos = new ArrayList<AnnouncementInfo>();
        /**
         * Ids of expanded announcements. Keying by id rather than position keeps the right state
         * when holders are recycled.
         */
        List<String> expandFlag = new ArrayList<String>();

        public void setAnnouncementInfos(List<AnnouncementInfo> announcementInfos) {
            this.announcementInfos = announcementInfos;
            notifyDataSetChanged();
        }

        public void addAnnouncementInfos(List<AnnouncementInfo> announcementInfos) {
            this.announcementInfos.addAll(announcementInfos);
            notifyDataSetChanged();
        }

        @Override
        public int getWrappedItemViewType(int position) {
            return 0;
        }

        @Override
        public XRecyclerViewHolder onCreateWrappedViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_lesson_announcement, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new ViewHolder(view, this);
        }


        @Override
        public void onBindWrappedViewHolder(final XRecyclerViewHolder holder, int position, int itemViewType) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            final AnnouncementInfo announcementInfo = getItem(position);
            // Collapsed items show at most 4 lines of text; expanded items show all lines.
            if (expandFlag.contains(announcementInfo.getId())) {
                viewHolder.ivExpand.setImageResource(R.drawable.ic_group_indicator_expanded);
                viewHolder.tvAnnouncement.setMaxLines(Integer.MAX_VALUE);
            } else {
                viewHolder.ivExpand.setImageResource(R.drawable.ic_group_indicator_collapsed);
                viewHolder.tvAnnouncement.setMaxLines(4);
            }
            // The listener is re-attached on every bind so it captures the item currently bound to
            // this holder. Each click flips the icon, the line limit and the id in expandFlag
            // together.
            viewHolder.ivExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (expandFlag.contains(announcementInfo.getId())) {
                        viewHolder.ivExpand.setImageResource(R.drawable.ic_group_indicator_collapsed);
                        viewHolder.tvAnnouncement.setMaxLines(4);
                        expandFlag.remove(announcementInfo.getId());
                    } else {
                        viewHolder.ivExpand.setImageResource(R.drawable.ic_group_indicator_expanded);
                        viewHolder.tvAnnouncement.setMaxLines(Integer.MAX_VALUE);
                        expandFlag.add(announcementInfo.getId());
                    }
                }
            });
            viewHolder.tvAnnouncement.setText(announcementInfo.getContent());
            // createdTime is parsed as a long and formatted by DateFormatUtil.
            viewHolder.tvTime.setText(DateFormatUtil.getAnnouncementTime(Long.parseLong(announcementInfo.getCreatedTime())));
        }

        public AnnouncementInfo getItem(int position) {
            return announcementInfos.get(position);
        }

        @Override
        public int getWrappedItemCount() {
            return announcementInfos.size();
        }

        @Override
        public void onWrappedItemClick(View view, int position) {

        }

        @Override
        public boolean onWrappedItemLongClick(View view, int position) {
            return false;
        }

        /**
         * Called by the adapter when the footer is reached; advances the page index and fetches
         * the next page.
         */
        @Override
        public void onLoadMore() {
            start++;
            getLessonAnnouncements();
        }


        /**
         * Caches the time, text and expand-icon views looked up once from the inflated item
         * layout.
         */
        class ViewHolder extends XRecyclerViewHolder {

            TextView tvTime;
            TextView tvAnnouncement;
            ImageView ivExpand;

            public ViewHolder(View itemView, XRecyclerViewAdapter adapter) {
                super(itemView, adapter);
                tvTime = (TextView) itemView.findViewById(R.id.tv_time);
                tvAnnouncement = (TextView) itemView.findViewById(R.id.tv_announcement);
                ivExpand = (ImageView) itemView.findViewById(R.id.iv_expand_collapse);
            }
        }
    }
}
