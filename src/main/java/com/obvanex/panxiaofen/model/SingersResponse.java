/*
 * Singer-list reply: one page of SingerInfo entries and a total page count that starts at 0.
 */
package com.obvanex.panxiaofen.model;

import com.obvanex.panxiaofen.communication.BaseResponese;

import java.util.ArrayList;

/**
 * 查询明星列表
 */
public class SingersResponse extends BaseResponese {

	public ArrayList<SingerInfo> singerList;
	
	public int totalPage = 0; //总页数
}
