/*
 * Holds one advertisement: image address, tap target, validity dates and status strings. It is
 * Serializable so it can travel in a Bundle or Intent.
 */
package com.obvanex.panxiaofen.model;

import java.io.Serializable;

/**
 * 广告内容
 */
public class AdContent implements Serializable{

	private static final long serialVersionUID = 1L;

	public String id;

	/** 产品ID */
	public String productId;
	/** 内容描述描述 */
	public String content;
	public String expiry_date;
	public String create_date;
	/** 广告图片的地址 */
	public String imgUrl;
	/** 广告图片的点击跳转地址 */
	public String linkUrl;
	/** 广告内容来源的类型 */
	public String cType;
	/** 有效标记 */
	public String statu;
	/** 创建者数据 */
	public String create_by;

}
