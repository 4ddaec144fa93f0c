/*
 * Plain record of one account-detail entry, with public fields and no checks;
 * AccountDetailResponse holds a list of these.
 */
package pay.core;

public final class AccountDetailItem {
	public String orderId;
	public boolean tag;
	public String orderResult;
	public String transactionId;
	public String chargeType;
	public String companyID;
	public String producatInfo;
	public String ContentType;
	public String ContentId;
	public String contentCode;
	public String spCode;
	/**
	 * Counts and prices are strings, so any arithmetic on them needs parsing first.
	 */
	public String count;
	public String priceInfo;
	public String operCode;
	public String createTime;
	public String timeOut;
	public String totalPrice;
	public String payType;
	public String otherType;
	public String chrgUnit;
	public String cardPrice;
	public String phonePrice;
	public String couponPrice;
	public String couponCount;
	public String miguPrice;
	public String otherPrice;
	public String bankCode;
	public String reason;
}
