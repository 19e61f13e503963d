package com.obvanex.panxiaofen.model;

/**
 * 每一个分类的信息
 */
public class ClassifyInfo {

	/** 持续时间 */
	public String expiration_date;
	/** 更新人 */
	public String update_by;
	/** 创建人 */
	public String create_by;
	/** 创建日期 */
	public String create_date;
	/** 状态 */
	public String statu;
	/** 标签的主题 音乐 明星  */
	public String style;
	/** 更新日期 */
	public String update_date;
	/** 标签的ID  */
	public String billBoardId;
	/**
	 * May be null when the server sends no image for this list.
	 */
	public String imageUrl;
	/** 榜单的标题  华语新歌榜*/
	public String billBoardName;
	/** 标签的简述  更新至2015年*/
	public String billBoardDesc;

}
