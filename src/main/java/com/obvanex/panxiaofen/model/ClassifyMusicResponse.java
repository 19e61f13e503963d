/*
 * One page of songs under a billboard tag; totalPage starts at 0 until it is set.
 */
package com.obvanex.panxiaofen.model;

import com.obvanex.panxiaofen.communication.BaseResponese;

import java.util.ArrayList;

/**
 * 排行榜
 */
public class ClassifyMusicResponse extends BaseResponese {

	public ArrayList<SongInfo> classifyMusicList;
	public String billBoardId;// 跳转标签
	public int totalPage = 0; //总页数
	
}
