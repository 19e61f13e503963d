/*
 * Record for one album, with its image, number and create/update audit data, all as strings.
 */
package com.obvanex.panxiaofen.model;

/**
 * 明星专辑 字段
 */
public class AlbumInfo {

	public String albumId;

	public String update_by;
	/** 创建人 */
	public String create_by;
	/** 创建日期 */
	public String create_date;
	/** 生效标记 */
	public String statu;

	public String albumImage;
	public String albumNumber;
	public String imageName;
	public String update_date;

}
