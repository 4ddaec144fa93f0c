/*
 * Fragment form of the order-list screen. It inflates the same layout as the activity, fetches
 * orders with CMRequestManager.getMyConsumption after its view exists and on each swipe, and fills
 * an inner adapter. Every view change goes through runOnUiThreadWithStateCheck. If resultInfo
 * reports OK, orderInfoList replaces the adapter's rows; otherwise the server message is toasted.
 * Tapping a row opens lesson detail with that order's content id.
 */
package com.obletec.cmlearning.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.obletec.cmlearning.abstracts.AbstractFragment;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifTextView;

public class MyConsumptionFragment extends AbstractFragment {

    ImageButton mIbtnBack;

    SwipeRefreshLayout mSwipyRefreshLayout;
    ListView mLvConsumption;
    MyConsumptionAdapter mMyConsumptionAdapter;
    TextView mTvEmptyView;
    GifTextView mGifImageView;

    View.OnClickListener mOnClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            if(v == mIbtnBack)
            {
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the same layout as the activity screen, inflated without attaching it to the
        // container.
        return LayoutInflater.from(getActivity()).inflate(R.layout.activity_my_consumption, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onViewCreated is used because initUI looks views up in the inflated view, which exists
        // only after onCreateView returns; initUI must also precede the request.
        initUI(view);
        getMyConsumption();
    }

    private void initUI(View view)
    {

        mIbtnBack = (ImageButton)view.findViewById(R.id.ibtn_back);
        mIbtnBack.setOnClickListener(mOnClickListener);

        mSwipyRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipyrefreshlayout);
        mSwipyRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                getMyConsumption();
            }

        });

        mLvConsumption = (ListView) view.findViewById(R.id.lv_my_consumption);

        mTvEmptyView = (TextView) view.findViewById(R.id.tv_emptyview);
        // Starts with the loading GIF visible and the text hidden; the first reply switches them.
        mTvEmptyView.setVisibility(View.GONE);
        mGifImageView = (GifTextView) view.findViewById(R.id.gif_emptyview);
        mGifImageView.setVisibility(View.VISIBLE);
        // The ListView shows this container whenever the adapter has no rows.
        mLvConsumption.setEmptyView(view.findViewById(R.id.flyt_emptyview));

        mMyConsumptionAdapter = new MyConsumptionAdapter();
        mLvConsumption.setAdapter(mMyConsumptionAdapter);
        // One adapter instance both renders rows and handles taps.
        mLvConsumption.setOnItemClickListener(mMyConsumptionAdapter);
    }

    private void getMyConsumption() {
        // The spinner is turned on before each request; both result branches post
        // setRefreshing(false).
        mSwipyRefreshLayout.setRefreshing(true);
        CMRequestManager.getMyConsumption(new CMCallback()
        {
            @Override
            public void onResponse(final String strResult)
            {
                // View updates are posted to the UI thread; the parsing below runs on the
                // callback's own thread.
                runOnUiThreadWithStateCheck(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mTvEmptyView.setVisibility(View.VISIBLE);
                        mGifImageView.setVisibility(View.GONE);
                    }
                });
                try
                {
                    JSONObject object = new JSONObject(strResult);
                    // Declared final because the non-OK runnable below reads it to show the server
                    // message.
                    final Result.ResultInfo resultInfo = GsonUtil.fromJson(object.optString("resultInfo"),
                            new TypeToken<Result.ResultInfo>(){}.getType());
                    // A missing "resultInfo" can give null here; it is handled as a non-OK result.
                    if(resultInfo != null && resultInfo.isResultOK())
                    {
                        // Read only once resultInfo is OK; an absent key makes optString return an
                        // empty string.
                        final List<OrderInfo> orderInfos = GsonUtil.fromJson(object.optString("orderInfoList"),
                                new TypeToken<List<OrderInfo>>(){}.getType());
                        // A null or empty list skips setOrderInfos, so the adapter keeps its
                        // current rows.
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
                        // Stopping the spinner is posted separately from the list update, after
                        // it.
                        runOnUiThreadWithStateCheck(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                mSwipyRefreshLayout.setRefreshing(false);
                            }
                        });
                    }
                    else
                    {
                        // On a non-OK result the spinner stops, and a parsed resultInfo's message
                        // is shown as a long toast; a null resultInfo shows nothing.
                        runOnUiThreadWithStateCheck(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                mSwipyRefreshLayout.setRefreshing(false);
                                // The toast is shown from inside runOnUiThreadWithStateCheck.
                                if(resultInfo != null)
                                {
                                    UIUtils.showLongToast(resultInfo.getResultMsg());
                                }
                            }
                        });
                    }
                }
                catch (JSONException e)
                {
                    // Malformed JSON is logged with the raw response as the message.
                    LogUtil.e(strResult, e);
                }
            }
        });
    }

    /**
     * Adapter over the order list: it renders name, time and fee per row and opens lesson detail
     * for a tapped row, using getActivity() as its context.
     */
    class MyConsumptionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
    {
        /**
         * The list starts empty, so getCount is 0 and the empty view shows until the first
         * successful load.
         */
        List<OrderInfo> mOrderInfos = new ArrayList<>();

        public void setOrderInfos(List<OrderInfo> orderInfos) {
            // Keeps the caller's list itself; notifyDataSetChanged makes the ListView re-read
            // getCount and rebuild the visible rows.
            this.mOrderInfos = orderInfos;
            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            // Only non-null lists reach setOrderInfos in this class, so mOrderInfos is never null
            // here.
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
            // looked up once, and the holder is stored as the tag. Reused rows take the holder
            // from the tag.
            if(convertView == null)
            {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_my_consumption, null);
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
            // Only the content id is carried to the detail screen, in a fresh ContentInfo.
            ContentInfo contentInfo = new ContentInfo();
            contentInfo.setContentId(getItem(position).getContentId());

            LessonDetailActivity.showLessonDetailActivity(getActivity(), contentInfo);
        }

        /**
         * Caches a row's TextViews so recycled rows skip findViewById.
         */
        class ViewHolder
        {
            TextView tvPurchaseTime, tvLessonName, tvLessonFee;
        }
    }
}
