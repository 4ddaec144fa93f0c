/*
 * Renders the profile tab: avatar, nickname with a gender icon, account number, pay-number binding
 * state and a message icon that marks unread notifications. It also offers entry points to
 * personal pages. Most of these need login and otherwise show a login prompt, and some log an
 * analytics event. The fragment stays in sync through EventBus: it is registered in onCreate and
 * unregistered in onDestroy, and it redraws through initUser on login, profile and unread-count
 * events. On RefreshUserInfoEvent it refetches the user, stores it in UserManager and redraws on
 * the UI thread. Page-view analytics are paired by hand across onResume, onPause and
 * onHiddenChanged using two flags that survive recreation through the saved instance state.
 */
package com.obletec.cmlearning.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractFragment;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.bean.User;
import com.obletec.cmlearning.event.LoginEvent;
import com.obletec.cmlearning.event.ProfileModifyEvent;
import com.obletec.cmlearning.event.RefreshUserInfoEvent;
import com.obletec.cmlearning.event.UnreadNotificationEvent;
import com.obletec.cmlearning.presenter.NotificationPresenter;
import com.obletec.cmlearning.request.CMCallback;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.request.UserManager;
import com.obletec.cmlearning.ui.consumption.MyConsumptionActivity;
import com.obletec.cmlearning.ui.group.MyGroupActivity;
import com.obletec.cmlearning.ui.ig.MyTopicActivity;
import com.obletec.cmlearning.ui.lesson.LessonMediaCacheActivity;
import com.obletec.cmlearning.ui.login.LoginActivity;
import com.obletec.cmlearning.ui.setting.BindPayActivity;
import com.obletec.cmlearning.ui.setting.SettingActivity;
import com.obletec.cmlearning.util.DialogUtil;
import com.obletec.cmlearning.util.GsonUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class MineFragment extends AbstractFragment {
    
    public static final String TAG = MineFragment.class.getSimpleName();
    
    /**
     * Bundle keys under which onSaveInstanceState stores the two analytics flags and onCreate
     * reads them back.
     */
    private final String FIRSTONRESUME = "firstOnResume";
    private final String ISHIDDEN = "isHidden";
    
    /**
     * True once onResume has started a page view, and reset by onPause, so a resume after a pause
     * starts exactly one new view.
     */
    private boolean firstOnResume = false;
    /**
     * Last hidden state seen, so onHiddenChanged reacts only to real changes and onPause ends the
     * page only while it is visible.
     */
    private boolean isHidden = false;

    SimpleDraweeView mIvAvatar;
    TextView mTvNickname, mTvAccount, mTvUnread;
    ImageButton mIbtnSetting, mIbtnMessage;
    TextView mTvCollection, mTvConsumption;
    private View mLesson;
    private View mTvMediaCache;
    private TextView mTvTopic;

    /**
     * Dispatches by view identity. payAcountBind and mTvGroup are declared below this listener but
     * are assigned in initUI before any click can arrive.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == mIvAvatar) {
                // A logged-in user opens their profile. A logged-out user goes straight to the
                // login screen instead of the login dialog used by the other entries.
                if (UserManager.getInstance().isLogin()) {
                    MyProfileActivity.showMyProfileActivity(mContext);
                } else {
                    MobclickAgent.onEvent(mContext, "mine_avatar_login");
                    LoginActivity.showLoginActivity(mContext, false, null);
                }
            } else if (v == mIbtnMessage) {
                if (UserManager.getInstance().isLogin()) {
                    NotificationActivity.showNotificationActivity(mContext);
                } else {
                    MobclickAgent.onEvent(mContext, "mine_message_login");
                    DialogUtil.showLoginDialog(mContext);
                }
            } else if (v == mIbtnSetting) {
                SettingActivity.showSettingActivity(mContext);
            } else if (v == mTvCollection) {
                if (UserManager.getInstance().isLogin()) {
                    MyCollectionActivity.showMyCollectionActivity(mContext);
                } else {
                    MobclickAgent.onEvent(mContext, "mine_favorite_login");
                    DialogUtil.showLoginDialog(mContext, "登录后可查看已收藏课程，现在就去登录");
                }
            } else if (v == mTvConsumption) {
                if (UserManager.getInstance().isLogin()) {
                    MyConsumptionActivity.showMyConsumptionActivity(mContext);
                } else {
                    MobclickAgent.onEvent(mContext, "mine_custom_record_login");
                    DialogUtil.showLoginDialog(mContext, "登录后可查看消费记录，现在就去登录");
                }
            } else if (v == mLesson) {
                if (UserManager.getInstance().isLogin()) {
                    //  我的课程
                    Intent intent = new Intent(mContext, MyLessonActivity.class);
                    startActivity(intent);
                } else
                    DialogUtil.showLoginDialog(mContext, "登录后可查看我的课程，现在就去登录");
            } else if (v == payAcountBind) {
                if (UserManager.getInstance().isLogin()) {
                    // A non-empty pay msisdn means a number is already bound, so the tap offers to
                    // unbind it. A null or empty value opens the binding screen instead.
                    if (!TextUtils.isEmpty(UserManager.getInstance().getUser().getPayMsisdn())) {//已绑定
                        showUnbindPayPhoneDialog();
                    } else {
                        //  绑定支付号码
                        BindPayActivity.showBindPayActivity(mContext);
                    }
                } else
                    DialogUtil.showLoginDialog(mContext, "登录后可绑定支付号，现在就去登录");
            } else if (v == mTvGroup) {
                if (UserManager.getInstance().isLogin()) {
                    MyGroupActivity.showMyGroupActivity(mContext);
                } else
                    DialogUtil.showLoginDialog(mContext);
            } else if (v == mTvTopic) {
                if (UserManager.getInstance().isLogin()) {
                    MyTopicActivity.showActivity(mContext);
                } else
                    DialogUtil.showLoginDialog(mContext);
            } else if(v == mTvMediaCache ) {
                // The media cache is the only entry here, besides settings, that opens without a
                // login check.
                LessonMediaCacheActivity.showActivity(mContext);
            }
        }
    };
    private TextView mTvPayPhone;
    private View payAcountBind;
    private TextView mTvGroup;
    /**
     * Root view cached across onCreateView calls, so the layout is inflated and wired by initUI
     * only once per fragment instance.
     */
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the analytics flags carry on from the saved state; on a fresh creation
        // both stay false.
        if (savedInstanceState != null) {
            firstOnResume = savedInstanceState.getBoolean(FIRSTONRESUME);
            isHidden = savedInstanceState.getBoolean(ISHIDDEN);
        }
        // Registered for the whole fragment lifetime rather than the view's, so events still
        // update the cached view while the fragment is hidden.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the existing view on later calls, so fields set in initUI keep pointing at the
        // views that are returned.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.fragment_mine, null);
            initUI(view);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fills the header once the view exists, then starts the presenter's unread-notification
        // timer.
        initUser();
        NotificationPresenter.getPresenter().startGetNotificationUnreadTimer();
    }

    public void onEventMainThread(LoginEvent event) {
        // LOGIN and NOT_LOGIN both redraw, showing either the user's details or the logged-out
        // placeholders. DOING_LOGIN leaves the screen unchanged until the login settles.
        if (UserManager.getInstance().getLoginState() == UserManager.LoginState.LOGIN) {
            initUser();
        } else if (UserManager.getInstance().getLoginState() == UserManager.LoginState.DOING_LOGIN) {
            // do nothing
        } else if (UserManager.getInstance().getLoginState() == UserManager.LoginState.NOT_LOGIN) {
            initUser();
        }
    }

    public void onEventMainThread(UnreadNotificationEvent event) {
        // Only the icon changes, and mTvUnread is not touched. For example, a count of 3 shows the
        // unread icon, while 0 or a negative count shows the plain one.
        if (event.getCount() > 0) {
            mIbtnMessage.setImageResource(R.drawable.ic_btn_message_unread);
        } else {
            mIbtnMessage.setImageResource(R.drawable.ic_btn_message);
        }
    }

    public void onEventMainThread(ProfileModifyEvent event) {
        initUser();
    }

    /**
     * Uses onEvent rather than onEventMainThread, so the UI update is pushed to the UI thread
     * explicitly below after the response is parsed.
     */
    public void onEvent(RefreshUserInfoEvent event) {
        CMRequestManager.getUser(new CMCallback() {
            @Override
            public void onResponse(String strResult) {
                try {
                    JSONObject jsonObjectData = new JSONObject(strResult);
                    // A response without a "userInfo" object leaves the stored user unchanged. Any
                    // parsing exception is swallowed, which also keeps the old user and the old
                    // display.
                    JSONObject jsonObject = jsonObjectData.optJSONObject("userInfo");
                    if (jsonObject != null) {
                        User user = (User) GsonUtil.fromJson(jsonObject.toString(), User.class);
                        UserManager.getInstance().setUser(user);
                        
                        // Skips the redraw when the host activity is gone or finishing; the new
                        // user is still stored either way.
                        if (mContext != null && !mContext.isFinishing()) {
                            runOnUiThreadWithStateCheck(new Runnable() {
                                @Override
                                public void run() {
                                    initUser();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                        // do nothing
                }
            }
        });
    }

    /**
     * Fills every header view from UserManager's current user when logged in, or resets them to
     * placeholders otherwise, so it can be called after any login or profile change.
     */
    private void initUser() {
        if (UserManager.getInstance().isLogin()) {
            mIvAvatar.setImageURI(UserManager.getInstance().getUser().getAvatarUri());
            mTvNickname.setText(UserManager.getInstance().getUser().getNickname());
            mTvAccount.setText(UIUtils.getString(R.string.account_) + "  " + UserManager.getInstance().getUser().getMsisdn());
            // sexId "1" shows the male icon and "2" the female icon. Any other value, including
            // null, clears the icon; comparing on the literal keeps a null sexId from throwing.
            if ("1".equals(UserManager.getInstance().getUser().getSexId())) {
                mTvNickname.setCompoundDrawablesWithIntrinsicBounds(null, null, UIUtils.getDrawable(R.drawable.ic_gender_male), null);
            } else if ("2".equals(UserManager.getInstance().getUser().getSexId())) {
                mTvNickname.setCompoundDrawablesWithIntrinsicBounds(null, null, UIUtils.getDrawable(R.drawable.ic_gender_female), null);
            } else {
                mTvNickname.setCompoundDrawables(null, null, null, null);
            }
        } else {
            mIvAvatar.setImageURI((Uri) null);
            mTvNickname.setText(R.string.click_login);
            mTvAccount.setText(null);
            mTvNickname.setCompoundDrawables(null, null, null, null);
            // When logged out, the message icon is reset to plain, because unread counts only
            // apply to a logged-in user.
            mIbtnMessage.setImageResource(R.drawable.ic_btn_message);
        }
    }

    /**
     * Every tappable view is wired to the shared listener here. mTvNickname, mTvAccount, mTvUnread
     * and mTvPayPhone are only displayed.
     */
    private void initUI(View view) {
        mIvAvatar = (SimpleDraweeView) view.findViewById(R.id.iv_avatar);
        mIvAvatar.setOnClickListener(mOnClickListener);

        mTvNickname = (TextView) view.findViewById(R.id.tv_nickname);
        mTvAccount = (TextView) view.findViewById(R.id.tv_account);

        mIbtnSetting = (ImageButton) view.findViewById(R.id.ibtn_setting);
        mIbtnSetting.setOnClickListener(mOnClickListener);

        mIbtnMessage = (ImageButton) view.findViewById(R.id.ibtn_message);
        mIbtnMessage.setOnClickListener(mOnClickListener);

        mTvUnread = (TextView) view.findViewById(R.id.tv_unread);

        mTvGroup = (TextView) view.findViewById(R.id.tv_my_group);
        mTvTopic = (TextView) view.findViewById(R.id.tv_my_topic);
        mTvGroup.setOnClickListener(mOnClickListener);
        mTvTopic.setOnClickListener(mOnClickListener);

        mTvCollection = (TextView) view.findViewById(R.id.tv_my_collection);
        mTvConsumption = (TextView) view.findViewById(R.id.tv_my_consumption);
        mLesson = view.findViewById(R.id.tv_my_lesson);
        mTvMediaCache = view.findViewById(R.id.tv_lesson_media_cache);
        mTvCollection.setOnClickListener(mOnClickListener);
        mTvConsumption.setOnClickListener(mOnClickListener);
        mLesson.setOnClickListener(mOnClickListener);

        mTvMediaCache.setOnClickListener(mOnClickListener);
        mTvPayPhone = (TextView) view.findViewById(R.id.tv_pay_phone);
        payAcountBind = view.findViewById(R.id.pay_account_bind);
        payAcountBind.setOnClickListener(mOnClickListener);
    }

    /**
     * Asks for confirmation first; only the positive button triggers the unbind request, and
     * cancel just closes the dialog.
     */
    private void showUnbindPayPhoneDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.confirm_unbind_pay_phone);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                unbindPayPhone();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    private void unbindPayPhone() {
        CMRequestManager.unbindPayPhone(new CMRequestManager.CMCommonCallback() {
            @Override
            public void onResult() {
                // On success the label and the cached user are updated together, so the next tap
                // on the binding row opens the binding screen.
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        mTvPayPhone.setText(R.string.bind_now);
                        UserManager.getInstance().getUser().setPayMsisdn(null);
                    }
                });
            }

            @Override
            public void onResultError(Result.ResultInfo resultInfo) {
                // Only server-reported errors get a toast here; network failures fall to
                // CMCommonCallback's own onFailure, which is not overridden.
                UIUtils.showLongToast(resultInfo.getResultMsg());
            }
        });
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only a real change fires analytics, so two calls with the same value start or end the
        // page just once.
        if(this.isHidden != hidden) {
            if (hidden) {// 不在最前端显示 相当于调用了onPause
                MobclickAgent.onPageEnd(MineFragment.class.getName());
            } else {// 在最前端显示 相当于调用了onResume
                MobclickAgent.onPageStart(MineFragment.class.getName());
            }
        }
        // Stored even when unchanged, keeping the flag equal to the last value reported.
        this.isHidden = hidden;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume after creation or after a pause, the real hidden state is read. The
        // page view starts only if the fragment is visible; a hidden fragment starts it later in
        // onHiddenChanged.
        if (!firstOnResume) {// 在onResume中首次初始化时设置页面显示
            firstOnResume = true;
            isHidden = isHidden();
            if (!isHidden) {
                MobclickAgent.onPageStart(MineFragment.class.getName());
            }
        }
        // The pay label is refreshed on every resume, so a number bound on the binding screen
        // shows on return. A missing user or an empty number shows the bind prompt.
        if (UserManager.getInstance().getUser() !=null && !TextUtils.isEmpty(UserManager.getInstance().getUser().getPayMsisdn())) {
            mTvPayPhone.setText(UserManager.getInstance().getUser().getPayMsisdn());
        } else {

            mTvPayPhone.setText(R.string.bind_now);
        }

    }
    
    @Override
    public void onPause() {
        super.onPause();
        // A hidden fragment already ended its page in onHiddenChanged, so ending it here only when
        // visible prevents a double end.
        if (!isHidden) {// 在最前端显示 相当于调用了onPause
            MobclickAgent.onPageEnd(MineFragment.class.getName());
            firstOnResume = false;// 保证来回切换不会出现重复的现象
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving both flags lets a recreated fragment keep the start/end pairing it had before.
        outState.putBoolean(FIRSTONRESUME, firstOnResume);
        outState.putBoolean(ISHIDDEN, isHidden);
    }
}
