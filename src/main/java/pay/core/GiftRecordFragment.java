/*
 * Shows a paged, pull-to-refresh list of gift records. loadData or a pull-down requests the first
 * page, and a pull-up requests the next one. loadRecords builds signed request parameters and
 * posts them, with the shared handler, to the present-record query endpoint. The handler parses
 * the JSON reply and either replaces or extends displayList. It then recomputes each record's
 * expiring-soon and section-header flags, which GiftRecordAdapter reads to draw month headers.
 * createView must run before any load, because loadRecords and the handler use the views and lists
 * it sets up.
 */
package pay.core;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.migupaysdk.customview.pullrefresh.FooterLoadingLayout;
import com.cmcc.migupaysdk.customview.pullrefresh.PullToRefreshBase;
import com.cmcc.migupaysdk.customview.pullrefresh.PullToRefreshListView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class GiftRecordFragment extends BasePager {
    /**
     * Records from the most recent successful reply; the handler reassigns it on each 200
     * response, so it never accumulates pages.
     */
    List<PresentRecord> presentList;

    /**
     * Backing list for the adapter: the handler replaces its contents on a first-page reply and
     * appends to it on a next-page reply.
     */
    List<PresentRecord> displayList;

    /**
     * Page number of the last page requested by a pull-up; it is raised before each pull-up
     * request and lowered again when that request fails.
     */
    int pageIndex = 1;

    PullToRefreshListView pullRefreshList;

    ProgressBar progressBar;

    GiftRecordAdapter adapter;

    RelativeLayout noDataLayout;

    private ImageView noNetIcon;

    private TextView noNetText;

    private View contentView;

    private String token;

    private ListView listView;

    private final String pageStart = "1";

    private final String pageSize = "20";

    private GiveRecordsRequestParams request;

    /**
     * Query date passed to loadData, which a pull-up hands back to loadRecords.
     */
    String lastQueryDate;

    /**
     * Passed to loadRecords as loadedFooter; with flag 1 it shows the spinner, and with flag 2 it
     * selects whether lastQueryDate or the fixed literal date is sent.
     */
    boolean reloadFlag;

    /**
     * When true, a first-page load hides the empty view and shows the progress bar.
     */
    boolean pendingRefresh;

    private String version = "1";

    private String signMethod = "MD5";

    /**
     * 1 for a first-page load and 2 for a pull-up; the handler reads it on errors 9998 and 9999 to
     * decide whether to roll back pageIndex.
     */
    int refreshMode = 1;

    public GiftRecordFragment(Context context, String passId) {
        super(context, passId);
    }

    @Override
    public View createView() {
        // Layout and view ids are looked up by resource name through ResourceUtil, so the names
        // must exist in the host app's resources.
        contentView = View.inflate(context, ResourceUtil.getLayout(context, "fragment_account_detail"), null);
        pullRefreshList = (PullToRefreshListView)contentView.findViewById(ResourceUtil.getId(context, "pf_lv_account_detail"));
        progressBar = (ProgressBar)contentView.findViewById(ResourceUtil.getId(context, "iv_progress_bar"));
        noDataLayout = (RelativeLayout)contentView.findViewById(ResourceUtil.getId(context, "rl_no_data"));
        noNetIcon = (ImageView)contentView.findViewById(ResourceUtil.getId(context, "iv_nodata_nonet"));
        noNetText = (TextView)contentView.findViewById(ResourceUtil.getId(context, "tv_nodata_nonet"));

        presentList = new ArrayList<PresentRecord>();
        displayList = new ArrayList<PresentRecord>();
        pullRefreshList.setPullRefreshEnabled(true);
        pullRefreshList.setScrollLoadEnabled(true);
        listView = pullRefreshList.getRefreshableView();
        listView.setDivider(null);
        // The footer shows "No more gift records" once setHasMoreData(false) is called after a
        // reply with has_next_page "F".
        FooterLoadingLayout footerLoadingLayout = (FooterLoadingLayout)pullRefreshList.getFooterLoadingLayout();
        footerLoadingLayout.setNoMoreDataText("无更多赠送记录");
        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing both flags means loadRecords shows no progress bar for this call,
                // because the pull header itself signals loading.
                noDataLayout.setVisibility(View.GONE);
                refreshMode = 1;
                DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                String endDate = dateFormat.format(new Date(System.currentTimeMillis()));
                reloadFlag = false;
                pendingRefresh = false;
                // The request sends the fixed literal date string rather than endDate; a flag-1
                // request always asks for page "1".
                loadRecords("20151201000000", refreshMode, reloadFlag);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Mode 2 makes loadRecords raise pageIndex before it builds the request, so from
                // the initial value of 1 the first pull-up asks for page 2.
                refreshMode = 2;
                loadRecords(lastQueryDate, refreshMode, reloadFlag);
            }
        });
        adapter = new GiftRecordAdapter();
        listView.setAdapter(adapter);
        return contentView;
    }

    /**
     * Renders displayList directly, so whoever changes that list must call notifyDataSetChanged
     * afterwards, as the handler does.
     */
    public final class GiftRecordAdapter extends BaseAdapter {
        /**
         * itemView and holder are reassigned on every getView call and hold no state between rows.
         */
        private View itemView;

        private ViewHolder holder;
        private String endDate;

        @Override
        public int getCount() {
            return displayList.size();
        }

        @Override
        public Object getItem(int id) {
            return id;
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup group) {
            // A recycled row keeps its ViewHolder in the view tag, which avoids repeating the
            // findViewById lookups.
            if (convertView != null) {
                itemView = convertView;
                holder = (ViewHolder)itemView.getTag();
            } else {
                itemView = View.inflate(context, ResourceUtil.getLayout(context, "item_give_record"), null);
                holder = new ViewHolder();
                holder.dateView = (TextView)itemView.findViewById(ResourceUtil.getId(context, "tv_date"));
                holder.timeView = (TextView)itemView.findViewById(ResourceUtil.getId(context, "tv_time"));
                holder.countView = (TextView)itemView.findViewById(ResourceUtil.getId(context, "tv_count"));
                holder.sourceView = (TextView)itemView.findViewById(ResourceUtil.getId(context, "tv_source"));
                holder.expireLayout = (LinearLayout)itemView
                        .findViewById(ResourceUtil.getId(context, "ll_iswillexpire"));
                holder.effectiveView = (TextView)itemView.findViewById(ResourceUtil.getId(context, "tv_effective_time"));
                holder.yearMonthView = (TextView)itemView.findViewById(ResourceUtil.getId(context, "tv_year_month"));
                holder.monthTitleLayout = (LinearLayout)itemView
                        .findViewById(ResourceUtil.getId(context, "ll_month_title"));
                holder.expiredLayout = (LinearLayout)itemView.findViewById(ResourceUtil.getId(context,
                        "ll_alreadyexpire"));
                itemView.setTag(holder);
            }
            DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String currentTime = dateFormat.format(new Date(System.currentTimeMillis()));
            // presentTime uses the same yyyyMMddHHmmss layout as the formatter, so comparing the
            // first 8 characters tests for the same calendar day, which is labelled "Today".
            if (currentTime.substring(0, 8).equals(displayList.get(position).presentTime.substring(0, 8))) {
                holder.dateView.setText("今日");
            } else {
                // Characters 4–6 and 6–8 of presentTime give month and day, shown as "MM-dd";
                // characters 8–12 below give "HH:mm".
                holder.dateView.setText(displayList.get(position).presentTime.substring(4, 6) + "-"
                        + displayList.get(position).presentTime.substring(6, 8));
            }
            holder.timeView.setText(displayList.get(position).presentTime.substring(8, 10) + ":"
                    + displayList.get(position).presentTime.substring(10, 12));
            // The count is shown with a plus sign and a unit suffix, e.g. count 5 becomes "+5个".
            holder.countView.setText("+" + displayList.get(position).count + "个");
            // Maps the two-digit companyID to the label of the giving business unit; the string
            // switch throws NullPointerException if companyID is null.
            switch (displayList.get(position).companyID) {
                case "01":
                    holder.sourceView.setText("咪咕音乐赠送");
                    break;
                case "02":
                    holder.sourceView.setText("咪咕视讯赠送");
                    break;
                case "03":
                    holder.sourceView.setText("咪咕数媒赠送");
                    break;
                case "04":
                    holder.sourceView.setText("咪咕互娱赠送");
                    break;
                case "05":
                    holder.sourceView.setText("咪咕动漫赠送");
                    break;
                case "06":
                    holder.sourceView.setText("咪咕文化赠送");
                    break;
                case "08":
                    holder.sourceView.setText("咪咕+赠送");
                    break;
            }
            // Expiring-soon rows show only the expiring badge. Other rows show the expired badge
            // and grey count text when isExpire is "1", and dark text otherwise.
            if (displayList.get(position).isExpireItem) {
                holder.expireLayout.setVisibility(View.VISIBLE);
                holder.expiredLayout.setVisibility(View.INVISIBLE);
                holder.countView.setTextColor(Color.parseColor("#3a3a3a"));
            } else {
                holder.expireLayout.setVisibility(View.INVISIBLE);
                if (displayList.get(position).isExpire.equals("1")) {
                    holder.expiredLayout.setVisibility(View.VISIBLE);
                    holder.countView.setTextColor(Color.parseColor("#a4a4a4"));
                } else {
                    holder.expiredLayout.setVisibility(View.INVISIBLE);
                    holder.countView.setTextColor(Color.parseColor("#3a3a3a"));
                }
            }
            // With no endTime, the end date becomes the year of presentTime followed by
            // "12310000", so validity is shown as the end of the gift's year.
            if (null == displayList.get(position).endTime || displayList.get(position).endTime.equals("")) {
                endDate = displayList.get(position).presentTime.substring(0, 4) + "12310000";
            } else {
                endDate = displayList.get(position).endTime;
            }
            // Only the first 8 characters of the end date are used, formatted as yyyy.MM.dd, so
            // endTime needs at least 8 characters.
            holder.effectiveView.setText("有效期至：" + endDate.substring(0, 4) + "." + endDate.substring(4, 6) + "."
                    + endDate.substring(6, 8));
            // A row flagged by the handler shows a section header: "expiring soon" for expiring
            // items, otherwise the year and month taken from presentTime.
            if (displayList.get(position).tag) {
                holder.monthTitleLayout.setVisibility(View.VISIBLE);
                if (displayList.get(position).isExpireItem) {
                    holder.yearMonthView.setText("即将过期");
                } else {
                    holder.yearMonthView.setText(displayList.get(position).presentTime.substring(0, 4) + "年"
                            + displayList.get(position).presentTime.substring(4, 6) + "月");
                }
            } else {
                holder.monthTitleLayout.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
            return itemView;
        }

        final class ViewHolder {
            public TextView dateView;

            public TextView timeView;

            public TextView countView;

            public TextView sourceView;

            public TextView effectiveView;

            public TextView yearMonthView;

            public LinearLayout monthTitleLayout;

            public LinearLayout expireLayout;

            public LinearLayout expiredLayout;
        };
    }

    /**
     * flag 1 builds a first-page request and flag 2 builds a next-page request; any other flag
     * reuses the previous request object. loadedFooter has a different role in each mode.
     */
    public void loadRecords(String queryDate, int flag, boolean loadedFooter) {
        if (flag == 1) {
            if (loadedFooter) {
                noDataLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
            if (pendingRefresh) {
                noDataLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
            // The page is always pageStart here, whatever pageIndex holds; the handler resets
            // pageIndex to 1 after a first-page reply.
            request = new GiveRecordsRequestParams(passId, pageStart, pageSize, queryDate, null,
                    signMethod, "0", null);
            // Scrolls back to the top because a first-page reply replaces the whole list.
            listView.setSelection(0);
        } else if (flag == 2) {
            if (loadedFooter) {
                // The increment happens before sending; a non-200 reply, or error 9998 or 9999 in
                // mode 2, decrements it again.
                pageIndex++;
                request = new GiveRecordsRequestParams(passId, pageIndex + "", pageSize, queryDate,
                        null, signMethod, "0", null);
            } else {
                pageIndex++;
                // Without loadedFooter, the next page is requested with the same fixed literal
                // date as a pull-down instead of lastQueryDate.
                request = new GiveRecordsRequestParams(passId, pageIndex + "", pageSize, "20151201000000", null,
                        signMethod, "0", null);
            }
        }
        String url = PayPreferences.getUrlHost(context) + "/query/queryPresentRecordDevelop.do";
        // The signature covers the request's fields as a map and is embedded in the XML body, sent
        // as the form field "xml".
        String sign = SignUtils.sign(BeanMapper.toMap(request), ConfigKeys.getTertiaryKey());
        SdkLogger.debug("spend______record", url + "xml=" + XmlBuilder.build(request, sign));
        try {
            // flag and handler go to HttpRequester together; the handler's cases 1 and 2 match the
            // two flag values, and it handles 9998 and 9999 as errors.
            HttpRequester.send("xml=" + XmlBuilder.build(request, sign), url, flag, handler);
        } catch (PayRequestException ex) {
            // A failure to send is only logged here; no pull view is marked complete on this path.
            SdkLogger.error(ex.getLocalizedMessage(), ex);
        }
    }

    @Override
    public void loadData(String queryDate, String token) {
        this.loadRecords(queryDate, 1, false);
        this.lastQueryDate = queryDate;
        this.token = token;

        this.reloadFlag = false;
        this.pendingRefresh = true;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment, so view
     * updates here happen on that thread when it is the UI thread.
     */
    private Handler handler = new Handler() {

        // stream and response are reused across messages, and each case overwrites them before
        // reading.
        private InputStream stream;

        private GiveRecordsResponse response;

        private boolean hasMorePages;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The progress bar is hidden for every message, whatever its result.
            progressBar.setVisibility(View.GONE);
            switch (msg.what) {
                case 1:
                    SdkLogger.debug("spent_record", msg.obj.toString());
                    JsonParser jsonParser = new JsonParser();
                    try {
                        // The body is re-encoded as UTF-8 bytes because JsonParser.parse reads
                        // from a stream.
                        stream = new ByteArrayInputStream(msg.obj.toString().getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException e1) {
                        SdkLogger.error(e1.getLocalizedMessage(), e1);
                    }
                    // response stays null only if parse returns null; a 200 reply fills
                    // PresentDetail with the page's records.
                    response = (GiveRecordsResponse)JsonParser.parse(stream, GiveRecordsResponse.class);
                    switch (response.code) {
                        case "200":
                            SdkLogger.debug("赠送记录", response.message);
                            // A first-page reply copies every record into displayList without
                            // filtering, unlike next-page replies.
                            presentList = response.PresentDetail;
                            displayList.clear();
                            if (null != presentList) {
                                noDataLayout.setVisibility(View.GONE);
                                for (int i = 0; i < presentList.size(); i++) {
                                    displayList.add(presentList.get(i));
                                }
                            } else {
                                noDataLayout.setVisibility(View.VISIBLE);
                                displayList.clear();
                            }

                            // Section header flag: the first item, and each item that starts a new month
                            for (int i = 0; i < displayList.size(); i++) {
                                // A record with empty orderResult counts as expiring soon.
                                if (TextUtils.isEmpty(displayList.get(i).orderResult)) {
                                    displayList.get(i).isExpireItem = true;
                                } else {
                                    displayList.get(i).isExpireItem = false;
                                }
                                if (displayList.get(i).isExpireItem) {
                                    if (0 == i) {
                                        displayList.get(i).tag = true;
                                    } else {
                                        displayList.get(i).tag = false;
                                    }
                                } else {
                                    if (0 == i) {
                                        displayList.get(i).tag = true;
                                    } else {
                                        // Months are compared by the yyyyMM prefix of presentTime.
                                        // For records in months A, A, B after one expiring item,
                                        // the tags come out as true, true, false, true: the first
                                        // A is tagged because the previous item was expiring.
                                        if (!displayList.get(i).presentTime.substring(0, 6).equals(
                                                displayList.get(i - 1).presentTime.substring(0, 6))
                                                || displayList.get(i - 1).isExpireItem) {
                                            displayList.get(i).tag = true;
                                        } else {
                                            displayList.get(i).tag = false;
                                        }
                                    }
                                }
                            }
                            break;
                        // Code 9110 shows the empty view with an empty list and no toast.
                        case "9110":
                            noDataLayout.setVisibility(View.VISIBLE);
                            displayList.clear();
                            break;
                        case "9108":
                            noDataLayout.setVisibility(View.VISIBLE);
                            displayList.clear();
                            // A duration of 0 is Toast.LENGTH_SHORT.
                            Toast.makeText(context, "code=" + response.code + "__message" + response.message, 0).show();
                        default:
                            noDataLayout.setVisibility(View.VISIBLE);
                            displayList.clear();
                            Toast.makeText(context, response.message, 0).show();
                    }
                    // After any first-page reply, the next pull-up requests page 2, and
                    // setHasMoreData(true) re-enables loading past an earlier "no more data"
                    // footer.
                    pageIndex = 1;
                    progressBar.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    pullRefreshList.onPullDownRefreshComplete();
                    pullRefreshList.onPullUpRefreshComplete();
                    pullRefreshList.setHasMoreData(true);
                    break;
                case 2:
                    SdkLogger.debug("spent_record", msg.obj.toString());
                    JsonParser jsonParser1 = new JsonParser();
                    try {
                        stream = new ByteArrayInputStream(msg.obj.toString().getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException e1) {
                        SdkLogger.error(e1.getLocalizedMessage(), e1);
                    }
                    response = (GiveRecordsResponse)JsonParser.parse(stream, GiveRecordsResponse.class);
                    // A next-page reply appends to displayList instead of replacing it.
                    if ("200".equals(response.code)) {
                        SdkLogger.debug("赠送记录", response.message);
                        presentList = response.PresentDetail;

                        if (null != presentList) {
                            for (int j = 0; j < presentList.size(); j++) {
                                // Only records whose orderResult is "0" are appended, so appended
                                // records are never flagged as expiring soon.
                                if ("0".equals(presentList.get(j).orderResult)) {
                                    displayList.add(presentList.get(j));
                                }
                            }
                        }
                        // Flags are recomputed over the whole list, so a record appended at a
                        // month boundary gets a header against the last record of the previous
                        // page.
                        for (int i = 0; i < displayList.size(); i++) {
                            if (TextUtils.isEmpty(displayList.get(i).orderResult)) {
                                displayList.get(i).isExpireItem = true;
                            } else {
                                displayList.get(i).isExpireItem = false;
                            }
                            if (displayList.get(i).isExpireItem) {
                                if (0 == i) {
                                    displayList.get(i).tag = true;
                                } else {
                                    displayList.get(i).tag = false;
                                }
                            } else {
                                if (0 == i) {
                                    displayList.get(i).tag = true;
                                } else {
                                    if (!displayList.get(i).presentTime.substring(0, 6).equals(
                                            displayList.get(i - 1).presentTime.substring(0, 6))
                                            || displayList.get(i - 1).isExpireItem) {
                                        displayList.get(i).tag = true;
                                    } else {
                                        displayList.get(i).tag = false;
                                    }
                                }
                            }
                        }

                        pullRefreshList.onPullUpRefreshComplete();
                        adapter.notifyDataSetChanged();
                        // Only "F" turns scroll loading off; any other value leaves the current
                        // has-more state.
                        if ("F".equals(response.has_next_page)) {
                            hasMorePages = false;
                            pullRefreshList.setHasMoreData(hasMorePages);
                        }
                    } else {
                        // Undoes the increment from loadRecords so a retry asks for the same page.
                        if (pageIndex > 0) {
                            pageIndex--;
                        }
                        pullRefreshList.onPullUpRefreshComplete();
                    }
                    break;
                case 9998:
                    // Errors 9998 and 9999 roll back pageIndex only for a pull-up, because
                    // first-page requests never advanced it.
                    if (refreshMode == 2 && pageIndex > 0) {
                        pageIndex--;
                    }
                    pullRefreshList.onPullDownRefreshComplete();
                    pullRefreshList.onPullUpRefreshComplete();
                    Toast.makeText(context, "系统错误", 0).show();
                    break;
                case 9999:
                    if (refreshMode == 2 && pageIndex > 0) {
                        pageIndex--;
                    }
                    pullRefreshList.onPullDownRefreshComplete();
                    pullRefreshList.onPullUpRefreshComplete();
                    Toast.makeText(context, "网络失败", 0).show();
                    break;
                default:
                    // Other message codes reuse the response from the last parsed reply for the
                    // toast text.
                    noDataLayout.setVisibility(View.VISIBLE);
                    displayList.clear();
                    Toast.makeText(context, response.message, 0).show();
                    break;
            }
        }
    };
}
