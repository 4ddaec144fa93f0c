/*
 * Lets the user write a new rating and comment for one lesson, or edit their earlier one. onCreate
 * reads the ContentInfo extra and then fetches the user's existing comment. If one is found, its
 * id is kept in mCommentId and its score and text prefill the form. Sending checks the text, then
 * creates a comment or edits the stored one depending on whether mCommentId is set. On success it
 * posts a LessonCommentEvent on EventBus and finishes, and pressing back with unsent text asks for
 * confirmation first.
 */
package com.obletec.cmlearning.ui.lesson;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.bean.ContentInfo;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.constants.CMConfig;
import com.obletec.cmlearning.event.LessonCommentEvent;
import com.obletec.cmlearning.request.CMCallback;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.util.UIUtils;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.json.JSONObject;

/**
 *@File LessonCommentActivity.java
 *@Description 发表课程评论 Activty
 **/
public class LessonCommentActivity extends AbstractActivity {
    ImageButton mIbtnBack;
    EditText mEtContent;
    TextView mTvCount;
    Button mBtnSend;
    RatingBar mRatingBar;
    String mCommentId;
    ContentInfo mContentInfo;


    /**
     * Puts the lesson under the key "contentInfo", which initExtra reads back with
     * getSerializableExtra.
     */
    public static void showLessonCommentActivity(Activity activity, ContentInfo contentInfo) {
        Intent intent = new Intent(activity, LessonCommentActivity.class);
        intent.putExtra("contentInfo", contentInfo);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_comment);
        // The order matters: initExtra writes to mTvCount and reads mEtContent, so initUI must run
        // first, and initData needs mContentInfo's id, so it runs after initExtra.
        initUI();
        initExtra();
        initData();
    }

    /**
     * Only a resultCode of "200" prefills the form, with score1 going to the rating bar. If the
     * result has no "id", optString gives "", which post treats as empty, so sending creates a new
     * comment. Parse errors are swallowed, but the dismiss call follows the try/catch, so the
     * dialog closes either way.
     */
    private void initData() {
        showProgressDialog("");
        CMRequestManager.getMyLessonComment(mContentInfo.getContentId(), new CMCallback() {
            @Override
            public void onResponse(final String strResult) {
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            JSONObject jsonObject=new JSONObject(strResult);
                            if("200".equals(jsonObject.optJSONObject("resultInfo").optString("resultCode"))){
                                JSONObject result=jsonObject.optJSONObject("result");
                                int score=result.optInt("score1");
                                String content=result.optString("content");
                                mCommentId = result.optString("id");
                                mRatingBar.setRating(score);
                                mEtContent.setText(content);
                                // Places the cursor after the prefilled text.
                                mEtContent.setSelection(mEtContent.getText().length());
                            }
                        }catch (Exception e){
                        }
                        dismissProgressDialog();
                    }
                });
            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                dismissProgressDialog();
            }
        });
    }

    private void initExtra() {
        mContentInfo = (ContentInfo) getIntent().getSerializableExtra("contentInfo");
        // Shows the starting length over the configured limit, for example "0/N" when the field is
        // empty.
        mTvCount.setText(String.valueOf(mEtContent.getText().length()) + "/" + String.valueOf(CMConfig.getLessonCommentLength()));
    }

    private void initUI() {
        mIbtnBack = (ImageButton) findViewById(R.id.ibtn_back);
        mIbtnBack.setOnClickListener(mOnClickListener);
        mTvCount = (TextView) findViewById(R.id.tv_count);
        mEtContent = (EditText) findViewById(R.id.et_content);
        mEtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Updates after every change, including the prefill from initData. Typing is not
                // capped here, so the count can go past the limit; post enforces it.
                mTvCount.setText(String.valueOf(s.length()) + "/" + String.valueOf(CMConfig.getLessonCommentLength()));
            }
        });
        mBtnSend = (Button) findViewById(R.id.btn_send);
        mBtnSend.setOnClickListener(mOnClickListener);
        mRatingBar = (RatingBar) findViewById(R.id.rating_bar);
        // A step size of 1 allows only whole stars, though getRating still returns a float, and
        // that float is what is sent.
        mRatingBar.setStepSize(1);// 设置步长为1
    }

    @Override
    public void onBackPressed() {
        // Only non-empty text triggers the confirmation; a changed rating on its own does not.
        if (!TextUtils.isEmpty(mEtContent.getText())) {
            showAbortDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void showAbortDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("确认放弃发表评价？");
        // The button labelled cancel only closes the dialog, and the one labelled confirm finishes
        // the activity and discards the text.
        builder.setPositiveButton(R.string.cancel, null);
        builder.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * Shared by the back and send buttons, told apart by identity. The back button goes through
     * onBackPressed, so it shows the same confirmation.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mIbtnBack) {
                onBackPressed();
            } else if (v == mBtnSend) {
                post();
            }
        }
    };

    private void post() {
        final String content = mEtContent.getText().toString();
        // Length is checked before emptiness, on the raw text. If the limit were 200, a
        // 201-character text would be rejected here, while whitespace-only text passes both
        // checks.
        if (content.length() > CMConfig.getLessonCommentLength()) {
            UIUtils.showShortToast(String.format("评论长度不能超过%1$s字", CMConfig.getLessonCommentLength()));
        } else if (TextUtils.isEmpty(content)) {
            UIUtils.showShortToast("评价内容不能为空");
        } else {
            showProgressDialog("正在发表评价");
            UIUtils.hideInputMethod(mEtContent);
            // An empty mCommentId means no earlier comment was loaded, so a new one is created
            // against the lesson's content id.
            if (TextUtils.isEmpty(mCommentId)) {
                CMRequestManager.commentLesson(mContentInfo.getContentId(), content, mRatingBar.getRating(), new CMRequestManager.CMCommonCallback() {
                    @Override
                    public void onResult() {
                        dismissProgressDialog();
                        UIUtils.showShortToast("评价成功");
                        LessonCommentEvent event = new LessonCommentEvent();
                        EventBus.getDefault().post(event);
                        finish();
                    }

                    // On an error result or a failure, the dialog is closed but the screen stays
                    // open, so the user can resend.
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
            } else {
                // An edit is addressed by the stored comment id rather than by the lesson id.
                CMRequestManager.editLessonComment(mCommentId, content, mRatingBar.getRating(), new CMRequestManager.CMCommonCallback() {
                    @Override
                    public void onResult() {
                        dismissProgressDialog();
                        UIUtils.showShortToast("评价修改成功");
                        LessonCommentEvent event = new LessonCommentEvent();
                        EventBus.getDefault().post(event);
                        finish();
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
    }

}
