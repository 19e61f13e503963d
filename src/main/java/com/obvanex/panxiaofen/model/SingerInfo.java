package com.obvanex.panxiaofen.model;

import java.io.Serializable;

/**
 * 明星信息
 */
public class SingerInfo  implements Serializable {
	
	/**
	 * Fixed so serialized singer data stays readable while fields keep their shape.
	 */
	private static final long serialVersionUID = 1L;

	/** 明星ID */
	public String singerId;
	
	/** 明星名称 */
	public String singerName;
	
	/** 明星生日 */
	public String birthday;
	
	/** 明星图像 */
	public String imageUrl;
	
	/** 明星区域 */
	public String region;
	
	/** 明星性别 */
	public String gender;
	
	/** 明星描述 */
	public String singer_desc;
	
	/**
	 * Like the other fields, a raw server string that may be null.
	 */
	public String musicStyle;
	
	/** 喜欢人数 */
	public String pariseCount;
	
	/** 更新人 */
	public String update_by;
	
	/** 创建人 */
	public String create_by;
	
	/** 创建时间 */
	public String create_date;
	
	/** 状态 */
	public String statu;
	
	/** 更新时间 */
	public String update_date;

}
