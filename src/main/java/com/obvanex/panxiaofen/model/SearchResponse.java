/*
 * Search reply split into singer, song and MV hits, all sharing the SearchResultInfo shape.
 */
package com.obvanex.panxiaofen.model;

import com.obvanex.panxiaofen.communication.BaseResponese;

import java.util.ArrayList;

/**
 * 搜索结果
 */
public class SearchResponse extends BaseResponese {
	public ArrayList<SearchResultInfo> singerList;
	public ArrayList<SearchResultInfo> songList;
	public ArrayList<SearchResultInfo> mvList;

}
