/*
 * Shows media on a secondary Display as an Android Presentation. onCreate inflates the layout,
 * then initRemoteView hooks this object to the SurfaceView's holder and looks up the VideoView.
 * Playback waits until the holder reports surfaceChanged, which picks the URL or buffer given to
 * the constructor. The completion and error listeners both show a toast and dismiss the
 * presentation, which ends its lifecycle.
 */
package wimo.tx.miracast.rcs;

import android.app.Presentation;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.cmcc.wimo.R;

public class MiracastRemotePresentation extends Presentation implements SurfaceHolder.Callback{
	
	private static final String TAG = "MiracastRemotePresentation";
	
	private Context mContext = null;
	private Display mDisplay = null;
	private String mUrl = null;
	private byte[] mBuffer = null;
	private SurfaceHolder mHolder = null;
	private VideoView mVideoView = null;

	/**
	 * With this constructor neither mUrl nor mBuffer is set, so surfaceChanged starts no playback.
	 */
	public MiracastRemotePresentation(Context context, Display display) {
		super(context, display);
		mContext = context;
		mDisplay = display;
	}

	public MiracastRemotePresentation(Context context, Display display, String url) {
		super(context, display);
		mContext = context;
		mDisplay = display;
		mUrl = url;
	}
	
	public MiracastRemotePresentation(Context context, Display display, byte[] buffer) {
		super(context, display);
		mContext = context;
		mDisplay = display;
		mBuffer = buffer;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remotemiracast);
		startWork();
	}
	
	private void startWork() {
		initRemoteView();
	}
	
	/**
	 * Shared by playMedia; closing the presentation is the only cleanup done when the media ends.
	 */
	private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			Toast.makeText(mContext, "the media has completion!", Toast.LENGTH_SHORT).show();
			dismiss();
		}
	};
	
	private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.e(TAG, "happen error! mediaplayer:" + mp + "; what :" + what + "; extra: " + extra);
			Toast.makeText(mContext, mDisplay.getName() + " playmedia happen error, errorcode :" + what + ";extra :" + extra,
					Toast.LENGTH_SHORT).show();
			dismiss();
			// Returning false tells MediaPlayer the error was not handled, so the completion
			// listener also runs afterward, showing a toast and dismissing a second time.
			return false;
		}
	};
	
	private void playMedia(byte[] buffer) {
	}
	
	private void playMedia(String path){
		mVideoView.setVisibility(View.VISIBLE);
		mVideoView.setVideoPath(mUrl);
		mVideoView.setMediaController(new  MediaController(mContext));
		mVideoView.requestFocus();
		mVideoView.start();
		mVideoView.setOnCompletionListener(onCompletionListener);
		mVideoView.setOnErrorListener(onErrorListener);
	}
	
	private void initRemoteView() {
		SurfaceView mView = (SurfaceView)findViewById(R.id.remoteSurfaceView);
		mHolder = mView.getHolder();
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Registering this object as the holder callback is what later drives surfaceChanged and
		// so starts playback.
		mHolder.addCallback(this);
		mVideoView = (VideoView)findViewById(R.id.remoteVideoView);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
	}

	/**
	 * Called after the surface exists and again on every format or size change, so each change
	 * repeats the playback setup below.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if(mUrl != null) {
			playMedia(mUrl);
		}
		
		if(mBuffer != null) {
			playMedia(mBuffer);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}
	
}
