/*
 * Plain holder for share content: title, author, target and content urls, text, a remote image
 * url, a local drawable id and a type, each set and read one field at a time.
 */
package com.obvanex.panxiaofen.model;

/**
 * 分享内容
 */
public class ShareInfo {

	private String title;
	private String author;
	private String targetUrl;
	private String content;
	private String imageUrl;
	private String contentUrl;
	/** 本地图片资源id */
	private int imgId;
	private int type;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public int getImgId() {
		return imgId;
	}

	public void setImgId(int imgId) {
		this.imgId = imgId;
	}

	public void setType(int type) {
		this.type = type;
	}
}
