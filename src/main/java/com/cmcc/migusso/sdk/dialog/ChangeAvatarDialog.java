/*
 * Builds, entirely in code, a dialog for picking an avatar source: a title, a divider in the theme
 * colour, "拍照", a grey divider, "从相册中选择", another grey divider, then "取消". createContentView
 * creates the button views and stores them in fields, and bindListeners attaches click handlers to
 * those fields, so it must run after createContentView. Each of the two source options dismisses
 * the dialog and then calls the AvatarSourceListener set through setAvatarSourceListener; cancel
 * only dismisses.
 */
package com.cmcc.migusso.sdk.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.util.DensityUtils;

/**编辑头像选择对话框
 */
public class ChangeAvatarDialog extends BaseDialog{

	/**
	 * Null until createContentView runs; bindListeners depends on cameraButton, albumButton and
	 * cancelButton being set.
	 */
	private TextView titleView;
	private TextView cameraButton;
	private TextView albumButton;
	private TextView cancelButton;

	public ChangeAvatarDialog(Context context) {
        super(context);
    }

    public ChangeAvatarDialog(Context context, int theme) {
        super(context, theme);
    }


	/**
	 * Sizes are given in dp and converted with DensityUtils.dip2px: the panel is 325 dp wide, each
	 * text row is 47 dp high and each divider 1 dp. themeColor, context and createBackground come
	 * from BaseDialog.
	 */
	@Override
	protected final View createContentView(){
		LinearLayout v=new LinearLayout(context);
		//背景
		v.setBackgroundDrawable(createBackground());
		//窗口
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
          		ViewGroup.LayoutParams.FILL_PARENT, 
          		ViewGroup.LayoutParams.FILL_PARENT);
		// Replaces the FILL_PARENT width with a fixed 325 dp in pixels; the height stays
		// FILL_PARENT.
		p.width = DensityUtils.dip2px(context, 325);
		
		v.setLayoutParams(p);
		LinearLayout bodyLinearLayout = v;
		bodyLinearLayout.setOrientation(LinearLayout.VERTICAL);
		
		//标题
		titleView = new TextView(context);
		LinearLayout.LayoutParams titleViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 47));
		titleView.setLayoutParams(titleViewLayoutParams);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(themeColor);
		titleView.setTextSize(17);
		titleView.setText("修改头像");
		
		
		TextView t1 = new TextView(context);
		// A 1 dp high TextView with no text and a background colour serves as a divider line; only
		// the one under the title uses themeColor.
		LinearLayout.LayoutParams t1ViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 1));
		t1.setLayoutParams(t1ViewLayoutParams);
		t1.setBackgroundColor(themeColor);
		
		//拍照
		cameraButton = new TextView(context);
		LinearLayout.LayoutParams cameraButtonViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 47));
		cameraButton.setLayoutParams(cameraButtonViewLayoutParams);
		cameraButton.setGravity(Gravity.CENTER);
		cameraButton.setTextColor(0xff333333);
		cameraButton.setTextSize(17);
		cameraButton.setText("拍照");
		
		TextView t2 = new TextView(context);
		LinearLayout.LayoutParams t2ViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 1));
		t2.setLayoutParams(t2ViewLayoutParams);
		t2.setBackgroundColor(0xffcccccc);
		
		//从相册中选择
		albumButton = new TextView(context);
		LinearLayout.LayoutParams albumButtonViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 47));
		albumButton.setLayoutParams(albumButtonViewLayoutParams);
		albumButton.setGravity(Gravity.CENTER);
		albumButton.setTextColor(0xff333333);
		albumButton.setTextSize(17);
		albumButton.setText("从相册中选择");
		
		TextView t3 = new TextView(context);
		LinearLayout.LayoutParams t3ViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 1));
		t3.setLayoutParams(t3ViewLayoutParams);
		t3.setBackgroundColor(0xffcccccc);
		
		//取消
		cancelButton = new TextView(context);
		LinearLayout.LayoutParams cancelButtonViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 47));
		cancelButton.setLayoutParams(cancelButtonViewLayoutParams);
		cancelButton.setGravity(Gravity.CENTER);
		cancelButton.setTextColor(0xff333333);
		cancelButton.setTextSize(17);
		cancelButton.setText("取消");
		
		
		// The order of addView calls sets the order of rows from top to bottom.
		bodyLinearLayout.addView(titleView);  
		bodyLinearLayout.addView(t1);  
		bodyLinearLayout.addView(cameraButton);
		bodyLinearLayout.addView(t2);
		bodyLinearLayout.addView(albumButton);
		bodyLinearLayout.addView(t3);    
        bodyLinearLayout.addView(cancelButton);
        
        
        // The body is wrapped in a further LinearLayout, and this wrapper is what the method
        // returns; inside it the body keeps its 325 dp width.
        LinearLayout frameLinearLayout = new LinearLayout(context);
        frameLinearLayout.addView(bodyLinearLayout);
		return frameLinearLayout;
	}
	
	
	/**
	 * 拍照/从相册中选择事件
	 */
	private AvatarSourceListener listener;
	
	public interface AvatarSourceListener {
		void onCameraSelected();
		void onAlbumSelected();
	}

	public final void setAvatarSourceListener(AvatarSourceListener listener) {
		this.listener = listener;
	}

	/**
	 * Uses the fields filled by createContentView; calling this first would throw
	 * NullPointerException on cameraButton.
	 */
	@Override
	protected final void bindListeners() {
		//拍照
		cameraButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public final void onClick(View v) {
				// The dialog is dismissed before the listener is called, so it is already closed
				// when the listener reacts to the choice.
				if (ChangeAvatarDialog.this != null && ChangeAvatarDialog.this.isShowing()) {
					ChangeAvatarDialog.this.dismiss();
				}
				
				if (listener != null) {
					listener.onCameraSelected();
				}
			}
		});
		
		albumButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public final void onClick(View v) {
				if (ChangeAvatarDialog.this != null && ChangeAvatarDialog.this.isShowing()) {
					ChangeAvatarDialog.this.dismiss();
				}
				
				// Same order as the camera button: dismiss first, then onAlbumSelected, if a
				// listener is set.
				if (listener != null) {
					listener.onAlbumSelected();
				}
			}
		});
		
		// Cancel has no listener callback; the caller learns nothing beyond the dialog closing.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public final void onClick(View v) {
				if (ChangeAvatarDialog.this != null && ChangeAvatarDialog.this.isShowing()) {
					ChangeAvatarDialog.this.dismiss();
				}
				
			}
		});
	}
}
