/*
 * Runs the screen that confirms a payment charged to the phone number from the pay-ask response,
 * collecting whichever SMS code and picture code the `policy` extra demands. onCreate reads the
 * request beans from the intent, shows the number and amount, and sets which input rows are
 * visible. The SMS and picture requests store sequence numbers and tokens in fields that the pay
 * button later packs into a VerifyInfo, so a code request must finish before pay can send matching
 * values. The pay callback and the cancel button both end the activity with setResult, and the
 * "result" extra tells the two apart.
 */
package com.cmcc.migupaysdk.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.migupaysdk.bean.PhonePayBean;
import com.cmcc.migupaysdk.customview.view.ClearEditText;
import com.zendarel.sdk.api.CallBack;
import com.zendarel.sdk.api.CommonInfo;
import com.zendarel.sdk.api.MiguSdk;
import com.zendarel.sdk.api.VerifyInfo;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;

import pay.core.PayAskResponseParams;
import pay.core.PayCancelState;
import pay.core.PayRequestParams;
import pay.core.PayUtils;
import pay.core.ResourceUtil;
import pay.core.SdkLogger;
import pay.core.StringUtil;

public class PhonePayActivity extends BaseActivity {
	Context context;
	protected ProgressDialog progressDialog;
	/**
	 * Verification mode from the intent; "1", "2", "8" and "10" are the values handled, and any
	 * other value leaves every layout and check as the XML defines it.
	 */
	String policy = "";
	private TextView tipText;
	TextView phoneText;
	private TextView castMoneyText;
	private RelativeLayout verificationCodeLayout;
	ClearEditText verificationCodeEdit;
	private RelativeLayout graphCodeLayout;
	ClearEditText graphCodeEdit;
	private ImageView graphCodeImage;
	private ImageView graphCodeRefreshButton;
	TextView verificationCodeButton;
	private TextView goToPayButton;
	private TextView cancelButton;
	/**
	 * Request sequence shared by the code requests and the pay call; it stays null until an SMS or
	 * picture request assigns it.
	 */
	String sdkSeq;
	/**
	 * Token from a successful SMS request, sent with the typed SMS code at pay time.
	 */
	String smsToken = "";
	/**
	 * Token from a successful picture request; reset to empty when that request fails.
	 */
	String picToken = "";
	String phoneNo = "";
	String smsCode = "";
	String picCode = "";
	/**
	 * Passed unchanged to the SMS request; nothing here changes it from false.
	 */
	Boolean smsFlag = false;
	/**
	 * Seconds left before the SMS button is enabled again, counted down by countdownHandler.
	 */
	int countdownSeconds = 0;
	/**
	 * True from a successful SMS request until the countdown reaches zero.
	 */
	boolean smsCodeSent = false;
	String feeRequestSeq;
	private PayRequestParams payRequest;
	PayAskResponseParams payAskResponse;
	private CommonInfo commonInfo = null;
	/**
	 * Passed to the pay call; set in onCreate from the red-bill conditions and again from the
	 * checkbox on each pay click.
	 */
	boolean redFlagOpen = false;
	CheckBox redBillCheckBox;
	private RelativeLayout redBillLayout;
	/**
	 * Generated once for policy "10" so the picture request and the SMS request reuse the same
	 * pair of sequences.
	 */
	String initialSdkSeq;
	String initialFeeRequestSeq;
	PhonePayBean phonePayBean;
	/**
	 * Result code used for both paid and cancelled outcomes; callers read the "result" extra, not
	 * this code, to tell which one happened.
	 */
	private final int resultOkCode = 1;

	/**
	 * Handles the pay outcome. A picture-code or SMS-code error shows a toast and keeps the screen
	 * open so the user can retry; any other status returns it to the caller and finishes.
	 */
	CallBack.IPayCallback payCallback = new CallBack.IPayCallback() {
		@Override
		public void onResult(int resultCode, String statusCode, String message) {
			dismissProgressDialog();
			String resultMsg = "";
			switch (resultCode) {
			case 1:
				resultMsg = getString(ResourceUtil.stringId(context, "pay_phone_success"));
				break;
			case 2:
				resultMsg = getString(ResourceUtil.stringId(context, "pay_phone_fail"));
				break;
			case 3:
				resultMsg = getString(ResourceUtil.stringId(context, "pay_phone_return_cancel"));
				break;
			default:
				resultMsg = getString(ResourceUtil.stringId(context, "pay_phone_return_cancel"));
			}

			// "G1200" means the picture code was wrong, and "CT0002" or "G1202" that the SMS code
			// was wrong; only these three statuses leave the activity running.
			if ("G1200".equals(statusCode)) {
				Toast.makeText(PhonePayActivity.this,
						ResourceUtil.stringId(context, "pay_graph_code_error"),
						Toast.LENGTH_SHORT).show();
			} else if ("CT0002".equals(statusCode) || "G1202".equals(statusCode)) {
				Toast.makeText(PhonePayActivity.this,
						ResourceUtil.stringId(context, "pay_ver_code_error"),
						Toast.LENGTH_SHORT).show();
			} else {
				// Carries the raw status code and message back to the caller for every other
				// outcome, including success.
				Intent data = new Intent();
				data.putExtra("result", "pay");
				data.putExtra("statusCode", statusCode);
				data.putExtra("message", message);
				setResult(resultOkCode, data);
				PhonePayActivity.this.finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		setContentView(ResourceUtil.layoutId(context, "activity_phone_pay"));

		// Keeps a touch outside the window from closing the screen, so the cancel button is the
		// only way to leave without paying.
		setFinishOnTouchOutside(false);

		tipText = (TextView) findViewById(ResourceUtil.viewId(context, "phone_pay_tv_tip"));
		phoneText = (TextView) findViewById(ResourceUtil.viewId(context, "phone_pay_iv_phone"));
		castMoneyText = (TextView) findViewById(ResourceUtil.viewId(context, "phone_pay_tv_cast_money"));
		verificationCodeLayout = (RelativeLayout) findViewById(ResourceUtil.viewId(context, "phone_pay_lyt_verification_code"));
		verificationCodeEdit = (ClearEditText) findViewById(ResourceUtil.viewId(context, "phone_pay_edt_verification_code"));
		verificationCodeButton = (TextView) findViewById(ResourceUtil.viewId(context, "phone_pay_tv_verification_code"));
		graphCodeLayout = (RelativeLayout) findViewById(ResourceUtil.viewId(context, "phone_pay_lyt_graph_code"));
		graphCodeEdit = (ClearEditText) findViewById(ResourceUtil.viewId(context, "phone_pay_edt_graph_code"));
		graphCodeImage = (ImageView) findViewById(ResourceUtil.viewId(context, "phone_pay_iv_graph_code"));
		graphCodeRefreshButton = (ImageView) findViewById(ResourceUtil.viewId(context, "phone_pay_iv_graph_code_refresh"));
		goToPayButton = (TextView) findViewById(ResourceUtil.viewId(context, "phone_pay_tv_go_to_Pay"));
		cancelButton = (TextView) findViewById(ResourceUtil.viewId(context, "phone_pay_cancel"));
		redBillCheckBox = (CheckBox) findViewById(ResourceUtil.viewId(context, "red_bill_btn"));

		redBillLayout = (RelativeLayout) findViewById(ResourceUtil.viewId(context, "red_bill_lyt"));

		Intent intent = getIntent();
		// All three beans are required; the code reads them with no null check, so launching
		// without these extras fails here.
		phonePayBean = (PhonePayBean) intent.getExtras().get("phonePayBean");

		payRequest = (PayRequestParams) intent.getExtras().get("payRequestParams");
		payAskResponse = (PayAskResponseParams) intent.getExtras().get("payAskResponseParams");
		policy = intent.getStringExtra("policy");
		boolean isRedFlagOpen = intent.getBooleanExtra("isRedFlagOpen", false);

		phoneText.setText(payAskResponse.getPhoneNo());
		// Total price is in cents: "150" becomes 150.0 / 100.0 = 1.5 and shows as "¥ 1.5".
		castMoneyText.setText("\u00a5 " + Double.valueOf(payRequest.getTotalPrice()).doubleValue() / 100.0);

		commonInfo = phonePayBean.getCommonInfo();

		if (!StringUtil.isEmpty(policy)) {
			tipText.setVisibility(View.VISIBLE);
			redBillLayout.setVisibility(View.GONE);

			// The red-bill option applies only when the user has a red-bill id and the caller
			// enabled it. With policy "1" it is switched on silently; with any other policy the
			// checkbox row is shown and the user decides.
			if (!(StringUtil.isEmpty(commonInfo.getRedUsrId())) && isRedFlagOpen) {
				if (policy.equals("1")) {
					redFlagOpen = true;
				} else {
					redBillLayout.setVisibility(View.VISIBLE);
					redFlagOpen = false;
				}
			} else {
				redFlagOpen = false;
			}

			// 无须短信认证||无须短信和图片认证
			if (policy.equals("1")) {
				tipText.setVisibility(View.GONE);
				verificationCodeLayout.setVisibility(View.GONE);
				graphCodeLayout.setVisibility(View.GONE);
			}
			// 无须短信认证，需要图片认证
			else if (policy.equals("2")) {
				verificationCodeLayout.setVisibility(View.GONE);
				graphCodeLayout.setVisibility(View.VISIBLE);
				requestPicCode();
			}
			// 须短信认证，无须图片
			else if (policy.equals("8")) {
				verificationCodeLayout.setVisibility(View.VISIBLE);
				graphCodeLayout.setVisibility(View.GONE);
			}
			// 须短信和图片认证
			else if (policy.equals("10")) {
				verificationCodeLayout.setVisibility(View.VISIBLE);
				graphCodeLayout.setVisibility(View.VISIBLE);

				// Made before requestPicCode so that request and a later SMS request carry the
				// same sequences.
				initialSdkSeq = PayUtils.randomSeq(30);
				initialFeeRequestSeq = PayUtils.randomSeq(30);
				requestPicCode();
			}
		}

		verificationCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The number comes from the read-only text set from the pay-ask response, so the
				// empty check catches a response without a phone number.
				phoneNo = phoneText.getText().toString().trim();
				if (StringUtil.isEmpty(phoneNo)) {
					Toast.makeText(PhonePayActivity.this,
							ResourceUtil.stringId(context, "pay_phone_no_empty"),
							Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					// Policy "10" reuses the sequences already sent with the picture request;
					// other policies start a fresh pair for each SMS request.
					if (policy.equals("10")) {
						sdkSeq = initialSdkSeq;
						feeRequestSeq = initialFeeRequestSeq;
					} else {
						sdkSeq = PayUtils.randomSeq(30);
						feeRequestSeq = PayUtils.randomSeq(30);
					}
					MiguSdk.querySmsCode(PhonePayActivity.this, smsFlag, phoneNo, sdkSeq, feeRequestSeq,
							new CallBack.ISmsCallBack() {
						@Override
						public void onResult(int resultCode, String statusCode,
								String message) {
							// On success the message argument is the SMS token; the countdown
							// starts at 60 and the button stays disabled until it reaches zero.
							if (resultCode == 1) {
								smsToken = message;
								smsCodeSent = true;
								countdownSeconds = 60;
								verificationCodeButton.setEnabled(false);
								countdownHandler.sendEmptyMessage(1);

							} else {
								Toast.makeText(PhonePayActivity.this,
										ResourceUtil
												.stringId(context, "pay_ver_code_error"),
										Toast.LENGTH_SHORT).show();
							}
						}
					});

				} catch (Exception e) {
					SdkLogger.error(e.getLocalizedMessage(), e);
				}
			}
		});

		graphCodeRefreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				requestPicCode();
			}
		});

		goToPayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				smsCode = verificationCodeEdit.getText().toString().trim();
				picCode = graphCodeEdit.getText().toString().trim();

				// Checks only the codes the policy asks for, so policy "1" skips straight to the
				// progress dialog.
				if (policy.equals("2")) {
					if (StringUtil.isEmpty(picCode)) {
						Toast.makeText(PhonePayActivity.this,
								ResourceUtil.stringId(context, "pay_graph_code_no_empty"),
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (!PayUtils.isValidGraphCode(picCode)) {
						Toast.makeText(PhonePayActivity.this,
								ResourceUtil.stringId(context, "pay_graph_code_length"),
								Toast.LENGTH_SHORT).show();
						return;
					}
				} else if (policy.equals("8")) {
					if (StringUtil.isEmpty(smsCode)) {
						Toast.makeText(PhonePayActivity.this,
								ResourceUtil.stringId(context, "pay_ver_code_no_empty"),
								Toast.LENGTH_SHORT).show();
						return;
					}
					// SMS codes must be exactly six characters, so "12345" is rejected here.
					if (!(smsCode.length() == 6)) {
						Toast.makeText(PhonePayActivity.this,
								ResourceUtil.stringId(context, "pay_ver_code_length"),
								Toast.LENGTH_SHORT).show();
						return;
					}
				} else if (policy.equals("10")) {
					if (StringUtil.isEmpty(smsCode)) {
						Toast.makeText(PhonePayActivity.this,
								ResourceUtil.stringId(context, "pay_ver_code_no_empty"),
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (!(smsCode.length() == 6)) {
						Toast.makeText(PhonePayActivity.this,
								ResourceUtil.stringId(context, "pay_ver_code_length"),
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (StringUtil.isEmpty(picCode)) {
						Toast.makeText(PhonePayActivity.this,
								ResourceUtil.stringId(context, "pay_graph_code_no_empty"),
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (!PayUtils.isValidGraphCode(picCode)) {
						Toast.makeText(PhonePayActivity.this,
								ResourceUtil.stringId(context, "pay_graph_code_length"),
								Toast.LENGTH_SHORT).show();
						return;
					}
				}

				progressDialog = new ProgressDialog(PhonePayActivity.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(getString(ResourceUtil.stringId(
						context, "common_progress_content")));
				// The dialog can be cancelled with back, but a touch outside it does nothing.
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setIndeterminate(false);
				progressDialog.show();

				try {
					String appName = phonePayBean.getCpparam();
					String remark = phonePayBean.getReservedParam();

					// The checkbox sets redFlagOpen on each pay. Unchecking it never clears a flag
					// already set for policy "1".
					if (redBillCheckBox.isChecked()) {
						redFlagOpen = true;
					} else if (!policy.equals("1")) {
						redFlagOpen = false;
					}
					VerifyInfo verInfo = null;
					// Policy "1" needs no codes, so the pay call gets a null VerifyInfo. Otherwise
					// it carries the sequences and tokens from the latest code request together
					// with the typed codes.
					if (!policy.equals("1")) {
						verInfo = new VerifyInfo();
						verInfo.setSdkSeq(sdkSeq);
						verInfo.setFeeRequestSeq(feeRequestSeq);
						verInfo.setPicToken(picToken);
						verInfo.setSmsToken(smsToken);
						verInfo.setSmsCode(smsCode);
						verInfo.setPicCode(picCode);
					}

					// The result arrives in payCallback, which also dismisses the progress dialog.
					MiguSdk.pay(
							PhonePayActivity.this,
							redFlagOpen,
							payAskResponse.getPhoneNo(),
							policy,
							verInfo,
							appName, remark, payCallback);
				} catch (Exception e) {
					SdkLogger.error(e.getLocalizedMessage(), e);
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Sets the cancel flag on the PayCancelState singleton before returning a "cancel"
				// result.
				PayCancelState.getInstance().cancelled = true;

				Intent data = new Intent();
				data.putExtra("result", "cancel");
				setResult(resultOkCode, data);
				PhonePayActivity.this.finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ensures a dialog still showing does not outlive the activity.
		dismissProgressDialog();
	}

	@Override
	public void onBackPressed() {
		// Does not call super, so back only closes the progress dialog and never finishes the
		// activity.
		dismissProgressDialog();
	}

	/**
	 * Clearing the reference after cancel makes repeated calls do nothing.
	 */
	private void dismissProgressDialog() {
		if ((progressDialog != null) && (progressDialog.isShowing())) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	/**
	 * Drives the SMS resend countdown one second at a time through message 1.
	 */
	Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// At zero the button gets its normal colour, text and background back and becomes
				// clickable again.
				if (countdownSeconds == 0) {
					verificationCodeButton.setTextColor(getResources().getColor(
						      ResourceUtil.colorId(context, "main_theme_color")));
					verificationCodeButton.setText(ResourceUtil.stringId(context,
						      "pay_phone_eme_code_tontent"));
					verificationCodeButton.setEnabled(true);
					verificationCodeButton
					.setBackgroundResource(ResourceUtil
							.drawableId(context, "common_button_bg"));
					smsCodeSent = false;
				} else {
					verificationCodeButton.setTextColor(getResources().getColor(
						      ResourceUtil.colorId(context, "grey_other")));
					
					verificationCodeButton.setBackgroundResource(ResourceUtil
						      .drawableId(context, "common_button_bg_press"));
					
					// Shows the value before decrementing, so a start of 60 shows "60s" down to
					// "1s" and restores the button about 60 seconds later.
					verificationCodeButton.setText(String.valueOf(countdownSeconds)
					        + "s " + getString(ResourceUtil.stringId(context,
					                "pay_phone_eme_60")));
					// Dropping any pending message 1 before queuing the next keeps only one tick
					// chain running.
					this.removeMessages(1);
					this.sendMessageDelayed(this.obtainMessage(1), 1000L);
					countdownSeconds -= 1;
				}
				break;
			}
		}
	};

	/**
	 * Downloads the image at the URL and decodes it; BitmapFactory returns null if the bytes are
	 * not an image, and URL or I/O problems are thrown to the caller.
	 */
	public static Bitmap loadBitmap(String imageUrl) throws Exception {
		URL url = null;
		Bitmap bitmap = null;

		url = new URL(imageUrl);

		InputStream is = null;
		is = url.openConnection().getInputStream();

		BufferedInputStream bis = new BufferedInputStream(is);
		bitmap = BitmapFactory.decodeStream(bis);
		bis.close();
		return bitmap;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK, so this runs only when a contact was picked.
		if (resultCode == -1) {
			Uri contactData = data.getData();
			ContentResolver cr = getContentResolver();
			// Reads the chosen contact's display name and id from the first row of the returned
			// URI.
			Cursor c = managedQuery(contactData, null, null, null, null);
			c.moveToFirst();
			String name = c.getString(c
					.getColumnIndex("display_name"));
			String contactId = c.getString(c
					.getColumnIndex("_id"));
			// Looks up the phone rows that belong to that contact id, reading the number from
			// column "data1".
			Cursor phone = cr.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					null,
					"contact_id = " + contactId, null, null);
			while (phone.moveToNext()) {
				String phoneNo = phone
						.getString(phone
								.getColumnIndex("data1"));
			}
		}

	}

	/**
	 * Puts a bitmap decoded on a worker thread into the given ImageView by way of this handler's
	 * thread.
	 */
	final class ImageHandler extends Handler {

		private ImageView imageView;

		public ImageHandler(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			// Reads the bitmap from the "image" key that requestPicCode's worker thread sets.
			Bitmap bmp = (Bitmap) data.getParcelable("image");
			this.imageView.setImageBitmap(bmp);
			this.imageView.invalidate();
		}
	}

	/**
	 * Asks the SDK for a new picture code and shows it. Used at start for policies "2" and "10"
	 * and by the refresh button.
	 */
	final void requestPicCode() {
		CallBack.IPicCallBack picCallBack = new CallBack.IPicCallBack() {
			@Override
			public void onResult(int resultCode, String statusCode,
					String message, final String picUrl) {
				// On success the message argument is the picture token, and the image itself is
				// downloaded from picUrl off the calling thread.
				if (resultCode == 1) {
					picToken = message;

					final ImageHandler imageHandler = new ImageHandler(
							graphCodeImage);

					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Bitmap theBitmap = PhonePayActivity.loadBitmap(picUrl);

								Message message = new Message();

								Bundle data = new Bundle();
								data.putParcelable("image", theBitmap);
								message.setData(data);

								imageHandler.sendMessage(message);

							} catch (Exception e) {
								SdkLogger.error(e.getLocalizedMessage(), e);
							}
						}
					}).start();
				} else {
					// On failure the old token is dropped, so a later pay would send an empty
					// picture token, and an error drawable is set as the background.
					picToken = "";
					graphCodeImage.setBackgroundResource(ResourceUtil.drawableId(context, "graph_error"));
				}
			}
		};

		try {
			String picturePixel = this.phonePayBean.getPicturePixel();

			// Same sequence rule as the SMS button: policy "10" keeps its shared pair, while other
			// policies replace sdkSeq and feeRequestSeq, which the next pay will then use.
			if (policy.equals("10")) {
				sdkSeq = initialSdkSeq;
				feeRequestSeq = initialFeeRequestSeq;
			} else {
				sdkSeq = PayUtils.randomSeq(30);
				feeRequestSeq = PayUtils.randomSeq(30);
			}

			MiguSdk.queryPicCode(this, picturePixel, sdkSeq, feeRequestSeq,
					picCallBack);
		} catch (Exception e) {
			SdkLogger.error(e.getLocalizedMessage(), e);
		}
	}
}
