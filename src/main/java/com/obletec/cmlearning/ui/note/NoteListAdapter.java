/*
 * Binds note items into list rows and handles the like button on each row. Every row uses one
 * layout, and binding fills it with the avatar, the author and creation time, the title, the like
 * count and state, a text excerpt taken from the note's HTML, and a public marker. Tapping a row
 * opens the detail screen for that note, and reaching the end of the list asks the shared
 * NoteListControl for the next page. Tapping the like count sends a like or unlike request based
 * on the item's "true" flag. Only after a successful result is the item changed on the handler and
 * the list redrawn.
 */
package com.obletec.cmlearning.ui.note;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractXRecyclerViewAdapter;
import com.obletec.cmlearning.bean.LMSNoteDTO;
import com.obletec.cmlearning.bean.LMSUserDTO;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.request.AutoTransformCMCallBack;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.util.CMImageLoadUtil;
import com.obletec.cmlearning.util.DateFormatUtil;

import java.util.Date;

import net.zalsabex.xrecycleview.XRecyclerViewHolder;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class NoteListAdapter extends
        AbstractXRecyclerViewAdapter<LMSNoteDTO, NoteListAdapter.MyViewHolder> {

    /**
     * The query controller handed in by the fragment; only onLoadMore uses it, to fetch the next
     * page.
     */
    private NoteListControl noteListControl;

    protected NoteListAdapter(Context context, NoteListControl noteListControl) {
        super(context);
        this.noteListControl = noteListControl;
    }

    @Override
    public void onWrappedItemClick(View view, int position) {
        LMSNoteDTO item = getItem(position);
        // The position indexes the adapter's own data through getItem, so the activity gets the
        // same object the row shows.
        NoteDetailActivity.showActivity(context,item);
    }

    @Override
    public boolean onWrappedItemLongClick(View view, int i) {
        // Returning false leaves long clicks unconsumed; nothing happens on a long press.
        return false;
    }

    @Override
    public int getWrappedItemViewType(int i) {
        // There is a single view type, so every row is built by onCreateWrappedViewHolder with the
        // same holder.
        return 0;
    }

    @Override
    public MyViewHolder onCreateWrappedViewHolder(ViewGroup viewGroup, int i) {
        // The view is inflated without a parent, so its layout params are set by hand below; the
        // MATCH_PARENT width keeps each row as wide as the list.
        View view = LayoutInflater.from(context).inflate(R.layout.listitem_note,
                null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }



    @Override
    public void onBindWrappedViewHolder(MyViewHolder myViewHolder, int i, int i2) {
        LMSNoteDTO item = getItem(i);
        // The holder remembers the position it was last bound to, so the like click listener,
        // created once per holder, acts on the item shown now and not on the item present when the
        // holder was built.
        myViewHolder.position = i;
        LMSUserDTO owner = item.getOwner();
        //老师头像、作者
        if (owner != null) {
            CMImageLoadUtil.displayTeacherAvatar(owner.getAvatar(), myViewHolder.avatar);
            // createdTime is read as a decimal string of seconds since the epoch and multiplied by
            // 1000 for Date, e.g. "1500000000" becomes 1500000000000 ms.
            myViewHolder.author.setText(owner.getName() + " | " + DateFormatUtil.mFormat3.format(new Date(Long.parseLong(item.getCreatedTime()) * 1000)));
        }else{
            // With no owner, the default avatar is set explicitly so a recycled row does not keep
            // an earlier owner's picture, and a fixed placeholder name is used before the date.
            myViewHolder.avatar.setImageResource(R.drawable.ic_default_avatar);
            myViewHolder.author.setText("未知 | "+DateFormatUtil.mFormat3.format(new Date(Long.parseLong(item.getCreatedTime()) * 1000)));
        }
        //标题
        myViewHolder.title.setText(item.getLessonTitle());
        //点赞数
        myViewHolder.prise.setText(" "+item.getLikeNum());
        //是否已经点赞
        if (item.getLike() != null && item.getLike().equals("true")) {
            // The selected state drives the liked look; only the exact string "true" counts as
            // liked, while null or any other value shows as not liked.
            myViewHolder.prise.setSelected(true);
        } else {
            myViewHolder.prise.setSelected(false);
        }
        //内容摘要
        if(!TextUtils.isEmpty(item.getContent())){
            // The excerpt is the text of the first <p> in the content parsed as a body fragment,
            // e.g. "<p>Hi <b>there</b></p><p>more</p>" shows "Hi there".
            Document parse = Jsoup.parseBodyFragment(item.getContent());
            Element first = parse.select("p").first();
            if(first!=null){
                myViewHolder.content.setText(first.text());
            }else{
                // Content with no <p> element shows an empty excerpt; clearing it here and below
                // stops a recycled row from keeping an old excerpt.
                myViewHolder.content.setText("");
            }
        }else{
            myViewHolder.content.setText("");
        }
        //是否公开
        if(item.getStatus().equals("1")){
            // Only status "1" shows the public marker; every other status hides it.
            myViewHolder.notePublic.setVisibility(View.VISIBLE);
        }else{
            myViewHolder.notePublic.setVisibility(View.GONE);
        }

    }

    @Override
    public void onLoadMore() {
        // Passing true makes the controller continue from its current start offset instead of
        // resetting to the first page.
        noteListControl.queryNotes(true);
    }

    public void autoLoadingStart() {
        // isAutoLoading comes from the base adapter; the fragment calls this when the controller
        // reports a request starting.
        isAutoLoading=true;
    }

    /**
     * Holds the row's views plus the position of the last bind, which the like listener reads on
     * each click.
     */
    protected class MyViewHolder extends XRecyclerViewHolder {

        private int position;
        private ImageView avatar;
        private TextView title,notePublic;
        private TextView author;
        private TextView prise;
        private TextView content;

        public MyViewHolder(View itemView) {
            super(itemView, NoteListAdapter.this);
            avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            title = (TextView) itemView.findViewById(R.id.tv_note_title);
            notePublic = (TextView) itemView.findViewById(R.id.tv_public);
            author = (TextView) itemView.findViewById(R.id.tv_author);
            prise = (TextView) itemView.findViewById(R.id.tv_prise);
            content = (TextView) itemView.findViewById(R.id.tv_content);

            prise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is looked up at click time from the last bound position and
                    // captured final, so the callbacks below change that same object.
                    final LMSNoteDTO item = getItem(position);
                    if (item.getLike()!=null && item.getLike().equals("true")) {

                        // A liked note gets an unlike request; the list changes only if the
                        // server's result is OK, and a failed result leaves it as it was.
                        CMRequestManager.unlikeNote(item.getId(), new AutoTransformCMCallBack<Result>(Result.class) {
                            @Override
                            protected void onObjectResponse(Result objectResponse, Object tag) {
                                super.onObjectResponse(objectResponse, tag);
                                Result.ResultInfo resultInfo = objectResponse.getResultInfo();
                                if(resultInfo.isResultOK()){
                                    // The change is posted to the handler. Like state is checked
                                    // again inside because it may have changed before the runnable
                                    // ran, which avoids counting twice.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(item.getLike().equals("true")){
                                                item.setLike("false");
                                                // likeNum is stored as a string, so it is parsed,
                                                // decremented and stored back, e.g. "5" becomes "4".
                                                item.setLikeNum(""+(Integer.parseInt(item.getLikeNum())-1));
                                                notifyDataSetChanged();
                                            }
                                        }
                                    });

                                }
                            }
                        });
                    } else {
                        CMRequestManager.likeNote(item.getId(), new AutoTransformCMCallBack<Result>(Result.class) {
                            @Override
                            protected void onObjectResponse(Result objectResponse, Object tag) {
                                super.onObjectResponse(objectResponse, tag);
                                Result.ResultInfo resultInfo = objectResponse.getResultInfo();
                                if(resultInfo.isResultOK()){
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // An empty or "false" like flag counts as not liked
                                            // here; the count goes up by one, e.g. "4" becomes
                                            // "5".
                                            if(TextUtils.isEmpty(item.getLike())||item.getLike().equals("false")){
                                                item.setLike("true");
                                                item.setLikeNum("" + (Integer.parseInt(item.getLikeNum()) + 1));
                                                // notifyDataSetChanged redraws every row, not just
                                                // the one that changed.
                                                notifyDataSetChanged();
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }

                }
            });
        }
    }
}
