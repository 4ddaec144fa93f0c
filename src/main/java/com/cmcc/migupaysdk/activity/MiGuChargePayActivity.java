/*
 * Shows a recharge screen for the amount, order and pass id taken from the intent, lists payment
 * methods in the order the server returns, and starts the matching payment task when Pay is
 * tapped. The cashier query is posted with what code 8, and its handler feeds the JSON reply to
 * buildPayTypes. If parsing fails, or the request cannot be sent at all, a built-in default JSON
 * is used instead. The three PayTypeItem subclasses keep selectedType and selectedItem in step so
 * that one item stays checked. The pay click then dispatches on selectedType. Leaving the screen
 * always goes through a confirm dialog.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import pay.core.AlipayPayTask;
import pay.core.AmountFormatter;
import pay.core.ChooseDialog;
import pay.core.CmccPayConfirm;
import pay.core.GlobalParams;
import pay.core.HttpRequester;
import pay.core.PayPreferences;
import pay.core.PayRequestException;
import pay.core.PayResultCallback;
import pay.core.PayTypeItem;
import pay.core.PayTypeSort;
import pay.core.ResourceUtil;
import pay.core.SdkLogger;
import pay.core.WechatPayConfirm;

import org.json.JSONException;

public class MiGuChargePayActivity extends BaseActivity {

	protected static final String TAG = PayTypeActivity.class.getSimpleName();
	private double amount;// 充值金额
	private String orderId;
	private String passId;
	private int entranceType;
	private TextView accountView;
	private Button payButton;
	private ImageView backView;
	private TextView titleView;
	private TextView amountView;
	private ImageView pufaView;

	private LinearLayout payTypeContainer;// 支付列表容器
	private PayTypeItem alipayItem;
	private PayTypeItem cmPayItem;
	private PayTypeItem wechatItem;
	/**
	 * Empty until an item is selected, and a pay tap does nothing while it is empty. buildPayTypes
	 * preselects the first listed item.
	 */
	private String selectedType ="";
	private PayTypeItem selectedItem;
	private Context context = this;
	private ChooseDialog dialog = null;

	/**
	 * The tasks are kept in fields only so that onDestroy can dismiss their loading dialogs.
	 */
	private AlipayPayTask alipayTask = null;
	private CmccPayConfirm cmPayTask =null;
	private WechatPayConfirm wechatPayTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayout(context, "activity_migu_charge_pay"));
		// The amount arrives as a string and is later passed on as String.valueOf(amount). For
		// example, "10" is parsed to 10.0 and sent as "10.0". A missing or non-numeric extra
		// throws here.
		amount = Double.parseDouble((this.getIntent().getStringExtra("chargeAmount")));
		orderId = this.getIntent().getStringExtra("orderId");
		passId = this.getIntent().getStringExtra("passId");
		// The entrance type defaults to 0 on this screen.
		entranceType = getIntent().getIntExtra("entrance_type", 0);

		accountView = (TextView) this.findViewById(ResourceUtil.getId(context, "tv_account_name"));
		accountView.setText(PayPreferences.getAccountName(context));
		titleView = (TextView) this.findViewById(ResourceUtil.getId(context, "tv_title_name"));
		titleView.setText("咪咕币充值");

		amountView = (TextView) this.findViewById(ResourceUtil.getId(context, "tv_pay_sum"));
		amountView.setText(AmountFormatter.format4(amount));

		backView = (ImageView) this.findViewById(ResourceUtil.getId(context, "iv_title_back"));
		payButton = (Button) this.findViewById(ResourceUtil.getId(context, "bt_goToPay"));
		pufaView = (ImageView) this.findViewById(ResourceUtil.getId(context, "iv_pufa"));
		payTypeContainer = (LinearLayout) this.findViewById(ResourceUtil.getId(context, "ll_paytype"));

		// 构建支付列表
		String productId = "";
        // productID is appended only when it is non-null and non-empty. For example, companyId C1
        // and productId P9 give "companyID=C1&productID=P9&nav=sdk&type=recharge".
        if(GlobalParams.productId!= null&&!GlobalParams.productId.equals("")){
            productId ="&productID="+GlobalParams.productId;
        }
		String urlParams = "companyID="+GlobalParams.companyId+productId+"&nav=sdk&type=recharge";
		try {
			// This handler treats any message, whatever its what code, as the cashier reply. A
			// message whose obj is not valid JSON throws and falls through to the default
			// configuration.
			HttpRequester.send(urlParams, PayPreferences.getUrlHost(context) + "/query/queryCashier.do", 8, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try {
						SdkLogger.debug("服务器返回支付顺序" + msg.obj);
						buildPayTypes((String) msg.obj);
					} catch (Exception e) {
						SdkLogger.error(TAG, e.getLocalizedMessage(), e);
						SdkLogger.debug("解析支付类型出错，使用默认配置重试");
						try {
							// 服务器解析出错也重新构建列表
							// 使用本地的默认值重试
							String defaultValue = "{" + "\"miguModule\":{" + "\"migumoney\":{" + "\"isaVa\":true," + "\"order\":\"1\"" + "},"
									+ "\"phonepay\":{" + "\"isaVa\":true," + "\"order\":\"2\"" + "}" + "}," + "\"thirdModule\":{" + "\"alipay\":{"
									+ "\"isaVa\":true," + "\"order\":\"3\"" + "},"

							+ "\"wechatpay\":{" + "\"isaVa\":true," + "\"order\":\"2\"" + "},"

							+ "\"cmpay\":{" + "\"isaVa\":true," + "\"order\":\"1\"" + "}" + "}" + "}";
							// The default marks every listed method as available. Only entries
							// that parseJson returns and that are named alipay, wechatpay or cmpay
							// get a row in buildPayTypes.
							buildPayTypes(defaultValue);
						} catch (JSONException e1) {
							SdkLogger.error(TAG, e.getLocalizedMessage(), e);
							SdkLogger.debug("默认配置仍然出错");
						}
					}
				}

			});
		} catch (PayRequestException e) {
			SdkLogger.error(TAG, e.getLocalizedMessage(), e);
			SdkLogger.debug("访问网络出错，使用默认配置重试");
			try {
				// 访问网络失败也重新构建列表
				// 使用本地的默认值重试
				String defaultValue = "{" + "\"miguModule\":{" + "\"migumoney\":{" + "\"isaVa\":true," + "\"order\":\"1\"" + "}," + "\"phonepay\":{"
						+ "\"isaVa\":true," + "\"order\":\"2\"" + "}" + "}," + "\"thirdModule\":{" + "\"alipay\":{" + "\"isaVa\":true,"
						+ "\"order\":\"3\"" + "}," +

				"\"wechatpay\":{" + "\"isaVa\":true," + "\"order\":\"2\"" + "}," +

				"\"cmpay\":{" + "\"isaVa\":true," + "\"order\":\"1\"" + "}" + "}" + "}";
				// This is the same default as in the handler, used when the request could not be
				// posted at all.
				buildPayTypes(defaultValue);
			} catch (JSONException e1) {
				SdkLogger.error(TAG, e.getLocalizedMessage(), e);
				SdkLogger.debug("默认配置仍然出错");
			}
		}

		// Listeners are attached after the request is posted. Until buildPayTypes runs,
		// selectedType stays empty and Pay does nothing.
		PayClickListener clickListener = new PayClickListener();
		backView.setOnClickListener(clickListener);
		payButton.setOnClickListener(clickListener);
		pufaView.setOnClickListener(clickListener);
	}

	final class PayClickListener implements OnClickListener {
		public final void onClick(View v) {
			if (v.getId() == ResourceUtil.getId(context, "iv_pufa")) {
				SdkLogger.debug(TAG, "addPufa");
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				// The banner opens an external page with a VIEW intent. If no app can handle it,
				// the user gets a toast instead of a crash.
				Uri content_url = Uri.parse("https://ecentre.spdbccc.com.cn/creditcard/indexActivity.htm?data=002465");
				intent.setData(content_url);
				try {
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(context, "打开图片链接失败，请查看是否已安装浏览器", Toast.LENGTH_SHORT).show();
				}
			} else if (v.getId() == ResourceUtil.getId(context, "iv_title_back")) {
				showExitConfirm();
			} else if (v.getId() == ResourceUtil.getId(context, "bt_goToPay")) {
				SdkLogger.debug(TAG, selectedType);
				// Each tap creates a new task and replaces the field, so onDestroy dismisses only
				// the latest dialog of each type.
				if (!selectedType.isEmpty()) {
					if ("alipay".equals(selectedType)) {
						alipayTask = new AlipayPayTask(MiGuChargePayActivity.this, passId, "alipay", orderId, String.valueOf(amount), entranceType);
						alipayTask.startPay();
					} else if ("cmpay".equals(selectedType)) {
						cmPayTask = new CmccPayConfirm(MiGuChargePayActivity.this,passId, "cmpay", orderId, String.valueOf(amount),entranceType);
						cmPayTask.startPay();
					} else if ("wechatpay".equals(selectedType)) {
						wechatPayTask = new WechatPayConfirm(MiGuChargePayActivity.this, passId, "wechatpay", orderId, String.valueOf(amount), entranceType);
						wechatPayTask.startPay();
					}
				}
			}
		}
	}

	// 重写返回按钮
	@Override
	public void onBackPressed() {
		// The hardware Back key shows the same confirm dialog as the title back arrow.
		showExitConfirm();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The confirm dialog and any task loading dialog are dismissed so that none stays attached
		// to the destroyed window.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (alipayTask != null) {
			alipayTask.loadingDialog.dismiss();
		}
		if (cmPayTask != null) {
			cmPayTask.loadingDialog.dismiss();
		}
		if(wechatPayTask !=null){
			wechatPayTask.loadingDialog.dismiss();
		}
	}

	/**
	 * 构建支付方式列表
	 * 
	 * @param defaultValue
	 *            支付方式及支付配置信息
	 * @throws JSONException
	 * @throws IndexOutOfBoundsException
	 */
	final void buildPayTypes(String defaultValue) throws JSONException, IndexOutOfBoundsException {
		// 支付宝
		alipayItem = new PayTypeItem(context, ResourceUtil.getDrawable(context, "icon_alipay"), "支付宝") {
			@Override
			public final void select() {
				// The previous item is unchecked only if it belongs to another type, then this one
				// is recorded. Selecting the same item again leaves it checked.
				super.select();
				if (selectedItem != null && !"alipay".equals(selectedType)) {
					selectedItem.setChecked(false);
				}
				selectedType = "alipay";
				selectedItem = alipayItem;
			}
		};
		// 微信支付
		wechatItem = new PayTypeItem(context, ResourceUtil.getDrawable(context, "icon_wechatpay"), "微信支付") {
			@Override
			public final void select() {
				super.select();
				if (selectedItem != null && !"wechatpay".equals(selectedType)) {
					selectedItem.setChecked(false);
				}
				selectedItem = wechatItem;
				selectedType = "wechatpay";
			}
		};
		// 和包支付
		cmPayItem = new PayTypeItem(context, ResourceUtil.getDrawable(context, "icon_cmccpay"), "和包支付") {
			@Override
			public final void select() {
				super.select();
				if (selectedItem != null && !"cmpay".equals(selectedType)) {
					selectedItem.setChecked(false);
				}
				selectedItem = cmPayItem;
				selectedType = "cmpay";
			}
		};
		// The order of the returned list decides the display order. The last three arguments are
		// passed as fixed values.
		List<PayTypeSort> payTypes = PayTypeSort.parseJson(defaultValue, "", "", 1);
		PayTypeSort payTypeSort = null;
		// An empty list throws here and the exception is caught. payTypeSort stays null, so no
		// rows are built.
		try {
			payTypeSort = payTypes.get(0);
		} catch (Exception e1) {
			SdkLogger.error(TAG, e1.getLocalizedMessage(), e1);
		}
		if (payTypeSort != null) {
			// The loop has no bound. It ends when get(i) throws past the end, leaving tmp null.
			// With three entries, i == 3 triggers the break.
			for (int i = 0;; i++) {
				PayTypeSort tmp = null;
				try {
					tmp = payTypes.get(i);
				} catch (Exception e) {
					SdkLogger.error(TAG, e.getLocalizedMessage(), e);
				}
				if (tmp == null) {
					break;
				} else if ("alipay".equals(tmp.getName())) {
					payTypeContainer.addView(alipayItem.getView());
					// Index 0 is preselected, and the entry at the last index has its divider
					// hidden. For order [cmpay, wechatpay, alipay], cmpay is checked and alipay
					// shows no line.
					if (i == 0) {
						alipayItem.setChecked(true);
						selectedType = "alipay";
						selectedItem = alipayItem;
					}
					if (i == (payTypes.size() - 1)) {
						alipayItem.setLineVisible(Boolean.valueOf(false));
					}
				}
				// An entry with any other name adds no view but still takes an index, so it can
				// leave a row unchecked or keep a divider visible.
				if ("wechatpay".equals(tmp.getName())) {
					payTypeContainer.addView(wechatItem.getView());
					if (i == 0) {
						wechatItem.setChecked(true);
						selectedType = "wechatpay";
						selectedItem = wechatItem;
					}
					if (i == (payTypes.size() - 1)) {
						wechatItem.setLineVisible(Boolean.valueOf(false));
					}
				}
				if ("cmpay".equals(tmp.getName())) {
					payTypeContainer.addView(cmPayItem.getView());
					if (i == 0) {
						cmPayItem.setChecked(true);
						selectedType = "cmpay";
						selectedItem = cmPayItem;
					}
					if (i == (payTypes.size() - 1)) {
						cmPayItem.setLineVisible(Boolean.valueOf(false));
					}
				}
			}
		}
	}

	/**
	 * 退出确认弹窗
	 */
	private void showExitConfirm() {
		// Only return code 1 from the dialog closes the activity, and any other code leaves the
		// screen open.
		dialog = new ChooseDialog(context, new PayResultCallback() {

			@Override
			public void onResult(int returnCode) {
				if (returnCode == 1) {
					finish();
				}

			}
		});
		dialog.show();
		// The texts are set after show() on the dialog that is already displayed.
		dialog.setConfirmText(ResourceUtil.getString(context, "migusdk_dialog_confirm"));
		dialog.setCancelText(ResourceUtil.getString(context, "migusdk_dialog_cancel"));
		dialog.setTitleUp(ResourceUtil.getString(context, "migusdk_dialog_title_pay_up"));
		dialog.setTitleDown(ResourceUtil.getString(context, "migusdk_dialog_title_pay_down"));
	}
}
