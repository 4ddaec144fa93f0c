/*
 * Codes issued by querySmsCode and queryPicCode live only in the static token map of this process,
 * so pay can match a code only after the query that issued it; tokens are never removed, so a code
 * stays valid after use, and setPaid holds for every later payment until it is called again.
 */
package com.zendarel.sdk.apiiner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zendarel.sdk.api.CallBack;
import com.zendarel.sdk.api.VerifyInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the phone-bill pay shim's core, which MiguSdk loads by this name and calls by
 * reflection, and for the operator's billing service behind it (neither is in the tree).
 * Initialisation succeeds; the policy asks for an SMS code, then a picture code; an SMS code is
 * "sent" to the phone by writing it to the log (tag MiguSdkMain); a picture code is drawn into a
 * PNG file and written to the log too. A payment with a wrong code answers the code error; every other payment answers
 * unpaid, unless a test has called setPaid(true).
 */
public final class MiguSdkMain {
	private static final String TAG = "MiguSdkMain";
	private static final String POLICY = "10";
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final Random random = new Random();
	private static boolean paid = false;

	private MiguSdkMain() {
	}

	/** For tests only: whether payments answer paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static void initializeApp(Activity activity) {
	}

	public static void queryPolicy(Context context, Object commonInfo, Object[] payInfos, Object callback) {
		((CallBack.IPolicyCallback) callback).onResult(1, "0", POLICY, false);
	}

	public static void querySmsCode(Context context, boolean isAttachID, String phone, String sdkSeq,
			String feeRequestSeq, Object callback) {
		CallBack.ISmsCallBack smsCallBack = (CallBack.ISmsCallBack) callback;
		if (TextUtils.isEmpty(phone)) {
			smsCallBack.onResult(2, "CT0002", "手机号不能为空");
			return;
		}
		String code = String.format("%06d", random.nextInt(1000000));
		String token = issue(code);
		Log.i(TAG, "SMS to " + phone + ": " + code);
		smsCallBack.onResult(1, "0", token);
	}

	public static void queryPicCode(Context context, String pixel, String sdkSeq, String feeRequestSeq,
			Object callback) {
		CallBack.IPicCallBack picCallBack = (CallBack.IPicCallBack) callback;
		String code = String.format("%04d", random.nextInt(10000));
		String token = issue(code);
		Bitmap bitmap = Bitmap.createBitmap(120, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(32);
		new Canvas(bitmap).drawText(code, 16, 36, paint);
		File file = new File(context.getCacheDir(), "pic_code_" + token + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			picCallBack.onResult(2, "G1201", "图片验证码获取失败", "");
			return;
		}
		Log.i(TAG, "picture code " + code + " drawn into " + file);
		picCallBack.onResult(1, "0", token, Uri.fromFile(file).toString());
	}

	public static void pay(Context context, boolean isAttachID, String phone, String policy, Object verifyInfo,
			String smsCode, String smsToken, Object callback) {
		CallBack.IPayCallback payCallback = (CallBack.IPayCallback) callback;
		VerifyInfo info = (VerifyInfo) verifyInfo;
		if (!TextUtils.isEmpty(info.getSmsToken()) && !matches(info.getSmsToken(), info.getSmsCode())) {
			payCallback.onResult(2, "G1202", "短信验证码错误");
		} else if (!TextUtils.isEmpty(info.getPicToken()) && !matches(info.getPicToken(), info.getPicCode())) {
			payCallback.onResult(2, "G1200", "图片验证码错误");
		} else {
			answer(payCallback);
		}
	}

	public static void payOffLine(Context context, Object commonInfo, Object payInfo, String cpParam,
			Object callback) {
		answer((CallBack.IPayCallback) callback);
	}

	public static void exitApp(Context context) {
	}

	private static void answer(CallBack.IPayCallback callback) {
		if (paid) {
			callback.onResult(1, "0", "支付成功");
		} else {
			callback.onResult(2, "unpaid", "话费支付未完成：订单未付款");
		}
	}

	private static synchronized String issue(String code) {
		String token = UUID.randomUUID().toString().replace("-", "");
		codes.put(token, code);
		return token;
	}

	private static synchronized boolean matches(String token, String code) {
		return code != null && code.equals(codes.get(token));
	}
}
