/*
 * Favourites reply, holding liked MVs and liked songs in two separate SongInfo lists.
 */
package com.obvanex.panxiaofen.model;

import com.obvanex.panxiaofen.communication.BaseResponese;

import java.util.ArrayList;

/**
 * 我喜欢的
 */
public class MyCollectResponse extends BaseResponese {

	public ArrayList<SongInfo> mvList;

	public ArrayList<SongInfo> songList;

}
