/*
 * Holds one parsed InfoList entry that TB_SearchIsZF_Task uses to query an order.
 */
package com.quaralia.ztb.hbct.wyxf.model;

public class SearchInfoModel {
	public String orderDatetime;
	public String orderNo;
	public String merchantId;
	public String version;
	public String signType;
}
