/*
 * Holds the result of placing an order: a response code, the payment string, the payment channel
 * code and the order number.
 */
package com.obvanex.panxiaofen.model;

/**
 * 下单返回结果
 */
public class PayResultResponse {

	private String code;
	/** 支付串 */
	private String orderFormString;
	/** 1-支付宝 9-微信 */
	private String payType;
	/** 订单号 */
	private String outTrade;

	public void setCode(String code) {
		this.code = code;
	}

	public String getOrderFormString() {
		return orderFormString;
	}

	public void setOrderFormString(String orderFormString) {
		this.orderFormString = orderFormString;
	}

	/**
	 * The channel code is text, so it compares against "1" or "9" as strings.
	 */
	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getOutTrade() {
		return outTrade;
	}

	public void setOutTrade(String outTrade) {
		this.outTrade = outTrade;
	}
}
