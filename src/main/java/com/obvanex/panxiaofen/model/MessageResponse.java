/*
 * Singer message-board reply: the singer's header data (label, name, id, image, like count), a
 * page of MessageInfo entries, and page and message totals that both start at 0.
 */
package com.obvanex.panxiaofen.model;

import com.obvanex.panxiaofen.communication.BaseResponese;

import java.util.ArrayList;

/**
 * 明星留言列表
 */
public class MessageResponse extends BaseResponese {

	public int totalPage = 0; //总页数
	
	public int totalNum = 0; // 总条数
	
	/** 标签 */
	public String label;
	/** 明星名字 */
	public String singerName;
	public String singerId;
	/** 明星的头像 */
	public String imageUrl;
	/** 喜欢的数量 */
	public String enjoyCount;

	/** 留言列表 */
	public ArrayList<MessageInfo> messageList;

}
