/*
 * Reply for a singer's activity feed: the singer's header data, a page count and a list of
 * SingerState posts.
 */
package com.obvanex.panxiaofen.model;

import com.obvanex.panxiaofen.communication.BaseResponese;

import java.util.ArrayList;

/**
 * 查询明星动态列表
 */
public class SingerDynamicInfo extends BaseResponese {

	/** 明星的头像 */
	public String imageUrl;

	public String label;

	public String singerId;

	public String singerName;

	/** 粉蕊的数量 */
	public String enjoyCount;
	
	public int totalPage;

	public ArrayList<SingerState> stateList;

	/**
	 * A non-static inner class, so creating one needs an enclosing SingerDynamicInfo instance.
	 */
	public class SingerState {
		/** 动态 的图片 */
		public String[] imgList;
		/** 动态 的内容 */
		public String content;
		/** 动态 的时间 */
		public String publisTtime;

	}
}
