/*
 * Parses a payment result made of semicolon-separated key={value} segments into status, result and
 * memo. It then verifies the signature carried inside the result text and keeps the outcome. The
 * constructor does all of this once, and the getters only return what it stored. Two static tables
 * turn a status code into a readable message or into a one-digit pay status.
 */
package com.cmcc.migupaysdk.bean;

import android.text.TextUtils;

import com.cmcc.migupaysdk.util.Rsa;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: PayResult
 * @Description: 支付结果返回信息
 * 
 */
public class PayResult {
	
	private String resultStatus;
	private String result;
	private String memo;
	private boolean checkSign;
	
	private static final Map<String, String> sResultStatus = new HashMap<String, String>();
	static {
		sResultStatus.put("9000", "支付成功");
		sResultStatus.put("8000", "正在处理中");
		sResultStatus.put("4000", "订单支付失败");
		sResultStatus.put("4001", "订单参数错误");
		sResultStatus.put("6001", "中途取消支付");
		sResultStatus.put("6002", "网络连接错误");
	}
	
	private static final Map<String, String> sPayStatus = new HashMap<String, String>();
	static {
		sPayStatus.put("9000", "1");
		sPayStatus.put("4000", "0");
		sPayStatus.put("6001", "2");
	}

	public PayResult(String rawResult) {

        if (TextUtils.isEmpty(rawResult))
            return;

        // Segments are matched by prefix, and "resultStatus" also starts with "result", so a
        // status segment also writes result. For "resultStatus={9000}", indexOf("result={") is -1
        // and the substring starts at 7, giving "tatus={9000". A result segment that comes later
        // overwrites this.
        String[] resultParams = rawResult.split(";");
        for (String resultParam : resultParams) {
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = gatValue(resultParam, "resultStatus");
            }
            if (resultParam.startsWith("result")) {
                result = gatValue(resultParam, "result");
            }
            if (resultParam.startsWith("memo")) {
                memo = gatValue(resultParam, "memo");
            }
        }
        // When rawResult is empty the constructor returns before this line, and checkSign stays
        // false.
        checkSign = checkSign(result);
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo
                + "};result={" + result + "}";
    }

    /**
     * Returns the text between the first "key={" and the last "}"; for example, "memo={ok}" with
     * key "memo" gives "ok".
     */
    private String gatValue(String content, String key) {
        String prefix = key + "={";
        return content.substring(content.indexOf(prefix) + prefix.length(),
                content.lastIndexOf("}"));
    }

    private boolean checkSign(String result) {
        String statecode = "-1";
        String sign_type = "";
        String sign = "";
     // 组装签名内容 
        StringBuffer signParams = new StringBuffer();
        // 处理返回参数 
        String[] sp = result.split("&"); 
        boolean flag = false; //解决第一个参数前面加&符号 
        for (String spi : sp) { 
            // sign_type must be tested before sign, since "sign_type" also starts with "sign". The
            // value runs from after the first double quote to one character before the end, so
            // sign_type="RSA" yields RSA.
            if (spi.startsWith("sign_type")) {
            sign_type = spi.substring(spi.indexOf("\"") + 1, spi.length() - 1);
            } else if (spi.startsWith("sign")) {
            sign = spi.substring(spi.indexOf("\"") + 1, spi.length() - 1);
            } else { 
                // flag stops the first kept parameter from getting a leading "&";
                // a="1"&sign="x"&b="2" joins to a="1"&b="2".
                if (flag)
                    signParams.append("&");
                flag = true;
                signParams.append(spi);
            }
        }
        String content = signParams.toString();
        // Only an RSA sign_type, in any letter case, triggers verification; any other type leaves
        // statecode at "-1" and the method returns false.
        if (sign_type.equalsIgnoreCase("RSA")) {
            String cmccKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";
            statecode = Rsa.doCheck(content, sign, cmccKey) ? "true" : "false";
        }
        return (statecode.equals("true") ? true : false);
    }
	
    /**
     * @return 支付状态码
     */
	public String getResultStatus() {
		return resultStatus;
	}
	
	/**
	 * @Title: getResultStatusMsg
	 * @Description: 支付结果说明
	 * @param resultStatusCode 支付状态码
	 * @return String 支付结果说明
	 */
	public String getResultStatusMsg(String resultStatusCode) {
		// Looks up the code it is given, not this object's resultStatus, and returns null for any
		// code outside the six listed.
		return sResultStatus.get(resultStatusCode);
	}
	
	/**
	 * @Title: getPayStatus
	 * @Description: 支付状态1：成功 2：取消 0：失败 -1：出错 默认出错
	 * @param key 支付状态码
	 * @return String 支付状态
	 */
	public String getPayStatus(String key) {
		// 9000 gives "1", 4000 gives "0" and 6001 gives "2"; any other code, 8000 included, falls
		// through to "-1".
		String payStatus = sPayStatus.get(key);
		if(payStatus == null){
			payStatus = "-1";
		}
		return payStatus;
	}
	
	
	/**
	 * @Title: getMemo
	 * @Description: 支付信息
	 * @return String 支付信息
	 */
	public String getMemo() {
		return memo;
	}
	
	/**
	 * @Title: getResult
	 * @Description: 支付信息结果
	 * @return String 支付信息结果
	 */
	public String getResult() {
		return result;
	}
	
	/**
	 * @Title: getCheckSign
	 * @Description: 签名验证结果
	 * @return boolean 签名验证结果
	 */
	public boolean getCheckSign(){
		return checkSign;
	}

}
