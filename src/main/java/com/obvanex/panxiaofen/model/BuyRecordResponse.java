/*
 * Purchase-record reply that splits bought items into a song list and an MTV list.
 */
package com.obvanex.panxiaofen.model;

import com.obvanex.panxiaofen.communication.BaseResponese;

import java.util.ArrayList;

/**
 * 购买记录
 */
public class BuyRecordResponse extends BaseResponese {
	public ArrayList<SongInfo> buyRecordSongList;
	public ArrayList<SongInfo> buyRecordMTVList;

}
