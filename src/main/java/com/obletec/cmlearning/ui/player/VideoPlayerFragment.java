/*
 * Plays one lesson's media from its read URL in a video view. Audio lessons (type "3") get a
 * spinning cover; other lessons get video controls with a lock and a screenshot-to-note feature. A
 * handler task re-posted every second copies the playback position into two seek bars and their
 * time labels, while the seek bars and a gesture detector on the video container drive seeking,
 * volume and brightness. Preparation seeks to the position saved in onPause and starts playback. A
 * screenshot grabs a frame on a background task, shows it in an overlay, and on confirm saves it
 * as a PNG and posts it as a note.
 */
package com.obletec.cmlearning.ui.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import at.aau.itec.android.mediaplayer.MediaPlayer;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.animation.PausableRotateAnimation;
import com.obletec.cmlearning.bean.ContentInfo;
import com.obletec.cmlearning.bean.LessonInfo;
import com.obletec.cmlearning.bean.Pic;
import com.obletec.cmlearning.bean.UrlInfo;
import com.obletec.cmlearning.db.CMPreferenceManager;
import com.obletec.cmlearning.ui.LessonPlayerActivity;
import com.obletec.cmlearning.ui.note.NotePoster;
import com.obletec.cmlearning.util.CMImageLoadUtil;
import com.obletec.cmlearning.util.ImageUtils;
import com.obletec.cmlearning.util.LogUtil;
import com.obletec.cmlearning.util.NetworkUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.rallavia.media.FrameGrabber;

import java.io.IOException;
import java.util.ArrayList;

public class VideoPlayerFragment extends AbstractPlayerFragment {

	private View vScreenShot;
	private View ivUploadNote;
	private View ivCancelShot;
	/**
	 * Written by the background frame grab and read on the UI thread afterwards; it is recycled
	 * after a save or a cancel.
	 */
	private Bitmap bitmap;
	private ImageView ivScreenShot;
	/**
	 * True from the start of a shot until it fails, is cancelled or is uploaded, which blocks a
	 * second shot from starting meanwhile.
	 */
	private boolean isShoting;
	/**
	 * Set at the end of onPrepared; screenshots are refused until then.
	 */
	private boolean isPrepared;
	/**
	 * Created on the first screenshot, reused for later shots and seek gestures, and released in
	 * onDestroy.
	 */
	private FrameGrabber frameGrabber;

	/**
	 * True while the user drags either seek bar, so the progress task does not move the thumb
	 * under their finger.
	 */
	boolean mDraging = false;
	/**
	 * Built on the first scroll of a volume, brightness or seek gesture and then reused; dismissed
	 * on finger up or cancel.
	 */
	PopupWindow mPopupControl;
	/**
	 * onPlayerStatusChange treats every value other than STATUS_PAUSE as play.
	 */
	private final int STATUS_PLAY = 0;
	private final int STATUS_PAUSE = 1;
	PausableRotateAnimation mRotateAnimation;
	Handler mHandler = new Handler();

	Runnable mProgressRunnable = new Runnable() {

		@Override
		public void run() {
			if (mVideoView.getDuration() > 0 && !mDraging) {
				// Positions are in milliseconds, matching the seek bar maximum that onPrepared
				// sets to the duration.
				int percent = mVideoView.getCurrentPosition();
				mSeekBar.setProgress(percent);
				mVideoSeekBar.setProgress(percent);
				mTvCurrentTime.setText(parseSec(mVideoView.getCurrentPosition()));
				mTvTotalTime.setText(parseSec(mVideoView.getDuration()));
				mTvVideoCurrentTime.setText(parseSec(mVideoView.getCurrentPosition()));
				mTvVideoTotalTime.setText("/" + parseSec(mVideoView.getDuration()));
			}
			// Reposts itself every second for as long as the fragment lives, whether or not the
			// view has a duration yet; onDestroy removes it from the handler.
			mHandler.postDelayed(mProgressRunnable, 1000);
		}
	};

	/**
	 * Playback position in ms saved by onPause and restored by seekTo in onPrepared; it is 0 on
	 * first preparation.
	 */
	int mPosition;

	public static VideoPlayerFragment newInstance(ContentInfo contentInfo, LessonInfo lessonInfo, UrlInfo urlInfo) {
		VideoPlayerFragment fragment = new VideoPlayerFragment();
		Bundle args = new Bundle();
		args.putSerializable("contentInfo", contentInfo);
		args.putSerializable("lessonInfo", lessonInfo);
		args.putSerializable("urlInfo", urlInfo);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * With a null parent, the container's layout params are not applied and the view is not
	 * attached here.
	 */
	@Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_player, null);
	}

	@Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initUI(view);
	}

	@Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onViewCreated, so initUI has registered the prepared, completion and error
		// listeners before the URI is set.
		initPlayer();

	}

	@Override public void onPause() {
		super.onPause();
		if(mVideoView != null){
			mPosition = mVideoView.getCurrentPosition();
		if (mVideoView.isPlaying()) {
			// Pausing through the button runs the same steps as a user tap: player listener
			// notice, rotation pause and icon update.
			mIbtnPlayPause.performClick();// 暂停
		}}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LogUtil.d("VideoPlayerFragment", "onSaveInstanceState");
	}

	private void initPlayer() {
		mTvName.setText(mLessonInfo.getLessonName());
		// A null read URL becomes an empty string, so Uri.parse is never given null.
		mVideoView.setVideoURI(Uri.parse(mUrlInfo.getReadUrl() == null ? "" : mUrlInfo.getReadUrl()));
	}

	@Override
	protected void initUI(View view) {
		super.initUI(view);
		vScreenShot = view.findViewById(R.id.v_screen_shot);
		ivUploadNote = view.findViewById(R.id.iv_upload_note);
		ivCancelShot = view.findViewById(R.id.iv_cancel_shot);
		ivScreenShot = (ImageView)view.findViewById(R.id.iv_screen_shot);
		// The width is needed before layout has run; measuring with 0, 0 (unspecified) gives it,
		// and half of it is passed for both pivot arguments.
		mRlytAudioCover.measure(0, 0);
		mRotateAnimation = new PausableRotateAnimation(0, 360, mRlytAudioCover.getMeasuredWidth() / 2, mRlytAudioCover.getMeasuredWidth() / 2);
		// One full turn every 15 seconds at constant speed, repeating without end.
		mRotateAnimation.setDuration(15000);
		mRotateAnimation.setRepeatCount(Animation.INFINITE);
		mRotateAnimation.setRepeatMode(Animation.RESTART);
		mRotateAnimation.setInterpolator(new LinearInterpolator());
		// 设置封面图
		if ("3".equals(mLessonInfo.getLessonType())) {
			// Audio lessons hide the video controls, speed selector and directory button, and show
			// the cover and lesson controls instead.
			mRlytAudioCover.setVisibility(View.VISIBLE);
			mIvAudioBg.setVisibility(View.VISIBLE);
			mIvWatermark.setVisibility(View.GONE);
			mVideoView.setBackgroundColor(Color.BLACK);
			mLLytLessonControl.setVisibility(View.VISIBLE);
			CMImageLoadUtil.displayImage(mContentInfo.getBigLogoUrl(), mIvAudioCover);
			mRlytVideoPlayControl.setVisibility(View.GONE);
			mRlytPlayControl.setVisibility(View.VISIBLE);
			videoSpeedBody.setVisibility(View.GONE);
			mIbtnDirectory.setVisibility(View.GONE);
		} else {
			mRlytAudioCover.setVisibility(View.GONE);
			// Checks the activity window's fullscreen flag: when it is set, the lock and watermark
			// are shown, and the screenshot button only when onIsMyLesson returns true.
			if ((getActivity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)
					== WindowManager.LayoutParams.FLAG_FULLSCREEN) {
				mLLytLessonAction.setVisibility(View.GONE);
				mIvWatermark.setVisibility(View.VISIBLE);
				mLLytLessonControl.setVisibility(View.GONE);
				mVideoLock.setVisibility(View.VISIBLE);
				if(mIPlayer.onIsMyLesson()){
					bShot.setVisibility(View.VISIBLE);
				}else {
					bShot.setVisibility(View.GONE);
				}
			} else {
				// Outside fullscreen, the lesson action bar appears only when the host is a
				// LessonPlayerActivity.
				if (mContext instanceof LessonPlayerActivity) {
					mLLytLessonAction.setVisibility(View.VISIBLE);
					mLLytLessonControl.setVisibility(View.VISIBLE);
					mIvPause.setVisibility(View.GONE);
					mVideoLock.setVisibility(View.GONE);
				} else {
					mLLytLessonControl.setVisibility(View.VISIBLE);
					mLLytLessonAction.setVisibility(View.GONE);
					mIvPause.setVisibility(View.GONE);
					mVideoLock.setVisibility(View.GONE);
				}
			}
			mVideoLock.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					// Selected means locked: tapping while locked shows the controls and unlocks;
					// otherwise it hides them and locks. onScroll ignores gestures while the lock
					// is selected.
					boolean selected = mVideoLock.isSelected();
					if (selected) {
						mRlytControl.setVisibility(View.VISIBLE);
					} else {
						mRlytControl.setVisibility(View.GONE);
					}
					mVideoLock.setSelected(!selected);
					delayHideControl();
				}
			});

			bShot.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					if(!isPrepared){
						UIUtils.showShortToast("视频未初始化好，请耐心等待...");
						return;
					}
					// Playback is paused first, with the same steps as the play/pause button, so
					// the grabbed frame is the one on screen.
					if(mVideoView.isPlaying()){

						mVideoView.pause();
						mIPlayer.onPlayerPause();
						mRotateAnimation.pause();
						onPlayerStatusChange(STATUS_PAUSE);
					}
					shotScreen();

				}
			});

			ivCancelShot.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					vScreenShot.setVisibility(View.GONE);
					// The image view is cleared before the bitmap is recycled, so it never draws a
					// recycled bitmap.
					ivScreenShot.setImageResource(0);
					if(bitmap != null){
						bitmap.recycle();
					}
					isShoting = false;
				}
			});

			ivUploadNote.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					// isShoting is false if the grab failed or was already handled, so only a
					// pending shot is saved. The overlay is hidden and the play icon shown in
					// every case, because playback stayed paused for the shot.
					if (isShoting){
						try {
							saveShotImage();
							isShoting = false;
						} catch (IOException e) {
							e.printStackTrace();
							if (bitmap != null) {
								bitmap.recycle();
							}
							isShoting = false;
							UIUtils.showShortToast("图片保存失败");
						}
					}
					mIvPlay.setVisibility(View.VISIBLE);
					vScreenShot.setVisibility(View.GONE);
					ivScreenShot.setImageResource(0);
				}
			});
			// Consumes clicks so they don't reach the player beneath the screenshot overlay
			vScreenShot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
		}
		// These views are shown for both lesson types.
		mLLytVideoViewContainer.setVisibility(View.VISIBLE);
		mVideoView.setVisibility(View.VISIBLE);
		mRlytControl.setVisibility(View.VISIBLE);
		mProgressLayout.setVisibility(View.VISIBLE);
		// Names longer than 8 characters are cut: "Introduction to Calculus" becomes
		// "Introduc...", while a name of 8 or fewer characters is shown whole.
		mProgressLayout.setMessage("即将学习：" + (mLessonInfo.getLessonName().length() > 8
				? mLessonInfo.getLessonName().substring(0, 8) + "..." : mLessonInfo.getLessonName()));
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			// Both seek bars get the duration in ms as their maximum before seeking to mPosition.
			// The cover starts rotating only if the animation does not report itself paused.
			// isPrepared is set last, so if a NullPointerException is caught earlier, screenshots
			// stay blocked.
			@Override public void onPrepared(MediaPlayer mp) {
				LogUtil.d("VideoPlayerFragment", "prepared");
				try {
					mProgressLayout.setVisibility(View.GONE);
					mSeekBar.setMax(mVideoView.getDuration());
					mVideoSeekBar.setMax(mVideoView.getDuration());
					mVideoView.seekTo(mPosition);

					if ("3".equals(mLessonInfo.getLessonType())) {
						if (!mRotateAnimation.isPaused()) {
							mRlytAudioCover.setAnimation(mRotateAnimation);
							mRotateAnimation.start();
							onPlayerStatusChange(STATUS_PLAY);
						}
					}
					play();
					isPrepared = true;
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		});

		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override public void onCompletion(MediaPlayer mp) {
				// The lesson is marked finished only when the player listener does not already
				// report "finished" for its id.
				if(!"finished".equals(mIPlayer.onGetLessonStatus(mLessonInfo.getLessonId()))){
					setLessonStatus(mLessonInfo);
				}
				mIPlayer.onPlayerPause();
				mIPlayer.onPlayerFinish();
				runOnUiThreadWithStateCheck(new Runnable() {
					@Override public void run() {
						onPlayerStatusChange(STATUS_PAUSE);
					}
				});
			}
		});

		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override public boolean onError(MediaPlayer mp, int what, int extra) {
				// Playback is treated as paused and finished. The lesson's error toast is skipped
				// only for the pair what 1 and extra 0; any other pair shows it.
				onPlayerStatusChange(STATUS_PAUSE);
				mIPlayer.onPlayerFinish();
				if (what != 1 || extra != 0) {
					UIUtils.showLongToast(mLessonInfo.getErrorMsg());
				}
				return true;
			}
		});

		mLLytVideoViewContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event) {
				// Seeking during a horizontal drag does not start playback, so it is started here
				// when the finger lifts after a PROGRESS gesture. motionType keeps its value until
				// the next onDown resets it.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (mPopupControl != null && mPopupControl.isShowing()) {
						mPopupControl.dismiss();
					}
					if (mVideoView.getDuration() > 0 && motionType == MotionType.PROGRESS) {
						mVideoView.start();
						onPlayerStatusChange(STATUS_PLAY);
					}
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (mPopupControl != null && mPopupControl.isShowing()) {
						mPopupControl.dismiss();
					}
				}
				// Every event also reaches the gesture detector, and its result decides whether
				// this view keeps the touch stream.
				return mGestureDetector.onTouchEvent(event);
			}
		});

		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}

			// No seek happens while dragging: updates are suspended and auto-hide is cancelled,
			// and the single seek comes on release.
			@Override public void onStartTrackingTouch(SeekBar seekBar) {
				mDraging = true;
				cancelDelayHideControl();
			}

			@Override public void onStopTrackingTouch(SeekBar seekBar) {
				// Progress is already in ms because the maximum is the duration.
				mVideoView.seekTo(seekBar.getProgress());
				mDraging = false;
				delayHideControl();
			}
		});

		// Same handling as the other seek bar, which the progress task keeps in step with this
		// one.
		mVideoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}

			@Override public void onStartTrackingTouch(SeekBar seekBar) {
				mDraging = true;
				cancelDelayHideControl();
			}

			@Override public void onStopTrackingTouch(SeekBar seekBar) {
				mVideoView.seekTo(seekBar.getProgress());
				mDraging = false;
				delayHideControl();
			}
		});

		mIbtnPlayPause.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				try {
					// Toggles on the player's current state, keeping the player listener, cover
					// rotation and icons in step.
					if (mVideoView.isPlaying()) {
						mVideoView.pause();
						mIPlayer.onPlayerPause();
						mRotateAnimation.pause();
						onPlayerStatusChange(STATUS_PAUSE);
					} else {
						mVideoView.start();
						mIPlayer.onPlayerPlay();
						mRotateAnimation.resume();
						onPlayerStatusChange(STATUS_PLAY);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		});

		// This pause-only button is made visible by onPlayerStatusChange only in fullscreen while
		// playing.
		mIvPause.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				mVideoView.pause();
				mIPlayer.onPlayerPause();
				mRotateAnimation.pause();
				onPlayerStatusChange(STATUS_PAUSE);
			}
		});

		mLlytHint.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				mLlytHint.setVisibility(View.GONE);
				// Stored in preferences, so the hint is not shown again once dismissed.
				CMPreferenceManager.getInstance().setPlayerHintRead(true);
			}
		});
		if (!CMPreferenceManager.getInstance().getPlayerHintRead()) {
			mLlytHint.setVisibility(View.VISIBLE);
		}
		// First post of the progress task, which then re-posts itself.
		mHandler.postDelayed(mProgressRunnable, 1000);
	}

	private void saveShotImage() throws IOException {
		// Named by the current time in ms under the screenshot directory. The bitmap is written
		// before it is recycled; if the write throws, the recycle here is skipped and the caller
		// recycles it.
		String imagePath = ImageUtils.getScreenShotPath() + "/" + System.currentTimeMillis() + ".png";
		ImageUtils.saveBitmap2File(imagePath, bitmap);
		if(bitmap!=null){
			bitmap.recycle();
		}
		ArrayList<Pic> picList = new ArrayList<Pic>();
		Pic pic = new Pic();
		pic.setUrl(imagePath);
		picList.add(pic);
		// Posts a note with a single picture, the fixed text " " and the fixed value "1"; the
		// listener only shows a toast with the result.
		NotePoster notePoster = new NotePoster(mContentInfo.getContentId(), mLessonInfo.getLessonId(), " ", "1", picList);
		notePoster.post(new NotePoster.NotePosterListener() {
			@Override
			public void onSuccess() {
				UIUtils.showShortToast("笔记发送成功");
			}

			@Override
			public void onFailed() {
				UIUtils.showShortToast("笔记发送失败");
			}
		});
	}

	private void shotScreen() {
		// Without a network, only a toast is shown and isShoting is not touched.
		boolean networkAvailable = NetworkUtil.isNetworkAvailable();
		if(networkAvailable){
			if(!isShoting){
				isShoting = true;
				// The ms position times 1000; for example 12,345 ms becomes 12,345,000. The same
				// scale is used for frameGrabber.seekTo in onScroll.
				final int currentPostion = mVideoView.getCurrentPosition()*1000;
				MediaPlayer mediaPlayer = mVideoView.getMediaPlayer();
				// Read on the UI thread and captured for the task; the grabber's target size is
				// fixed when it is first created.
				final int videoWidth = mediaPlayer.getVideoWidth();
				final int videoHeight = mediaPlayer.getVideoHeight();
				showProgressDialog("截屏中...", false);
				new AsyncTask<String, String, String>() {

					@Override
					protected String doInBackground(String... params) {
						if (frameGrabber == null){
							frameGrabber = new FrameGrabber();
							frameGrabber.setTargetSize(videoWidth, videoHeight);
							frameGrabber.setDataSource(mUrlInfo.getReadUrl());
							frameGrabber.init();
						}
						bitmap = null;
						try {
							// A failed grab leaves bitmap null, so a value from a previous
							// shot is never reused here.
							bitmap = frameGrabber.getFrameAtTime(currentPostion);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(String s) {
						super.onPostExecute(s);
						runOnUiThreadWithStateCheck(new Runnable() {
							@Override
							public void run() {
								dismissProgressDialog();
								// On success isShoting stays true until the user cancels or
								// uploads; on failure it is reset so another shot can be tried.
								if (bitmap != null){
									ivScreenShot.setImageBitmap(bitmap);
									vScreenShot.setVisibility(View.VISIBLE);
								}else {
									isShoting = false;
									UIUtils.showShortToast("截屏失败");
								}

							}
						});
					}
				}.execute("");
			}
		}else {
			UIUtils.showShortToast(R.string.network_exception);
		}
	}

	private void onPlayerStatusChange(int status) {
		if (status == STATUS_PAUSE) {
			mIbtnPlayPause.setImageResource(R.drawable.ic_player_play);

			mIvPlay.setVisibility(View.VISIBLE);
			mIvPause.setVisibility(View.GONE);
		} else {
			mIbtnPlayPause.setImageResource(R.drawable.ic_player_pause);

			mIvPlay.setVisibility(View.GONE);
			// == matches only the cached Boolean.TRUE instance, which autoboxing and
			// Boolean.valueOf return.
			if(mIbtnFullScreen.getTag() == Boolean.valueOf(true)){
				mIvPause.setVisibility(View.VISIBLE);
			}else{
				mIvPause.setVisibility(View.GONE);
			}
			final float lastPlaybackSpeed = mVideoView.getPlaybackSpeed();
			final String speedString = mTvVideoSpeed.getText().toString();
			// The last character of the speed label is dropped before parsing: a label "1.25X"
			// gives 1.25. When this differs from the player's speed, it is applied 500 ms later.
			final float playbackSpeed = Float.parseFloat(speedString.subSequence(0, speedString.length() -1).toString());
			if(playbackSpeed!=lastPlaybackSpeed){
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mVideoView.setPlaybackSpeed(playbackSpeed);
					}
				}, 500);
			}
		}
	}

	@Override public void doPlay() {
		super.doPlay();
		// Starts playback through the button so the play bookkeeping runs; if media is already
		// playing, nothing happens.
		if (!mVideoView.isPlaying()) {
			mIbtnPlayPause.performClick();
		}
	}

	/**
	 * Chosen once per gesture, on the first scroll event after onDown.
	 */
	enum MotionType {
		UNKNOWN, PROGRESS, VOLUME, BRIGHTNESS
	}

	MotionType motionType = MotionType.UNKNOWN;
	/**
	 * Starting values for the current gesture, read on its first effective scroll. -1 (volume) and
	 * 0 (brightness, position) mean "not read yet".
	 */
	int startSecond;
	int startVolume;
	int startBrightness;
	GestureDetector mGestureDetector = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {
		// Returning true makes the detector's onTouchEvent report the down as handled, so the
		// container keeps getting the scroll events that follow.
		@Override public boolean onDown(MotionEvent e) {
			LogUtil.e(TAG, "ontouch down");
			motionType = MotionType.UNKNOWN;
			startVolume = -1;
			startBrightness = 0;
			startSecond = 0;
			return true;
		}

		@Override public void onShowPress(MotionEvent e) {
			LogUtil.e(TAG, "onShowPress");
		}

		@Override public boolean onSingleTapUp(MotionEvent e) {
			// Taps are ignored while the screenshot overlay is shown. Otherwise they toggle the
			// controls; in fullscreen the lock is shown, and the controls only when unlocked.
			if (vScreenShot.getVisibility() != View.VISIBLE) {
				LogUtil.e(TAG, "onSingleTapUp");
				if (mRlytControl.getVisibility() == View.VISIBLE || mVideoLock.getVisibility() == View.VISIBLE) {
					mRlytControl.setVisibility(View.GONE);
					mVideoLock.setVisibility(View.GONE);
					cancelDelayHideControl();
				} else {
					if(mIbtnFullScreen.getTag() == Boolean.valueOf(true)) {
						if (mVideoLock.isSelected()) {
							mRlytControl.setVisibility(View.GONE);
						} else {
							mRlytControl.setVisibility(View.VISIBLE);
						}
						mVideoLock.setVisibility(View.VISIBLE);
					}else{
						mRlytControl.setVisibility(View.VISIBLE);
						mVideoLock.setVisibility(View.GONE);
					}
					delayHideControl();
				}
			}
			return false;
		}

		@Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (!mVideoLock.isSelected()) {
				// The first scroll event only classifies the gesture; volume, brightness or
				// position change from the next event on.
				if (motionType == MotionType.UNKNOWN) {
					if (Math.abs(distanceX) > Math.abs(distanceY)) {
						motionType = MotionType.PROGRESS;
					} else {
						// The left half of the screen means brightness: with a width of 1080, a
						// start at x 400 gives 800 < 1080, so BRIGHTNESS.
						if (e1.getX() * 2 < getActivity().getWindowManager().getDefaultDisplay().getWidth()) {
							motionType = MotionType.BRIGHTNESS;
						} else {
							motionType = MotionType.VOLUME;
						}
					}
				} else {
					if (mPopupControl == null) {
						View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_player_control, null);
						// Measuring now gives the popup a measured size, which the centering below
						// relies on.
						contentView.measure(0, 0);
						mPopupControl = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT, false);
					}

					if (motionType == MotionType.VOLUME) {
						// 改变音量
						AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
						ProgressBar progressBar = (ProgressBar)mPopupControl.getContentView().findViewById(R.id.progress_bar);
						// A negative value means "not read yet in this gesture", because onDown
						// resets it to -1.
						if (startVolume < 0) {
							startVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
						}

						int streamMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

						// Dragging up half the container height adds the full maximum. With height
						// 600, maximum 15 and start 5, a 150 px upward drag gives 5 + 150*2/600*15
						// = 12.5, truncated to 12.
						int volume = (int)(startVolume + (e1.getY() - e2.getY()) * 2 / mLLytVideoViewContainer.getHeight() * streamMaxVolume);

						if (volume < 0) {
							volume = 0;
						} else if (volume > streamMaxVolume) {
							volume = streamMaxVolume;
						}
						am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
						progressBar.setProgress(volume * 100 / streamMaxVolume);
						TextView textView = (TextView)mPopupControl.getContentView().findViewById(R.id.tv_time);
						textView.setText(String.valueOf(volume));
						textView.setCompoundDrawablesWithIntrinsicBounds(null, UIUtils.getDrawable(R.drawable.ic_player_volume), null, null);
					} else if (motionType == MotionType.BRIGHTNESS) {
						// 改变亮度
						ProgressBar progressBar = (ProgressBar)mPopupControl.getContentView().findViewById(R.id.progress_bar);
						// The system setting is read only when the start value is still 0.
						if (startBrightness == 0) {
							startBrightness = android.provider.Settings.System.getInt(getActivity().getContentResolver(),
									android.provider.Settings.System.SCREEN_BRIGHTNESS, 0);
						}

						int systemMaxBrightness = 255;

						// Same scale as volume with a maximum of 255: starting at 128, a
						// quarter-height upward drag gives 128 + 127.5, which is clamped to 255.
						int brightness = (int)(startBrightness + (e1.getY() - e2.getY()) * 2 / mLLytVideoViewContainer.getHeight() * systemMaxBrightness);

						if (brightness < 0) {
							brightness = 0;
						} else if (brightness > systemMaxBrightness) {
							brightness = systemMaxBrightness;
						}

						WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
						// Sets the window's brightness as a fraction from 0 to 1, so only this
						// window is affected.
						lp.screenBrightness = (float)brightness / systemMaxBrightness;
						getActivity().getWindow().setAttributes(lp);
						progressBar.setProgress(brightness * 100 / systemMaxBrightness);

						TextView textView = (TextView)mPopupControl.getContentView().findViewById(R.id.tv_time);
						// The label maps 0–255 onto 0–15: 255 shows 15 and 128 shows 7.
						textView.setText(String.valueOf(brightness * 15/255));
						textView.setCompoundDrawablesWithIntrinsicBounds(null, UIUtils.getDrawable(R.drawable.ic_player_brightness), null, null);
					} else if (motionType == MotionType.PROGRESS) {
						// No seeking until the duration is known; this also keeps totalSecond
						// above 0 for the percentage below.
						if (mVideoView.getDuration() <= 0) {
							return false;
						}

						// 改变进度
						if (startSecond == 0) {
							startSecond = mVideoView.getCurrentPosition();
						}

						int totalSecond = mVideoView.getDuration();
						// A drag across the whole container width moves 300 seconds. With width
						// 1080, dragging 540 px right from 60,000 ms gives 210,000 ms.
						int second = (int)(startSecond + (e2.getX() - e1.getX()) * 300 * 1000 / mLLytVideoViewContainer.getWidth());

						if (second < 0) {
							second = 0;
						} else if (second > mVideoView.getDuration()) {
							second = mVideoView.getDuration();
						}

						TextView textView = (TextView)mPopupControl.getContentView().findViewById(R.id.tv_time);
						// The label uses the player's position after earlier seeks in this
						// gesture, with the current-time part colored in the primary color.
						SpannableString text = new SpannableString(parseSec(
								mVideoView.getCurrentPosition()) + "/" + parseSec(mVideoView.getDuration()));
						text.setSpan(new ForegroundColorSpan(UIUtils.getColor(R.color.primary)), 0, parseSec(
								mVideoView.getCurrentPosition()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						textView.setText(text);
						// The icon compares the target with where the gesture began: rewind if
						// earlier, forward otherwise.
						if (second < startSecond) {
							textView.setCompoundDrawablesWithIntrinsicBounds(null, UIUtils.getDrawable(R.drawable.ic_player_rewind), null, null);
						} else {
							textView.setCompoundDrawablesWithIntrinsicBounds(null, UIUtils.getDrawable(R.drawable.ic_player_forward), null, null);
						}
						ProgressBar progressBar = (ProgressBar)mPopupControl.getContentView().findViewById(R.id.progress_bar);
						progressBar.setProgress(second * 100 / totalSecond);

						// Each scroll event seeks at once. A target at or past the end seeks
						// exactly to the duration; otherwise an existing grabber is moved too, on
						// the same ×1000 scale.
						if (second >= totalSecond) {
							mVideoView.seekTo(totalSecond);
						} else {
							mVideoView.seekTo(second);
							if (frameGrabber != null){
								frameGrabber.seekTo(second * 1000);
							}
						}
					}
					int[] location = new int[2];
					mLLytVideoViewContainer.getLocationInWindow(location);
					// x is half the free width from the window's left edge; y adds the container's
					// top in the window to center the popup vertically over the container.
					mPopupControl.showAtLocation(mLLytVideoViewContainer, Gravity.LEFT | Gravity.TOP,
							(mLLytVideoViewContainer.getWidth() - mPopupControl.getContentView().getMeasuredWidth()) / 2,
							location[1] + (mLLytVideoViewContainer.getHeight() - mPopupControl.getContentView().getMeasuredHeight()) / 2);
					mRlytControl.setVisibility(View.GONE);
					mVideoLock.setVisibility(View.GONE);
					mIvPlay.setVisibility(View.GONE);
				}
			}
			return false;
		}

		@Override public void onLongPress(MotionEvent e) {
		}

		@Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}
	});

	/**
	 * Splits ms into hours, minutes and seconds: 3,725,000 ms gives "01:02:05", and 125,000 ms
	 * gives "02:05", because the hour part is left out when it is 0.
	 */
	private String parseSec(int ms) {
		int seconds = ms / 1000 % 60;
		int minutes = ms / 1000 / 60 % 60;
		int hour = ms / 1000 / 60 / 60;
		return hour > 0 ?
				String.format("%02d:%02d:%02d", hour, minutes, seconds).toString() :
				String.format("%02d:%02d", minutes, seconds).toString();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the repeating progress task before the player is released, then frees the grabber
		// if a screenshot or seek created one.
		mHandler.removeCallbacks(mProgressRunnable);
		mVideoView.release();
		if(frameGrabber != null){
			frameGrabber.release();
		}
	}
}
