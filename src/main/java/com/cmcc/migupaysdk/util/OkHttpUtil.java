/*
 * Wraps one shared OkHttp client for the SDK. A static block sets its connect and read timeouts to
 * 15 seconds each. The handler-based methods build a GET or a form-encoded POST, enqueue it on a
 * background thread and report back by posting a Message to the caller's Handler. On HTTP 200 the
 * message uses the caller's type code and carries the body text. Any other status gives code 9998
 * with the status code, and a failed call gives 9999 with no payload. Each request carries the
 * caller's tag, which cancelTask and cancelTaskList later pass to the client to abort it.
 */
package com.cmcc.migupaysdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cmcc.migupaysdk.exception.OkhttpException;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import pay.core.ResourceUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 对OkHttp进行的封装
 */
public class OkHttpUtil {

	/**
	 * Integer constants passed as the method argument of the handler-based methods.
	 */
	public interface Method {
		int GET = 0;
		int POST = 1;
		int PUT = 2;
		int DELETE = 3;
	}

	/**
	 * Every call in the class goes through this one client, so the timeouts and any cache set on
	 * it apply to all of them.
	 */
	public static final OkHttpClient mOkHttpClient = new OkHttpClient();

	public static final MediaType JSON = MediaType
			.parse("application/json; charset=utf-8");
	public static final MediaType JPEG = MediaType
			.parse("image/jpeg; charset=utf-8");
	/**
	 * Media type of the POST bodies built below; the caller supplies the body already in
	 * name=value form.
	 */
	public static final MediaType STRING = MediaType
			.parse("application/x-www-form-urlencoded; charset=utf-8");

	// 15秒请求超时
	static {
		// Runs once when the class loads, so it always comes before any request made through the
		// client.
		mOkHttpClient.setConnectTimeout(15, TimeUnit.SECONDS);
		mOkHttpClient.setReadTimeout(15, TimeUnit.SECONDS);
	}

	/**
	 * Blocks the calling thread until the response arrives, so on Android it must not be called on
	 * the main thread.
	 */
	public static Response execute(Request request) throws IOException {
		return mOkHttpClient.newCall(request).execute();
	}

	/**
	 * Installs the cache on the shared client, so every request is affected, not only this
	 * instance's; 10 * 1024 * 1024 is 10,485,760 bytes.
	 */
	public void CacheResponse(File cacheDirectory) throws Exception {
		int cacheSize = 10 * 1024 * 1024;// 10 MiB
		Cache cache = new Cache(cacheDirectory, cacheSize);
		mOkHttpClient.setCache(cache);
	}

	/**
	 * Throws before anything is enqueued when a required argument is null: GET needs url, tag and
	 * handler, and POST also needs xml.
	 */
	public static void stringEnqueueWithHandler(int method, String xml,
			String url, final String tag, final int type,
			final Handler handler) throws OkhttpException {

		switch (method) {
		case Method.GET:
			if (url == null || tag == null || handler == null) {
				throw new OkhttpException("parameters contains null");
			}
			Request request = new Request.Builder().url(url).tag(tag).build();
			Call call = mOkHttpClient.newCall(request);
			// Callbacks run on an OkHttp worker thread; sending through the handler moves the
			// result onto the handler's own thread.
			call.enqueue(new Callback() {
				@Override
				public void onFailure(Request request, IOException e) {
					// 9999 means no HTTP response was received at all, for example a connection
					// error or a timeout.
					Message msg = handler.obtainMessage(9999);
					handler.sendMessage(msg);
				}

				@Override
				public void onResponse(Response response) throws IOException {
					// Only exactly 200 counts as success; another 2xx such as 204 goes to the 9998
					// branch.
					if (response.code() == 200) {
						Message msg = handler.obtainMessage(type);
						// string() reads the whole body into memory; if it throws IOException, the
						// exception leaves this callback and no message is sent.
						msg.obj = response.body().string();
						handler.sendMessage(msg);
					} else {
						Message msg = handler.obtainMessage(9998);
						// Here msg.obj is the Integer status code rather than a String body, so
						// the handler must check what before casting obj.
						msg.obj = response.code();
						handler.sendMessage(msg);
					}
				}
			});
			break;
		case Method.POST:
			if (xml == null || url == null || tag == null || handler == null) {
				throw new OkhttpException("parameters contains null");
			}
			Log.e(tag, "url=" + url);
			// The xml string is sent unchanged as the body, so it must already be name=value text,
			// encoded as the server expects.
			RequestBody body = RequestBody.create(STRING, xml);
			Request request1 = new Request.Builder().url(url).post(body)
					.tag(tag).build();
			Call call1 = mOkHttpClient.newCall(request1);
			call1.enqueue(new Callback() {
				@Override
				public void onFailure(Request arg0, IOException e) {
					Message msg = handler.obtainMessage(9999);
					handler.sendMessage(msg);
				}
				@Override
				public void onResponse(Response arg0) throws IOException {

					if (arg0.code() == 200) {
						Message msg = handler.obtainMessage(type);
						msg.obj = arg0.body().string();
						handler.sendMessage(msg);
						Log.e("response correct", msg.obj.toString());
					} else {
						Message msg = handler.obtainMessage(9998);
						msg.obj = arg0.code();
						handler.sendMessage(msg);
						Log.e("response error", msg.obj.toString());
					}

				}

			});

			break;
		case Method.PUT:
			break;
		case Method.DELETE:
			break;
		}

	}

	/**
	 * Has the same contract and message codes as stringEnqueueWithHandler, but also shows a
	 * progress dialog on the given context, so call it from the thread that may show dialogs.
	 */
	public static void stringEnqueueWithHandlerAndDialog(final Context context,
			int method, String xml, String url, final String tag,
			final int type, final Handler handler) throws OkhttpException {
		final ProgressDialogUtil progressDialogUtil = new ProgressDialogUtil(
				context);
		progressDialogUtil
				.show(ResourceUtil.getStringId(context, "app_progress_msg"));
		switch (method) {
		case Method.GET:
			if (url == null || tag == null || handler == null) {
				throw new OkhttpException("parameters contains null");
			}
			Request request = new Request.Builder().url(url).tag(tag).build();
			Call call = mOkHttpClient.newCall(request);
			call.enqueue(new Callback() {
				@Override
				public void onFailure(Request request, IOException e) {
					// The dialog is dismissed before the message is sent, so it is gone whichever
					// result code follows.
					progressDialogUtil.dismiss();
					Message msg = handler.obtainMessage(9999);
					handler.sendMessage(msg);
				}

				@Override
				public void onResponse(Response response) throws IOException {
					progressDialogUtil.dismiss();
					if (response.code() == 200) {
						Message msg = handler.obtainMessage(type);
						msg.obj = response.body().string();
						handler.sendMessage(msg);
					} else {
						Message msg = handler.obtainMessage(9998);
						msg.obj = response.code();
						handler.sendMessage(msg);
					}
				}
			});
			break;
		case Method.POST:
			if (xml == null || url == null || tag == null || handler == null) {
				throw new OkhttpException("parameters contains null");
			}
			Log.e(tag, "url=" + url);
			RequestBody body = RequestBody.create(STRING, xml);
			Request request1 = new Request.Builder().url(url).post(body)
					.tag(tag).build();
			Call call1 = mOkHttpClient.newCall(request1);
			call1.enqueue(new Callback() {

				@Override
				public void onFailure(Request arg0, IOException e) {
					progressDialogUtil.dismiss();
					Message msg = handler.obtainMessage(9999);
					handler.sendMessage(msg);

				}

				@Override
				public void onResponse(Response arg0) throws IOException {
					progressDialogUtil.dismiss();
					if (arg0.code() == 200) {
						Message msg = handler.obtainMessage(type);
						msg.obj = arg0.body().string();
						handler.sendMessage(msg);
						Log.e("response correct", msg.obj.toString());
					} else {
						Message msg = handler.obtainMessage(9998);
						msg.obj = arg0.code();
						handler.sendMessage(msg);
						Log.e("response correct", msg.obj.toString());
					}

				}

			});

			break;
		case Method.PUT:
			break;
		case Method.DELETE:
			break;
		}

	}

	/**
	 * Pass-through for callers that want their own Callback, which runs on an OkHttp worker
	 * thread.
	 */
	public static void enqueue(Request request, Callback responseCallback) {
		mOkHttpClient.newCall(request).enqueue(responseCallback);
	}

	/**
	 * 异步请求网络,忽略结果
	 * 
	 * @param request
	 */
	public static void enqueue(Request request) {
		// The empty callbacks discard both the response and any failure.
		mOkHttpClient.newCall(request).enqueue(new Callback() {

			@Override
			public void onResponse(Response arg0) throws IOException {

			}

			@Override
			public void onFailure(Request arg0, IOException arg1) {

			}

		});
	}

	/**
	 * Cancels every queued or running call whose tag equals an entry of the list; a null list
	 * throws NullPointerException.
	 */
	public static void cancelTaskList(List<String> taskTagList) {
		for (String taskTag : taskTagList) {
			mOkHttpClient.cancel(taskTag);
		}
	}

	public static void cancelTask(String taskTag) {
		mOkHttpClient.cancel(taskTag);
	}

	/**
	 * Joins entries as key=value with '&' between them, in the map's iteration order and without
	 * URL-encoding. For example, {a=1, b=2} gives "a=1&b=2", and an empty map gives "".
	 */
	public static String encodeParameters(Map<String, String> params) {
		StringBuilder encodedParams = new StringBuilder();
		// Set after the first pair, so '&' goes only between pairs and never before the first.
		Boolean hasParams = false;
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (hasParams) {
				encodedParams.append('&');
			}
			hasParams = true;
			encodedParams.append(param.getKey()).append('=')
					.append(param.getValue());
		}
		return encodedParams.toString();
	}

	/**
	 * Always appends "?" and does not encode, so url must have no query yet; ("/p", "id", "7")
	 * gives "/p?id=7".
	 */
	public static String attachHttpGetParam(String url, String name,
			String value) {
		return url + "?" + name + "=" + value;
	}

}
