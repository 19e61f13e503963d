/*
 * Describes one download task: display data, source url, the directory it is saved to, status and
 * type codes, and byte progress. Equality and hash use only url, so two beans with the same url
 * are equal whatever their other fields, and collections treat the url as the task's identity. It
 * is Serializable so it can travel in an Intent extra.
 */
package com.obvanex.panxiaofen.download.db;

import java.io.Serializable;

/**
 * 下载任务，以url为唯一标识
 */
public class DownloadBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String singerName;
	private String url;
	/** 文件所在目录 */
	private String filePath;
	private String imageUrl;
	private String songId;
	/** 0-等待 1-下载中 2-暂停 3-完成 */
	private int status;
	/** 1-歌曲 2-MV */
	private int type;
	/**
	 * DownloadService sets 0 when the server gives no length, and sets it to the counted bytes
	 * when a download completes.
	 */
	private long totalSize;
	/**
	 * Bytes written so far, counted from any partial file that was resumed.
	 */
	private long downSize;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSingerName() {
		return singerName;
	}

	public void setSingerName(String singerName) {
		this.singerName = singerName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getSongId() {
		return songId;
	}

	public void setSongId(String songId) {
		this.songId = songId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public long getDownSize() {
		return downSize;
	}

	public void setDownSize(long downSize) {
		this.downSize = downSize;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// A bean with a null url equals nothing but itself, not even another bean whose url is
		// null.
		if (!(o instanceof DownloadBean) || url == null) {
			return false;
		}
		return url.equals(((DownloadBean) o).url);
	}

	@Override
	public int hashCode() {
		// Null url hashes to 0, and url-equal beans share a hash, matching equals.
		return url == null ? 0 : url.hashCode();
	}
}
