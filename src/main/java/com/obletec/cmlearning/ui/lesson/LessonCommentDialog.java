/*
 * Shows a dialog where the user rates a lesson and writes a text comment, then sends it to the
 * server. When an existing comment is passed in, its score and text are filled in and sending
 * edits that comment; otherwise sending creates a new comment for the lesson's content id. Sending
 * first checks the text against the length limit from CMConfig and rejects empty text, then shows
 * a progress dialog while CMRequestManager runs the request. On success a LessonCommentEvent is
 * posted on EventBus and the dialog closes; on a server error the message is shown and the dialog
 * stays open.
 */
package com.obletec.cmlearning.ui.lesson;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.bean.ContentInfo;
import com.obletec.cmlearning.bean.CourseComment;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.constants.CMConfig;
import com.obletec.cmlearning.event.LessonCommentEvent;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.util.UIUtils;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class LessonCommentDialog extends Dialog implements View.OnClickListener{

    private Context mContext;
    private RatingBar mRatingBar;
    private TextView mTvCount;
    private EditText mEtContent;
    private Button mBtnSend;
    private ProgressDialog mProgressDialog;

    /**
     * Supplies the content id when a new comment is created.
     */
    private ContentInfo mContentInfo;
    /**
     * Null means create mode; non-null means the dialog edits this comment and sends its id.
     */
    private CourseComment mCourseComment;

    public LessonCommentDialog(Context context, @NonNull ContentInfo contentInfo, @Nullable CourseComment courseComment) {
        super(context, R.style.myDialog);
        mContext = context;
        mContentInfo = contentInfo;
        mCourseComment = courseComment;

        // The layout must be set before initialUI, because its findViewById calls need it;
        // initialUI must run before initialData, which writes into the rating bar and text field.
        setContentView(R.layout.dialog_lesson_comment);
        initialUI();
        initialData();
        setCanceledOnTouchOutside(true);
    }

    private void initialData() {
        if (mCourseComment != null){
            mRatingBar.setRating(mCourseComment.getScore1());
            mEtContent.setText(mCourseComment.getContent());
            // Puts the cursor after the prefilled text, so typing continues at its end.
            mEtContent.setSelection(mEtContent.getText().length());
        }
    }

    private void initialUI() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
        ViewGroup.LayoutParams lp =  layout.getLayoutParams();
        // The dialog is 80% of the screen width; on a 1080 px wide screen that is 864 px.
        lp.width = (int) (UIUtils.getScreenWidth()*0.8);//设置宽度
        layout.setLayoutParams(lp);

        mTvCount = (TextView) findViewById(R.id.tv_count);
        mEtContent = (EditText)findViewById(R.id.et_content);
        mEtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilds the counter after every change, so with a limit of 200 and 12
                // characters typed it reads "12/200". The prefilled text set by initialData also
                // passes through this watcher.
                mTvCount.setText(String.valueOf(s.length())+"/"+String.valueOf(CMConfig.getLessonCommentLength()));
            }
        });
        // Starting label for an empty field; it is replaced as soon as any text is set or typed.
        mTvCount.setText("0/"+String.valueOf(CMConfig.getLessonCommentLength()));
        mBtnSend = (Button) findViewById(R.id.btn_send);
        mBtnSend.setOnClickListener(this);
        mRatingBar = (RatingBar) findViewById(R.id.rating_bar);
        // A step of 1 keeps the rating to whole stars, so getRating sends whole-number scores.
        mRatingBar.setStepSize(1f);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnSend){
            post();
        }
    }

    private void post(){
        String content = mEtContent.getText().toString();
        // Length is checked before emptiness and counts Java chars. Text over the limit shows a
        // toast, nothing is sent, and the dialog stays open for trimming.
        if (content.length() > CMConfig.getLessonCommentLength()){
            UIUtils.showShortToast(String.format("评论长度不能超过%1$s字", CMConfig.getLessonCommentLength()));
            return;
        }
        // Only a zero-length text is rejected here; text made only of spaces passes.
        if (TextUtils.isEmpty(content)){
            UIUtils.showShortToast("评价内容不能为空");
            return;
        }
        showProgressDialog("正在发表评价");
        UIUtils.hideInputMethod(mEtContent);
        // The mode chosen in the constructor decides the call: a new comment goes against the
        // content id, an edit goes against the existing comment's id.
        if (mCourseComment == null){
            CMRequestManager.commentLesson(mContentInfo.getContentId(), content, mRatingBar.getRating(), new CMRequestManager.CMCommonCallback() {
                @Override
                public void onResult() {
                    dismissProgressDialog();
                    UIUtils.showShortToast("评价成功");
                    LessonCommentEvent lessonCommentEvent = new LessonCommentEvent();
                    // Posting the event lets other screens refresh their comment data before this
                    // dialog closes.
                    EventBus.getDefault().post(lessonCommentEvent);
                    dismiss();
                }

                @Override
                public void onResultError(Result.ResultInfo resultInfo) {
                    dismissProgressDialog();
                    // The server's own message is shown, and the dialog stays open so the user can
                    // retry.
                    UIUtils.showShortToast(resultInfo.getResultMsg());
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    // The base callback handles the network failure first; only the progress
                    // dialog is closed here, and the typed text is kept.
                    super.onFailure(request, e);
                    dismissProgressDialog();
                }
            });
        } else {
            // The comment id is turned into a string by concatenation, because the edit request
            // takes it as text.
            CMRequestManager.editLessonComment("" + mCourseComment.getId(), content, mRatingBar.getRating(), new CMRequestManager.CMCommonCallback() {
                @Override
                public void onResult() {
                    dismissProgressDialog();
                    UIUtils.showShortToast("评价修改成功");
                    LessonCommentEvent lessonCommentEvent = new LessonCommentEvent();
                    EventBus.getDefault().post(lessonCommentEvent);
                    dismiss();
                }

                @Override
                public void onResultError(Result.ResultInfo resultInfo) {
                    dismissProgressDialog();
                    UIUtils.showShortToast(resultInfo.getResultMsg());
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    super.onFailure(request, e);
                    dismissProgressDialog();
                }
            });
        }
    }

    private void dismissProgressDialog(){
        // Safe to call when the progress dialog was never created or is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
    }

    /**
     * Creates one ProgressDialog lazily and reuses it, updating its message each time; show is
     * skipped when it is already visible, so a repeated call does not show it twice.
     */
    private void showProgressDialog(String message){
        if (mProgressDialog == null){
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setMessage(message);
        if (!mProgressDialog.isShowing()){
            mProgressDialog.show();
        }
    }
}
