/*
 * Carries the parameters of a pay request, all as strings: token, company and transaction ids,
 * product, quantity, prices and coupon values, return URL, extension fields, digest algorithm, and
 * the isMarketing and isPhonePayNeeded flags. It can be built empty and filled by setters, or
 * built in one step by the fifteen-argument constructor. getProductID is the only method that
 * derives anything: it turns the first three characters of bizEXT into a query fragment.
 */
package pay.core;

import java.io.Serializable;

public final class PayRequestParams implements Serializable {

	// isPhonePayNeeded：是否使用手机号付款的标示，true=需要，false=不需要
    private String isPhonePayNeeded;
    /**
     * Every field stays null until set, since neither constructor supplies defaults.
     */
    private String token;
	private String companyID;
	private String transactionId;
	private String producatInfo;        //product name
	/**
	 * count, totalPrice, priceInfo, couponPrice and couponCount are never parsed or cross-checked
	 * here. A totalPrice that disagrees with count times priceInfo passes through unchanged.
	 */
	private String count;                           //商品购买数量
	private String totalPrice;
	private String priceInfo;           //single price
	private String couponPrice;         //coupon price
	private String couponCount;	        //couponCount
	private String returnUrl;
	/**
	 * Besides being stored, bizEXT is the only input to getProductID.
	 */
	private String bizEXT;
	private String idEXT;
	private String digestAlg;
	private String isMarketing;

    /**
     * Leaves all fifteen fields null, for callers that assign values one by one through setters.
     */
    public PayRequestParams(){

    }

    /**
     *
     * @param isPhonePayNeeded  是否使用手机号付款的标示，true=需要，false=不需要
     * @param transactionId     订单号
     */
    public PayRequestParams(String isPhonePayNeeded, String token,
                            String companyID, String transactionId, String producatInfo,
                            String count, String totalPrice, String priceInfo,
                            String couponPrice, String couponCount,
                            String returnUrl, String bizEXT, String idEXT,
                            String digestAlg, String isMarketing) {
        // Arguments map one to one onto fields in parameter-list order. Because all fifteen are
        // strings, swapping two of them at a call site compiles without warning.
        this.isPhonePayNeeded = isPhonePayNeeded;
        this.token = token;
        this.companyID = companyID;
        this.transactionId = transactionId;
        this.producatInfo = producatInfo;
        this.count = count;
        this.totalPrice = totalPrice;
        this.priceInfo = priceInfo;
        this.couponPrice = couponPrice;
        this.couponCount = couponCount;
        this.returnUrl = returnUrl;
        this.bizEXT = bizEXT;
        this.idEXT = idEXT;
        this.digestAlg = digestAlg;
        this.isMarketing = isMarketing;
    }

    public final String getIsMarketing() {
		return isMarketing;
	}

	public final void setIsMarketing(String isMarketing) {
		this.isMarketing = isMarketing;
	}

	public final String getReturnUrl() {
		return returnUrl;
	}

	public final void setReturnUrl(String returnUrl) {
		this.returnUrl = returnUrl;
	}

	public final String getIdEXT() {
		return idEXT;
	}

	public final void setIdEXT(String idEXT) {
		this.idEXT = idEXT;
	}

	public final String getToken() {
		return token;
	}

	public final void setToken(String token) {
		this.token = token;
	}

	public final String getPriceInfo() {
		return priceInfo;
	}

	public final void setPriceInfo(String priceInfo) {
		this.priceInfo = priceInfo;
	}

	public final String getCompanyID() {
		return companyID;
	}

	public final void setCompanyID(String companyID) {
		this.companyID = companyID;
	}

	public final String getTransactionId() {
		return transactionId;
	}

	public final void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public final String getProducatInfo() {
		return producatInfo;
	}

	public final void setProducatInfo(String producatInfo) {
		this.producatInfo = producatInfo;
	}

	public final String getCount() {
		return count;
	}

	public final void setCount(String count) {
		this.count = count;
	}

	public final String getTotalPrice() {
		return totalPrice;
	}

	public final void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public final String getCouponPrice() {
		return couponPrice;
	}

	public final void setCouponPrice(String couponPrice) {
		this.couponPrice = couponPrice;
	}

	public final String getCouponCount() {
		return couponCount;
	}

	public final void setCouponCount(String couponCount) {
		this.couponCount = couponCount;
	}

	public final String getBizEXT() {
		return bizEXT;
	}

	public final void setBizEXT(String bizEXT) {
		this.bizEXT = bizEXT;
	}

	public final String getDigestAlg() {
		return digestAlg;
	}

	public final void setDigestAlg(String digestAlg) {
		this.digestAlg = digestAlg;
	}

	public final String getIsPhonePayNeeded() {
		return isPhonePayNeeded;
	}

	public final void setIsPhonePayNeeded(String isPhonePayNeeded) {
		this.isPhonePayNeeded = isPhonePayNeeded;
	}

	// 取bizEXT的前3位作为productID参数，不足3位时返回空串
    public final String getProductID() {
        // Requires bizEXT to be non-null, since length() is called on it directly. Example: bizEXT
        // "ABCDEF" passes the check and yields "&productID=ABC"; "AB" has length 2 and yields "".
        if (bizEXT.length() >= 3) {
            // The leading "&" lets the result be appended straight onto an existing query string.
            return "&productID=" + bizEXT.substring(0, 3);
        }else {
            return "";
        }
    }

	@Override
	public final String toString() {
		// isPhonePayNeeded is declared first but printed last.
		return "PayRequestParams{" +
				"token='" + token + '\'' +
				", companyID='" + companyID + '\'' +
				", transactionId='" + transactionId + '\'' +
				", producatInfo='" + producatInfo + '\'' +
				", count='" + count + '\'' +
				", totalPrice='" + totalPrice + '\'' +
				", priceInfo='" + priceInfo + '\'' +
				", couponPrice='" + couponPrice + '\'' +
				", couponCount='" + couponCount + '\'' +
				", returnUrl='" + returnUrl + '\'' +
				", bizEXT='" + bizEXT + '\'' +
				", idEXT='" + idEXT + '\'' +
				", digestAlg='" + digestAlg + '\'' +
				", isMarketing='" + isMarketing + '\'' +
				", isPhonePayNeeded='" + isPhonePayNeeded + '\'' +
				'}';
	}
}
