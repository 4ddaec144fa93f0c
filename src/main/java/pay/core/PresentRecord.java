/*
 * Plain holder for one present record: public string fields plus two booleans, isExpireItem and
 * tag, which default to false.
 */
package pay.core;

public final class PresentRecord {
	
	public String count;          //赠送阅读时长数量
	public String companyID;
	public String transactionId; //赠送流水
	public String orderId;
	public String reason;
	public String orderResult;
	public String bizEXT;
	public String isExpire;     //is expire
	public String presentTime;
	public String endTime;		//过期时间
	public boolean isExpireItem;
	public boolean tag;

}
