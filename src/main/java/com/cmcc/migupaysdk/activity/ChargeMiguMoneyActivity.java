/*
 * Lets the user pick a MiGu coin charge, either one of three presets or a typed number of units,
 * shows the total with its bonus, and on pay sends a signed XML request whose reply opens
 * MiGuChargePayActivity with the new orderId. chargeUnit and chargeAmount are shared state: every
 * selection path sets both and then calls updateAmountDisplay, and the reply handler forwards
 * chargeUnit. Network replies arrive on ChargeMoneyHandler, which reaches the activity through a
 * weak reference. loadAccountInfo fills the balance views on create and again from onNewIntent,
 * which also resets the choice to the 1000 preset.
 */
package com.cmcc.migupaysdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.Map;

import pay.core.AccountInfo;
import pay.core.AesCipher;
import pay.core.AmountFormatter;
import pay.core.BalanceRequest;
import pay.core.BeanMapper;
import pay.core.ConfigKeys;
import pay.core.HttpRequester;
import pay.core.LoadingDialog;
import pay.core.PayPreferences;
import pay.core.PayRequestException;
import pay.core.RandomUtil;
import pay.core.ResourceUtil;
import pay.core.SdkLogger;
import pay.core.SignUtils;
import pay.core.XmlBuilder;

@SuppressLint({ "HandlerLeak", "ClickableViewAccessibility" })
public class ChargeMiguMoneyActivity extends BaseActivity implements View.OnClickListener {
	// Cleared in onDestroy after its pending messages are removed.
	private Handler handler;
	private final Context context = this;
	private LoadingDialog loadingDialog;

	private ImageView backIcon;
	private TextView titleView, accountView, availableView, sendTipView, amountView, availableChargeView, availableSendView;
	private EditText otherAmountEdit;
	private Button payButton;
	private LinearLayout charge1000Layout, charge5000Layout, charge10000Layout, allLayout;

	private String orderId,passId;
	private String account;
	private int entranceType;
	// An entrance type equal to this marks entry from the payment flow; it sets the first-from-pay
	// flag, which makes loadAccountInfo save the starting charge balance.
	private final int defaultType = 1;
	private final String requestTag = "tagRequestCharge";
	private String logTag="ChargeMiguMoneyActivity";

	// Each selection path sets chargeAmount to 100 times chargeUnit; the bonus shown is chargeUnit
	// times 10, so unit 10 gives amount 1000 and a displayed total of 1100.
	int chargeAmount,chargeUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId(context, "activity_migu_money_charge"));
		loadingDialog = new LoadingDialog(context);
		entranceType = getIntent().getIntExtra("entrance_type", 0);
		if (entranceType == defaultType){
			PayPreferences.setFirstFromPayToCharge(context,true);
		}
		passId = getIntent().getStringExtra("passId");
		account = PayPreferences.getAccountName(context);
		backIcon = (ImageView) findViewById(ResourceUtil.getId(context, "iv_title_back"));
		titleView = (TextView) findViewById(ResourceUtil.getId(context, "tv_title_name"));
		accountView = (TextView) findViewById(ResourceUtil.getId(context, "tv_charge_account"));
		amountView = (TextView) findViewById(ResourceUtil.getId(context, "tv_charge_amount_other"));
		sendTipView = (TextView) findViewById(ResourceUtil.getId(context, "tv_migu_money_send"));
		accountView.setText(account);
		availableView = (TextView) findViewById(ResourceUtil.getId(context, "tv_account_available"));
		availableChargeView = (TextView) findViewById(ResourceUtil.getId(context, "tv_account_available_charge"));
		availableSendView = (TextView) findViewById(ResourceUtil.getId(context, "tv_account_available_send"));
		otherAmountEdit = (EditText) findViewById(ResourceUtil.getId(context, "et_charge_amount_other"));
		otherAmountEdit.setOnEditorActionListener(amountEditorListener);
		payButton = (Button) findViewById(ResourceUtil.getId(context, "btn_go_charge_pay"));
		charge1000Layout = (LinearLayout) findViewById(ResourceUtil.getId(context, "ll_charge_1000"));
		charge5000Layout = (LinearLayout) findViewById(ResourceUtil.getId(context, "ll_charge_5000"));
		charge10000Layout = (LinearLayout) findViewById(ResourceUtil.getId(context, "ll_charge_10000"));
		allLayout = (LinearLayout) findViewById(ResourceUtil.getId(context, "ll_all"));

		allLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard(v);
				return false;
			}
		});

		titleView.setText(getString(ResourceUtil.getStringId(context, "migu_money_charge_title")));
		charge1000Layout.setSelected(true);
		chargeUnit=10;
		chargeAmount=1000;
		amountView.setText(AmountFormatter.format2(chargeAmount+chargeUnit*10));
		sendTipView.setText("咪咕币（含赠送"+AmountFormatter.format2(chargeUnit*10)+"咪咕币）");

		// The cursor stays hidden until the amount field is tapped.
		otherAmountEdit.setCursorVisible(false);
		handler = new ChargeMoneyHandler(context);
		otherAmountEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Text holding a comma is the formatted display written by formatOtherAmount, so
				// it is skipped rather than parsed; for example "1,234" would fail parseInt.
				if(!s.toString().contains(",")){
					if(s.toString() != null && !"".equals(s.toString().trim()))
					{
						// Typing "25" gives unit 25, amount 2500 and a displayed total of 2750.
						chargeUnit = Integer.parseInt(s.toString());
						chargeAmount = 100 * chargeUnit;
					}
					else
					{
						chargeAmount = 0;
						chargeUnit = 0;
					}
					updateAmountDisplay();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		/* 控件的触发事件 */
		backIcon.setOnClickListener(this);
		charge1000Layout.setOnClickListener(this);
		charge5000Layout.setOnClickListener(this);
		charge10000Layout.setOnClickListener(this);
		otherAmountEdit.setOnClickListener(this);
		payButton.setOnClickListener(this);
		loadAccountInfo();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// On a re-delivered intent the flag is cleared so the saved starting balance is kept;
		// balances are then reloaded and the choice goes back to the 1000 preset.
		PayPreferences.setFirstFromPayToCharge(context,false);
		loadAccountInfo();
		selectCharge1000();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		loadingDialog.dismiss();
		if (handler != null) {
			// Drops queued replies so a late network result does nothing after the screen is gone.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(context, "iv_title_back")) {// 页面回退
			finish();
		} else if (v.getId() == ResourceUtil.getId(context, "btn_go_charge_pay")) {
			// Dismissed by the handler on any reply, or by the catch blocks below when building
			// the request fails.
			loadingDialog.show("请求中...");

			try {
				AccountInfo accountInfo = new AccountInfo();
				accountInfo.setType("1");
				// 账号类型为3时按邮箱提交，其余按手机号提交
				if (PayPreferences.getAccountType(context) != 1 && PayPreferences.getAccountType(context) == 3) {
					accountInfo.setEmail(account);
				} else {
					accountInfo.setPhoneNo(account);
				}
				// 将passId转成byte数组 ， 使用UTF-8编码
				byte[] pass_res = passId.getBytes("UTF-8");
				// The UTF-8 bytes are AES-ECB encrypted with the primary key and sent as hex.
				accountInfo.setPassid(AesCipher.encryptEcbHex(pass_res, ConfigKeys.getPrimaryKey()));
				accountInfo.setDigestAlg("MD5");
				accountInfo.setCompanyID("06");
				// A new random 16-character transaction id is made for every pay tap.
				accountInfo.setTransactionId(RandomUtil.randomString(16));
				// 签名
				Map<String, String> paramsMap = BeanMapper.toMap(accountInfo);
				// The same tertiary key verifies the response signature in ChargeMoneyHandler.
				String sign = SignUtils.sign(paramsMap, ConfigKeys.getTertiaryKey());
				String xmlString = XmlBuilder.build(accountInfo, sign);
				// The body is form-encoded with the XML in the xml field; the reply is posted to
				// handler, whose message code decides the outcome.
				HttpRequester.send(context, 1, "xml=" + xmlString + "&nav=sdk", PayPreferences.getUrlHost(context) + "/pay/ask-for.html", 1, handler);
			} catch (PayRequestException e) {
				loadingDialog.dismiss();
				Toast.makeText(context, "内部错误", Toast.LENGTH_SHORT).show();
			}
			catch (Exception e) {
				loadingDialog.dismiss();
				Toast.makeText(context, "内部错误", Toast.LENGTH_SHORT).show();
			}
		}else if (v.getId() == ResourceUtil.getId(context, "ll_charge_1000")) {
			selectCharge1000();
		}else if (v.getId() == ResourceUtil.getId(context, "ll_charge_5000")) {
			// resetSelection(false) clears the field, which fires the text watcher and zeroes the
			// amount; the preset values are assigned afterwards so they win.
			resetSelection(false);
			otherAmountEdit.setHintTextColor(getResources().getColor(ResourceUtil.getColorId(context, "main_theme_color")));
			formatOtherAmount();
			charge5000Layout.setSelected(true);
			chargeUnit=50;
			chargeAmount=5000;
			updateAmountDisplay();
			hideKeyboard(allLayout);
		}else if (v.getId() == ResourceUtil.getId(context, "ll_charge_10000")) {
			resetSelection(false);
			otherAmountEdit.setHintTextColor(getResources().getColor(ResourceUtil.getColorId(context, "main_theme_color")));
			formatOtherAmount();
			charge10000Layout.setSelected(true);
			chargeUnit=100;
			chargeAmount=10000;
			updateAmountDisplay();
			hideKeyboard(allLayout);
		}else if (v.getId() == ResourceUtil.getId(context, "et_charge_amount_other")) {
				// Passing true keeps whatever the user typed, unlike the presets.
				resetSelection(true);
				otherAmountEdit.setHintTextColor(-1);
				// If the field holds formatted text, commas are stripped, number input with a
				// 6-character limit is restored, and the raw digits are written back, which also
				// fires the watcher.
				if(otherAmountEdit.getText().toString() != null && !"".equals(otherAmountEdit.getText().toString()))
				{
					setInputLength(otherAmountEdit, 6);
					String otherAmountString = otherAmountEdit.getText().toString().replace(",", "");
					otherAmountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
					setInputLength(otherAmountEdit, 6);
					otherAmountEdit.setText(otherAmountString);
				}
				otherAmountEdit.setCursorVisible(true);	// 获得焦点后需要让光标闪烁
				otherAmountEdit.setSelected(true);
				// Recomputes the amount from the now unformatted digits; an empty field yields 0
				// and disables pay.
				if(otherAmountEdit.getText().toString() != null && !"".equals(otherAmountEdit.getText().toString().trim()))
				{
					chargeUnit = Integer.parseInt(otherAmountEdit.getText().toString().trim());
					chargeAmount = 100*chargeUnit;
				}
				else
				{
					chargeAmount = 0;
					chargeUnit = 0;
				}
			    /*
			     * 将光标移到文字末尾
			     */
				CharSequence text = otherAmountEdit.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
				updateAmountDisplay();
		}
	}

	// Default preset, also used on a new intent: 10 units, 1000 coins, total shown 1100.
	private void selectCharge1000() {
		resetSelection(false);
		otherAmountEdit.setHintTextColor(getResources().getColor(ResourceUtil.getColorId(context, "main_theme_color")));
		formatOtherAmount();
		charge1000Layout.setSelected(true);
		chargeUnit=10;
		chargeAmount=1000;
		updateAmountDisplay();
		hideKeyboard(allLayout);
	}

	// On Done the soft keyboard is toggled away; returning true for every action consumes it.
	private TextView.OnEditorActionListener amountEditorListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if(actionId == EditorInfo.IME_ACTION_DONE)
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			return true;
		}
	};

	// A zero amount disables pay and shows "0"; otherwise the total uses the "#,###.##" pattern,
	// so 5000 plus a 500 bonus shows "5,500".
	final void updateAmountDisplay(){
		if(chargeAmount==0) {
			payButton.setEnabled(false);
			amountView.setText("0");
			sendTipView.setText("咪咕币（含赠送"+AmountFormatter.format2(chargeUnit*10)+"咪咕币）");
		}else{
			payButton.setEnabled(true);
			DecimalFormat df = new DecimalFormat("#,###.##");
			double payAmount = chargeAmount+chargeUnit*10;
			amountView.setText(String.valueOf(df.format(payAmount)));
			sendTipView.setText("咪咕币（含赠送"+AmountFormatter.format2(chargeUnit*10)+"咪咕币）");
		}
	}

	// Clears every preset highlight and the field's selection; f false also empties the field.
	private void resetSelection(boolean f) {
		charge1000Layout.setSelected(false);
		charge5000Layout.setSelected(false);
		charge10000Layout.setSelected(false);
		otherAmountEdit.setSelected(false);
		otherAmountEdit.setCursorVisible(false);
		if(!f)
			otherAmountEdit.setText("");
	}

	// Turns raw digits into their display form via format2, switching to text input with a
	// 10-character limit so the commas fit; empty or already formatted text is left alone.
	private void formatOtherAmount() {
		if(otherAmountEdit.getText().toString() != null && !"".equals(otherAmountEdit.getText().toString())
		   && !otherAmountEdit.getText().toString().contains(","))
		{
			int amountRes = Integer.parseInt(otherAmountEdit.getText().toString());
			otherAmountEdit.setInputType(InputType.TYPE_CLASS_TEXT);
			setInputLength(otherAmountEdit, 10);
			otherAmountEdit.setText(AmountFormatter.format2(amountRes));
		}
	}

	private static void setInputLength(EditText editText, int maxLength)
	{
	    // Replaces all existing filters with a single length limit.
	    editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
	}

	// Holds the activity only weakly, so queued network replies do not keep a finished screen in
	// memory.
	static final class ChargeMoneyHandler extends Handler {
		private WeakReference<Context> contextRef = null;

		public ChargeMoneyHandler(Context context) {
			contextRef = new WeakReference<Context>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The context given at construction is always this activity, which makes the cast
			// hold.
			ChargeMiguMoneyActivity chargeMiguMoneyActivity = (ChargeMiguMoneyActivity) contextRef.get();
			if (chargeMiguMoneyActivity != null) {
				chargeMiguMoneyActivity.loadingDialog.dismiss();
				if (msg.what == 1) {// 连接成功，收到纯String数据
					String resXML = (String) msg.obj;
					try {
						// 1 解析报文字串
						Map<String, String> resMap = SignUtils.parseXml(resXML);
						SdkLogger.debug(chargeMiguMoneyActivity.logTag, resXML);
						 //2、验证报文是否成功
						 if("200".equals(resMap.get("code"))){
							// 验证签名，防伪
							 boolean ret = SignUtils.verify(resMap, ConfigKeys.getTertiaryKey());
							 if(!ret){
								 Toast.makeText(chargeMiguMoneyActivity.context, "响应报文验签失败",
										 Toast.LENGTH_SHORT).show();
							 } else{
								 // The chargeAmount extra carries chargeUnit, not chargeAmount, so
								 // the 1000 preset sends "10".
								 chargeMiguMoneyActivity.orderId = resMap.get("orderId");
								 Intent intent = new Intent(chargeMiguMoneyActivity.context,MiGuChargePayActivity.class);
								 intent.putExtra("orderId", chargeMiguMoneyActivity.orderId);
								 intent.putExtra("passId",chargeMiguMoneyActivity.passId);
								 intent.putExtra("chargeAmount",String.valueOf(chargeMiguMoneyActivity.chargeUnit));
								 intent.putExtra("entrance_type", chargeMiguMoneyActivity.entranceType);
								 chargeMiguMoneyActivity.startActivity(intent);
							 }
					     }else{
								Toast.makeText(chargeMiguMoneyActivity.context, "请求失败",
										Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
		                Toast.makeText(chargeMiguMoneyActivity.context, ResourceUtil.getStringId(chargeMiguMoneyActivity.context, "system_error"), Toast.LENGTH_SHORT).show();
		            }
				} else if (msg.what == 9999) {
					Toast.makeText(chargeMiguMoneyActivity, "网络错误", Toast.LENGTH_SHORT).show();
					SdkLogger.debug(chargeMiguMoneyActivity.logTag,"http请求超时");
				} else if (msg.what == 9998) {// 连接成功，500
					Toast.makeText(chargeMiguMoneyActivity, "系统错误", Toast.LENGTH_SHORT).show();
					SdkLogger.debug(chargeMiguMoneyActivity.logTag,"http请求返回500");
				}
			}
		}
	}

	// Queries balances for passId; on success it enables pay, saves the charge balance as
	// initPayMigu in the "params" preferences when the first-from-pay flag is set, and shows the
	// three balances via format3. onError leaves the views unchanged.
	private void loadAccountInfo(){
		BalanceRequest  balanceRequest  = new BalanceRequest(context, passId);
		balanceRequest.query(new BalanceRequest.BalanceListener() {
			@Override
			public void onBalance(Long balanceAmount, Long chargeMigu, Long sendMigu, Long types) {
				payButton.setEnabled(true);
				if (PayPreferences.isFirstFromPayToCharge(context)){
					long initPayMigu = chargeMigu;
					SharedPreferences.Editor editor = context.getSharedPreferences("params", Context.MODE_PRIVATE).edit();
					editor.putLong("initPayMigu", initPayMigu);
					// commit writes synchronously before the views are updated.
					editor.commit();
				}
				availableView.setText(AmountFormatter.format3(balanceAmount));
				availableChargeView.setText(AmountFormatter.format3(chargeMigu));
				availableSendView.setText(AmountFormatter.format3(sendMigu));
			}

			@Override
			public void onError() {

			}
		});
	}

	private void hideKeyboard(View v){
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the given view's window token, so any view in this window will do.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 隐藏键盘
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
