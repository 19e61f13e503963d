/*
 * Billboard reply with separate MV and song lists, a page count, and the billBoardId used to open
 * the list.
 */
package com.obvanex.panxiaofen.model;

import com.obvanex.panxiaofen.communication.BaseResponese;

import java.util.ArrayList;

public class BillBoardResponse extends BaseResponese {

	public ArrayList<SongInfo> mvList;

	public ArrayList<SongInfo> songList;
	
	public int totalPager;
	
	public String billBoardId;// 跳转歌单时用

}
