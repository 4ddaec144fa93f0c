/*
 * Static front for a payment core class that is reached only through reflection. initializeApp
 * loads the native library once, finds the core class through the activity's class loader and
 * stores it in sdkClass. Every other method then looks up a static method of the same name on
 * sdkClass and invokes it, passing callbacks and data objects as Object. So initializeApp must
 * succeed first. Argument problems found before dispatch go to the callback with code 2, while
 * reflection or core errors in the later methods are only printed.
 */
package com.zendarel.sdk.api;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 支付SDK的主要接口类（请勿修改反射名称）<br>
 * 
 */
public class MiguSdk {

	// 标记本地库是否已加载
	private static boolean initialized = false;

	/**
	 * Set on every initializeApp call that gets past class loading. While it is null, each
	 * getMethod call below throws NullPointerException, which the catch blocks only print.
	 */
	private static Class<?> sdkClass = null;

	/**
	 * <p>
	 * 功<br>
	 * 能：加载本地库并初始化应用的相关配置信息<br>
	 * <p>
	 * 
	 * @param activity
	 * @param callback
	 *            调用结果返回码等
	 */
	public static void initializeApp(Activity activity,
			CallBack.IInitCallBack callback) {
		// The flag skips System.loadLibrary after the first success. A failed load returns before
		// setting it, so the next call tries again.
		if (!initialized) {
			try {
				System.loadLibrary("mg20pbase");
			}
			// 捕捉加载本地库时的异常及UnsatisfiedLinkError
			catch (Exception | UnsatisfiedLinkError e) {
				e.printStackTrace();
				if (callback != null)
					callback.onResult(2, "loadsoError:"
							+ e.getMessage());
				return;
			}
			initialized = true;
		}
		// 通过反射获取SDK核心代码的class对象
		try {
			// Uses the activity's own class loader, so the core class must be packaged with the
			// app. This lookup runs on every call, even when the library is already loaded.
			sdkClass = activity.getClass().getClassLoader()
					.loadClass("com.zendarel.sdk.apiiner.MiguSdkMain");
		}
		// 反射类时找不到需要加载的类时
		catch (ClassNotFoundException e) {
			e.printStackTrace();
			if (callback != null)
				callback.onResult(2, "initClassError"
						+ e.getMessage());
			return;
		}
		try {
			// The core method is static and takes only an Activity, hence the null receiver. The
			// callback is not passed on: success (code 1, empty message) is reported here only
			// after invoke returns normally.
			Method method = sdkClass.getMethod("initializeApp",
					new Class<?>[] { Activity.class });
			method.invoke(null, activity);
		}
		// 反射方法内部调用异常
		catch (InvocationTargetException e) {
			// Unwrapped so that the message sent with code 2 comes from the core code itself
			// rather than from the reflection wrapper.
			Throwable targetException = e.getTargetException();
			targetException.printStackTrace();
			if (callback != null)
				callback.onResult(2, "ClassInnerError"
						+ targetException.getMessage());
			return;
		}
		// 捕捉NoSuchMethodException,IllegalAccessException,IllegalArgumentException
		catch (Exception e) {
			e.printStackTrace();
			if (callback != null)
				callback.onResult(2, "execInitError"
						+ e.getMessage());
			return;
		}
		if (callback != null) callback.onResult(1, "");
	}

	/**
	 * <p>
	 * 功<br>
	 * 能：计费点查询<br>
	 * <p>
	 * 
	 * @param context
	 *      上下文对象
	 * @param commonInfo
	 *      计费公共信息对象
	 * @param payInfos
	 *      计费信息对象数组
	 * @param callback
	 *      调用结果回调对象
	 */
	public static void queryPolicy(Context context,CommonInfo commonInfo, PayInfo[] payInfos,
			CallBack.IPolicyCallback callback) {
		// Without a callback there is nowhere to report, so the call is dropped silently. The
		// checks run in the order context, commonInfo, payInfos; the first null one is reported
		// with code 2, CT0002 and false.
		if(callback == null) return;
		if(context == null) {
			callback.onResult(2, "CT0002", "[Context]不能为空",false);
			return;
		}else if(commonInfo == null){
			callback.onResult(2, "CT0002", "[CommonInfo]不能为空",false);
			return;
		}else if(payInfos == null){
			callback.onResult(2, "CT0002", "[PayInfo[]]不能为空",false);
			return;
		}
		try {
			// Object and Object[] parameter types let the core class accept these objects without
			// sharing the api types. Any exception here, including one thrown inside the core
			// method, is only printed and the callback is never called.
			Method method = sdkClass.getMethod("queryPolicy", new Class<?>[] {
					Context.class, Object.class, Object[].class, Object.class });
			method.invoke(null, context, commonInfo, payInfos, callback);
		}
		// 捕捉NoSuchMethodException,IllegalAccessException,IllegalArgumentException
		// InvocationTargetException
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * <p>
	 * 功<br>
	 * 能：获取短信校验码<br>
	 * <p>
	 *
	 * @param context
	 *      上下文对象
	 * @param isAttachID
	 * @param orderId
	 *      订单号(不必需,不传入也可以)
	 * @param smsToken
	 *      短信验证码token(不必需,不传入也可以)
	 * @param cpParam
	 *      可选参数(不必需,不传入也可以)
	 * @param callback
	 *      调用结果回调对象
	 */
	public static void querySmsCode(Context context,boolean isAttachID, String orderId, String smsToken,
			String cpParam, CallBack.ISmsCallBack callback) {
		if(callback == null) return;
		if(context == null) {
			callback.onResult(2, "CT0002", "[Context]不能为空");
			return;
		}
		try {
			// Absent optional strings become empty strings, so the core method never receives null
			// for them.
			if(orderId == null){
				orderId = "";
			}
			if (smsToken == null) {
				smsToken = "";
			}
			if(cpParam == null){
				cpParam = "";
			}
			// boolean.class matches the primitive parameter, and Method.invoke unboxes the boxed
			// isAttachID to fit it.
			Method method = sdkClass.getMethod("querySmsCode", new Class<?>[] {
					android.content.Context.class, boolean.class, String.class, String.class, String.class,
					Object.class });
			method.invoke(null, context,isAttachID,orderId, smsToken, cpParam, callback);
		}
		// 捕捉NoSuchMethodException,IllegalAccessException,IllegalArgumentException
		// InvocationTargetException
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * <p>
	 * 功<br>
	 * 能：获取图形验证码<br>
	 * <p>
	 * 
	 * @param context
	 *      上下文对象
	 * @param orderId
	 *      订单号(不必需,不传入也可以)
	 * @param picToken
	 *      图形验证码的token(不必需,不传入也可以)
	 * @param cpParam
	 *      可选参数(不必需,不传入也可以)
	 * @param callback
	 *      调用结果回调对象
	 */
	public static void queryPicCode(Context context,String orderId, String picToken,
			String cpParam, CallBack.IPicCallBack callback) {
		if(callback == null) return;
		if(context == null) {
			// On this early failure the fourth callback argument is an empty string.
			callback.onResult(2, "CT0002", "[Context]不能为空","");
			return;
		}
		try {
			if (orderId == null) {
				orderId = "";
			}
			if (picToken == null) {
				picToken = "";
			}
			if(cpParam == null){
				cpParam = "";
			}
			Method method = sdkClass.getMethod("queryPicCode", new Class<?>[] {
					android.content.Context.class, String.class, String.class, String.class, Object.class });
			method.invoke(null, context, orderId, picToken, cpParam, callback);
		}
		// 捕捉NoSuchMethodException,IllegalAccessException,IllegalArgumentException
		// InvocationTargetException
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * <p>
	 * 功<br>
	 * 能：指定计费接口<br>
	 * <p>
	 * 
	 * @param context
	 *      上下文对象
	 * @param isAttachID
	 * @param orderId
	 *      订单号(不必需,不传入也可以)
	 * @param cpParam
	 *      可选参数(不必需,不传入也可以)
	 * @param verifyInfo
	 *      校验信息对象(为空时使用新对象)
	 * @param smsCode
	 *      短信验证码
	 * @param smsToken
	 *      短信验证码token值
	 * @param callback
	 *      调用结果回调对象
	 */
	public static void pay(Context context,boolean isAttachID, String orderId, String cpParam, VerifyInfo verifyInfo,
			String smsCode, String smsToken, CallBack.IPayCallback callback) {
		if(callback == null) return;
		if(context == null) {
			callback.onResult(2, "CT0002", "[Context]不能为空");
			return;
		}
		if (orderId == null) {
			orderId = "";
		}
		if (cpParam == null) {
			cpParam = "";
		}
		if(smsCode == null){
			smsCode = "";
		}
		if (smsToken == null) {
			smsToken = "";
		}
		// A missing VerifyInfo is replaced by a fresh empty one, so the core method always
		// receives an object.
		if(verifyInfo == null){
			verifyInfo = new VerifyInfo();
		}
		try {
			Method method = sdkClass.getMethod("pay", new Class<?>[] {
					android.content.Context.class, boolean.class, String.class, String.class, Object.class,
					String.class, String.class, Object.class });
			method.invoke(null, context, isAttachID, orderId, cpParam, verifyInfo, smsCode,
					smsToken, callback);
		}
		// InvocationTargetException 必须在前
		// 方法内部调用出错
		catch (InvocationTargetException e) {
			// This catch must precede the Exception catch because InvocationTargetException is a
			// subclass of it. It prints the core method's own exception rather than the wrapper.
			System.out.println("此处接收被调用方法内部未被捕获的异常");
			e.getTargetException().printStackTrace();
		}
		// 捕捉除 InvocationTargetException 外的异常
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * <p>
	 * 功<br>
	 * 能：离线计费接口<br>
	 * <p>
	 * 
	 * @param context
	 *      上下文对象
	 * @param commonInfo
	 *      计费公共信息对象
	 * @param payInfo
	 *      计费信息对象
	 * @param cpParam
	 *      可选参数(不必需,不传入也可以)
	 * @param callback
	 *      调用结果回调对象
	 */
	public static void payOffLine(Context context, CommonInfo commonInfo, PayInfo payInfo,
								  String cpParam, CallBack.IPayCallback callback) {
		// The checks run in the order context, commonInfo, payInfo, each failing with code 2 and
		// CT0002. PayInfo.validation() is not called here.
		if(callback == null) return;
		if(context == null) {
			callback.onResult(2, "CT0002", "[Context]不能为空");
			return;
		}else if(commonInfo == null){
			callback.onResult(2, "CT0002", "[CommonInfo]不能为空");
			return;
		}else if(payInfo == null){
			callback.onResult(2, "CT0002", "[PayInfo]不能为空");
			return;
		}
		try {
			if (cpParam == null) {
				cpParam = "";
			}
			Method method = sdkClass.getMethod("payOffLine", new Class<?>[] {
					android.content.Context.class, Object.class, Object.class, String.class, Object.class });
			method.invoke(null, context, commonInfo, payInfo, cpParam, callback);
		}
		// 捕捉NoSuchMethodException,IllegalAccessException,IllegalArgumentException
		// InvocationTargetException
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * <p>
	 * 功<br>
	 * 能：退出应用时通知SDK核心类<br>
	 * <p>
	 * 
	 * @param context
	 *      上下文
	 */
	public static void exitApp(Context context) {
		// There is no callback and no null check on context. Any failure, including a call made
		// before initializeApp, is only printed.
		try {
			Method method = sdkClass.getMethod("exitApp", new Class<?>[] { Context.class });
			method.invoke(null, context);
		}
		// 捕捉NoSuchMethodException,IllegalAccessException,IllegalArgumentException
		// InvocationTargetException
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
