package com.zendarel.uem.upload;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 数据上传
 */
public class HttpUploader {

	private static final String TAG = HttpUploader.class.getSimpleName();

	/**
	 * 通过POST上传数据，返回响应内容
	 */
	public static String post(String url, Map params) {
		HttpClient myclient = null;
		try {
			myclient = new DefaultHttpClient();
			HttpConnectionParams
					.setConnectionTimeout(myclient.getParams(), 60000);
			HttpConnectionParams.setSoTimeout(myclient.getParams(), 60000);
			/* 建立HTTP Post连线 */
			HttpPost mypost = new HttpPost(url);

			List<NameValuePair> tmpParams = new ArrayList<NameValuePair>();

			String appKey = (String) params.get("appKey");
			String data = (String) params.get("data");
			String version = (String) params.get("version");

			tmpParams.add(new BasicNameValuePair("appKey", appKey));
			tmpParams.add(new BasicNameValuePair("data", data));
			tmpParams.add(new BasicNameValuePair("version", version));

			mypost.setEntity(new UrlEncodedFormEntity(tmpParams, "utf-8"));

			HttpResponse myresponse = myclient.execute(mypost);

			/* 若状态码为200 ok */
			if (myresponse.getStatusLine().getStatusCode() == 200) {
				/* 取出响应字串 */
				String strResult = EntityUtils.toString(myresponse.getEntity());
				return strResult;
			} else {
				return String.valueOf(myresponse.getStatusLine()
						.getStatusCode());
			}
		} catch (ClientProtocolException e) {
		} catch (NoHttpResponseException e) {
		} catch (Exception e) {
			e.getMessage();
		} finally {
			myclient.getConnectionManager().shutdown();
		}

		return "";
	}

}
