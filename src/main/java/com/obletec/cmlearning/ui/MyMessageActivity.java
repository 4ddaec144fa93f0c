/*
 * Lists the user's notices, which are read from the local SQLite store. On creation a background
 * thread loads the unread notices, or, if there are none, the notices sent before now; it hands
 * them to the adapter on the UI thread, then marks every notice read and posts NoticesReadEvent.
 * Pull-to-refresh appends the notices sent before the last listed notice. Clear-all deletes every
 * notice from the database and empties the list. Each row shows the operator, the type, the
 * content, the time and, for topic and comment notices, a preview of the target; a tap follows the
 * notice's href, and a tap on the avatar opens the operator's profile.
 */
package com.obletec.cmlearning.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.bean.Comment;
import com.obletec.cmlearning.bean.Notice;
import com.obletec.cmlearning.bean.Topic;
import com.obletec.cmlearning.bean.User;
import com.obletec.cmlearning.db.CMSqliteManager;
import com.obletec.cmlearning.event.NoticesReadEvent;
import com.obletec.cmlearning.util.CMImageLoadUtil;
import com.obletec.cmlearning.util.CMSchemeUtil;
import com.obletec.cmlearning.util.DateFormatUtil;
import com.obletec.cmlearning.util.GsonUtil;
import com.obletec.cmlearning.util.LogUtil;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MyMessageActivity extends AbstractActivity {
    ListView mLvMessage;
    MessageAdapter mMessageAdapter;
    SwipeRefreshLayout mSwipyRefreshLayout;

    /**
     * Starts this activity from any Context.
     */
    public static void showMyMessageActivity(Context context){
        Intent intent=new Intent(context,MyMessageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        initUI();
        initData();
    }

    /**
     * Runs the query on the calling thread, which is the UI thread when the refresh listener calls
     * it, and appends the results after the current rows.
     */
    private void getDbMessage(long before){
        List<Notice<?>> dbNotices=CMSqliteManager.getInstance().getNotices(before);
        mMessageAdapter.addNotices(dbNotices);
    }

    private void initData() {
        // The spinner stays on until the background query has handed its result to the UI thread.
        mSwipyRefreshLayout.setRefreshing(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Notice<?>> unreadNotices=CMSqliteManager.getInstance().getUnreadNotices();
                // With no unread notices, the list falls back to every notice sent before the
                // current time.
                if(unreadNotices.size()==0){
                    unreadNotices.addAll(CMSqliteManager.getInstance().getNotices(System.currentTimeMillis()));
                }
                // The UI update is posted while this thread carries on. So the notices are marked
                // read, and the event is sent, without waiting for the list to show them.
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        mMessageAdapter.setNotices(unreadNotices);
                        mSwipyRefreshLayout.setRefreshing(false);
                    }
                });
                CMSqliteManager.getInstance().setNoticesRead();
                NoticesReadEvent noticesReadEvent = new NoticesReadEvent();
                // Posted from this background thread, so subscribers elsewhere learn that nothing
                // is unread any more.
                EventBus.getDefault().post(noticesReadEvent);
            }
        }).start();
    }

    private void initUI(){
        findViewById(R.id.ibtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_clear_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearNoticesDialog();
            }
        });
        mSwipyRefreshLayout=(SwipeRefreshLayout)findViewById(R.id.swipyrefreshlayout);
        // Works as "load older": the last row's send time is the upper bound for the query, so a
        // last row at time T loads getNotices(T). An empty list uses the current time. The spinner
        // is stopped at once because the query runs synchronously.
        mSwipyRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                LogUtil.d("current",String.valueOf(System.currentTimeMillis()));
                LogUtil.d("before",String.valueOf(mMessageAdapter.getLastNoticeTimemillis()));

                getDbMessage(mMessageAdapter.getLastNoticeTimemillis());
                mSwipyRefreshLayout.setRefreshing(false);
            }
        });
        mLvMessage = (ListView) findViewById(R.id.lv_my_message);
        mMessageAdapter=new MessageAdapter();
        mLvMessage.setAdapter(mMessageAdapter);
    }

    private void showClearNoticesDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.confirm_clear_all_notices);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletes every notice in the database and then empties the list, so a later
                // refresh starts from the current time.
                CMSqliteManager.getInstance().deleteNotices();
                mMessageAdapter.setNotices(new ArrayList<Notice<?>>());
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    class MessageAdapter extends BaseAdapter{
        List<Notice<?>> mNotices=new ArrayList<>();

        public void setNotices(List<Notice<?>> notices){
            // Keeps the given list itself, so addNotices appends into that same list. The list
            // must therefore be mutable.
            this.mNotices=notices;
            notifyDataSetChanged();
        }

        public void addNotices(List<Notice<?>> notices){
            mNotices.addAll(notices);
            notifyDataSetChanged();
        }

        public long getLastNoticeTimemillis(){
            // The send time of the last row, or the current time when the list is empty. It is
            // used as the "before" bound for loading older notices.
            return mNotices.size()>0?mNotices.get(mNotices.size()-1).getSendTime():System.currentTimeMillis();
        }

        @Override
        public int getCount() {
            return mNotices.size();
        }

        @Override
        public Notice<?> getItem(int position) {
            return mNotices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated only when there is no view to reuse. Reused views carry their
            // holder in the tag.
            if(convertView==null){
                convertView=View.inflate(mContext,R.layout.listitem_message,null);
                viewHolder=new ViewHolder();
                viewHolder.ivOperatorAvatar=(ImageView)convertView.findViewById(R.id.iv_operator_avatar);
                viewHolder.tvOperatorName=(TextView)convertView.findViewById(R.id.tv_operator_name);
                viewHolder.tvTypeDesc=(TextView)convertView.findViewById(R.id.tv_type_desc);
                viewHolder.tvContent=(TextView)convertView.findViewById(R.id.tv_content);
                viewHolder.tvTime=(TextView)convertView.findViewById(R.id.tv_time);
                viewHolder.llytTarget=(LinearLayout)convertView.findViewById(R.id.llyt_target);
                viewHolder.ivTargetImage=(ImageView)convertView.findViewById(R.id.iv_target_image);
                viewHolder.tvTargetContent=(TextView)convertView.findViewById(R.id.tv_target_content);
                convertView.setTag(viewHolder);
            }else{
                viewHolder=(ViewHolder)convertView.getTag();
            }
            final Notice<?> notice=getItem(position);
            // A minimal User is built from the operator fields, just enough for loading the
            // avatar.
            User user=new User();
            user.setId(notice.getOperatorId());
            user.setUserIcon(notice.getOperatorIcon());
            user.setSexId(notice.getOperatorSexId());
            CMImageLoadUtil.displayAvatar(user,viewHolder.ivOperatorAvatar);

            viewHolder.tvOperatorName.setText(notice.getOperatorName());
            viewHolder.tvTypeDesc.setText(notice.getTypeDesc());
            viewHolder.tvTime.setText(DateFormatUtil.getTopicTime(notice.getSendTime()));

            // Empty or null content hides the content line completely.
            if(TextUtils.isEmpty(notice.getContent())){
                viewHolder.tvContent.setVisibility(View.GONE);
            }else{
                viewHolder.tvContent.setVisibility(View.VISIBLE);
                viewHolder.tvContent.setText(notice.getContent());
            }
            // Notice types other than these four hide the target views.
            if("topicComment".equals(notice.getType())||"topicLiked".equals(notice.getType())){
                //设置目标
                Topic targetTopic=GsonUtil.fromJson(GsonUtil.toJson(notice.getTarget()),new TypeToken<Topic>(){}.getType());
                // The untyped target of Notice<?> was turned into a Topic by serialising it to
                // JSON and parsing it back. If the topic has pictures, only the first one is
                // shown; otherwise its text is shown.
                if(targetTopic.getPicList()!=null&&targetTopic.getPicList().size()>0){
                    viewHolder.ivTargetImage.setVisibility(View.VISIBLE);
                    viewHolder.tvTargetContent.setVisibility(View.GONE);
                    CMImageLoadUtil.displayImage(targetTopic.getPicList().get(0).getUrl(),viewHolder.ivTargetImage);
                }else{
                    viewHolder.ivTargetImage.setVisibility(View.GONE);
                    viewHolder.tvTargetContent.setVisibility(View.VISIBLE);
                    viewHolder.tvTargetContent.setText(targetTopic.getContent());
                }
            }else if("commentReply".equals(notice.getType())||"replyReply".equals(notice.getType())){
                // Same round trip as above, this time into a Comment, for replies to comments and
                // to replies.
                Comment targetComment=GsonUtil.fromJson(GsonUtil.toJson(notice.getTarget()),new TypeToken<Comment>(){}.getType());
                if(targetComment.getPicList()!=null&&targetComment.getPicList().size()>0){
                    viewHolder.ivTargetImage.setVisibility(View.VISIBLE);
                    viewHolder.tvTargetContent.setVisibility(View.GONE);
                    CMImageLoadUtil.displayImage(targetComment.getPicList().get(0).getUrl(),viewHolder.ivTargetImage);
                }else{
                    viewHolder.ivTargetImage.setVisibility(View.GONE);
                    viewHolder.tvTargetContent.setVisibility(View.VISIBLE);
                    viewHolder.tvTargetContent.setText(targetComment.getContent());
                }
            }else{
                viewHolder.ivTargetImage.setVisibility(View.GONE);
                viewHolder.tvTargetContent.setVisibility(View.GONE);
            }

            // The listeners are set again on every bind, so that a recycled row captures the
            // notice it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CMSchemeUtil.handleHref(mContext,notice.getHref());
                }
            });
            viewHolder.ivOperatorAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the avatar User above, this one also carries the nickname for the
                    // profile screen.
                    User user=new User();
                    user.setId(notice.getOperatorId());
                    user.setNickname(notice.getOperatorName());
                    user.setUserIcon(notice.getOperatorIcon());
                    user.setSexId(notice.getOperatorSexId());
                    UserProfileActivity.showUserProfileActivity(mContext,user);
                }
            });
            return convertView;
        }

        /**
         * Holds the subviews of one row, stored as the row's tag.
         */
        class ViewHolder{
            ImageView ivOperatorAvatar;
            TextView tvOperatorName;
            TextView tvTypeDesc;
            TextView tvContent;
            TextView tvTime;
            LinearLayout llytTarget;
            ImageView ivTargetImage;
            TextView tvTargetContent;
        }
    }
}
