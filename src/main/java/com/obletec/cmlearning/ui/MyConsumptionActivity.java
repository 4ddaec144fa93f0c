/*
 * Shows a pull-to-refresh order list, fetched with CMRequestManager.getMyConsumption when the
 * screen opens and on each swipe. A Gson-read resultInfo decides success. On success,
 * orderInfoList replaces the adapter's rows; otherwise the server message is toasted. The loading
 * GIF and the empty text share one empty-view container and swap once a reply or failure arrives.
 * Tapping a row opens lesson detail.
 */
package com.obletec.cmlearning.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.bean.ContentInfo;
import com.obletec.cmlearning.bean.OrderInfo;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.request.CMCallback;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.ui.lesson.LessonDetailActivity;
import com.obletec.cmlearning.util.GsonUtil;
import com.obletec.cmlearning.util.LogUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifTextView;

/**
 * Description:  我的消费
 */
public class MyConsumptionActivity extends AbstractActivity {
    ImageButton mIbtnBack;

    SwipeRefreshLayout mSwipyRefreshLayout;
    ListView mLvConsumption;
    MyConsumptionAdapter mMyConsumptionAdapter;
    TextView mTvEmptyView;
    GifTextView mGifImageView;

    /**
     * Clicks are matched by view identity, so only the back button does anything here: it closes
     * the screen.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            if(v == mIbtnBack)
            {
                finish();
            }
        }
    };

    public static void showMyConsumptionActivity(Activity activity)
    {
        Intent intent = new Intent(activity, MyConsumptionActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_consumption);

        // initUI must run first, because getMyConsumption uses the refresh layout and the adapter
        // that initUI creates.
        initUI();
        getMyConsumption();
    }

    private void initUI()
    {
        mIbtnBack = (ImageButton)findViewById(R.id.ibtn_back);
        mIbtnBack.setOnClickListener(mOnClickListener);

        mSwipyRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipyrefreshlayout);
        mSwipyRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                getMyConsumption();
            }

        });

        mLvConsumption = (ListView) findViewById(R.id.lv_my_consumption);

        // The initial state is the loading GIF with the text hidden; the request callbacks swap
        // them.
        mTvEmptyView = (TextView) findViewById(R.id.tv_emptyview);
        mTvEmptyView.setVisibility(View.GONE);
        mGifImageView = (GifTextView) findViewById(R.id.gif_emptyview);
        mGifImageView.setVisibility(View.VISIBLE);
        // The ListView shows this container whenever the adapter reports zero rows, so the GIF or
        // the text appears inside it.
        mLvConsumption.setEmptyView(findViewById(R.id.flyt_emptyview));

        mMyConsumptionAdapter = new MyConsumptionAdapter();
        mLvConsumption.setAdapter(mMyConsumptionAdapter);
        mLvConsumption.setOnItemClickListener(mMyConsumptionAdapter);
    }

    private void getMyConsumption() {
        // The spinner is turned on before each request, whether from onCreate or a swipe; the
        // failure path and both result branches turn it off.
        mSwipyRefreshLayout.setRefreshing(true);
        CMRequestManager.getMyConsumption(new CMCallback()
        {
            @Override
            public void onFailure(Request request, IOException e)
            {
                super.onFailure(request, e);
                // On network failure, the GIF is replaced by the text message and the spinner
                // stops; rows already loaded stay in the adapter.
                runOnUiThreadWithStateCheck(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mTvEmptyView.setVisibility(View.VISIBLE);
                        mGifImageView.setVisibility(View.GONE);
                        mSwipyRefreshLayout.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onResponse(final String strResult)
            {
                runOnUiThreadWithStateCheck(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // This runs for every reply, OK or not, so once any response arrives the
                        // empty view shows the text instead of the GIF.
                        mTvEmptyView.setVisibility(View.VISIBLE);
                        mGifImageView.setVisibility(View.GONE);
                        try
                        {
                            JSONObject object = new JSONObject(strResult);
                            // A missing "resultInfo" key gives an empty string; if fromJson
                            // returns null for it, it is handled as a non-OK result.
                            Result.ResultInfo resultInfo = GsonUtil.fromJson(object.optString("resultInfo"),
                                    new TypeToken<Result.ResultInfo>(){}.getType());
                            if(resultInfo != null && resultInfo.isResultOK())
                            {
                                // The order array is read only after resultInfo reports OK;
                                // optString gives an empty string when the key is absent.
                                final List<OrderInfo> orderInfos = GsonUtil.fromJson(object.optString("orderInfoList"),
                                        new TypeToken<List<OrderInfo>>(){}.getType());
                                // A null or empty list skips setOrderInfos, so the adapter keeps
                                // its current rows.
                                if(orderInfos != null && orderInfos.size() > 0)
                                {
                                    runOnUiThreadWithStateCheck(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            mMyConsumptionAdapter.setOrderInfos(orderInfos);
                                        }
                                    });
                                }
                                mSwipyRefreshLayout.setRefreshing(false);
                            }
                            else
                            {
                                mSwipyRefreshLayout.setRefreshing(false);
                                if(resultInfo != null)
                                {
                                    // On a non-OK result with a parsed resultInfo, the server's
                                    // message is shown as a long toast; when resultInfo is null,
                                    // nothing is shown.
                                    UIUtils.showLongToast(resultInfo.getResultMsg());
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            // Unparseable JSON is logged with the raw response as the message.
                            LogUtil.e(strResult, e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Adapter over the order list: it renders each order as name, time and fee, and opens the
     * lesson detail screen for a tapped row.
     */
    class MyConsumptionAdapter extends BaseAdapter
            implements AdapterView.OnItemClickListener
    {
        /**
         * The list starts empty, so getCount is 0 and the ListView shows its empty view until the
         * first successful load.
         */
        List<OrderInfo> mOrderInfos = new ArrayList<>();

        public void setOrderInfos(List<OrderInfo> orderInfos)
        {
            // Stores the caller's list itself; notifyDataSetChanged makes the ListView re-read
            // getCount and rebuild the visible rows.
            this.mOrderInfos = orderInfos;
            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            // Within this class, setOrderInfos only receives non-null lists, so mOrderInfos is
            // never null here.
            return mOrderInfos.size();
        }

        @Override
        public OrderInfo getItem(int position)
        {
            return mOrderInfos.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder;
            // When a view is not being recycled, a new row is inflated, its three TextViews are
            // looked up once, and the holder is stored as the view's tag. Reused rows get the
            // holder back from the tag.
            if(convertView == null)
            {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_my_consumption, null);
                viewHolder.tvLessonFee = (TextView)convertView.findViewById(R.id.tv_lesson_fee);
                viewHolder.tvLessonName = (TextView)convertView.findViewById(R.id.tv_lesson_name);
                viewHolder.tvPurchaseTime = (TextView)convertView.findViewById(R.id.tv_purchase_time);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            OrderInfo orderInfo = getItem(position);

            viewHolder.tvLessonName.setText(orderInfo.getContentName());
            viewHolder.tvPurchaseTime.setText(orderInfo.getTime());
            viewHolder.tvLessonFee.setText(orderInfo.getFormattedOrderFee());

            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Only the content id is carried over: a fresh ContentInfo gets the tapped order's
            // content id and is passed to the detail screen.
            ContentInfo contentInfo = new ContentInfo();
            contentInfo.setContentId(getItem(position).getContentId());

            LessonDetailActivity.showLessonDetailActivity(mContext, contentInfo);
        }

        class ViewHolder
        {
            TextView tvPurchaseTime, tvLessonName, tvLessonFee;
        }
    }
}
