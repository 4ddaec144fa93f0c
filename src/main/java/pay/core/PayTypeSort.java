/*
 * Builds the sorted list of payment methods to offer from a JSON configuration. Each entry is JSON
 * text holding a boolean isaVa and an int order. The constructor parses that text, and parseJson
 * keeps the available entries whose names differ from hfOrder and smsOrder, then sorts them by
 * ascending order through compareTo. At position 0 the alipay, wechatpay and cmpay entries of
 * thirdModule are merged into miguModule with their order raised by 2; any other position uses
 * thirdModule alone.
 */
package pay.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayTypeSort implements Comparable {
	private String name;
	private boolean isaVa;
	private int order;
	
	/**
	 * Throws JSONException unless payTypeAttr is JSON text containing both isaVa and order.
	 */
	public PayTypeSort(String payType, String payTypeAttr) throws JSONException {
		this.name = payType;
		JSONObject attrObj = new JSONObject(payTypeAttr);
		this.isaVa = attrObj.getBoolean("isaVa");
		this.order = attrObj.getInt("order");
	}
	
	public static List<PayTypeSort> parseJson(String payOrder, String hfOrder, String smsOrder) throws JSONException {
		return parseJson(payOrder, hfOrder, smsOrder, 0);
	}
	
	public static List<PayTypeSort> parseJson(String payOrder, String hfOrder, String smsOrder, int position) throws JSONException {
		SdkLogger.debug("huafei:" + hfOrder);
		SdkLogger.debug("migu:" + smsOrder);
		
		JSONObject jsonObj = new JSONObject(payOrder);
		JSONObject paySortJson;
		String miguModuleStr = null;
		String thirdModuleStr = null;
		JSONObject thirdModuleObj;
		if (position == 0) {
			miguModuleStr = jsonObj.getString("miguModule");
			thirdModuleStr = jsonObj.getString("thirdModule");
			SdkLogger.debug("miguModule", miguModuleStr);
			SdkLogger.debug("thirdModule", thirdModuleStr);
			paySortJson = jsonObj.getJSONObject("miguModule");
			JSONObject aliPayStr = jsonObj.getJSONObject("thirdModule").getJSONObject("alipay");
			JSONObject weChatPayStr = jsonObj.getJSONObject("thirdModule").getJSONObject("wechatpay");
			JSONObject cmPayOBj = jsonObj.getJSONObject("thirdModule").getJSONObject("cmpay");
			// Adding 2 shifts the third-party methods within the merged list; for example, alipay
			// with order 1 sorts as 3 beside the miguModule entries.
			int aplPayOder = aliPayStr.getInt("order") + 2;
			int weChatPayOrder = weChatPayStr.getInt("order") + 2;
			int cmPayOder = cmPayOBj.getInt("order") + 2;
			aliPayStr.put("order", aplPayOder);
			weChatPayStr.put("order", weChatPayOrder);
			cmPayOBj.put("order", cmPayOder);
			// Stored as JSON text because each entry is read back with getString and parsed again
			// by the constructor.
			paySortJson.put("alipay", String.valueOf(aliPayStr).replaceAll("", ""));
			paySortJson.put("wechatpay", String.valueOf(weChatPayStr));
			paySortJson.put("cmpay", String.valueOf(cmPayOBj));
		} else {
			thirdModuleObj = jsonObj.getJSONObject("thirdModule");
			paySortJson = thirdModuleObj;
		}
		SdkLogger.debug("jsonModule", paySortJson.toString());
		Iterator<String> it = paySortJson.keys();
		List<PayTypeSort> payTypeSortList = new ArrayList<>();
		while (it.hasNext()) {
			String key = it.next();
			PayTypeSort payTypeSort = new PayTypeSort(key, paySortJson.getString(key));
			if (payTypeSort.isaVa) {
				// equals against a null hfOrder or smsOrder is false, so a null name excludes
				// nothing.
				if (!payTypeSort.getName().equals(hfOrder) && !payTypeSort.getName().equals(smsOrder)) {
					payTypeSortList.add(payTypeSort);
				}
			}
		}
		Collections.sort(payTypeSortList);
		SdkLogger.debug("排序结果", payTypeSortList.toString());
		return payTypeSortList;
		
	}
	
	@Override
	public final int compareTo(Object obj) {
		int targetOrder = ((PayTypeSort) obj).order;
		return targetOrder == order ? 0 : (targetOrder < order ? 1 : -1);
	}
	
	@Override
	public final String toString() {
		return "PayTypeSortBean{" +
				"name='" + name + '\'' +
				", isaVa=" + isaVa +
				", order=" + order +
				'}';
	}
	
	public final String getName() {
		return name;
	}
	
	public final void setName(String name) {
		this.name = name;
	}
	
	public final boolean isaVa() {
		return isaVa;
	}
	
	public final void setIsaVa(boolean isaVa) {
		this.isaVa = isaVa;
	}
	
	public final int getOrder() {
		return order;
	}
}
