package com.obvanex.panxiaofen.model;

import com.obvanex.panxiaofen.communication.BaseResponese;

public class BuySuccessResponse extends BaseResponese{
	/**
	 * Dates are plain strings from the server, not parsed here.
	 */
	public String createDate;// 购买（激活）时间
	public String expDate;// 过期时间
	public String ticketNo;// 劵号
	public String productId;// 产品ID
	public String productName;// 产品名称
	/**
	 * Kept as an int, unlike most ids here, which stay strings.
	 */
	public int productType;// 产品类型
	public String singerId;// 明星ID
	public String singerName;// 明星名称
}
