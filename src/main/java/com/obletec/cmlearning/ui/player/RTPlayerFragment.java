/*
 * Plays a live webcast through the Gensee RtSdk inside the shared player layout. It hides the seek
 * bar, play button and surface view, and draws video on mGsVideoView instead. doPlay checks the
 * webcast time window, then hands the room details to an RtComp, which answers through onInited
 * with a parameter string that starts RtSdk initialisation. onInit then registers the audio and
 * video callbacks and joins the room, and a failed onJoin releases the SDK and initialises it
 * again from the stored string. Decoded frames arrive in onVideoDataRender, and onDestroy releases
 * the SDK created in onCreate.
 */
package com.obletec.cmlearning.ui.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.bean.ContentInfo;
import com.obletec.cmlearning.bean.UrlInfo;
import com.obletec.cmlearning.util.CMImageLoadUtil;
import com.obletec.cmlearning.util.LogUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.gensee.callback.IAudioCallBack;
import com.gensee.callback.IRoomCallBack;
import com.gensee.callback.IVideoCallBack;
import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;
import com.gensee.net.RtComp;
import com.gensee.room.RtSdk;
import com.gensee.routine.IRoutineWork;
import com.gensee.routine.State;
import com.gensee.routine.UserInfo;
import com.gensee.utils.RTLog;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class RTPlayerFragment extends AbstractPlayerFragment implements RtComp.Callback,
        IRoomCallBack, IVideoCallBack, IAudioCallBack {
    public static final String TAG = RTPlayerFragment.class.getSimpleName();

    /**
     * Created once in onCreate and released in onDestroy; the join, retry, display and undisplay
     * calls all go through this one instance.
     */
    private RtSdk mRtSdk;
    /**
     * Parameter string from the last onInited, reused by onJoin to re-initialise after a failed
     * join; while still null, a failed join is not retried.
     */
    private String mRtParam;

    /**
     * Takes no arguments; the URL and content arrive later through initPlayer.
     */
    public static RTPlayerFragment newInstance() {

        RTPlayerFragment fragment = new RTPlayerFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the SDK object is built here; no connection starts until doPlay runs the RtComp
        // chain.
        mRtSdk = new RtSdk();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // No completion callback is passed, so nothing runs after the release finishes.
        mRtSdk.release(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
                             Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_player, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initUI(View view) {
        super.initUI(view);
        // The live stream is drawn into mGsVideoView, so the base layout's surface view, seek bar
        // and play/pause button are hidden.
        mSurfaceView.setVisibility(View.GONE);
        mSeekBar.setVisibility(View.GONE);
        mIbtnPlayPause.setVisibility(View.GONE);

        // Tapping the video toggles the control bar between shown and hidden.
        mGsVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRlytControl.getVisibility() == View.VISIBLE) {
                    mRlytControl.setVisibility(View.GONE);
                } else {
                    mRlytControl.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onInited(String rtParam) {
        // Stored before initialising so that onJoin can repeat initialisation with the same string
        // after a failure.
        mRtParam = rtParam;
        // The result of initialisation comes back through onInit on this fragment.
        mRtSdk.initWithParam("", rtParam, this);
    }

    @Override
    public void onErr(int i) {
        // RtComp errors are only logged; the user sees no message and no retry is made.
        RTLog.d(TAG, "onErr = " + i);
    }

    @Override
    public void initPlayer(UrlInfo urlInfo, ContentInfo contentInfo) {
        super.initPlayer(urlInfo, contentInfo);
        // With a null contentInfo the title and preview keep whatever they showed before.
        if (contentInfo != null) {
            mTvName.setText(contentInfo.getContentName());

            // The large logo becomes the preview image once it has loaded; start, failure and
            // cancel leave the preview unchanged.
            CMImageLoadUtil.loadImage(contentInfo.getBigLogoUrl(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    mIvPreview.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }

    @Override
    public void doPlay() {
        super.doPlay();

        // Any exception in this block, such as missing webcast or URL info, is caught and ignored,
        // so doPlay then shows nothing and skips onPlayerPlay.
        try {
            // Outside the broadcast window a toast explains the state and no connection is
            // attempted; the before-cast check runs first.
            if (mContentInfo.getWebcastInfo().isBeforeCast()) {
                UIUtils.showShortToast(R.string.before_live);
            } else if (mContentInfo.getWebcastInfo().isAfterCast()) {
                UIUtils.showShortToast(R.string.after_live);
            } else {

                RtComp rtComp = new RtComp(getActivity(), this);
                InitParam param = new InitParam();

                param.setDomain(mUrlInfo.getWebcastUrlParamInfo().getDomain().replace("http://", ""));
                param.setNickName(mUrlInfo.getWebcastUrlParamInfo().getNickName());
                param.setJoinPwd(mUrlInfo.getWebcastUrlParamInfo().getEnterPwd());
                param.setLiveId(mUrlInfo.getWebcastUrlParamInfo().getWebcastRoomId());
                param.setServiceType(ServiceType.ST_CASTLINE);
                // The room lookup answers asynchronously through onInited or onErr.
                rtComp.initWithGensee(param);

                // The host is told that playback started as soon as the request is sent, before
                // any join has succeeded.
                if (mIPlayer != null) {
                    mIPlayer.onPlayerPlay();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onInit(boolean bSuccess) {

        // A failed initialisation ends here, with no toast and no retry.
        if (bSuccess) {
            // The callbacks are set before join so that room video and audio events reach this
            // fragment.
            mRtSdk.setVideoCallBack(this);
            mRtSdk.setAudioCallback(this);

            mRtSdk.join(new IRoutineWork.OnTaskRet() {

                @Override
                public void onTask(boolean ret, int id, final String desc) {
                    LogUtil.i(TAG, "join ret = " + ret);
                    // Only a rejected join request is shown to the user; the actual join outcome
                    // arrives later in onJoin.
                    if (!ret) {
                        UIUtils.showShortToast("join failed");
                    }
                }
            });
        }
    }

    @Override
    public void onJoin(boolean isSuccess) {
        // 加入失败需要释放资源重新连接
        if (!isSuccess) {
            // Re-initialisation runs inside the release callback so it starts only after release
            // completes; each further failed join repeats this cycle.
            mRtSdk.release(new IRoutineWork.OnTaskRet() {
                @Override
                public void onTask(boolean ret, int id, String desc) {
                    // Without a stored parameter string there is nothing to initialise with, so
                    // the SDK stays released.
                    if (mRtParam != null) {
                        mRtSdk.initWithParam("", mRtParam, RTPlayerFragment.this);
                    }
                }
            });
        }
    }

    @Override
    public void onRoomJoin(int ret, final UserInfo userInfo) {
        LogUtil.d(TAG, "onRoomJoin");
    }

    @Override
    public void onRoomLeave(int i) {

    }

    @Override
    public void onRoomReconnecting() {

    }

    @Override
    public void onRoomLock(boolean bLock) {

    }

    @Override
    public void onRoomUserJoin(UserInfo userInfo) {

    }

    @Override
    public void onRoomUserUpdate(UserInfo userInfo) {

    }

    @Override
    public void onRoomUserLeave(UserInfo userInfo) {

    }

    @Override
    public void onRoomPublish(State state) {

    }

    @Override
    public void onRoomRecord(State state) {

    }

    @Override
    public void onRoomData(String s, long l) {

    }

    @Override
    public void onRoomBroadcastMsg(String s) {

    }

    @Override
    public void onRoomRollcall(int i) {

    }

    @Override
    public void onRoomRollcallAck(long l) {

    }

    @Override
    public void onRoomHandup(long l, String s) {

    }

    @Override
    public void onRoomHanddown(long l) {

    }

    @Override
    public void OnUpgradeNotify(String s) {

    }

    @Override
    public void onChatMode(boolean b) {

    }

    @Override
    public void onFreeMode(boolean b) {

    }

    @Override
    public void onRoomSubject(String s) {

    }

    @Override
    public void onVideoJoinConfirm(boolean b) {

    }

    @Override
    public void onVideoCameraAvailiable(boolean b) {

    }

    @Override
    public void onVideoCameraOpened() {

    }

    @Override
    public void onVideoCameraClosed() {

    }

    @Override
    public void onVideoJoin(UserInfo userInfo) {
        if (userInfo != null) {
            final long userId = userInfo.getId();
            // only the video of this fixed source id is displayed
            if (9151314442816847872L == userId) {
                // A null second argument means no completion result is reported for the display
                // call.
                mRtSdk.displayVideo(userId, null);
            }
        }
    }

    @Override
    public void onVideoLeave(long l) {
        // Only the same fixed source is undisplayed when it leaves; any other user's video is
        // handled in onVideoActived.
        if (9151314442816847872L == l) {
            mRtSdk.unDisplayVideo(l, null);
        }
    }

    @Override
    public void onVideoActived(UserInfo userInfo, boolean bActived) {
        if (userInfo != null) {
            final long userId = userInfo.getId();
            // Unlike onVideoJoin, activation shows or hides any user's video, not just the fixed
            // source.
            if (bActived) {
                mRtSdk.displayVideo(userId, null);
            } else {
                mRtSdk.unDisplayVideo(userId, null);
            }
        }
    }

    @Override
    public void onVideoDisplay(UserInfo userInfo) {

    }

    @Override
    public void onVideoUndisplay(long l) {

    }

    @Override
    public Context onGetContext() {
        // The SDK receives the hosting activity as its context, which is null while the fragment
        // is detached.
        return getActivity();
    }

    @Override
    public void onAudioJoinConfirm(boolean b) {

    }

    @Override
    public void onAudioMicAvailable(boolean b) {

    }

    @Override
    public void onAudioMicOpened() {

    }

    @Override
    public void onAudioMicClosed() {

    }

    @Override
    public void onAudioSpeakerOpened() {

    }

    @Override
    public void onAudioSpeakerClosed() {

    }

    @Override
    public ServiceType getServiceType() {
        return null;
    }

    @Override
    public void onVideoDataRender(long l, int i, int i1, int i2, float v, byte[] bytes) {
        // Only the byte buffer and the first two int arguments are forwarded to the view; the id,
        // the third int and the float are ignored.
        mGsVideoView.onReceiveFrame(bytes, i, i1);
    }

    @Override
    public void onAudioLevel(int i, long l) {

    }
}
