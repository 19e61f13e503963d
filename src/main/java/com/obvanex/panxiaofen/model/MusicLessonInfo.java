package com.obvanex.panxiaofen.model;

/**
 * 谱子音乐课
 */
public class MusicLessonInfo {

	/** 音乐课id */
	public String musicClassId;
	/** 活动图片 */
	public String projectImage;
	/** 项目的名称 */
	public String projectName;
	/** 项目的地址 */
	public String projectUrl;
	/** 3-活动 1-音乐课 4-本月冠军 */
	public int type;
	/** 音乐课点赞的数量 */
	public String praiseCount;
	/** 项目描述 */
	public String projectDesc;
	/** 是否免费 */
	public String isFree = "0";

}
