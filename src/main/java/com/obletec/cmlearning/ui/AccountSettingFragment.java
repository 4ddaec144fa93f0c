/*
 * Shows the current user's profile header and a menu of account entries, with one look when logged
 * in and another when not. initUI binds the views, then initUser fills them from UserManager.
 * initUser runs again whenever EventBus delivers a login change, a profile change or a refreshed
 * user, so UserManager's current user is the state this screen mirrors. The unread notice badge is
 * read from the local SQLite store by setNoticesCount, and a progress overlay covers the screen
 * while a login is in progress. The fragment registers with EventBus once its view exists and
 * unregisters in onDestroy.
 */
package com.obletec.cmlearning.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractFragment;
import com.obletec.cmlearning.bean.Notice;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.bean.User;
import com.obletec.cmlearning.db.CMSqliteManager;
import com.obletec.cmlearning.event.LoginEvent;
import com.obletec.cmlearning.event.NoticesReadEvent;
import com.obletec.cmlearning.event.ProfileModifyEvent;
import com.obletec.cmlearning.event.RefreshUserInfoEvent;
import com.obletec.cmlearning.request.CMCallback;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.request.UserManager;
import com.obletec.cmlearning.ui.consumption.MyConsumptionActivity;
import com.obletec.cmlearning.ui.group.MyGroupActivity;
import com.obletec.cmlearning.ui.setting.SettingActivity;
import com.obletec.cmlearning.util.CMImageLoadUtil;
import com.obletec.cmlearning.util.DialogUtil;
import com.obletec.cmlearning.util.GsonUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.obletec.cmlearning.widget.CMProgressLayout;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 个人相关界面
 */
public class AccountSettingFragment extends AbstractFragment {

    public static final String TAG = AccountSettingFragment.class.getSimpleName();

    private TextView mTvNickName;
    private ImageView mIvAvatar;
    private TextView mTvAccount;
    private TextView mTvMyConsumption;
    private TextView mTvMyCollection;
    private TextView mTvMyGroup;
    private TextView mTvTvList;
    private TextView mTvSetting;
    /**
     * Unread notice badge; hidden when nothing is unread or the user is logged out.
     */
    private TextView mTvNotices;

    /**
     * Overlay holding mProgressLayout; visible only while the login state is DOING_LOGIN.
     */
    private FrameLayout mFlytProgressBar;
    private CMProgressLayout mProgressLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onViewCreated; a destroyed fragment left registered would
        // keep receiving events and writing into its old views.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_acount_setting, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUI must run first, because initUser writes into the fields that initUI assigns.
        initUI(view);
        initUser();
        // The view can be created more than once for the same fragment instance, but unregistering
        // happens only in onDestroy, and EventBus throws when a subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * One listener serves every entry and picks the action by comparing the clicked view with the
     * fields. Collection, consumption, group and avatar need a login and otherwise show a login
     * dialog, while settings and the TV list open either way. A view with no matching branch, such
     * as the progress overlay, does nothing.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mTvMyCollection) {
                if (UserManager.getInstance().isLogin()) {
                    MyCollectionActivity.showMyCollectionActivity(getActivity());
                } else {
                    DialogUtil.showLoginDialog(getActivity(), "登录后可查看已收藏课程，现在就去登录");
                }
            } else if (v == mTvMyConsumption) {
                if (UserManager.getInstance().isLogin()) {
                    MyConsumptionActivity.showMyConsumptionActivity(getActivity());
                } else {
                    DialogUtil.showLoginDialog(getActivity(), "登录后可查看消费记录，现在就去登录");
                }
            } else if (v == mTvMyGroup) {
                if (UserManager.getInstance().isLogin()) {
                    MyGroupActivity.showMyGroupActivity(getActivity());
                } else {
                    DialogUtil.showLoginDialog(getActivity(), "登录后可查看已加入小组，现在就去登录");
                }
            } else if (v == mTvSetting) {
                SettingActivity.showSettingActivity(getActivity());
            } else if (v == mIvAvatar) {
                if (UserManager.getInstance().isLogin()) {
                    MyProfileActivity.showMyProfileActivity(getActivity());
                } else {
                    DialogUtil.showLoginDialog(getActivity());
                }
            } else if (v == mTvTvList) {
                // Passes no box, unlike the QR scanner, which passes the TVBox it built from a
                // scanned code.
                MyTVBoxActivity.showMyTVBoxActivity(getActivity(), null);
            }
        }
    };

    /**
     * Runs on the main thread and reads the state from UserManager rather than from the event.
     * LOGIN refills the header and hides the overlay, DOING_LOGIN shows the overlay, and NOT_LOGIN
     * switches to the guest look.
     */
    public void onEventMainThread(LoginEvent event) {
        if (UserManager.getInstance().getLoginState() == UserManager.LoginState.LOGIN) {
            initUser();
            mFlytProgressBar.setVisibility(View.GONE);
        } else if (UserManager.getInstance().getLoginState() == UserManager.LoginState.DOING_LOGIN) {
            mFlytProgressBar.setVisibility(View.VISIBLE);
        } else if (UserManager.getInstance().getLoginState() == UserManager.LoginState.NOT_LOGIN) {
            initUser();
            mFlytProgressBar.setVisibility(View.GONE);
            // The guest branch of initUser never calls setNoticesCount, so the badge is hidden
            // here explicitly.
            mTvNotices.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(NoticesReadEvent event) {
        setNoticesCount();
    }

    public void onEventMainThread(ProfileModifyEvent event) {
        initUser();
    }

    /**
     * Plain onEvent runs on the posting thread, so views are only touched through
     * runOnUiThreadWithStateCheck. The response's "userInfo" object replaces the stored user. A
     * response without that object, or one that fails to parse, leaves the current user unchanged,
     * because the exception is caught.
     */
    public void onEvent(RefreshUserInfoEvent event) {
        CMRequestManager.getUser(new CMCallback() {
            @Override
            public void onResponse(String strResult) {
                try {
                    JSONObject jsonObject = new JSONObject(strResult);
                    JSONObject objectJson = jsonObject.optJSONObject("userInfo");
                    if (objectJson != null) {
                        UserManager.getInstance().setUser(GsonUtil.<User>fromJson(objectJson.toString(), User.class));
                        // The user is stored even when the activity is gone; only the view refresh
                        // is skipped.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            runOnUiThreadWithStateCheck(new Runnable() {
                                @Override
                                public void run() {
                                    initUser();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Polls the mailbox while logged in. New notices are stored in SQLite before clearNotice is
     * called, and then the badge is refreshed on the UI thread. An empty list or an error changes
     * nothing.
     */
    private class NoticesGetTask extends TimerTask {
        @Override
        public void run() {
            if (UserManager.getInstance().isLogin()) {
                CMRequestManager.getMailboxList(new CMRequestManager.MailboxListCallback() {
                    @Override
                    public void onResult(List<Notice<?>> noticeList) {
                        if (noticeList.size() > 0) {
                            CMSqliteManager.getInstance().insertNotices(noticeList);
                            CMRequestManager.clearNotice();
                            runOnUiThreadWithStateCheck(new Runnable() {
                                @Override
                                public void run() {
                                    setNoticesCount();
                                }
                            });

                        }
                    }

                    @Override
                    public void onResultError(Result.ResultInfo resultInfo) {

                    }
                });
            }
        }

    }

    /**
     * Fills the header from UserManager's user when logged in, and otherwise resets it to a
     * placeholder avatar, a prompt to log in, an empty account line and no gender icon.
     */
    private void initUser() {
        if (UserManager.getInstance().isLogin()) {
            CMImageLoadUtil.displayAvatar(UserManager.getInstance().getUser(), mIvAvatar);
            mTvNickName.setText(UserManager.getInstance().getUser().getNickname());
            // Account line is the account_ string resource followed by the user's msisdn.
            mTvAccount.setText(UIUtils.getString(R.string.account_) + UserManager.getInstance().getUser().getMsisdn());
            // sexId "1" adds the male icon at the right of the nickname and "2" the female icon;
            // any other value, including null, clears the icon.
            if ("1".equals(UserManager.getInstance().getUser().getSexId())) {
                mTvNickName.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        UIUtils.getDrawable(R.drawable.ic_gender_male), null);
            } else if ("2".equals(UserManager.getInstance().getUser().getSexId())) {
                mTvNickName.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        UIUtils.getDrawable(R.drawable.ic_gender_female), null);
            } else {
                mTvNickName.setCompoundDrawables(null, null, null, null);
            }
            setNoticesCount();
        } else {
            mIvAvatar.setImageResource(R.drawable.ic_user_unknown);
            mTvNickName.setText(R.string.click_login);
            mTvAccount.setText(null);
            mTvNickName.setCompoundDrawables(null, null, null, null);
        }

    }

    private void initUI(View view) {
        mTvNickName = (TextView) view.findViewById(R.id.tv_nickname);
        mIvAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
        mIvAvatar.setOnClickListener(mOnClickListener);

        mTvAccount = (TextView) view.findViewById(R.id.tv_account);

        mTvMyConsumption = (TextView) view.findViewById(R.id.tv_my_consumption);
        mTvMyConsumption.setOnClickListener(mOnClickListener);

        mTvMyCollection = (TextView) view.findViewById(R.id.tv_my_collection);
        mTvMyCollection.setOnClickListener(mOnClickListener);

        mTvMyGroup = (TextView) view.findViewById(R.id.tv_my_group);
        mTvMyGroup.setOnClickListener(mOnClickListener);


        mTvSetting = (TextView) view.findViewById(R.id.tv_setting);
        mTvSetting.setOnClickListener(mOnClickListener);

        mTvTvList = (TextView) view.findViewById(R.id.tv_tv_list);
        mTvTvList.setOnClickListener(mOnClickListener);

        mTvNotices = (TextView) view.findViewById(R.id.tv_notices);

        mFlytProgressBar = (FrameLayout) view.findViewById(R.id.flyt_progress_bar);
        mProgressLayout = (CMProgressLayout) view.findViewById(R.id.progress_layout);
        mProgressLayout.setMessage(R.string.doing_login);

        // Setting a listener makes the overlay clickable, so taps on it are consumed and do not
        // reach the entries underneath.
        mFlytProgressBar.setOnClickListener(mOnClickListener);

        // Only the initial visibility is set here; later changes come from LoginEvent.
        if (UserManager.getInstance().getLoginState() != UserManager.LoginState.DOING_LOGIN) {
            mFlytProgressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Badge rules: 0 or less hides it, 1 to 98 shows the number, and 99 or more shows "99+". For
     * example, 98 shows "98" and 99 shows "99+".
     */
    private void setNoticesCount() {
        int unreadNoticesCount = CMSqliteManager.getInstance().getUnreadNoticesCount();
        if (unreadNoticesCount <= 0) {
            mTvNotices.setVisibility(View.GONE);
        } else if (unreadNoticesCount < 99) {
            mTvNotices.setVisibility(View.VISIBLE);
            mTvNotices.setText(String.valueOf(unreadNoticesCount));
        } else {
            mTvNotices.setVisibility(View.VISIBLE);
            mTvNotices.setText("99+");
        }
    }

}
