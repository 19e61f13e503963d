/*
 * MV home page reply: one page of SongInfo MV entries plus the total page count, which starts at
 * 0.
 */
package com.obvanex.panxiaofen.model;

import com.obvanex.panxiaofen.communication.BaseResponese;

import java.util.ArrayList;

/**
 * mv首页
 */
public class MVResponse extends BaseResponese {

	public int totalPage = 0; //总页数
	/** MV列表 */
	public ArrayList<SongInfo> appMTVList;

}
