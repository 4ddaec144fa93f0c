/*
 * Adapter that shows a list of Topic objects in the item_topic layout and handles clicks, paging
 * and local edits to the list. A topic with a negative id is one created on the device but not yet
 * posted. For such a topic, binding shows a sending or warning status instead of the time and
 * reply count. Clicking it offers resend or delete instead of opening the detail screen. Loading
 * more pages is passed on to a PagingRequestAction. The remove and replace methods find topics by
 * id among the wrapped items, not counting headers.
 */
package com.obletec.cmlearning.ui.ig;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractXRecyclerViewAdapter;
import com.obletec.cmlearning.bean.Pic;
import com.obletec.cmlearning.bean.Topic;
import com.obletec.cmlearning.db.CMSqliteManager;
import com.obletec.cmlearning.request.PagingRequestAction;
import com.obletec.cmlearning.request.TopicPoster;
import com.obletec.cmlearning.util.DateFormatUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class TopicAdapter extends AbstractXRecyclerViewAdapter<Topic, AbstractXRecyclerViewAdapter.ViewHolder> {


    /**
     * Stays null until setRequestAction is called; until then onLoadMore does nothing.
     */
    private PagingRequestAction requestAction;
    /**
     * Fixed for the life of the adapter, so every bind treats the circle view the same way.
     */
    private boolean circleClickable;

    protected TopicAdapter(Context context, boolean circleClickable) {
        super(context);
        this.circleClickable = circleClickable;
    }

    @Override
    public void onWrappedItemClick(View view, int position) {
        final Topic item = getItem(position);
        // Locally created topics that are not yet posted carry negative ids
        if (item.getId() < 0) {
            showFakeTopicDialog(item);

        }else {
            TopicDetailActivity.showActivity(context, item);
        }
    }


    private void showFakeTopicDialog(final Topic item) {

        // While a post for this topic is in progress, no dialog is shown and the click has no
        // effect.
        final boolean posting = TopicPoster.isPosting(item);

        if(!posting) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setItems(new String[]{UIUtils.getString(R.string.resend), UIUtils.getString(R.string.delete)},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The values of which follow the order of the items array: 0 is resend
                            // and 1 is delete.
                            if (which == 0) {
                                TopicPoster poster = new TopicPoster(item, false);
                                poster.post();

                            } else if(which == 1){
                                // The topic is deleted from the database and then from the list,
                                // so it does not reappear when the list is next filled from the
                                // database.
                                CMSqliteManager.getInstance().deleteTopic(item);
                                removeTopic(item);
                            }
                        }
                    });
            builder.show();
        }
    }

    @Override
    public boolean onWrappedItemLongClick(View view, int position) {
        return false;
    }

    @Override
    public AbstractXRecyclerViewAdapter.ViewHolder onCreateWrappedViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_topic, null);
        // The view is inflated without a parent, so its layout params are set here to make the row
        // fill the list's width.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new AbstractXRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindWrappedViewHolder(AbstractXRecyclerViewAdapter.ViewHolder myViewHolder, int position, int payload) {

        final Topic item = getItem(position);

        SimpleDraweeView avatar = (SimpleDraweeView) myViewHolder.getView(R.id.sd_avatar);
        avatar.setImageURI(item.getOwner().getAvatarUri());

        TextView flag = (TextView) myViewHolder.getView(R.id.tv_flag);

        TextView sendStatus = (TextView) myViewHolder.getView(R.id.tv_send_status);
        TextView publishTime = (TextView) myViewHolder.getView(R.id.tv_publish_time);
        TextView commentCount = (TextView) myViewHolder.getView(R.id.tv_comment_count);

        View circle = myViewHolder.getView(R.id.v_circle);
        if(circleClickable){
            circle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GroupDetailActivity.showActivity(context, item.getCircleId());
                }
            });
        }
        TextView circleName = (TextView) myViewHolder.getView(R.id.tv_circle_name);
        String itemCircleName = item.getCircleName();
        circleName.setText(itemCircleName);

        // Each branch sets the visibility and text of every status view, so a recycled row never
        // keeps state from a topic it showed before.
        if(item.getId() < 0){
            sendStatus.setVisibility(View.VISIBLE);
            flag.setVisibility(View.GONE);
            // The status is read only at bind time; the row changes only when it is bound again,
            // for example through replaceFakeItem.
            if(TopicPoster.isPosting(item)) {
                sendStatus.setBackgroundResource(R.drawable.ic_state_bg);
                sendStatus.setText(R.string.sending);
            } else {
                sendStatus.setBackgroundResource(R.drawable.ic_warning);
                sendStatus.setText(null);
            }
            publishTime.setText("");
            commentCount.setText("");
        }else {
            sendStatus.setVisibility(View.GONE);
            if (item.isHighLight()){
                flag.setVisibility(View.VISIBLE);
                flag.setText("精华");
            } else {
                flag.setVisibility(View.GONE);

            }
            publishTime.setText(DateFormatUtil.getTopicTime(item.getPublishTime()));
            // A count of 5 shows as the number followed by a fixed label, with no space between
            // them.
            commentCount.setText(item.getCommentCount() + "回复");
        }

        TextView nickName = (TextView) myViewHolder.getView(R.id.tv_nickname);
        nickName.setText(item.getOwner().getNickname());

        TextView title = (TextView) myViewHolder.getView(R.id.tv_title);
        title.setText(item.getTitle());

        TextView content = (TextView) myViewHolder.getView(R.id.tv_content);
        content.setText(item.getContent());


        List<Pic> picList = item.getPicList();
        SimpleDraweeView pic = (SimpleDraweeView) myViewHolder.getView(R.id.sd_pic);

        // Only the first picture of the list is shown; a null or empty list hides the picture
        // view.
        if (picList != null && picList.size() != 0) {
            pic.setVisibility(View.VISIBLE);

            Pic itemPic = picList.get(0);

            // A picture of a topic being posted has no url once it is uploaded (TopicPoster).
            DraweeController draweeController =
                    Fresco.newDraweeControllerBuilder()
                            .setUri(itemPic.getUrl())
                            .setAutoPlayAnimations(true)
                            .build();

            // Setting a new controller replaces any image request left on a recycled view.
            pic.setController(draweeController);
        } else {
            pic.setVisibility(View.GONE);
        }

    }

    @Override
    public int getWrappedItemViewType(int position) {
        // Every row uses one view type.
        return 0;
    }

    @Override
    public void onLoadMore() {
            if (requestAction != null) {

                requestAction.loadMore();
            }
    }

    public void autoLoadingStart() {
        // isAutoLoading is a field inherited from the base adapter and is set here only; nothing
        // in this class clears it.
        isAutoLoading = true;
    }

    public void setRequestAction(PagingRequestAction requestAction) {
        this.requestAction = requestAction;
    }

    public void removeTopic(Topic topic) {
        // The scan removes at most the first topic whose id matches.
        for (int i = 0; i < getWrappedItemCount(); i++) {
            Topic item = getItem(i);
            if(item.getId() == topic.getId()){
                remove(i);
                break;
            }
        }
    }

    public void removeFakeComment(Topic fakeTopic) {
        // Fake items sit at the head of the list; stop at the first posted one
        for (int i = 0; i < getWrappedItemCount(); i++) {
            Topic item = getItem(i);
            // The scan treats ids of zero or less as local topics and continues past them. For ids
            // [-2, -1, 15], a search for -1 removes index 1. A search for -5 stops at index 2 and
            // removes nothing.
            if (item.getId() <= 0) {
                if (item.getId() == fakeTopic.getId()) {
                    remove(i);
                    break;
                }
            }else{
                break;
            }
        }
    }


    public void replaceFakeItem(Topic fakeTopic) {

        for (int i = 0; i < getWrappedItemCount(); i++) {
            Topic item = getItem(i);
            if(item.getId() == fakeTopic.getId()){
                // Adapter positions count the header rows, so with one header the item at data
                // index 0 is refreshed at position 1.
                notifyItemChanged(getHeaderCount() + i );
                return;
            }
        }

        // If no item has this id, the topic is added as a new local item instead.
        insertFakeItem(fakeTopic);
    }
}
