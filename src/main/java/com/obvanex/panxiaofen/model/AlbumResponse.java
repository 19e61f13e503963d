/*
 * Album-list reply that carries the singer's name, id, image and enjoyCount next to the AlbumInfo
 * entries.
 */
package com.obvanex.panxiaofen.model;

import com.obvanex.panxiaofen.communication.BaseResponese;

import java.util.ArrayList;

/**
 * 明星专辑请求返回
 */
public class AlbumResponse extends BaseResponese {

	public ArrayList<AlbumInfo> albumsList;

	/** 标签 */
	public String label;
	public String singerName;
	public String singerId;
	public String imageUrl;
	public String enjoyCount;

}
