/*
 * Lets a user edit a nickname, submit it through AuthnHelper.changeNickName, and return the result
 * to the launching screen. initData fills appId, appKey, the helper, the handler and userName from
 * SdkConfig and the launching intent. The text watcher keeps nickName in step with the field, and
 * the save listener sends that value. The listener's callback turns each response into a Message
 * with what set to 17, 18 or 19. ChangeNickHandler receives those messages, closes the loading
 * dialog, and either returns RESULT_OK with the nickname or shows an ErrorDialog.
 */
package com.cmcc.migusso.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.sdk.view.ClearEditText;
import com.cmcc.migusso.sdk.view.TitleBar;

import java.lang.ref.WeakReference;

import pay.core.ErrorDialog;
import pay.core.ResourceUtil;
import pay.core.SdkConfig;
import pay.core.SdkLogger;

import org.json.JSONObject;

public class ChangeNickNameActivity extends SsoBaseActivity {

	private ClearEditText nickNameEdit;	
	TitleBar titleBar;
	String userName;
	ChangeNickHandler handler;
	AuthnHelper authnHelper;
	String nickName;
	/**
	 * Holds the most recent error dialog so onDestroy can dismiss it; case 19 can show it again.
	 */
	private ErrorDialog dialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(activityContext,"sso_activity_change_nick_name"));
		// Runs before any listener is attached, so the handler, helper and userName are set before
		// a click or callback can arrive.
		initData();
		titleBar = (TitleBar) findViewById(ResourceUtil.getId(activityContext,"sso_change_nick_title_bar"));
		nickNameEdit =(ClearEditText)findViewById(ResourceUtil.getId(activityContext,"sso_change_nick_nameEt"));		
		titleBar.setRightText(getResources().getString(ResourceUtil.getStringId(this,"sso_str_change_nick_save")));
		titleBar.setRightTextColor(getResources().getColor(ResourceUtil.getColorId(this,"sso_color_errtip")));
		titleBar.setBackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		titleBar.setRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Saving does nothing while the trimmed nickname is empty, the intent carried no
				// userName, or the helper is missing; the button's color only hints at this.
				if(TextUtils.isEmpty(nickName)||userName==null||authnHelper==null){
					return;
				}
				showLoadingDialog();
				authnHelper.changeNickName(appId, appKey,userName,nickName,new TokenListener(){

					@Override
					public void onGetTokenComplete(JSONObject response) {
						// A null response sends what 19 with no obj, so the handler can only show
						// a dialog already held from an earlier error.
						if(response==null){
							Message msg = Message.obtain();
							msg.what=19;
							if(handler != null){
								handler.sendMessage(msg);
							}
							return;
						}
						// A missing resultCode becomes -1, which falls to the default branch and
						// is shown with the response's resultString.
						int code = response.optInt("resultCode", -1);
						Message msg = null;
						switch(code){
						case 102000:
							msg = Message.obtain();
							msg.what = 17;
							if(handler != null){
								handler.sendMessage(msg);
							}
							break;
						// These codes are all shown to the user as a busy-network message; every
						// other non-success code is shown with its own message.
						case 102220:
						case 102221:
						case 102222:
						case 102101:
						case 102102:
							msg = Message.obtain();
							msg.what=19;
							msg.obj="网络忙，请稍后再试~";
							if(handler != null){
								handler.sendMessage(msg);
							}
							break;

						// Example: code 103143 sends what 18 with arg1 set to 103143 and the fixed
						// format message, while an unlisted code such as 9 sends the response's
						// resultString instead.
						default:
							msg = Message.obtain();
							msg.what=18;
							msg.arg1=code;
							String message = null;
							switch (code) {								
								case 103140:
									message ="  昵称设置失败";
									break;
									
								case 103143:
									message = "昵称格式非法";
									break;
							
								default:
									JSONObject obj = response;
									if(obj !=null){
										message = obj.optString("resultString");
									}
									break;
							}
							msg.obj = message;
							if(handler != null){
								handler.sendMessage(msg);
							}
							break;
							
						}
					}
				});
			}
		});
		nickNameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Both branches store the trimmed text; only the save text's color differs,
				// marking whether a save would be accepted.
				if(TextUtils.isEmpty(s.toString().trim())){					
					titleBar.setRightTextColor(getResources().getColor(ResourceUtil.getColorId(activityContext,"sso_color_errtip")));
					nickName = s.toString().trim();
				}
				else{
					titleBar.setRightTextColor(getResources().getColor(ResourceUtil.getColorId(activityContext,"sso_color_maintheme")));
					nickName = s.toString().trim();
				}				
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(handler!=null){
			// Drops queued result messages so none is handled after the screen is destroyed.
			handler.removeCallbacksAndMessages(null);
		}
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
		}
	}

	/**
	 * Static and holding only a weak reference, so a pending callback does not keep a destroyed
	 * activity in memory; handleMessage returns quietly once the activity is collected.
	 */
	static final class ChangeNickHandler extends Handler{
		WeakReference<Context> activityRef = null;
		public ChangeNickHandler(Context activity){
			activityRef = new WeakReference<Context>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			final ChangeNickNameActivity activity = (ChangeNickNameActivity) activityRef.get();
			if(activity==null){
				return ;
			}
			try{
				// The loading dialog is closed for every message, whether success, failure or
				// network error.
				activity.dismissLoadingDialog();
				switch(msg.what){
				/*昵称设置成功*/
				case 17:
					Intent intent = new Intent();
					// Returns the activity's current nickName field under the extra key nickName.
					intent.putExtra("nickName", activity.nickName);
					activity.setResult(Activity.RESULT_OK, intent);
					if (!activity.isFinishing()) {
						activity.finish();
					}
					break;
				/*昵称设置失败*/
				case 18:
					if(msg.obj!=null){
						SdkLogger.debug("ChangeNickNameActivity",msg.obj.toString());
						activity.dialog = new ErrorDialog(activity,msg.obj.toString());
						activity.dialog.show();
					}
					break;
				
				/**网络异常*/	
				case 19:
					if(msg!=null && msg.obj!=null){
						activity.dialog = new ErrorDialog(activity,msg.obj.toString());
					}
					if(activity.dialog!=null){
						activity.dialog.show();
					}
					// Sets result code 0, which equals RESULT_CANCELED, but leaves the screen open
					// so the user can try again.
					activity.setResult(0);
					break;
				default:
					break;
				}
			}catch(Exception e){
				// Any exception raised while handling the message is logged instead of being
				// thrown on the handler's thread.
				SdkLogger.error("ChangeNickNameActivity", e.getLocalizedMessage(),e);
			}
		}
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected final void initData() {
		appId = SdkConfig.getInstance().appId;
		appKey = SdkConfig.getInstance().appKey;
		authnHelper = new AuthnHelper(this);
		handler = new ChangeNickHandler(this);
		userName = getIntent().getStringExtra("userName");
	}
}
