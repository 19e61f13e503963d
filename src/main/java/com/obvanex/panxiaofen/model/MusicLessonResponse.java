/*
 * One page of MusicLessonInfo entries with a total page count that starts at 0.
 */
package com.obvanex.panxiaofen.model;

import com.obvanex.panxiaofen.communication.BaseResponese;

import java.util.ArrayList;

/**
 * 谱子音乐课
 */
public class MusicLessonResponse extends BaseResponese {
	
	public int totalPage = 0; //总页数

	public ArrayList<MusicLessonInfo> musicLessonList;

}
