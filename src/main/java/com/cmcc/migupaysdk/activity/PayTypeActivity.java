/*
 * Runs the cashier screen where a user picks how to pay an order, then hands off to the chosen
 * payment flow. onCreate reads the order, the pre-payment response and an entrance type from the
 * launching Intent and derives account flags from them: member, enough balance, password set,
 * password required and phone-pay eligible. It then asks the server for the method ordering,
 * falling back to a built-in JSON ordering, and builds the rows through parsePayTypes,
 * showPayItems and refreshView. Tapping a row stores a key in payType, and the pay button branches
 * on that key to a confirm helper, the balance password path, or the phone-pay path with its SDK
 * initialisation and policy query. onNewIntent, onRestart and onActivityResult update balance and
 * password state when sub-screens return, and every terminal path builds a PayResultParams,
 * launches it through PayResultLauncher and finishes.
 */
package com.cmcc.migupaysdk.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.migupaysdk.bean.PhonePayBean;
import com.cmcc.migupaysdk.customview.passwordview.GridPasswordView;
import com.cmcc.migupaysdk.payutil.SunEnum;
import com.zendarel.sdk.api.CallBack.IInitCallBack;
import com.zendarel.sdk.api.CallBack.IPayCallback;
import com.zendarel.sdk.api.CallBack.IPolicyCallback;
import com.zendarel.sdk.api.MiguSdk;
import com.zendarel.sdk.api.PayInfo;

import java.text.DecimalFormat;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;

import pay.core.AesCipher;
import pay.core.AlipayPayConfirm;
import pay.core.BalanceRequest;
import pay.core.BalanceRequest.BalanceListener;
import pay.core.ChooseDialog;
import pay.core.CmpayPayConfirm;
import pay.core.ConfigKeys;
import pay.core.HttpRequester;
import pay.core.PasswordVerifier;
import pay.core.PayAskResponseParams;
import pay.core.PayConfirmHelper;
import pay.core.PayPreferences;
import pay.core.PayRequestException;
import pay.core.PayRequestParams;
import pay.core.PayResultCallback;
import pay.core.PayResultLauncher;
import pay.core.PayResultParams;
import pay.core.PayTypeItem;
import pay.core.PayTypeSort;
import pay.core.PromptDialog;
import pay.core.ResourceUtil;
import pay.core.SdkLogger;
import pay.core.SdkState;
import pay.core.SignUtils;
import pay.core.WechatPayConfirm2;

/**
 * The flags below are written in onCreate, onNewIntent and onRestart and read by showMiguMoneyPay
 * and the pay button listener, so changing one changes which panels appear and whether the pay
 * button starts enabled.
 */
public class PayTypeActivity extends BaseActivity {
	static final String TAG = PayTypeActivity.class.getSimpleName();

	private boolean isMiguUser; // 是否咪咕用户
	private boolean hasEnoughMiguMoney; // 具有足够的咪咕币判断
	private boolean isPhonePayNumber; // 是话费支付的手机用户
	private boolean isSpecialEntrance; // 是特殊渠道
	/**
	 * Together with isMiguUser and hasMiguMoneyMethod, this gates whether refreshView shows the
	 * balance panel; it becomes true after the method list is parsed, for the special entrance, or
	 * when the balance is re-queried on restart.
	 */
	private boolean balanceLoaded;
	/**
	 * Only matters when setResultMode is also true: then true shows the password grid and false
	 * enables pay at once; for entrance type 4 a missing server value defaults to true.
	 */
	private boolean passwordRequired;
	boolean passwordComplete; // 触发支付请求判断
	/**
	 * For entrance type 4 this comes from getIsPasswdExsit being exactly "true"; in the migumoney
	 * pay branch, true sends the password hash for confirmation and false opens the set-password
	 * dialog instead.
	 */
	boolean setResultMode;
	boolean sdkInitialized; // SDK初始化
	boolean redFlagOpen; // 红名单开关标志

	/**
	 * Key of the selected method: "phone", "alipay", "wechatpay", "cmpay" or "migumoney". Empty
	 * means nothing is chosen yet. The phone row stores "phone", while the server list names that
	 * method "phonepay".
	 */
	String payType = "";

	String policyMessage; // 策略值
	SunEnum sunEnum; // 调用approach类型
	String orderId; // 订单标识

	/**
	 * The activity itself, used as the Context for resources, preferences, dialogs and Intents
	 * throughout.
	 */
	Context h = this;
	String password;
	String passId; // 咪咕通行证
	private String accountName; // 支付帐号
	/**
	 * Set from getCanUseCount for entrance type 4 and replaced by BalanceRequest results; each
	 * update is compared with getToUseCount to re-derive hasEnoughMiguMoney.
	 */
	private Long miguMoneyBalance;
	/**
	 * Stays -1 when the Intent has no entrance_type extra, and then none of the account-flag
	 * branches in onCreate run.
	 */
	private int entranceType = -1;
	/**
	 * Order parameters read everywhere for price, product text, transaction id and extension
	 * fields; onCreate assigns them from the Intent in the entrance type 4 branch.
	 */
	PayRequestParams payRequest;
	PayAskResponseParams payAskResponse;
	PhonePayBean phonePayBean;
	/**
	 * Result of PayTypeSort.parseJson; index 0 is the method refreshView selects whenever the
	 * balance panel is hidden.
	 */
	List<PayTypeSort> payMethods;

	private LinearLayout miguMoneyPayLayout, passwordLayout, miguMoneyAccountDescLayout;
	private LinearLayout miguMoneyUserLayout, miguFrameLayout;
	private FrameLayout miguMoneyDetailLayout;
	private View dividerView, separatorView;
	private View miguMoneyPayView;
	private LinearLayout payTypeContainer;
	private ImageView pufaImage, miguMoneyIcon, showDialogImage;
	private Button chargeButton;
	Button payButton;
	private TextView goodsNameView, paySumView, miguMoneySumView, miguMoneyNumView, miguMoneyAvailableView,
			forgetPasswordView, miguMoneyDescView;
	TextView passwordStatusView;
	GridPasswordView passwordInput;
	private PayTypeItem phonePayItem, alipayItem, cmPayItem, wechatPayItem;
	private TextView titleView;
	/**
	 * Created on each migumoney pay tap while no password exists; kept in a field so onDestroy can
	 * dismiss it.
	 */
	ChooseDialog passwordSetDialog;
	/**
	 * Replaced by every showExitDialog call, so onDestroy only dismisses the most recent one.
	 */
	private ChooseDialog confirmDialog = null; // 退出支付确认框
	private ProgressDialog loadingDialog;
	/**
	 * Spinner for the phone-pay path; dismissProgress cancels it and clears the field.
	 */
	protected ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature cannot be requested once
		// content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Layouts, views, strings and drawables are all resolved by name through ResourceUtil, so
		// a renamed resource breaks the lookup at runtime rather than at compile time.
		setContentView(ResourceUtil.getLayoutId(h, "activity_paytype"));

		// Only the values 4, 3 and 2 are handled below; any other value leaves every account flag
		// at its default.
		entranceType = getIntent().getIntExtra("entrance_type", -1);
		// getExtras() is dereferenced directly, so the launching Intent must carry extras; sunEnum
		// later picks the phone-pay branch.
		sunEnum = (SunEnum) getIntent().getExtras().get("sunEnum");
		phonePayBean = (PhonePayBean) getIntent().getExtras().get("phonePayBean");
		orderId = getIntent().getExtras().getString("orderId");

		// 传入SDK初始化标识，判断是否已初始化
		if (SdkState.getInstance().initialized) {
			// The policy value and red-list flag are read only when the SDK is already
			// initialised; the phone path then forwards them instead of querying the policy again.
			policyMessage = getIntent().getExtras().getString("message");
			redFlagOpen = getIntent().getBooleanExtra("redFlagOpen", false);
		}

		// Entrance type 4 supplies both the order and the pre-payment response, and all account
		// flags are derived from the response.
		if (entranceType == 4) {
			payRequest = (PayRequestParams) getIntent().getExtras().get("payRequestParams");
			payAskResponse = (PayAskResponseParams) getIntent().getExtras().get("payAskResponseParams");

			if (payAskResponse != null) {
				// A non-null passid marks the user as a member; without it only isMiguUser is
				// cleared, and the other flags keep their defaults.
				if (payAskResponse.getPassid() != null) {
					isMiguUser = true;
					if (payAskResponse.getIsPasswdExsit() != null) {
						// Only the exact string "true" counts; any other text, including "TRUE",
						// gives false.
						setResultMode = "true".equals(payAskResponse.getIsPasswdExsit()) ? true : false;
					} else {
						setResultMode = false;
					}
					if (payAskResponse.getIsPasswdRequired() != null) {
						// A missing flag defaults to requiring a password.
						passwordRequired = "true".equals(payAskResponse.getIsPasswdRequired()) ? true : false;
					} else {
						passwordRequired = true;
					}
					// Both counts are parsed as long. For example, canUseCount "500" with
					// toUseCount "300" gives a balance of 500 and enough money, while "200" would
					// give false. A non-numeric value throws NumberFormatException out of
					// onCreate.
					miguMoneyBalance = Long.parseLong(payAskResponse.getCanUseCount());
					hasEnoughMiguMoney = (miguMoneyBalance >= Long.parseLong(payAskResponse.getToUseCount())) ? true
							: false;
					try {
						// The passid arrives encrypted and is decrypted with the primary key; a
						// failure is only logged, which leaves passId null for the password check,
						// balance queries and sub-screens.
						passId = AesCipher.decryptEcbHex(payAskResponse.getPassid(), ConfigKeys.getPrimaryKey());
					} catch (Exception e) {
						SdkLogger.error(TAG, e.getLocalizedMessage(), e);
					}
					// An idEXT of exactly "6" marks the special entrance, which skips the cashier
					// query and renders the balance panel straight away.
					if (this.payRequest.getIdEXT() != null && "6".equals(this.payRequest.getIdEXT())) {
						isSpecialEntrance = true;
					} else {
						isSpecialEntrance = false;
					}
					// The display account is chosen in priority order (nickname, then email, then
					// phone number), and its type code 4, 3 or 1 is stored in preferences;
					// showMiguMoneyPay and the set-password dialog read that code back.
					if (payAskResponse.getNickname() != null) {
						PayPreferences.setAccountType(h, 4);
						accountName = payAskResponse.getNickname();
					} else if (payAskResponse.getEmail() != null) {
						PayPreferences.setAccountType(h, 3);
						accountName = payAskResponse.getEmail();
					} else if (payAskResponse.getPhoneNo() != null) {
						PayPreferences.setAccountType(h, 1);
						accountName = payAskResponse.getPhoneNo();
						if (accountName != null) {
							// Matches an 11-digit string made of one of the listed three-digit
							// prefixes plus eight digits. matches() needs the whole string, so
							// "13912345678" passes and "+8613912345678" fails. This flag is the
							// only way phone pay stays in the list.
							String pattern = "^(13[456789]|15[012789]|18[23478]|147|178)[0-9]{8}";
							isPhonePayNumber = Pattern.compile(pattern).matcher(accountName).matches();
						}
					}
					// Saved even when nickname, email and phone are all null, in which case
					// accountName is null.
					PayPreferences.setAccountName(h, accountName);
				} else {
					isMiguUser = false;
				}
			}
		} else if (entranceType == 3) {
			// Entrance type 3 takes both password flags from extras, defaulting to no password set
			// and a password required.
			setResultMode = getIntent().getBooleanExtra("setresult", false);
			passwordRequired = getIntent().getBooleanExtra("paytype", true);
		} else if (entranceType == 2) {
			// Entrance type 2 updates only whether a password exists.
			setResultMode = getIntent().getBooleanExtra("setresult", false);
		}

		payTypeContainer = (LinearLayout) findViewById(ResourceUtil.getViewId(h, "ll_paytype"));

		titleView = (TextView) findViewById(ResourceUtil.getViewId(h, "tv_title_name"));
		goodsNameView = (TextView) findViewById(ResourceUtil.getViewId(h, "tv_goods_name"));
		paySumView = (TextView) findViewById(ResourceUtil.getViewId(h, "tv_pay_sum"));
		miguMoneySumView = (TextView) findViewById(ResourceUtil.getViewId(h, "tv_pay_migumoney_sum"));
		miguMoneyNumView = (TextView) findViewById(ResourceUtil.getViewId(h, "tv_pay_migumoney_num"));
		miguMoneyAvailableView = (TextView) findViewById(ResourceUtil.getViewId(h, "tv_pay_migumoney_available"));
		forgetPasswordView = (TextView) findViewById(ResourceUtil.getViewId(h, "tv_forget_password"));
		passwordStatusView = (TextView) findViewById(ResourceUtil.getViewId(h, "tv_password_status"));
		miguMoneyDescView = (TextView) findViewById(ResourceUtil.getViewId(h, "tv_pay_migu_money_desc"));

		passwordInput = (GridPasswordView) findViewById(ResourceUtil.getViewId(h, "gv_password_input"));

		miguMoneyPayLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(h, "ll_migu_money_pay"));
		passwordLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(h, "ll_password"));
		miguMoneyAccountDescLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(h, "ll_migu_money_account_desc"));
		miguMoneyUserLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(h, "ll_migu_money_user"));
		miguMoneyDetailLayout = (FrameLayout) findViewById(ResourceUtil.getViewId(h, "fl_migu_money_detail"));
		miguFrameLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(h, "ll_migu_frame"));

		miguMoneyIcon = (ImageView) findViewById(ResourceUtil.getViewId(h, "iv_migu_money"));
		showDialogImage = (ImageView) findViewById(ResourceUtil.getViewId(h, "iv_show_dialog"));
		chargeButton = (Button) findViewById(ResourceUtil.getViewId(h, "btn_migu_money_pay"));
		payButton = (Button) findViewById(ResourceUtil.getViewId(h, "bt_goToPay"));
		pufaImage = (ImageView) findViewById(ResourceUtil.getViewId(h, "iv_pufa"));

		miguMoneyPayView = View.inflate(this, ResourceUtil.getLayoutId(h, "migu_money_pay"), null);
		dividerView = miguMoneyPayView.findViewById(ResourceUtil.getViewId(h, "xian"));

		// The special entrance marks the balance method present and loaded and draws immediately,
		// without asking the server for the ordering.
		if (isSpecialEntrance) {
			hasMiguMoneyMethod = true;
			balanceLoaded = true;
			refreshView();
		} else {
			try {
				// The request is sent with id 8, and the Handler treats what == 8 as success with
				// the JSON text in obj. Any other what, a parse error in that JSON, or a
				// PayRequestException all fall back to the same built-in ordering.
				HttpRequester.send("companyID=" + payRequest.getCompanyID() + payRequest.getProductID() + "&nav="
						+ "sdk" + "&type=pay", PayPreferences.getUrlHost(this) + "/query/queryCashier.do", 8, new Handler() {
							public void handleMessage(Message msg) {
								if (msg.what == 8) {
									try {
										SdkLogger.debug("服务器返回支付顺序" + msg.obj);
										// parsePayTypes adds the rows and ends in refreshView, so
										// the method list appears only once this callback has run.
										parsePayTypes((String) msg.obj);
									} catch (Exception e) {
										SdkLogger.error("解析支付类型出错，使用默认配置重试");
										try {
											// Built-in ordering: migumoney and phonepay in the
											// member module, then cmpay, wechatpay and alipay in
											// the third-party module, all marked available.
											parsePayTypes("{\"miguModule\":{\"migumoney\":{\"isaVa\":true,\"order\":\"1\"},\"phonepay\":{\"isaVa\":true,\"order\":\"2\"}},\"thirdModule\":{\"alipay\":{\"isaVa\":true,\"order\":\"3\"},\"wechatpay\":{\"isaVa\":true,\"order\":\"2\"},\"cmpay\":{\"isaVa\":true,\"order\":\"1\"}}}");
										} catch (JSONException ie) {
											SdkLogger.error("默认配置仍然出错");
										}
									}
								} else {
									try {
										parsePayTypes("{\"miguModule\":{\"migumoney\":{\"isaVa\":true,\"order\":\"1\"},\"phonepay\":{\"isaVa\":true,\"order\":\"2\"}},\"thirdModule\":{\"alipay\":{\"isaVa\":true,\"order\":\"3\"},\"wechatpay\":{\"isaVa\":true,\"order\":\"2\"},\"cmpay\":{\"isaVa\":true,\"order\":\"1\"}}}");
									} catch (JSONException ie) {
										SdkLogger.error("默认配置仍然出错");
									}
								}
							}
						});
			} catch (PayRequestException ex) {
				SdkLogger.error("访问网络出错，使用默认配置重试");
				try {
					parsePayTypes("{\"miguModule\":{\"migumoney\":{\"isaVa\":true,\"order\":\"1\"},\"phonepay\":{\"isaVa\":true,\"order\":\"2\"}},\"thirdModule\":{\"alipay\":{\"isaVa\":true,\"order\":\"3\"},\"wechatpay\":{\"isaVa\":true,\"order\":\"2\"},\"cmpay\":{\"isaVa\":true,\"order\":\"1\"}}}");
				} catch (JSONException e) {
					SdkLogger.error(TAG, ex.getLocalizedMessage(), ex);
					SdkLogger.error("默认配置仍然出错");
				}
			}
		}

		// Tapping the balance row selects migumoney and redraws its panel for the current balance
		// and password flags.
		miguMoneyPayLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMiguMoneyPay();
			}
		});

		showDialogImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Places the prompt near the tapped icon. For an icon at screen position (600,
				// 300) and a 48-pixel status bar, the dialog is anchored top-end with x = 600 ×
				// 0.16 = 96 and y = 300 − 96 = 204.
				final PromptDialog mPromptDialog = new PromptDialog(h);
				final int[] location = new int[2];
				v.getLocationOnScreen(location);
				int statusBarHeight = -1; // 状态栏高度
				// The height comes from the platform dimension resource; if that resource is
				// missing the value stays -1, and y ends up 2 pixels below the icon instead of
				// above it.
				int resourseId = getResources().getIdentifier("status_bar_height", "dimen", "android");
				if (resourseId > 0) {
					statusBarHeight = getResources().getDimensionPixelSize(resourseId);
				}
				SdkLogger.info("状态栏", "状态栏高度:" + statusBarHeight);
				final Window window = mPromptDialog.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();

				window.setBackgroundDrawableResource(android.R.color.transparent);
				window.setGravity(Gravity.TOP | Gravity.END); // 此处可以设置dialog显示的位置
				lp.x = (int) (location[0] * 0.16); // 新位置X坐标
				lp.y = location[1] - 2 * statusBarHeight; // 新位置Y坐标
				window.setAttributes(lp);
				mPromptDialog.show();
			}
		});

		((ImageView) findViewById(ResourceUtil.getViewId(h, "iv_title_back"))).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showExitDialog();
			}
		});

		passwordInput.setOnPasswordChangedListener(new com.cmcc.migupaysdk.customview.passwordview.GridPasswordView.OnPasswordChangedListener() {

			@Override
			public void onPasswordCleared() {
				// Clearing the grid disables pay until a full password is verified again, and
				// restores the neutral hint in the main text colour.
				passwordComplete = false;
				payButton.setEnabled(passwordComplete);
				passwordStatusView.setVisibility(View.VISIBLE);
				passwordStatusView.setTextColor(ResourceUtil.getColorId(h, "main_text_color"));
				passwordStatusView.setText(ResourceUtil.getStringId(h, "payactivity_password_hint"));
			}

			@Override
			public void onInputFinish(String password) {
				// A completed grid is first checked by PasswordVerifier against passId; only a
				// success enables pay, and the pay tap later sends an MD5 hex of the grid
				// contents.
				PayTypeActivity.this.password = password;
				PasswordVerifier passwordVerifier = new PasswordVerifier(h, passId,
						PayTypeActivity.this.password);
				passwordVerifier.verify(new PasswordVerifier.VerifyPasswordCallback() {

					@Override
					public void onSuccess() {
						// selectMiguMoney reads passwordComplete to decide whether the pay button
						// starts enabled.
						passwordComplete = true;
						payButton.setEnabled(true);
						passwordStatusView.setVisibility(View.GONE);
						// 隐藏键盘
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}

					@Override
					public void onError(int errorCode, String errorMessage) {
						// Any failure clears the grid. Error code 9102 shows the bundled
						// password-error text in red; other codes show the returned message only
						// when it is not empty, and otherwise leave the status line as it was.
						passwordComplete = false;
						passwordInput.clearPassword();
						if (9102 == errorCode) {
							passwordStatusView.setVisibility(View.VISIBLE);
							passwordStatusView.setTextColor(Color.RED);
							passwordStatusView.setText(
									ResourceUtil.getStringId(h, "payactivity_password_error"));
						} else if (!TextUtils.isEmpty(errorMessage)) {
							passwordStatusView.setVisibility(View.VISIBLE);
							passwordStatusView.setTextColor(Color.RED);
							passwordStatusView.setText(errorMessage);
						}
					}
				});
			}
		});

		pufaImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens a fixed web page through an ACTION_VIEW Intent; when no app can handle it,
				// startActivity throws and a toast is shown instead.
				SdkLogger.debug(TAG, "addPufa");
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse("https://ecentre.spdbccc.com.cn/creditcard/indexActivity.htm?data=002465");
				intent.setData(content_url);
				try {
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(h, "打开图片链接失败，请查看是否已安装浏览器", Toast.LENGTH_SHORT).show();
				}
			}
		});

		payButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SdkLogger.debug(TAG, payType);
				// The button is disabled first, so a second tap cannot start another flow; the
				// set-password dialog callback and onNewIntent turn it back on.
				payButton.setEnabled(false);
				// An empty payType means no row has been selected, and only a toast asking for a
				// method is shown.
				if (!payType.isEmpty()) {
					// The third-party methods each hand the order and pre-payment response to
					// their own confirm helper, which carries out the rest of the flow.
					if ("alipay".equals(payType)) {
						(new AlipayPayConfirm(PayTypeActivity.this, payRequest,
										payAskResponse)).requestConfirm();
					} else if ("cmpay".equals(payType)) {
						(new CmpayPayConfirm(PayTypeActivity.this, payRequest,
										payAskResponse)).requestConfirm();
					} else if ("wechatpay".equals(payType)) {
						(new WechatPayConfirm2(PayTypeActivity.this,
										payRequest, payAskResponse)).requestConfirm();
					} else if ("migumoney".equals(payType)) {
						// With a password already set, the MD5 hex of the entered grid is passed
						// to PayConfirmHelper together with the order and response.
						if (setResultMode) {
							PayConfirmHelper payConfirmHandler = new PayConfirmHelper(h, payRequest,
											payAskResponse,
											SignUtils.md5Hex(passwordInput.getPassWord()));
							payConfirmHandler.confirmPay();
						} else {
							// Without a password, the user is offered to set one. Result 1 sends
							// phone and email accounts (stored types 1 and 3) to the step-by-step
							// password screen with this passId, and other accounts to the
							// user-centre screen. Either answer re-enables pay.
							passwordSetDialog = new ChooseDialog(h,
									new PayResultCallback() {
										@Override
										public void onResult(int result) {
											if (result == 1) {
												if (PayPreferences.getAccountType(h) == 1
														|| PayPreferences.getAccountType(
																h) == 3) {
													Intent i = new Intent(h,
															PasswordManageStepOneActivity.class);
													i.putExtra("passwordManageType", 1);
													i.putExtra("passId", passId);
													i.putExtra("entrance_type", 1);
													startActivity(i);
												} else {
													Intent i = new Intent(h,
															PasswordByUserCenter.class);
													i.putExtra("isSetPassword", true);
													startActivity(i);
												}
											}
											payButton.setEnabled(true);
										}
									});
							passwordSetDialog.show();

							passwordSetDialog.setConfirmText(
									ResourceUtil.getStringId(h,
											"payactivity_buttontext_setpassword"));
							passwordSetDialog.setCancelText(
									ResourceUtil.getStringId(h,
											"migusdk_confrim_exit_cancle"));
							passwordSetDialog.setTitleUp(
									ResourceUtil.getStringId(h,
											"migusdk_password_unset_title_up"));
							passwordSetDialog.setTitleDown(
									ResourceUtil.getStringId(h,
											"migusdk_password_unset_title_down"));
						}
					} else if ("phone".equals(payType)) {
						// The spinner stays up until a sub-screen starts, the policy query
						// answers, or initialisation fails.
						loadingProgress();
						// sunEnum is re-read from the Intent, so the branch always follows the
						// launch extras; a null value skips the phone switch.
						sunEnum = (SunEnum) getIntent().getExtras().get("sunEnum");
						if (sunEnum != null) {
							switch (sunEnum) {
							// ONE, TWO and ELEVEN run the same phone-pay flow, while THREE through
							// TEN report code 112 and close.
							case ONE:
								// If the SDK was already initialised, the policy and red-list flag
								// captured in onCreate go straight to PhonePayActivity, whose
								// reply arrives in onActivityResult.
								if (SdkState.getInstance().initialized) {
									dismissProgress();
									Intent i = new Intent(h, PhonePayActivity.class);
									i.putExtra("payRequestParams", payRequest);
			 						i.putExtra("payAskResponseParams", payAskResponse);
			 						i.putExtra("phonePayBean", phonePayBean);
			 						i.putExtra("policy", policyMessage);
			 						i.putExtra("isRedFlagOpen", redFlagOpen);
			 						startActivityForResult(i, 1);
								} else {
									// Otherwise initialisation is started. Result 1 records
									// success both in the local flag and in the shared SdkState;
									// any other result reports order result 2 with code 111 and
									// closes the screen.
									MiguSdk.initializeApp(PayTypeActivity.this, new IInitCallBack() {
										@Override
										public void onResult(int paramInt, String paramString) {
											if (paramInt == 1) {
												sdkInitialized = true;
												SdkState.getInstance().initialized = true;
											} else {
												dismissProgress();
												PayResultParams result = new PayResultParams();
												if (sunEnum == null || "".equals(sunEnum)) {
													result.setOrderId(payAskResponse.getOrderId());
												} else {
													result.setOrderId(orderId);
												}
												result.setTransactionID(payRequest.getTransactionId());
												result.setOrderResult("2");
												result.setCode("111");
												result.setMessage("初始化失败！");
												result.setBizEXT(payRequest.getBizEXT());
												result.setTotalPrice(payRequest.getTotalPrice());
												result.setOtherPrice(payRequest.getTotalPrice());
												PayResultLauncher.getInstance().launch(h, result);
												finish();
											}
										}
									});
			
									// The policy query runs only if sdkInitialized is already true
									// here, and only when a phone-pay bean exists.
									if (sdkInitialized) {
										IPolicyCallback callback = new IPolicyCallback(){
											public void onResult(int returnCode, String statusCode, String policyValue, boolean redList){
												// A return code of 1 with policy "0" pays straight
												// through the SDK, using the account phone number
												// and the bean's cp and reserved parameters, and the
												// outcome goes to payCallback. Any other policy
												// opens PhonePayActivity with that policy and
												// red-list flag. A return code other than 1 closes
												// with the status code and policy value as code and
												// message.
												if (returnCode == 1){
													dismissProgress();
													SdkLogger.debug("策略值为:"+policyValue);
													if (policyValue.equals("0")){
														try {
															String cpParam = phonePayBean.getCpparam();
															String reservedInfo = phonePayBean.getReservedParam();
															String phoneNumber = payAskResponse.getPhoneNo();
															MiguSdk.pay(h, false, phoneNumber, "0", null, cpParam, reservedInfo, payCallback);
														} catch (Exception e){
															SdkLogger.error(TAG, e.getLocalizedMessage(), e);
														}
													} else {
														Intent i = new Intent(h, PhonePayActivity.class);
						 								i.putExtra("payRequestParams", payRequest);
						 								i.putExtra("payAskResponseParams", payAskResponse);
						 								i.putExtra("phonePayBean", phonePayBean);
						 								i.putExtra("policy", policyValue);
						 								i.putExtra("isRedFlagOpen", redList);
						 								startActivityForResult(i, 1);
													}
												} else {
													dismissProgress();
													finishWithResult(statusCode, policyValue);
												}
											}
										};

										try {
											if (phonePayBean != null){
												MiguSdk.queryPolicy(
														PayTypeActivity.this,
														phonePayBean.getCommonInfo(),
														new PayInfo[] { phonePayBean.getPayInfo() }, callback);
											}
										} catch (Exception e) {
											SdkLogger.error(TAG, e.getLocalizedMessage(), e);
										}
									}
								}
								break;
							// Runs the same steps as ONE: reuse the captured policy if
							// initialised, otherwise initialise, then query the policy.
							case TWO:
								// 初始化SDK
								if (SdkState.getInstance().initialized) {
									dismissProgress();
									Intent i = new Intent(h, PhonePayActivity.class);
									i.putExtra("payRequestParams", payRequest);
			 						i.putExtra("payAskResponseParams", payAskResponse);
			 						i.putExtra("phonePayBean", phonePayBean);
			 						i.putExtra("policy", policyMessage);
			 						i.putExtra("isRedFlagOpen", redFlagOpen);
			 						startActivityForResult(i, 1);
								} else{ 
									MiguSdk.initializeApp(PayTypeActivity.this, new IInitCallBack() {
										@Override
										public void onResult(int paramInt, String paramString) {
											if (paramInt == 1) {
												sdkInitialized = true;
												SdkState.getInstance().initialized = true;
											} else {
												dismissProgress();
												PayResultParams result = new PayResultParams();
												if (sunEnum == null || "".equals(sunEnum)) {
													result.setOrderId(payAskResponse.getOrderId());
												} else {
													result.setOrderId(orderId);
												}
												result.setTransactionID(payRequest.getTransactionId());
												result.setOrderResult("2");
												result.setCode("111");
												result.setMessage("初始化失败！");
												result.setBizEXT(payRequest.getBizEXT());
												result.setTotalPrice(payRequest.getTotalPrice());
												result.setOtherPrice(payRequest.getTotalPrice());
												PayResultLauncher.getInstance().launch(h, result);
												finish();
											}
										}
									});
			
									if (sdkInitialized) {
										IPolicyCallback callback = new IPolicyCallback(){
											public void onResult(int returnCode, String statusCode, String policyValue, boolean redList){
												if (returnCode == 1){
													dismissProgress();
													SdkLogger.debug("策略值为:"+policyValue);
													if (policyValue.equals("0")){
														try {
															String cpParam = phonePayBean.getCpparam();
															String reservedInfo = phonePayBean.getReservedParam();
															String phoneNumber = payAskResponse.getPhoneNo();
															MiguSdk.pay(h, false, phoneNumber, "0", null, cpParam, reservedInfo, payCallback);
														} catch (Exception e){
															SdkLogger.error(TAG, e.getLocalizedMessage(), e);
														}
													} else {
														Intent i = new Intent(h, PhonePayActivity.class);
						 								i.putExtra("payRequestParams", payRequest);
						 								i.putExtra("payAskResponseParams", payAskResponse);
						 								i.putExtra("phonePayBean", phonePayBean);
						 								i.putExtra("policy", policyValue);
						 								i.putExtra("isRedFlagOpen", redList);
						 								startActivityForResult(i, 1);
													}
												} else {
													dismissProgress();
													finishWithResult(statusCode, policyValue);
												}
											}
										};
			
										try {
											if (phonePayBean != null){
												MiguSdk.queryPolicy(
														PayTypeActivity.this,
														phonePayBean.getCommonInfo(),
														new PayInfo[] { phonePayBean.getPayInfo() }, callback);
											}
										} catch (Exception e) {
											SdkLogger.error(TAG, e.getLocalizedMessage(), e);
										}
									}
								}
								break;
							case THREE:
								// Reports order result 0 with code 112 and finishes; because
								// sunEnum is non-null inside this switch, the order id always
								// comes from the orderId extra.
								PayResultParams result = new PayResultParams();
								if (sunEnum == null || "".equals(sunEnum)) {
									result.setOrderId(payAskResponse.getOrderId());
								} else {
									result.setOrderId(orderId);
								}
								result.setTransactionID(payRequest.getTransactionId());
								result.setOrderResult("0");
								result.setCode("112");
								result.setMessage("不支持该版本！");
								result.setBizEXT(payRequest.getBizEXT());
								result.setTotalPrice(payRequest.getTotalPrice());
								result.setOtherPrice(payRequest.getTotalPrice());
								PayResultLauncher.getInstance().launch(h, result);
								finish();
								break;
							// FOUR through TEN repeat the report built for THREE, field for field.
							case FOUR:
								PayResultParams result2 = new PayResultParams();
								if (sunEnum == null || "".equals(sunEnum)) {
									result2.setOrderId(payAskResponse.getOrderId());
								} else {
									result2.setOrderId(orderId);
								}
								result2.setTransactionID(payRequest.getTransactionId());
								result2.setOrderResult("0");
								result2.setCode("112");
								result2.setMessage("不支持该版本！");
								result2.setBizEXT(payRequest.getBizEXT());
								result2.setTotalPrice(payRequest.getTotalPrice());
								result2.setOtherPrice(payRequest.getTotalPrice());
								PayResultLauncher.getInstance().launch(h, result2);
								finish();
								break;
							case FIVE:
								PayResultParams result5 = new PayResultParams();
								if (sunEnum == null || "".equals(sunEnum)) {
									result5.setOrderId(payAskResponse.getOrderId());
								} else {
									result5.setOrderId(orderId);
								}
								result5.setTransactionID(payRequest.getTransactionId());
								result5.setOrderResult("0");
								result5.setCode("112");
								result5.setMessage("不支持该版本！");
								result5.setBizEXT(payRequest.getBizEXT());
								result5.setTotalPrice(payRequest.getTotalPrice());
								result5.setOtherPrice(payRequest.getTotalPrice());
								PayResultLauncher.getInstance().launch(h, result5);
								finish();
								break;
							case SIX:
								PayResultParams result6 = new PayResultParams();
								if (sunEnum == null || "".equals(sunEnum)) {
									result6.setOrderId(payAskResponse.getOrderId());
								} else {
									result6.setOrderId(orderId);
								}
								result6.setTransactionID(payRequest.getTransactionId());
								result6.setOrderResult("0");
								result6.setCode("112");
								result6.setMessage("不支持该版本！");
								result6.setBizEXT(payRequest.getBizEXT());
								result6.setTotalPrice(payRequest.getTotalPrice());
								result6.setOtherPrice(payRequest.getTotalPrice());
								PayResultLauncher.getInstance().launch(h, result6);
								finish();
								break;
							case SEVEN:
								PayResultParams result7 = new PayResultParams();
								if (sunEnum == null || "".equals(sunEnum)) {
									result7.setOrderId(payAskResponse.getOrderId());
								} else {
									result7.setOrderId(orderId);
								}
								result7.setTransactionID(payRequest.getTransactionId());
								result7.setOrderResult("0");
								result7.setCode("112");
								result7.setMessage("不支持该版本！");
								result7.setBizEXT(payRequest.getBizEXT());
								result7.setTotalPrice(payRequest.getTotalPrice());
								result7.setOtherPrice(payRequest.getTotalPrice());
								PayResultLauncher.getInstance().launch(h, result7);
								finish();
								break;
							case EIGHT:
								PayResultParams result8 = new PayResultParams();
								if (sunEnum == null || "".equals(sunEnum)) {
									result8.setOrderId(payAskResponse.getOrderId());
								} else {
									result8.setOrderId(orderId);
								}
								result8.setTransactionID(payRequest.getTransactionId());
								result8.setOrderResult("0");
								result8.setCode("112");
								result8.setMessage("不支持该版本！");
								result8.setBizEXT(payRequest.getBizEXT());
								result8.setTotalPrice(payRequest.getTotalPrice());
								result8.setOtherPrice(payRequest.getTotalPrice());
								PayResultLauncher.getInstance().launch(h, result8);
								finish();
								break;
							case NINE:
								PayResultParams result9 = new PayResultParams();
								if (sunEnum == null || "".equals(sunEnum)) {
									result9.setOrderId(payAskResponse.getOrderId());
								} else {
									result9.setOrderId(orderId);
								}
								result9.setTransactionID(payRequest.getTransactionId());
								result9.setOrderResult("0");
								result9.setCode("112");
								result9.setMessage("不支持该版本！");
								result9.setBizEXT(payRequest.getBizEXT());
								result9.setTotalPrice(payRequest.getTotalPrice());
								result9.setOtherPrice(payRequest.getTotalPrice());
								PayResultLauncher.getInstance().launch(h, result9);
								finish();
								break;
                            case TEN:
								PayResultParams result10 = new PayResultParams();
								if (sunEnum == null || "".equals(sunEnum)) {
									result10.setOrderId(payAskResponse.getOrderId());
								} else {
									result10.setOrderId(orderId);
								}
								result10.setTransactionID(payRequest.getTransactionId());
								result10.setOrderResult("0");
								result10.setCode("112");
								result10.setMessage("不支持该版本！");
								result10.setBizEXT(payRequest.getBizEXT());
								result10.setTotalPrice(payRequest.getTotalPrice());
								result10.setOtherPrice(payRequest.getTotalPrice());
								PayResultLauncher.getInstance().launch(h, result10);
								finish();
								break;
                            // Repeats the phone-pay flow of ONE and TWO.
                            case ELEVEN:
								// 初始化SDK
								if (SdkState.getInstance().initialized) {
									dismissProgress();
									Intent i = new Intent(h, PhonePayActivity.class);
									i.putExtra("payRequestParams", payRequest);
			 						i.putExtra("payAskResponseParams", payAskResponse);
			 						i.putExtra("phonePayBean", phonePayBean);
			 						i.putExtra("policy", policyMessage);
			 						i.putExtra("isRedFlagOpen", redFlagOpen);
			 						startActivityForResult(i, 1);
								} else{ 
									MiguSdk.initializeApp(PayTypeActivity.this, new IInitCallBack() {
										@Override
										public void onResult(int paramInt, String paramString) {
											if (paramInt == 1) {
												sdkInitialized = true;
												SdkState.getInstance().initialized = true;
											} else {
												dismissProgress();
												PayResultParams result = new PayResultParams();
												if (sunEnum == null || "".equals(sunEnum)) {
													result.setOrderId(payAskResponse.getOrderId());
												} else {
													result.setOrderId(orderId);
												}
												result.setTransactionID(payRequest.getTransactionId());
												result.setOrderResult("2");
												result.setCode("111");
												result.setMessage("初始化失败！");
												result.setBizEXT(payRequest.getBizEXT());
												result.setTotalPrice(payRequest.getTotalPrice());
												result.setOtherPrice(payRequest.getTotalPrice());
												PayResultLauncher.getInstance().launch(h, result);
												finish();
											}
										}
									});
			
									if (sdkInitialized) {
										IPolicyCallback callback = new IPolicyCallback(){
											public void onResult(int returnCode, String statusCode, String policyValue, boolean redList){
												if (returnCode == 1){
													dismissProgress();
													SdkLogger.debug("策略值为:"+policyValue);
													if (policyValue.equals("0")){
														try {
															String cpParam = phonePayBean.getCpparam();
															String reservedInfo = phonePayBean.getReservedParam();
															String phoneNumber = payAskResponse.getPhoneNo();
															MiguSdk.pay(h, false, phoneNumber, "0", null, cpParam, reservedInfo, payCallback);
														} catch (Exception e){
															SdkLogger.error(TAG, e.getLocalizedMessage(), e);
														}
													} else {
														Intent i = new Intent(h, PhonePayActivity.class);
						 								i.putExtra("payRequestParams", payRequest);
						 								i.putExtra("payAskResponseParams", payAskResponse);
						 								i.putExtra("phonePayBean", phonePayBean);
						 								i.putExtra("policy", policyValue);
						 								i.putExtra("isRedFlagOpen", redList);
						 								startActivityForResult(i, 1);
													}
												} else {
													dismissProgress();
													finishWithResult(statusCode, policyValue);
												}
											}
										};
			
										try {
											if (phonePayBean != null){
												MiguSdk.queryPolicy(
														PayTypeActivity.this,
														phonePayBean.getCommonInfo(),
														new PayInfo[] { phonePayBean.getPayInfo() }, callback);
											}
										} catch (Exception e) {
											SdkLogger.error(TAG, e.getLocalizedMessage(), e);
										}
									}
								}
								break;
								
							default:
								break;
							}
						}
					}
				} else {
					Toast.makeText(PayTypeActivity.this,
							getString(ResourceUtil.getStringId(h, "app_choose_payment_method")),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Any new Intent re-enables pay, since the button was disabled when a flow started.
		payButton.setEnabled(true);
		if(intent != null){
			int type = intent.getIntExtra("entrance_type", -1);
			// Type 3 refreshes both password flags. A limitamount below the order total forces a
			// password: a limit of 500 against a total of "800" sets passwordRequired true, while
			// a limit of 1000 falls back to the paytype extra.
			if (type == 3) {
				setResultMode = intent.getBooleanExtra("setresult", false);
				if(intent.getIntExtra("limitamount", -1) != -1){
					if(intent.getIntExtra("limitamount", -1) < Integer.valueOf(payRequest.getTotalPrice())){
						passwordRequired = true;
					}else{
						passwordRequired = intent.getBooleanExtra("paytype", true);
					}
				}else{
					passwordRequired = intent.getBooleanExtra("paytype", true);
				}
				refreshView();
			} else if (type == 2) {
				setResultMode = intent.getBooleanExtra("setresult", false);
				passwordInput.setPassword("");
				passwordStatusView.setTextColor(ResourceUtil.getColorId(h, "main_text_color"));
				passwordStatusView.setText(ResourceUtil.getStringId(h, "payactivity_password_hint"));
				refreshView();
			} else if (type == 6) {
				passwordInput.setPassword("");
				passwordStatusView.setTextColor(ResourceUtil.getColorId(h, "main_text_color"));
				passwordStatusView.setText(ResourceUtil.getStringId(h, "payactivity_password_hint"));
				refreshView();
			} else if (type == 5) {
				final long chargeAmount = intent.getLongExtra("chargeMiguNum", 0);
				BalanceRequest balanceRequest = new BalanceRequest(h, passId);
				balanceRequest.query(new BalanceListener() {
					@Override
					public void onBalance(Long miguCoins, Long presentCoins,
							Long giftMiguCoins, Long giftPresentCoins) {
						if("1".equals(payRequest.getIsMarketing())){
							miguMoneyBalance = presentCoins;
						}else{
							miguMoneyBalance = miguCoins;
						}
						hasEnoughMiguMoney = miguMoneyBalance >= Long.parseLong(payAskResponse.getToUseCount());
						refreshView();
					}

					@Override
					public void onError() {
						miguMoneyBalance += chargeAmount;
						hasEnoughMiguMoney = miguMoneyBalance >= Long.parseLong(payAskResponse.getToUseCount());
						refreshView();
					}
				});
			}
		}
	}

	@Override
	public void onBackPressed() {
		dismissLoading();
		showExitDialog();
	}

	@Override
	protected void onDestroy() {
		// Dialogs still showing are dismissed so they do not outlive the activity window.
		super.onDestroy();
		dismissLoading();
		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
		}
		if (passwordSetDialog != null && passwordSetDialog.isShowing()) {
			passwordSetDialog.dismiss();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Unless PayPreferences.isFirstFromPayToCharge returns true, the balance method is marked
		// present and loaded and the balance is re-queried; a failed query is only logged, and the
		// previous balance stays.
		if (!PayPreferences.isFirstFromPayToCharge(h)) {
			hasMiguMoneyMethod = true;
			balanceLoaded = true;
			BalanceRequest balanceRequest = new BalanceRequest(h, passId);
			balanceRequest.query(new BalanceListener() {

				@Override
				public void onBalance(Long miguCoins, Long presentCoins,
						Long giftMiguCoins, Long giftPresentCoins) {
					if("1".equals(payRequest.getIsMarketing())){
						miguMoneyBalance = presentCoins;
					}else{
						miguMoneyBalance = miguCoins;
					}
					hasEnoughMiguMoney = miguMoneyBalance >= Long.parseLong(payAskResponse.getToUseCount());
					refreshView();
				}

				@Override
				public void onError() {
					SdkLogger.debug(TAG, "查询咪咕币余额信息失败");
				}

			});
		}
	}

	final void showExitDialog() {
		// A new dialog is built on every call; result 1 reports a user cancellation, and any other
		// result just closes the dialog.
		confirmDialog = new ChooseDialog(h, new PayResultCallback() {

			@Override
			public void onResult(int result) {
				if (result == 1) {
					cancelPay();
				}
			}
			
		});
		confirmDialog.show();
		confirmDialog.setConfirmText(ResourceUtil.getStringId(h, "migusdk_dialog_confirm"));
		confirmDialog.setCancelText(ResourceUtil.getStringId(h, "migusdk_dialog_cancel"));
		confirmDialog.setTitleUp(ResourceUtil.getStringId(h, "migusdk_dialog_title_pay_up"));
		confirmDialog.setTitleDown(ResourceUtil.getStringId(h, "migusdk_dialog_title_pay_down"));
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Only the order parameters are saved here; onCreate takes its state from the Intent, not
		// from this bundle.
		savedInstanceState.putSerializable("params", payRequest);
	}

	@Override
	protected void onPause() {
		super.onPause();
		dismissLoading();
	}


	public final void dismissLoading() {
		// Dismisses and clears the dialog only while it is showing; otherwise this does nothing.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * 解析支付类型
	 * @param methods
	 * @throws JSONException
	 * @throws IndexOutOfBoundsException
	 */
	private void parsePayTypes(String methods) throws JSONException, IndexOutOfBoundsException {

		// Each row subclass clears every selection before marking itself and storing its payType
		// key, so only one row is selected at a time; the rows are rebuilt on every call.
		phonePayItem = new PayTypeItem(h, ResourceUtil.getDrawableId(h, "icon_phonepay"), "话费支付") {
			@Override
			public void select() {
				resetPaySelection();
				super.select();
				payType = "phone";
			}
		};

		alipayItem = new PayTypeItem(h, ResourceUtil.getDrawableId(h, "icon_alipay"), "支付宝") {

			@Override
			public void select() {
				resetPaySelection();
				super.select();
				payType = "alipay";
			}
		};

		wechatPayItem = new PayTypeItem(h, ResourceUtil.getDrawableId(h, "icon_wechatpay"), "微信支付") {

			@Override
			public void select() {
				resetPaySelection();
				super.select();
				payType = "wechatpay";
			}
		};

		cmPayItem = new PayTypeItem(h, ResourceUtil.getDrawableId(h, "icon_cmccpay"), "和包支付") {

			@Override
			public void select() {
				resetPaySelection();
				super.select();
				payType = "cmpay";
			}
		};

		int priority = 0;

		SdkLogger.debug("是否咪咕用户：" + isMiguUser);
		// "phonepay" is passed unless the account number matched the phone pattern and the order's
		// isPhonePayNeeded is "true"; "migumoney" is passed unless the user is a member.
		payMethods = PayTypeSort.parseJson(methods,
				isPhonePayNumber && "true".equals(payRequest.getIsPhonePayNeeded()) ? "" : "phonepay",
				isMiguUser ? "" : "migumoney");

		if (payMethods.size() > 0) {
			try {
				// Phone pay is attached first when it is list entry 0 or 1, and priority becomes 1
				// in both cases. For example, [phonepay, migumoney, alipay, cmpay] adds the phone
				// row, moves priority to 2 when migumoney is found, and showPayItems(2) then adds
				// the alipay and cmpay rows.
				if ("phonepay".equals(payMethods.get(0).getName())) {
					priority = 0;
					payTypeContainer.addView(phonePayItem.getView(), priority);
					SdkLogger.debug("话费支付", "第一");
					phonePayShown = true;
					if (1 == payMethods.size()) {
						priority = 1;
						phonePayItem.setLineVisible(Boolean.valueOf(false));
					} else {
						priority = 1;
					}
				} else if ("phonepay".equals(payMethods.get(1).getName())) {
					payTypeContainer.addView(phonePayItem.getView());
					SdkLogger.debug("话费支付", "第二");
					phonePayShown = true;
					if (2 == payMethods.size()) {
						priority = 1;
						phonePayItem.setLineVisible(Boolean.valueOf(false));
					} else {
						priority = 1;
					}
				} else {
					priority = 0;
				}
			} catch (IndexOutOfBoundsException e) {
				priority = 0;
				SdkLogger.error(TAG, e.getLocalizedMessage(), e);
				SdkLogger.error("只有一种支付方式", "只有一种支付方式");
			}

			// A migumoney entry anywhere in the list moves priority past it and records that the
			// balance method exists; that method is drawn in its own panel, not as a row.
			for (int i = 0; i < payMethods.size(); i++) {
				if ("migumoney".equals(payMethods.get(i).getName())) {
					priority++;
					hasMiguMoneyMethod = true;
					break;
				}
			}

			PayTypeSort payTheType = null;
			try {
				// priority is the first index of the third-party rows; if it is past the end of
				// the list, the lookup is logged and neither the separator nor any rows are added.
				payTheType = payMethods.get(priority);
			} catch (Exception e) {
				SdkLogger.error(TAG, e.getLocalizedMessage(), e);
			}
			if (payTheType != null) {
				separatorView = View.inflate(PayTypeActivity.this,
						ResourceUtil.getLayoutId(h, "pay_separate"), null);
				payTypeContainer.addView(separatorView);
				showPayItems(priority);
			}
			// The separator between the member methods and the third-party rows stays visible only
			// when the list starts with migumoney or phonepay.
			String payName = payMethods.get(0).getName();
			if ("migumoney".equals(payName) || "phonepay".equals(payName)) {

			} else {
				separatorView.setVisibility(View.GONE);
			}

			// Marking the balance as loaded here lets refreshView show the balance panel for
			// members whose list includes migumoney.
			balanceLoaded = true;
			refreshView();
		} else {
			// 无可用支付方式时只显示订单信息
			titleView.setText(ResourceUtil.getStringId(h, "payactivity_title_name"));
			goodsNameView.setText(payRequest.getProducatInfo());
			// Prices are in cents. A total of "12345" shows 123.45 and 12,345 in the coin field;
			// "12300" formats to 123.00, which is trimmed to 123, and shows 12,300.
			double payMillion = Double.parseDouble(payRequest.getTotalPrice()) / 100;
			DecimalFormat payFormat = new DecimalFormat("#,##0.00");
			paySumView.setText(trimTrailingZeros(payFormat.format(payMillion)));
			DecimalFormat migiMoneyFormat = new DecimalFormat("#,###");
			miguMoneySumView.setText(migiMoneyFormat.format(payMillion * 100));
		}

	}

	/**
	 * 显示支付类型
	 * @param index
	 */
	private void showPayItems(int index) {
		// Walks from index to the end and adds only alipay, wechatpay and cmpay rows, skipping
		// every other name; the row at the last list index hides its divider, and a null entry
		// stops the walk.
		for (int i = index; i < payMethods.size(); i++) {
			PayTypeSort payType = payMethods.get(i);
			if (payType == null) {
				break;
			}

			if ("alipay".equals(payType.getName())) {
				payTypeContainer.addView(alipayItem.getView());
				if (i == payMethods.size() - 1) {
					alipayItem.setLineVisible(Boolean.valueOf(false));
				}
			}
			if ("wechatpay".equals(payType.getName())) {
				payTypeContainer.addView(wechatPayItem.getView());
				if (i == payMethods.size() - 1) {
					wechatPayItem.setLineVisible(Boolean.valueOf(false));
				}
			}
			if ("cmpay".equals(payType.getName())) {
				payTypeContainer.addView(cmPayItem.getView());
				if (i == payMethods.size() - 1) {
					cmPayItem.setLineVisible(Boolean.valueOf(false));
				}
			}
			if (i == 0) {
				// Only position 0 is auto-selected, which happens only when the walk starts at 0.
				selectPayMethod(payType.getName());
			}
		}
	}

	/**
	 * 选择支付方式
	 * @param type
	 */
	private void selectPayMethod(String type) {
		// Maps a server name to its row; migumoney also reveals the balance frame and redraws it,
		// and an unknown name selects nothing.
		if ("alipay".equals(type)) {
			alipayItem.select();
		}
		// The "phonepay" server name selects the row that stores "phone" as payType.
		if ("phonepay".equals(type)) {
			phonePayItem.select();
		}
		if ("migumoney".equals(type)) {
			miguFrameLayout.setVisibility(View.VISIBLE);
			miguMoneyUserLayout.setVisibility(View.VISIBLE);
			selectMiguMoney();
			showMiguMoneyPay();
		}
		if ("wechatpay".equals(type)) {
			wechatPayItem.select();
		}
		if ("cmpay".equals(type)) {
			cmPayItem.select();
		}
	}

	/**
	 * 重新加载视图
	 */
	private void refreshView() {
		// Redraws the order text and amounts, then either shows the balance panel or hides it and
		// selects the first listed method.
		titleView.setText(ResourceUtil.getStringId(h, "payactivity_title_name"));
		goodsNameView.setText(payRequest.getProducatInfo());
		double payMoney = Double.parseDouble(payRequest.getTotalPrice()) / 100;
		DecimalFormat payFormat = new DecimalFormat("#,##0.00");
		paySumView.setText(trimTrailingZeros(payFormat.format(payMoney)));
		DecimalFormat migiMoneyFormat = new DecimalFormat("#,###");
		miguMoneySumView.setText(migiMoneyFormat.format(payMoney * 100));
		// All three flags must be true. A member whose list lacks migumoney, for example, still
		// gets the first method selected instead.
		if (isMiguUser && balanceLoaded && hasMiguMoneyMethod) {
			miguMoneyAvailableView.setText(migiMoneyFormat.format(miguMoneyBalance));
			showMiguMoneyPay();
		} else {
			miguFrameLayout.setVisibility(View.GONE);
			miguMoneyUserLayout.setVisibility(View.GONE);
			// This branch needs payMethods to have been parsed and non-empty.
			selectPayMethod(payMethods.get(0).getName());
		}
	}

	private void cancelPay() {
		// Reports a user cancellation as order result 2 with code 6001, copies the total into both
		// price fields, and closes the screen.
		PayResultParams result = new PayResultParams();
		// The order id comes from the pre-payment response only when sunEnum is null; otherwise it
		// comes from the orderId extra.
		if (sunEnum == null || "".equals(sunEnum)) {
			result.setOrderId(payAskResponse.getOrderId());
		} else {
			result.setOrderId(orderId);
		}
		result.setTransactionID(payRequest.getTransactionId());
		result.setOrderResult("2");
		result.setCode("6001");
		result.setMessage("用户中途取消");
		result.setBizEXT(payRequest.getBizEXT());
		result.setTotalPrice(payRequest.getTotalPrice());
		result.setOtherPrice(payRequest.getTotalPrice());
		PayResultLauncher.getInstance().launch(h, result);
		finish();
	}

	final void finishWithResult(String code, String message) {
		// Has the same shape as cancelPay, but with order result 0 and the caller's code and
		// message; the policy failures, payCallback and PhonePayActivity's reply all end here.
		PayResultParams result = new PayResultParams();
		if (sunEnum == null || "".equals(sunEnum)) {
			result.setOrderId(payAskResponse.getOrderId());
		} else {
			result.setOrderId(orderId);
		}
		result.setTransactionID(payRequest.getTransactionId());
		result.setOrderResult("0");
		result.setCode(code);
		result.setMessage(message);
		result.setBizEXT(payRequest.getBizEXT());
		result.setTotalPrice(payRequest.getTotalPrice());
		result.setOtherPrice(payRequest.getTotalPrice());
		PayResultLauncher.getInstance().launch(h, result);
		finish();
	}

	/**
	 * 显示咪咕币支付
	 */
	final void showMiguMoneyPay() {
		// If the balance is too low, the top-up prompt is shown. If it is enough but no password
		// is set, the detail panel is hidden and pay is enabled, so the pay tap offers password
		// setup. If a password is set, passwordRequired decides between showing the grid and
		// enabling pay at once.
		selectMiguMoney();
		miguMoneyDetailLayout.setVisibility(View.VISIBLE);
		if (hasEnoughMiguMoney) {
			if (setResultMode) {
				miguMoneyAccountDescLayout.setVisibility(View.GONE);
				if (passwordRequired) {
					passwordLayout.setVisibility(View.VISIBLE);
					forgetPasswordView.setVisibility(View.VISIBLE);
					// The forgot-password link follows the stored account type: 1 opens the
					// step-by-step reset with the phone number, 3 opens the user-centre screen
					// with the passId extra from the Intent, and any other type hides the link.
					if (PayPreferences.getAccountType(h) == 1) {
						forgetPasswordView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent i = new Intent(h, ForgetPasswordStepOneActivity.class);
								i.putExtra("entrance_type", 1);
								i.putExtra("passId", passId);
								i.putExtra("phoneNo", accountName);
								startActivity(i);
							}
						});
					} else if (PayPreferences
							.getAccountType(h) == 3) {
						forgetPasswordView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent i = new Intent(h, PasswordByUserCenter.class);
								i.putExtra("isSetPassword", false);
								i.putExtra("passId",
										getIntent().getStringExtra("passId"));
								startActivity(i);
							}
						});
					} else {
						forgetPasswordView.setVisibility(View.INVISIBLE);
					}
				} else {
					payButton.setEnabled(true);
					passwordLayout.setVisibility(View.GONE);
					miguMoneyAccountDescLayout.setVisibility(View.GONE);
				}

			} else {
				miguMoneyDetailLayout.setVisibility(View.GONE);
				payButton.setEnabled(true);
			}
		} else {
			passwordLayout.setVisibility(View.GONE);
			miguMoneyAccountDescLayout.setVisibility(View.VISIBLE);
			miguMoneyDescView.setText(ResourceUtil.getStringId(h, "payactivity_migu_money_unenough"));
			chargeButton.setText(ResourceUtil.getStringId(h, "charge_migu_money"));
			chargeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The top-up screen receives totalCount and canUseCount from the pre-payment
					// response, both parsed as long, plus the decrypted passId.
					Intent intent = new Intent(h, ChargeMiguMoneyActivity.class);
					intent.putExtra("entrance_type", 1);
					intent.putExtra("miguTotal",
							Long.parseLong(payAskResponse.getTotalCount()));
					intent.putExtra("miguDonate",
							Long.parseLong(payAskResponse.getCanUseCount()));
					intent.putExtra("passId", passId);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * 重设支付选择
	 */
	private void resetPaySelection() {
		// Clears every row and the balance panel and re-enables pay; each row's select() and
		// selectMiguMoney call this first.
		alipayItem.setChecked(false);

		cmPayItem.setChecked(false);

		wechatPayItem.setChecked(false);

		miguMoneyPayLayout.setSelected(false);
		phonePayItem.setChecked(false);
		miguMoneyIcon.setSelected(false);

		miguMoneyDetailLayout.setVisibility(View.GONE);
		payButton.setEnabled(true);
	}

	/**
	 * 选择咪咕币
	 */
	private void selectMiguMoney() {
		// The special entrance keeps other selections as they are; pay starts enabled only if a
		// password has already been verified.
		if (!isSpecialEntrance)
			resetPaySelection();
		miguMoneyUserLayout.setVisibility(View.VISIBLE);
		payType = "migumoney";
		miguMoneyIcon.setSelected(true);
		miguMoneyPayLayout.setSelected(true);
		payButton.setEnabled(passwordComplete);
		dividerView.setVisibility(View.GONE);
	}

	/**
	 * 去掉1234.5400的多余零
	 */
	private String trimTrailingZeros(String numStr) {
		// Only strings containing a decimal point change. "1,234.5400" loses one trailing zero per
		// recursive call until it reaches "1,234.54", and "123.00" becomes "123." and then "123"
		// once the bare point is dropped; "1200" keeps its zeros.
		if (numStr.indexOf(".") != -1) {
			if ("0".equals(numStr.substring(numStr.length() - 1))) {
				numStr = trimTrailingZeros(numStr.substring(0, numStr.length() - 1));
			}
			if (".".equals(numStr.substring(numStr.length() - 1))) {
				numStr = numStr.substring(0, numStr.length() - 1);
			}
		}
		return numStr;
	}

	/**
	 * Set when the parsed list contains migumoney, for the special entrance, and on restart;
	 * refreshView requires it before showing the balance panel.
	 */
	boolean hasMiguMoneyMethod = false;
	boolean phonePayShown = false;

	/**
	 * 显示加载进度框
	 */
	final void loadingProgress() {
		// Each call creates a new dialog, which the back key can cancel but an outside tap cannot.
		progressDialog = new ProgressDialog(PayTypeActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(
				getString(ResourceUtil.getStringId(h, "common_progress_content")));
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setIndeterminate(false);
		progressDialog.show();
	}

	/**
	 * dismiss progress dialog.
	 */
	final void dismissProgress() {
		// The null check and reset let repeated calls do nothing after the first.
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	IPayCallback payCallback = new IPayCallback() {
		public void onResult(int paramInt, String returnCode, String message) {
			// 支付通知回调
			switch (paramInt) {
			case 1:
				h.getString(ResourceUtil.getStringId(h, "pay_phone_success"));
				break;
			case 2:
				h.getString(ResourceUtil.getStringId(h, "pay_phone_fail"));
				break;
			case 3:
				h.getString(ResourceUtil.getStringId(h, "pay_phone_return_cancel"));
			default:
				// 客户取消支付
				h.getString(ResourceUtil.getStringId(h, "pay_phone_return_cancel"));
				break;
			}
			// Every outcome, success included, ends the screen through finishWithResult with the
			// SDK's return code and message.
			finishWithResult(returnCode, message);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 is handled, whatever the request code. A result extra of "cancel"
		// reports a user cancellation; any other value forwards the statusCode and message extras.
		if (resultCode == 1) {
			String returnValue = data.getStringExtra("result");
			if (returnValue.equals("cancel")) {
				cancelPay();
			} else {
				finishWithResult(data.getStringExtra("statusCode"), data.getStringExtra("message"));
			}
		}
	}

}
