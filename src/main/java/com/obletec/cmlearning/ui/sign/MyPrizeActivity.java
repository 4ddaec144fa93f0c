/*
 * Lists the user's prizes page by page and lets the user claim an unclaimed one. The page number
 * start begins at 1. request fetches that page, the adapter's onLoadMore raises start and requests
 * the next page, and each failure path steps start back down so the same page is asked for again.
 * Claiming opens ExchangePrizePop for the row's exchange code. A successful exchange comes back
 * through EventBus as an ExchangePrizeEvent, which marks that row claimed without reloading.
 * Registration with EventBus happens in onCreate and is undone in onDestroy.
 */
package com.obletec.cmlearning.ui.sign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.abstracts.AbstractXRecyclerViewAdapter;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.bean.UserPrizeInfo;
import com.obletec.cmlearning.bean.UserPrizeList;
import com.obletec.cmlearning.event.ExchangePrizeEvent;
import com.obletec.cmlearning.request.CMCallback;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.util.GsonUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import net.zalsabex.xrecycleview.XRecyclerView;

public class MyPrizeActivity extends AbstractActivity implements View.OnClickListener {
    private View back, root;
    private XRecyclerView recyclerView;
    private MyAdapter myAdapter;
    private ProgressBar mProgressBar ;
    /**
     * One-based number of the last page requested; it is raised before each load-more request and
     * lowered again when that request fails or returns no usable result.
     */
    private int start ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_prize);
        // Registered before any request, so an ExchangePrizeEvent from a popup opened here reaches
        // onEventMainThread.
        EventBus.getDefault().register(this);
        root = findViewById(R.id.root) ;
        back = findViewById(R.id.ibtn_back);
        back.setOnClickListener(this);
        recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        myAdapter = new MyAdapter(mContext);
        mProgressBar = new ProgressBar(mContext) ;
        mProgressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The progress bar serves as the load-more footer; it is removed once the last page has
        // arrived.
        myAdapter.addEndlessView(recyclerView, mProgressBar, true);
        recyclerView.setAdapter(myAdapter);
        start = 1 ;
        request();
    }

    /**
     * Parses the JSON body on the callback's thread and hands every change to views and to start
     * over to runOnUiThreadWithStateCheck.
     */
    private void request() {
        CMRequestManager.getUserPrize(start, new CMCallback() {
            @Override
            public void onResponse(String strResult) {
                // The loading state is ended first, whatever the outcome, so another load-more can
                // start.
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        myAdapter.autoLoadingFinish();
                    }
                });
                Type type = new TypeToken<UserPrizeList>(){}.getType() ;
                UserPrizeList result = (UserPrizeList) GsonUtil.fromJson(strResult, type) ;
                if(result != null){
                    Result.ResultInfo resultInfo = result.getResultInfo() ;
                    if(resultInfo != null){
                        if(resultInfo.isResultOK()){
                            final ArrayList<UserPrizeInfo> userPrizeList = result.getUserPrizeList();
                            final int pageCount = result.getPageCount() ;

                            MyPrizeActivity.this.runOnUiThreadWithStateCheck(new Runnable() {
                                @Override
                                public void run() {
                                    // When start has reached the server's pageCount, for example
                                    // page 3 of 3, the footer is removed so no further page is
                                    // requested.
                                    if(pageCount <= start){
                                        myAdapter.removeEndlessView();
                                    }
                                    // Page 1 replaces the list and later pages append to it; an
                                    // empty or null page leaves the current list unchanged.
                                    if(userPrizeList != null && userPrizeList.size() > 0){
                                        if(start == 1){
                                            myAdapter.setData(userPrizeList);
                                        }else{
                                            myAdapter.addData(userPrizeList);
                                        }
                                    }
                                }
                            });
                        }else{
                            // An error result from the server shows its message, rolls the page
                            // back and closes the screen.
                            UIUtils.showShortToast(resultInfo.getResultMsg());
                            restorePage();
                            finish();
                        }
                    }else{
                        // A missing result info or an unparsable body only rolls the page number
                        // back and leaves the screen open.
                        restorePage();
                    }
                }else{
                    restorePage();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        // Rolling start back means the next scroll to the end asks for the same
                        // page again.
                        start--;
                        myAdapter.autoLoadingFinish();
                    }
                });
            }
        });
    }

    private void restorePage() {
        runOnUiThreadWithStateCheck(new Runnable() {
            @Override
            public void run() {
                start--;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            finish();
        }
    }

    /**
     * EventBus delivers this method on the main thread because of its name, so the adapter can be
     * updated directly.
     */
    public void onEventMainThread(ExchangePrizeEvent exchangePrizeEvent){
        myAdapter.setPrizeExchangeBy(exchangePrizeEvent.getExchangeCode());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private class MyAdapter extends AbstractXRecyclerViewAdapter<UserPrizeInfo, AbstractXRecyclerViewAdapter.ViewHolder> {

        protected MyAdapter(Context context) {
            super(context);
        }

        @Override
        public void onWrappedItemClick(View view, int position) {

        }

        @Override
        public boolean onWrappedItemLongClick(View view, int position) {
            return false;
        }

        @Override
        public ViewHolder onCreateWrappedViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_user_prize, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ViewHolder(view);
        }

        @Override
        public void onBindWrappedViewHolder(ViewHolder viewHolder, int position, int index) {
            final UserPrizeInfo item = getItem(position);
            TextView tvDate = (TextView) viewHolder.getView(R.id.tv_date) ;
            TextView tvPrizeName = (TextView) viewHolder.getView(R.id.tv_prize_name) ;
            final TextView tvPrizeStatus = (TextView) viewHolder.getView(R.id.tv_prize_status) ;
            tvDate.setText(item.getCreateTime());
            tvPrizeName.setText(item.getPrizeName());
            // Status "0" means unclaimed and gets a green claim button with white text; any other
            // status is shown as claimed, with gray text and no background. getStatus must not
            // return null here.
            if(item.getStatus().equals("0")){
                tvPrizeStatus.setBackgroundResource(R.drawable.bg_round_rectangle_green2);
                tvPrizeStatus.setText("领取");
                tvPrizeStatus.setClickable(true);
                tvPrizeStatus.setBackgroundResource(R.drawable.bg_round_rectangle_green2);
                tvPrizeStatus.setTextColor(Color.parseColor("#ffffff"));
            }else{
                tvPrizeStatus.setBackgroundResource(R.drawable.bg_round_rectangle_gray);
                tvPrizeStatus.setText("已领取");
                tvPrizeStatus.setClickable(false);
                tvPrizeStatus.setBackgroundResource(0);
                tvPrizeStatus.setTextColor(Color.parseColor("#bcc4c0"));
            }

            tvPrizeStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup receives this row's exchange code and is anchored on root.
                    ExchangePrizePop exchangePrizePop = new ExchangePrizePop(mContext, item.getExchangeCode());
                    exchangePrizePop.show(root);
                }
            });
            // Needed after setOnClickListener, which turns clickable back on; only unclaimed rows
            // may open the popup.
            tvPrizeStatus.setClickable(item.getStatus().equals("0"));
        }

        @Override
        public int getWrappedItemViewType(int position) {
            return 0;
        }

        /**
         * Advances to the next page and marks loading as in progress before requesting;
         * autoLoadingFinish in request's callbacks ends that state.
         */
        @Override
        public void onLoadMore() {
            start++ ;
            isAutoLoading = true ;
            request();
        }

        /**
         * Scans the loaded rows for the first one with this exchange code, marks it claimed ("1")
         * and redraws only that row. The header count is added because adapter positions include
         * header views. If no row matches, nothing changes.
         */
        public void setPrizeExchangeBy(String exchangeCode) {
            for(int i = 0; i < getWrappedItemCount(); i++){
                UserPrizeInfo item = getItem(i);
                if(item.getExchangeCode().equals(exchangeCode)){
                    item.setStatus("1");
                    notifyItemChanged(getHeaderCount() + i);
                    break;
                }
            }
        }
    }


    /**
     * Starts this screen from any activity; no extras are needed.
     */
    public static void showActivity(Activity mContext) {
        Intent intent = new Intent(mContext, MyPrizeActivity.class) ;
        mContext.startActivity(intent);
    }
}
