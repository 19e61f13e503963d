package com.obvanex.panxiaofen.model;

import java.io.Serializable;

public class RecordVoucherInfo implements Serializable {

	/**
	 * Fixed so serialized vouchers stay readable while fields keep their shape.
	 */
	private static final long serialVersionUID = 1L;

	public String productId;

	public String imageUrl;// 图片地址

	public String downUrl;

	public String validityDate;// 劵到期日期

	public String orderDate;// 领取日期

	public String songName;// 歌名

	public String singerName;// 明星 名

	public String ticketNo;// 劵号

	/**
	 * Plain int, so a missing value reads as 0.
	 */
	public int count;// 下载次数

	public int status;// 状态标志位

	/**
	 * The type value pairs with the type codes used for songs and MVs elsewhere.
	 */
	public int type;// 福利类型 1、歌曲 3、MTV

}
