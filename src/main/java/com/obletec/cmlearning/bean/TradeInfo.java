/*
 * Declares the fields of one payment order and three payment-way code constants; no constructors
 * or accessors are declared for the fields.
 */
package com.obletec.cmlearning.bean;

public class TradeInfo {
	private String userId;//用户ID
	private String time;
	private String paymentWay;

	private String tradeNo;//交易流水号

	private String orderInfo;//订单信息

	private String webpagePayUrl;
	
	public static final String PAYMENT_WAY_MIGU = "MIGUPAY";
	public static final String PAYMENT_WAY_ALIPAY = "ALIPAY";
	public static final String PAYMENT_WAY_PHONE = "RDO";

}
