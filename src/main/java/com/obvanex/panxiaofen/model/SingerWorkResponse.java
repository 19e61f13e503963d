/*
 * Reply read by the singer works page: singleSongList and mvList fill its two grids, and
 * singerName goes to each item adapter.
 */
package com.obvanex.panxiaofen.model;

import com.obvanex.panxiaofen.communication.BaseResponese;

import java.util.ArrayList;

public class SingerWorkResponse extends BaseResponese {

	
	/** 标签 */
	public String label;

	public String singerName;
	public String singerId;
	/** 明星的头像 */
	public String imageUrl;
	public String enjoyCount;
	
	public int totalPage; //总页数

	/** 单曲列表 */
	public ArrayList<SongInfo> singleSongList;

	/** MTV列表 */
	public ArrayList<SongInfo> mvList;


}
