package com.obvanex.panxiaofen.model;

/**
 * 留言列表的信息
 */
public class MessageInfo {

	/** 留言内容 */
	public String messageContent;
	/** 明星的头像 */
	public String imageUrl;
	/** 粉丝的号码 */
	public String messageFrom;
	/** 发表时间 */
	public String publishTime;

}
