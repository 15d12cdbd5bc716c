/*
 * Plain holder of fourteen public string fields describing an order and its payment, with no
 * behaviour of its own.
 */
package com.quaralia.ztb.hbct.wyxf.model;

public class PayInfoModel {
	public String orderDatetime;
	public String orderNo;
	public String inputCharset;
	public String merchantId;
	public String orderAmount;
	public String orderCurrency;
	public String receiveUrl;
	public String version;
	public String payType;
	public String cardNo;
	public String ext1;
	public String signType;
	public String productName;
	public String UserID;
}
